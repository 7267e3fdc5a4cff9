/*
 * Checks each badge path through the flutter_app_badge channel. Each test sets Build's
 * manufacturer and brand, calls setBadgeNum, and then looks at what a launcher would see: calls
 * recorded by two fake badge providers, launcher broadcasts, and posted notifications.
 */
package com.quanora.quanora_honghu

import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** A launcher's badge provider: records each call. */
class LauncherProvider : ContentProvider() {
    /**
     * Each method name with its extras, in call order.
     */
    val calls = mutableListOf<Pair<String, Bundle?>>()
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        calls += method to extras
        return null
    }
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class BadgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val huawei = launcher("com.huawei.android.launcher.settings")
    private val oppo = launcher("com.android.badge")

    /**
     * Registers a recording provider under the authority, so the app's content-resolver calls to
     * that authority land in it.
     */
    private fun launcher(authority: String) =
        Robolectric.buildContentProvider(LauncherProvider::class.java).create(authority).get()

    /**
     * The badge defaults to 7, and the call must be answered once the main looper is idle.
     */
    private fun setBadge(brand: String, arguments: Any? = mapOf("BadgeNum" to 7)) {
        ShadowBuild.setManufacturer(brand)
        ShadowBuild.setBrand(brand)
        assertTrue(DartSide().call("flutter_app_badge", "setBadgeNum", arguments).replied)
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Only broadcasts with the launcher badge action count, so other broadcasts the app sends are
     * ignored.
     */
    private fun broadcasts() = shadowOf(app).broadcastIntents
        .filter { it.action == "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM" }

    @Test
    fun huaweiAndHonorLaunchersReceiveChangeBadge() {
        for (brand in listOf("HUAWEI", "HONOR")) {
            setBadge(brand)
            // removeAt(0) takes the call just made, so the second brand's check sees only its own
            // call on the shared huawei provider.
            val (method, extras) = huawei.calls.removeAt(0)
            assertEquals("change_badge", method)
            assertEquals(app.packageName, extras!!.getString("package"))
            // The expected class is MainActivity, the package's launch activity.
            assertEquals(MainActivity::class.java.name, extras.getString("class"))
            assertEquals(7, extras.getInt("badgenumber"))
        }
    }

    @Test
    fun oppoLauncherReceivesSetAppBadgeCount() {
        setBadge("OPPO")
        // single() also asserts that exactly one call was made.
        assertEquals("setAppBadgeCount", oppo.calls.single().first)
        assertEquals(7, oppo.calls.single().second!!.getInt("app_badge_count"))
    }

    @Test
    fun vivoLauncherReceivesTheBroadcast() {
        setBadge("vivo")
        val intent = broadcasts().single()
        assertEquals(7, intent.getIntExtra("notificationNum", -1))
        assertEquals(MainActivity::class.java.name, intent.getStringExtra("className"))
    }

    @Test
    fun xiaomiPostsANotificationWithTheNumber() {
        setBadge("Xiaomi")
        assertEquals(7, notifications().single().number)
        // A count of 0 cancels the earlier notification instead of posting a new one.
        setBadge("Xiaomi", mapOf("BadgeNum" to 0))
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun otherBrandSetsNoBadge() {
        setBadge("Google")
        // An unmatched brand must reach none of the four paths.
        assertTrue(huawei.calls.isEmpty() && oppo.calls.isEmpty() && broadcasts().isEmpty() && notifications().isEmpty())
    }

    @Test
    fun missingBadgeNumSetsZero() {
        // Null arguments still get a reply and send a count of 0 to the provider.
        setBadge("HUAWEI", null)
        assertEquals(0, huawei.calls.single().second!!.getInt("badgenumber"))
    }
}
