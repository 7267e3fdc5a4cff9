/*
 * Checks the app-upgrade channel under Robolectric. getAppInfo and getApkDownloadPath must report
 * the package, the version and the external files folder. install must open a view intent for the
 * APK's content URI, or must first route through the unknown-sources settings screen when installs
 * may not be requested, and resume there on RESULT_OK. The tests also cover
 * requestInstallPermission and backHome.
 */
package com.quanora.quanora_honghu

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The content URI that install is expected to give the installer for app.apk. installerPresent
 * registers a resolver for exactly this URI and type.
 */
private const val APK_URI = "content://com.quanora.quanora_honghu.fileProvider/download/app.apk"
private const val APK_TYPE = "application/vnd.android.package-archive"

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val channel = "flutter_app_upgrade"
    private val dart = DartSide()
    private val activity = dart.activity
    private val packageManager = shadowOf(activity.packageManager)
    /**
     * A real file, so install finds an existing APK; the missing.apk case relies on this file's
     * sibling not existing.
     */
    private val apk = File(activity.getExternalFilesDir(""), "app.apk").apply { writeText("apk") }

    /**
     * Makes the package manager resolve a view intent with the APK URI and type, so there is an
     * installer activity to start.
     */
    private fun installerPresent() = packageManager.addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setDataAndType(Uri.parse(APK_URI), APK_TYPE),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "installer"; name = "Install" } })

    private fun assertInstallerStarted() {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(APK_URI, intent.data.toString())
        assertEquals(APK_TYPE, intent.type)
        // The installer must be granted read access to the content URI.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun appInfoAndDownloadPath() {
        assertEquals(mapOf("packageName" to "com.quanora.quanora_honghu", "versionName" to "1.0.0", "versionCode" to "1"),
            dart.call(channel, "getAppInfo").value)
        assertEquals(activity.getExternalFilesDir("")!!.absolutePath, dart.call(channel, "getApkDownloadPath").value)
    }

    /** One test: FileProvider keeps its paths per authority for the whole run, so one data dir. */
    @Test
    fun install() {
        installerPresent()
        packageManager.setCanRequestPackageInstalls(true)
        dart.call(channel, "install", mapOf("path" to apk.path))
        assertInstallerStarted()

        dart.call(channel, "install", mapOf("path" to File(apk.parent, "missing.apk").path))
        // A path with no file behind it must start no activity at all.
        assertNull(shadowOf(activity).nextStartedActivity)

        packageManager.setCanRequestPackageInstalls(false)
        dart.call(channel, "install", mapOf("path" to apk.path))
        // Without permission to request installs, install opens the unknown-sources settings for a
        // result with code 99999, carrying the APK path so the install can resume.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(99999, request.requestCode)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.action)
        assertEquals(apk.path, request.intent.getStringExtra("path"))
        // The same request also appears as a plain started activity; taking it off that queue here
        // lets the later check see the installer.
        assertEquals(request.intent, shadowOf(activity).nextStartedActivity)

        packageManager.setCanRequestPackageInstalls(true)
        // Once permission is granted, a RESULT_OK carrying the path must start the installer.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("path", apk.path))
        assertInstallerStarted()
    }

    @Test
    fun requestInstallPermission() {
        packageManager.setCanRequestPackageInstalls(true)
        assertEquals(true, dart.call(channel, "requestInstallPermission").value)

        packageManager.setCanRequestPackageInstalls(false)
        // Only when installs may not be requested does this call open the settings screen.
        assertEquals(false, dart.call(channel, "requestInstallPermission").value)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun backHomeMovesTheTaskBack() {
        dart.call(channel, "backHome")
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }
}
