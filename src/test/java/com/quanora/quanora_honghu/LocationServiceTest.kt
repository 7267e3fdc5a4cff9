/*
 * Checks the location_service channel and every way the service ends. Robolectric only records
 * startService and stopService calls, so the tests build, create and destroy the service
 * themselves from the recorded intents. The running flag is read back through isServiceRunning.
 */
package com.quanora.quanora_honghu

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    private val channel = "com.quanora.quanora_honghu/location_service"
    private val app = RuntimeEnvironment.getApplication()
    private val dart = DartSide()

    /** Plays Android: creates and starts the service from the intent that startLocationService started. */
    private fun startService(): ServiceController<LocationForegroundService> {
        dart.call(channel, "startLocationService")
        val intent = shadowOf(app).nextStartedService
        assertEquals(LocationForegroundService::class.java.name, intent.component!!.className)
        // create sets the running flag; startCommand, with flags 0 and startId 1, posts the
        // foreground notification and registers for updates.
        return Robolectric.buildService(LocationForegroundService::class.java, intent).create().startCommand(0, 1)
    }

    private fun isRunning() = dart.call(channel, "isServiceRunning").value

    private fun assertStopped(service: ServiceController<LocationForegroundService>) {
        // The stop request must have been recorded. destroy then runs onDestroy, which clears the
        // flag that the next isRunning reads.
        assertEquals(LocationForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertEquals(false, isRunning())
    }

    @Test
    fun startRunsTheServiceInTheForeground() {
        assertEquals(false, isRunning())
        val service = startService()

        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(true, isRunning())
    }

    @Test
    fun fixReachesTheLocationUpdatesListener() {
        // Without this permission every provider registration throws and is caught, so no fix
        // would arrive.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        startService()
        dart.listen("com.quanora.quanora_honghu/location_updates")

        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.5; longitude = 114.3; accuracy = 8f; time = 1234L
        }
        // Hands the fix to the listeners registered with the shadow LocationManager, which include
        // the service's listener.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        // Runs the main looper, where the listener was registered and the broadcast is delivered.
        dart.idle()

        // Exactly one event arrives: the float accuracy 8f as the double 8.0 and the time as a
        // Long.
        assertEquals(listOf(mapOf("latitude" to 30.5, "longitude" to 114.3, "accuracy" to 8.0, "time" to 1234L)), dart.events)
    }

    @Test
    fun stopLocationServiceStopsIt() {
        val service = startService()
        dart.call(channel, "stopLocationService")
        assertStopped(service)
    }

    @Test
    fun serviceLifecyclePluginStopsIt() {
        val service = startService()
        // A second channel, service_lifecycle, must reply and stop the same service.
        val reply = dart.call("com.quanora.quanora_honghu/service_lifecycle", "stopLocationService")
        assertTrue(reply.replied)
        assertStopped(service)
    }

    @Test
    fun destroyingTheLastActivityStopsIt() {
        val service = startService()
        // Taking the only activity through pause, stop and destroy drops the activity count to 0
        // without a configuration change.
        dart.controller.pause().stop().destroy()
        assertStopped(service)
    }

    @Test
    fun openLocationSettingsAndUnknownMethod() {
        dart.call(channel, "openLocationSettings")
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dart.activity).nextStartedActivity.action)
        assertTrue(dart.call(channel, "nope").notImplemented)

        // With checkActivities on, starting an activity that nothing resolves throws, and the
        // channel answers with the error code ERROR.
        shadowOf(app).checkActivities(true)
        assertEquals("ERROR", dart.call(channel, "openLocationSettings").value)
    }
}
