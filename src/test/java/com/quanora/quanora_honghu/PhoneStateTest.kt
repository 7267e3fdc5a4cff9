/*
 * Checks under Robolectric that phone-state broadcasts reach the phone-state event channel as
 * state strings only while the Dart side listens: of the four broadcasts, only the ringing and
 * idle ones sent between listen and cancel appear in dart.events.
 */
package com.quanora.quanora_honghu

import android.content.Intent
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhoneStateTest {

    @Test
    fun phoneStatesArriveWhileDartListens() {
        val app = RuntimeEnvironment.getApplication()
        val dart = DartSide()
        val channel = "com.quanora.quanora_honghu/phone_state_events"
        fun broadcast(state: String?) {
            app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))
            dart.idle()
        }

        dart.listen(channel)
        broadcast(TelephonyManager.EXTRA_STATE_RINGING)
        broadcast(TelephonyManager.EXTRA_STATE_IDLE)
        // A broadcast with no state extra must add no event, so the expected list stays two long.
        broadcast(null)
        // This goes through the messenger to the stream handler's onCancel, and the ringing
        // broadcast after it must add nothing.
        dart.messenger.cancel(channel, null)
        broadcast(TelephonyManager.EXTRA_STATE_RINGING)

        assertEquals(listOf<Any?>("RINGING", "IDLE"), dart.events)
    }
}
