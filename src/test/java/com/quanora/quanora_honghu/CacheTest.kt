/*
 * Checks the cache channel's replies for size, categories, clearing and storage against files
 * written before each test: six cache files of 100 to 600 bytes and one 50-byte shared-preferences
 * file.
 */
package com.quanora.quanora_honghu

import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CacheTest {
    private val channel = "cache_method_channel"
    private val app = RuntimeEnvironment.getApplication()
    private val dataDir = File(app.applicationInfo.dataDir)
    private val dart = DartSide()
    /**
     * Each file holds that many zero bytes; its parent folders are created first.
     */
    private val cacheFiles = listOf(
        File(app.cacheDir, "a.tmp") to 100, File(app.externalCacheDir, "b.tmp") to 200,
        File(app.cacheDir, "images/c.png") to 300, File(app.filesDir, "temp/d.tmp") to 400,
        File(dataDir, "app_webview/e.db") to 500, File(app.cacheDir, "webview/f.db") to 600
    ).map { (file, size) -> file.apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) } }
    private val prefs = File(dataDir, "shared_prefs/p.xml").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(50)) }
    private val apkSize = File(app.applicationInfo.sourceDir).length()

    /** The folders are walked off the main thread: the reply comes later, through the main looper. */
    private fun call(method: String): Any? {
        val reply = Reply()
        dart.messenger.invokeMethod(channel, method, null, reply)
        assertFalse(reply.replied)
        dart.idleUntil { reply.replied }
        return reply.value
    }

    @Test
    fun cacheSizeCountsEachFileOnce() {
        // 2100 is 100+200+300+400+500+600: every file counted once, even f.db, which lies both
        // under cacheDir and in a webview folder.
        assertEquals(2100L, call("getCacheSize"))
    }

    @Test
    fun cacheInfoByCategory() {
        val info = call("getCacheInfo") as Map<*, *>
        // The categories overlap: Caches 1200 is a, b, c and f (100+200+300+600), WebView 1100 is
        // e and f (500+600), so their sum exceeds the 2100 total.
        assertEquals(mapOf("Caches" to 1200L, "WebView" to 1100L, "Images" to 300L, "Temporary" to 400L), info["pathSizes"])
        assertEquals(50L, info["necessaryFilesSize"])
        // The total adds the 50-byte prefs file to the 2100 bytes of cache.
        assertEquals(2100L + 50L, info["totalSize"])
    }

    @Test
    fun clearCacheKeepsSharedPrefs() {
        assertEquals(true, call("clearCache"))
        assertTrue(cacheFiles.none { it.exists() })
        // Clearing deletes all six files but keeps shared_prefs.
        assertTrue(prefs.exists())
        assertEquals(0L, call("getCacheSize"))
    }

    @Test
    fun deviceStorageFromTheDataPartition() {
        // 1000 blocks in all, 300 free and 250 available, at Robolectric's default block size of
        // 4096 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250)
        val info = call("getDeviceStorageInfo") as Map<*, *>
        assertEquals(1000L * 4096, info["deviceTotalSpace"])
        // Used space is total minus available, 1000 - 250 = 750 blocks, not total minus free.
        assertEquals(750L * 4096, info["deviceUsedSpace"])
        assertEquals(250L * 4096, info["deviceAvailableSpace"])
        // 1950 counts internal files only: 1900 bytes of cache files plus the 50-byte prefs. The
        // 200-byte file in the external cache dir is left out.
        assertEquals(apkSize + 1950L, info["appUsedSpace"])
    }

    @Test
    fun appStorageSumsItsParts() {
        val info = call("getAppStorageInfo") as Map<*, *>
        assertEquals(mapOf("appSize" to apkSize, "userDataSize" to 50L, "cacheSize" to 2100L,
            "totalSize" to apkSize + 50L + 2100L, "necessaryFilesSize" to 50L), info)
    }
}
