/*
 * Launches the main activity through DartSide and checks the state after start-up: the application
 * object's class, a logged failure of the native hook install, and a registered handler for each
 * of eleven channel names.
 */
package com.quanora.quanora_honghu

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launchCreatesTheApplicationAndRegistersEveryChannel() {
        val dart = DartSide()

        assertTrue(RuntimeEnvironment.getApplication() is QuanoraApplication)
        // Passes only if installing the hook failed and that failure was logged under the
        // application's tag.
        assertTrue(ShadowLog.getLogsForTag("QuanoraApplication").any { it.msg.startsWith("msc_fdhook 安装失败") })
        val channels = listOf(
            "voice_method_channel", "voice_event_channel", "flutter_app_upgrade", "flutter_app_badge",
            "gaode_method_channel", "cache_method_channel", "com.quanora.quanora_honghu/location_service",
            "com.quanora.quanora_honghu/location_updates", "com.quanora.quanora_honghu/service_lifecycle",
            "com.quanora.quanora_honghu/phone_state_events", "com.quanora.quanora_honghu/webview_helper"
        )
        for (channel in channels) {
            // The channel name is the assertion message, so a failure names the channel that lacks
            // a handler.
            assertNotNull(channel, dart.messenger.handlerOf(channel))
            println("registered: $channel")
        }
    }
}
