/*
 * Measures, reports and deletes this Android app's cache and storage usage for a Flutter caller
 * over a method channel. onMethodCall wraps the reply so that it is posted to the main looper,
 * then runs the requested operation on one shared background thread, so calls are handled one at a
 * time in arrival order. The handlers catch their own exceptions and reply with 0, false or a map
 * of zeros instead of a channel error. Sizes come from recursive walks by calculateDirectorySize
 * over the cache directories, fixed folder names under filesDir and the external files directory,
 * and WebView and image folders. User-data and necessary-file sizes come from filtering the
 * top-level names of the data directory against substring patterns.
 */
package com.quanora.quanora_honghu.cache

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.Executors

/**
 * Registers itself as the channel's handler during construction, and every path it measures or
 * clears is resolved from the given context.
 */
class CacheMethodChannel(messenger: BinaryMessenger, private val context: Context) : 
    MethodChannel.MethodCallHandler {

    companion object {
        /**
         * The Dart side must open a MethodChannel with this same name, or its calls never reach
         * this handler.
         */
        private const val CHANNEL_NAME = "cache_method_channel"

        // 目录遍历和删除在这个后台线程上依次执行，不占用主线程
        private val executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Holds the channel created in init so that this handler's registration is kept for the
     * object's lifetime.
     */
    private var mChannel: MethodChannel? = null

    init {
        // Runs during construction, so the handler is registered before any caller can use the
        // object.
        initChannel(messenger)
    }

    private fun initChannel(messenger: BinaryMessenger) {
        mChannel = MethodChannel(messenger, CHANNEL_NAME)
        // From here on, every call on this channel name arrives in onMethodCall.
        mChannel?.setMethodCallHandler(this)
    }

    /**
     * Flutter delivers method calls on the platform main thread, so the recursive file walks are
     * moved off that thread rather than run here.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The work runs on the executor; each reply is posted back to the main thread.
        val mainHandler = Handler(Looper.getMainLooper())
        // Flutter expects Result methods to be called on the main thread, so each of the three
        // callbacks re-posts to it. Each handler below calls exactly one of them once per request.
        val mainResult = object : MethodChannel.Result {
            override fun success(value: Any?) { mainHandler.post { result.success(value) } }
            override fun error(code: String, message: String?, details: Any?) {
                mainHandler.post { result.error(code, message, details) }
            }
            override fun notImplemented() { mainHandler.post { result.notImplemented() } }
        }
        // The executor is a single thread held in the companion object, so tasks from every
        // instance are queued together. A long clearCache delays a getCacheSize sent after it, and
        // two walks never interleave.
        executor.execute {
            // Dispatches on the method name. Any other name gets notImplemented, which the Dart
            // side receives as a MissingPluginException.
            when (call.method) {
                "clearCache" -> clearCache(mainResult)
                "getCacheSize" -> getCacheSize(mainResult)
                "getCacheInfo" -> getCacheInfo(mainResult)
                "getDeviceStorageInfo" -> getDeviceStorageInfo(mainResult)
                "getAppStorageInfo" -> getAppStorageInfo(mainResult)
                else -> mainResult.notImplemented()
            }
        }
    }

    /**
     * Replies with the total cache size in bytes as a Long. On failure it replies with 0L through
     * success, so the caller cannot tell an error from an empty cache.
     */
    private fun getCacheSize(result: MethodChannel.Result) {
        try {
            // 先运行测试方法
            testCacheCalculation()
            
            // calculateTotalCacheSize catches its own exceptions and returns 0. The catch below
            // therefore mainly covers testCacheCalculation, whose body has no try.
            val cacheSize = calculateTotalCacheSize()
            println("bear..cache..android 总缓存大小: ${formatBytes(cacheSize)}")
            result.success(cacheSize)
        } catch (e: Exception) {
            println("bear..cache..android 获取缓存大小失败: ${e.message}")
            result.success(0L)
        }
    }

    /**
     * Replies true only when every tracked directory was cleared without an exception, and false
     * if any step or the whole operation threw.
     */
    private fun clearCache(result: MethodChannel.Result) {
        try {
            val success = clearAllCaches()
            println("bear..cache..android 清理缓存结果: $success")
            result.success(success)
        } catch (e: Exception) {
            println("bear..cache..android 清理缓存失败: ${e.message}")
            result.success(false)
        }
    }

    /**
     * Replies with the map from getCacheDetailInfo. That method already falls back to a map of
     * zeros, so the empty map is sent only if something outside it throws.
     */
    private fun getCacheInfo(result: MethodChannel.Result) {
        try {
            val cacheInfo = getCacheDetailInfo()
            result.success(cacheInfo)
        } catch (e: Exception) {
            println("bear..cache..android 获取缓存信息失败: ${e.message}")
            result.success(emptyMap<String, Any>())
        }
    }

    /**
     * 计算总缓存大小（只计算缓存相关的目录）
     */
    private fun calculateTotalCacheSize(): Long {
        // Adds cacheDir, externalCacheDir, app_webview, four folders under filesDir and five
        // folders under the external files directory. For example, a 10 MB cacheDir, 2 MB external
        // cache, 3 MB app_webview and 1 MB files/logs give 16 MB. The image and most WebView
        // folders lie inside the two cache directories and are not added again.
        var totalSize = 0L
        
        try {
            // 内部缓存目录
            val internalCacheDir = context.cacheDir
            // calculateDirectorySize returns 0 for a missing path, so a fresh install adds nothing
            // here.
            totalSize += calculateDirectorySize(internalCacheDir)
            
            // 外部缓存目录
            val externalCacheDir = context.externalCacheDir
            // externalCacheDir is null when shared storage is unavailable, and then only internal
            // locations are counted.
            if (externalCacheDir != null) {
                totalSize += calculateDirectorySize(externalCacheDir)
            }
            
            // WebView缓存：只加缓存目录之外的 app_webview；其余 WebView 和图片缓存目录都在上面的
            // 缓存目录里，已经计算过
            totalSize += calculateDirectorySize(File(context.applicationInfo.dataDir, "app_webview"))
            
            // 临时文件目录，计为缓存
            val tempDirs = listOf(
                File(context.filesDir, "temp"),
                File(context.filesDir, "tmp"),
                File(context.filesDir, "logs"),
                File(context.filesDir, "crash")
            )
            
            // These four names must stay the same as in calculateTempFilesSize,
            // clearTempDirectories and the subtractions in calculateUserDataSize and
            // calculateNecessaryFilesSize. Otherwise the reported size, the cleared bytes and the
            // user-data figures disagree.
            tempDirs.forEach { dir ->
                if (dir.exists()) {
                    totalSize += calculateDirectorySize(dir)
                }
            }
            
            // 外部存储目录，计为缓存
            context.getExternalFilesDir(null)?.let { externalFilesDir ->
                val possibleExternalDirs = listOf(
                    "temp", "tmp", "logs", "download", "upload"
                )
                
                // The external list also has download and upload, which the filesDir list lacks.
                // Both lists are repeated in calculateTempFilesSize and clearTempDirectories.
                possibleExternalDirs.forEach { dirName ->
                    val dir = File(externalFilesDir, dirName)
                    if (dir.exists()) {
                        totalSize += calculateDirectorySize(dir)
                    }
                }
            }
            
            // 添加调试信息
            println("bear..cache..android 缓存目录大小: ${formatBytes(calculateDirectorySize(internalCacheDir))}")
            // Each logging line walks its directories again, so logging repeats most of the I/O
            // already done above.
            println("bear..cache..android 外部缓存目录大小: ${externalCacheDir?.let { formatBytes(calculateDirectorySize(it)) } ?: "null"}")
            // Logged only. This figure includes the webview and chromium folders inside cacheDir,
            // so it overlaps the cache directory size logged above.
            println("bear..cache..android WebView缓存大小: ${formatBytes(getWebViewCacheSize())}")
            // Logs the same folder set that the two loops above already added to totalSize.
            println("bear..cache..android 临时文件大小: ${formatBytes(calculateTempFilesSize())}")
            println("bear..cache..android 总缓存大小: ${formatBytes(totalSize)}")
            
        } catch (e: Exception) {
            println("bear..cache..android 计算总缓存大小失败: ${e.message}")
            // A failure anywhere discards the partial sum, so the caller sees 0 rather than a
            // partly counted total.
            totalSize = 0L
        }
        
        return totalSize
    }
    
    /**
     * 计算临时文件大小
     */
    private fun calculateTempFilesSize(): Long {
        // Sums the same four filesDir folders and five external folders as
        // calculateTotalCacheSize. On an exception it returns the partial sum gathered so far
        // instead of 0.
        var totalSize = 0L
        
        try {
            // 应用文件目录
            val tempDirs = listOf(
                File(context.filesDir, "temp"),
                File(context.filesDir, "tmp"),
                File(context.filesDir, "logs"),
                File(context.filesDir, "crash")
            )
            
            tempDirs.forEach { dir ->
                if (dir.exists()) {
                    totalSize += calculateDirectorySize(dir)
                }
            }
            
            // 外部存储目录
            context.getExternalFilesDir(null)?.let { externalFilesDir ->
                val possibleExternalDirs = listOf(
                    "temp", "tmp", "logs", "download", "upload"
                )
                
                possibleExternalDirs.forEach { dirName ->
                    val dir = File(externalFilesDir, dirName)
                    if (dir.exists()) {
                        totalSize += calculateDirectorySize(dir)
                    }
                }
            }
            
        } catch (e: Exception) {
            println("bear..cache..android 计算临时文件大小失败: ${e.message}")
        }
        
        return totalSize
    }

    private fun calculateFilesDirectorySize(directory: File): Long {
        var totalSize = 0L
        
        if (!directory.exists() || !directory.isDirectory) {
            return 0L
        }
        
        try {
            val files = directory.listFiles()
            files?.forEach { file ->
                val fileName = file.name
                
                // 排除重要文件
                if (!shouldSkipForFilesDirectory(fileName)) {
                    if (file.isDirectory) {
                        totalSize += calculateDirectorySize(file)
                    } else {
                        totalSize += file.length()
                    }
                }
            }
        } catch (e: Exception) {
            println("bear..cache..android 计算files目录大小失败: ${e.message}")
        }
        
        return totalSize
    }

    /**
     * 清理所有缓存
     */
    private fun clearAllCaches(): Boolean {
        // Returns the combined outcome of clearing the internal cache, external cache and temp
        // folders. WebView and image clearing run afterwards, but their outcome never changes the
        // result.
        var success = true
        // Measured before any deletion so that the freed amount can be logged at the end.
        val beforeClearSize = calculateTotalCacheSize()
        println("bear..cache..android 清理前总缓存大小: ${formatBytes(beforeClearSize)}")
        
        // 清理内部缓存目录
        val internalCacheDir = context.cacheDir
        // The call comes before && so that it always runs. Writing success && clearDirectory(...)
        // would skip every later directory once one had failed.
        success = clearDirectory(internalCacheDir) && success
        
        // 清理外部缓存目录
        val externalCacheDir = context.externalCacheDir
        // Without shared storage the external cache is skipped and counts as success.
        if (externalCacheDir != null) {
            success = clearDirectory(externalCacheDir) && success
        }
        
        // 清理临时文件目录
        success = clearTempDirectories() && success
        
        // 清理WebView缓存
        clearWebViewCache()
        
        // 清理图片缓存目录
        clearImageCache()
        
        // 验证清理结果
        if (success) {
            // The second measurement and the freed amount are logged only on success. For example,
            // 16 MB before and 3 MB after logs 13 MB cleared.
            val afterClearSize = calculateTotalCacheSize()
            println("bear..cache..android 清理后总缓存大小: ${formatBytes(afterClearSize)}")
            println("bear..cache..android 清理的缓存大小: ${formatBytes(beforeClearSize - afterClearSize)}")
        }
        
        return success
    }
    
    /**
     * 清理临时目录
     */
    private fun clearTempDirectories(): Boolean {
        // Walks the same folder lists as calculateTempFilesSize and clears the contents of each
        // folder that exists, keeping the folder itself.
        var success = true
        
        try {
            // 应用文件目录
            val tempDirs = listOf(
                File(context.filesDir, "temp"),
                File(context.filesDir, "tmp"),
                File(context.filesDir, "logs"),
                File(context.filesDir, "crash")
            )
            
            tempDirs.forEach { dir ->
                if (dir.exists()) {
                    // The && order keeps every folder being cleared even after one fails.
                    success = clearDirectory(dir) && success
                }
            }
            
            // 外部存储目录
            context.getExternalFilesDir(null)?.let { externalFilesDir ->
                val possibleExternalDirs = listOf(
                    "temp", "tmp", "logs", "download", "upload"
                )
                
                possibleExternalDirs.forEach { dirName ->
                    val dir = File(externalFilesDir, dirName)
                    if (dir.exists()) {
                        success = clearDirectory(dir) && success
                    }
                }
            }
            
        } catch (e: Exception) {
            println("bear..cache..android 清理临时目录失败: ${e.message}")
            // Any exception outside clearDirectory marks the whole temp clearing as failed.
            success = false
        }
        
        return success
    }
    
    /**
     * 清理图片缓存
     */
    private fun clearImageCache() {
        // Targets three folder names in each cache directory. When it runs from clearAllCaches,
        // the internal ones were already emptied along with cacheDir, so they usually no longer
        // exist.
        try {
            // 常见的图片缓存目录
            val imageCacheDirs = listOf(
                File(context.cacheDir, "image_cache"),
                File(context.cacheDir, "images"),
                File(context.cacheDir, "photo_cache"),
                File(context.externalCacheDir, "image_cache"),
                File(context.externalCacheDir, "images"),
                File(context.externalCacheDir, "photo_cache")
            )
            
            imageCacheDirs.forEach { dir ->
                if (dir.exists()) {
                    // The return value is ignored, so a failure here does not reach clearCache's
                    // reply.
                    clearDirectory(dir)
                    println("bear..cache..android 已清理图片缓存目录: ${dir.absolutePath}")
                }
            }
        } catch (e: Exception) {
            println("bear..cache..android 清理图片缓存失败: ${e.message}")
        }
    }
    
    /**
     * 清理应用文件目录
     */
    private fun clearFilesDirectory(directory: File): Boolean {
        if (!directory.exists() || !directory.isDirectory) {
            return true
        }
        
        try {
            val files = directory.listFiles()
            files?.forEach { file ->
                val fileName = file.name
                
                // 只删除缓存相关的文件，保护重要文件
                if (!shouldSkipForFilesDirectory(fileName)) {
                    if (file.isDirectory) {
                        deleteRecursively(file)
                    } else {
                        file.delete()
                    }
                    println("bear..cache..android 已删除files文件: ${file.absolutePath}")
                }
            }
        } catch (e: Exception) {
            println("bear..cache..android 清理files目录失败: ${directory.absolutePath}, 错误: ${e.message}")
            return false
        }
        
        return true
    }
    
    /**
     * 判断是否应该为files目录跳过文件
     */
    private fun shouldSkipForFilesDirectory(fileName: String): Boolean {
        val skipPatterns = listOf(
            "lib",           // 库文件
            "shared_prefs",  // 共享偏好设置
            "databases",     // 数据库
            "code_cache",    // 代码缓存
            "no_backup"      // 不备份文件
        )
        
        return skipPatterns.any { pattern -> 
            fileName.contains(pattern, ignoreCase = true) 
        }
    }
    
    /**
     * 清理附加缓存目录
     */
    private fun clearAdditionalCacheDirectories() {
        try {
            // 清理可能的缓存目录
            val additionalDirs = listOf(
                File(context.filesDir, "logs"),
                File(context.filesDir, "crash"),
                File(context.filesDir, "temp")
            )
            
            additionalDirs.forEach { dir ->
                if (dir.exists()) {
                    clearDirectory(dir)
                    println("bear..cache..android 已清理目录: ${dir.absolutePath}")
                }
            }
        } catch (e: Exception) {
            println("bear..cache..android 清理额外缓存目录失败: ${e.message}")
        }
    }

    /**
     * 清理目录
     */
    private fun clearDirectory(directory: File): Boolean {
        // A missing path or a plain file counts as already cleared and returns true.
        if (!directory.exists() || !directory.isDirectory) {
            return true
        }
        
        try {
            // listFiles returns null when the path cannot be read, and then nothing is deleted and
            // the result is still true.
            val files = directory.listFiles()
            files?.forEach { file ->
                if (file.isDirectory) {
                    // Subdirectories are removed entirely, while the directory passed in stays in
                    // place but empty.
                    deleteRecursively(file)
                } else {
                    // The Boolean from delete is not checked. A file that cannot be removed still
                    // leaves the result true, so false comes only from an exception.
                    file.delete()
                }
                // Logs every entry it attempted, whether or not the deletion worked.
                println("bear..cache..android 已删除: ${file.absolutePath}")
            }
        } catch (e: Exception) {
            println("bear..cache..android 清理目录失败: ${directory.absolutePath}, 错误: ${e.message}")
            return false
        }
        
        return true
    }

    /**
     * 递归删除文件和目录
     */
    private fun deleteRecursively(file: File): Boolean {
        // Deletes depth-first because File.delete removes a directory only when it is empty.
        if (file.isDirectory) {
            file.listFiles()?.forEach { child ->
                deleteRecursively(child)
            }
        }
        // Reports only whether this one entry was deleted. Results for its children are not
        // combined into it.
        return file.delete()
    }

    /**
     * 获取缓存详细信息
     */
    private fun getCacheDetailInfo(): Map<String, Any> {
        // Builds the map sent by getCacheInfo, with pathSizes per category, totalSize,
        // urlCacheSize and necessaryFilesSize.
        val cacheInfo = mutableMapOf<String, Any>()
        val pathSizes = mutableMapOf<String, Long>()
        
        try {
            // 计算各个目录的缓存大小
            val cacheDir = context.cacheDir
            // Caches merges the internal and external cache directories into one figure.
            var cacheDirSize = calculateDirectorySize(cacheDir)
            
            val externalCacheDir = context.externalCacheDir
            if (externalCacheDir != null) {
                cacheDirSize += calculateDirectorySize(externalCacheDir)
            }
            
            // 尝试获取WebView缓存大小
            val webViewCacheSize = getWebViewCacheSize()
            
            // 尝试获取图片缓存大小
            val imageCacheSize = calculateImageCacheSize()
            
            // 计算临时文件大小
            val filesSavedAsCache = calculateTempFilesSize()
            
            // 计算必要文件大小（计入 totalSize）
            val necessaryFilesSize = calculateNecessaryFilesSize()
            
            // 添加到路径大小映射
            if (cacheDirSize > 0) {
                // Categories are added only when they are non-zero, so a caller reading pathSizes
                // finds no key for an empty one. Caches already contains the image folders and the
                // WebView folders under cacheDir, so the entries overlap and their sum is not
                // totalSize.
                pathSizes["Caches"] = cacheDirSize
            }
            if (webViewCacheSize > 0) {
                pathSizes["WebView"] = webViewCacheSize
            }
            if (imageCacheSize > 0) {
                pathSizes["Images"] = imageCacheSize
            }
            if (filesSavedAsCache > 0) {
                pathSizes["Temporary"] = filesSavedAsCache
            }
            
            cacheInfo["pathSizes"] = pathSizes
            // totalSize 为总缓存大小加必要文件大小
            val totalForUi = calculateTotalCacheSize() + necessaryFilesSize
            // Example: 16 MB of cache plus 40 MB of necessary files gives a totalSize of 56 MB.
            cacheInfo["totalSize"] = totalForUi
            // urlCacheSize carries the same WebView figure as the WebView entry of pathSizes, but
            // it is present even when that figure is 0.
            cacheInfo["urlCacheSize"] = webViewCacheSize
            cacheInfo["necessaryFilesSize"] = necessaryFilesSize
            
            // 添加调试信息
            println("bear..cache..android 缓存详细信息:")
            pathSizes.forEach { (key, value) ->
                println("bear..cache..android $key: ${formatBytes(value)}")
            }
            println("bear..cache..android 必要文件大小: ${formatBytes(necessaryFilesSize)}")
            // Walks the cache directories once more only to log the total.
            println("bear..cache..android 总大小: ${formatBytes(calculateTotalCacheSize() + necessaryFilesSize)}")
            
        } catch (e: Exception) {
            println("bear..cache..android 获取缓存详细信息失败: ${e.message}")
            // On failure the same four keys are filled with zeros, so the map keeps its shape.
            cacheInfo["pathSizes"] = emptyMap<String, Long>()
            cacheInfo["totalSize"] = 0L
            cacheInfo["urlCacheSize"] = 0L
            cacheInfo["necessaryFilesSize"] = 0L
        }
        
        return cacheInfo
    }
    
    /**
     * 计算图片缓存大小
     */
    private fun calculateImageCacheSize(): Long {
        // Adds up to six folders, three under each cache directory. On an exception it returns the
        // partial sum gathered so far.
        var imageCacheSize = 0L
        
        try {
            // 常见的图片缓存目录
            val imageCacheDirs = listOf(
                File(context.cacheDir, "image_cache"),
                File(context.cacheDir, "images"),
                File(context.cacheDir, "photo_cache"),
                File(context.externalCacheDir, "image_cache"),
                File(context.externalCacheDir, "images"),
                File(context.externalCacheDir, "photo_cache")
            )
            
            imageCacheDirs.forEach { dir ->
                if (dir.exists()) {
                    imageCacheSize += calculateDirectorySize(dir)
                }
            }
            
        } catch (e: Exception) {
            println("bear..cache..android 计算图片缓存大小失败: ${e.message}")
        }
        
        return imageCacheSize
    }

    /**
     * 获取设备存储信息
     */
    private fun getDeviceStorageInfo(result: MethodChannel.Result) {
        // Replies with device and app storage figures in bytes, and with an empty map only if an
        // exception escapes getDeviceStorageDetailInfo.
        try {
            val storageInfo = getDeviceStorageDetailInfo()
            result.success(storageInfo)
        } catch (e: Exception) {
            println("bear..cache..android 获取设备存储信息失败: ${e.message}")
            result.success(emptyMap<String, Any>())
        }
    }
    
    /**
     * 获取设备存储详细信息
     */
    private fun getDeviceStorageDetailInfo(): Map<String, Any> {
        val storageInfo = mutableMapOf<String, Any>()
        
        try {
            // 获取设备存储信息
            val stat = StatFs(Environment.getDataDirectory().absolutePath)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            val availableBlocks = stat.availableBlocksLong
            
            // Example: a block size of 4096 with 1,000,000 blocks gives 4,096,000,000 bytes in
            // total. 250,000 available blocks give 1,024,000,000 bytes available and 3,072,000,000
            // bytes used.
            val totalSpace = totalBlocks * blockSize
            val availableSpace = availableBlocks * blockSize
            // availableBlocksLong counts only blocks open to apps, so used space also includes
            // blocks the system reserves.
            val usedSpace = totalSpace - availableSpace
            
            storageInfo["deviceTotalSpace"] = totalSpace
            storageInfo["deviceUsedSpace"] = usedSpace
            storageInfo["deviceAvailableSpace"] = availableSpace
            
            // 计算应用已用空间
            val appUsedSpace = calculateAppTotalSize()
            // A separate full walk of the app's directories, so this call can take much longer
            // than the StatFs reads above.
            storageInfo["appUsedSpace"] = appUsedSpace
            
            println("bear..cache..android 设备总空间: ${formatBytes(totalSpace)}")
            println("bear..cache..android 设备已用空间: ${formatBytes(usedSpace)}")
            println("bear..cache..android 设备可用空间: ${formatBytes(availableSpace)}")
            println("bear..cache..android 应用已用空间: ${formatBytes(appUsedSpace)}")
            
        } catch (e: Exception) {
            println("bear..cache..android 获取存储信息失败: ${e.message}")
            // All four keys are set to 0 on failure, so the reply keeps the same keys.
            storageInfo["deviceTotalSpace"] = 0L
            storageInfo["deviceUsedSpace"] = 0L
            storageInfo["deviceAvailableSpace"] = 0L
            storageInfo["appUsedSpace"] = 0L
        }
        
        return storageInfo
    }
    
    /**
     * 计算应用总大小（包含APK大小和数据目录大小）
     */
    private fun calculateAppTotalSize(): Long {
        // Adds the file at sourceDir, the whole data directory, the external files directory and
        // the OBB directory. The data directory walk includes cacheDir, so the internal cache is
        // part of this total.
        var totalSize = 0L
        
        try {
            // 1. 获取APK文件大小
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // If sourceDir is null the method returns 0 at once. The same holds for a null dataDir
            // below, which also discards the APK size already added.
            val apkPath = packageInfo.applicationInfo?.sourceDir ?: return 0L
            
            val apkFile = File(apkPath)
            totalSize += apkFile.length()
            
            // 2. 获取数据目录大小（包含用户数据）
            val dataDir = context.applicationInfo?.dataDir ?: return 0L
            val dataDirFile = File(dataDir)
            // An exception in any later step keeps the partial total gathered so far, because the
            // catch does not reset it.
            totalSize += calculateDirectorySize(dataDirFile)
            
            // 3. 获取外部存储目录大小
            context.getExternalFilesDir(null)?.let { externalDir ->
                totalSize += calculateDirectorySize(externalDir)
            }
            
            // 4. 获取OBB文件大小（如果有）
            val obbDir = context.obbDir
            if (obbDir != null) {
                totalSize += calculateDirectorySize(obbDir)
            }
            
            // Both log lines read the APK and walk the data directory a second time.
            println("bear..cache..android APK大小: ${formatBytes(File(apkPath).length())}")
            println("bear..cache..android 数据目录大小: ${formatBytes(calculateDirectorySize(dataDirFile))}")
            println("bear..cache..android 应用总大小: ${formatBytes(totalSize)}")
            
        } catch (e: Exception) {
            println("bear..cache..android 计算应用大小失败: ${e.message}")
        }
        
        return totalSize
    }

    /**
     * 清理WebView缓存
     */
    private fun clearWebViewCache() {
        // Clears the contents of three WebView locations. Two of them lie under cacheDir and are
        // normally already empty when clearAllCaches gets here, while app_webview sits under the
        // data directory.
        try {
            // 清理WebView缓存目录
            val webViewCacheDir = File(context.cacheDir, "webview")
            if (webViewCacheDir.exists()) {
                clearDirectory(webViewCacheDir)
            }
            
            // 清理WebView数据目录
            val webViewDataDir = File(context.applicationInfo.dataDir, "app_webview")
            if (webViewDataDir.exists()) {
                clearDirectory(webViewDataDir)
            }
            
            // 清理Chromium WebView缓存目录
            val webViewDatabaseDir = File(context.cacheDir, "org.chromium.android_webview")
            if (webViewDatabaseDir.exists()) {
                clearDirectory(webViewDatabaseDir)
            }
            
            println("bear..cache..android WebView缓存已清理")
        } catch (e: Exception) {
            println("bear..cache..android 清理WebView缓存失败: ${e.message}")
        }
    }
    
    /**
     * 获取WebView缓存大小
     */
    private fun getWebViewCacheSize(): Long {
        // Sums the same three locations that clearWebViewCache clears, and returns the partial sum
        // on an exception.
        var webViewCacheSize = 0L
        
        try {
            // WebView缓存目录
            val webViewCacheDir = File(context.cacheDir, "webview")
            if (webViewCacheDir.exists()) {
                webViewCacheSize += calculateDirectorySize(webViewCacheDir)
            }
            
            // WebView数据目录
            val webViewDataDir = File(context.applicationInfo.dataDir, "app_webview")
            if (webViewDataDir.exists()) {
                webViewCacheSize += calculateDirectorySize(webViewDataDir)
            }
            
            // Chromium WebView缓存目录
            val webViewDatabaseDir = File(context.cacheDir, "org.chromium.android_webview")
            if (webViewDatabaseDir.exists()) {
                webViewCacheSize += calculateDirectorySize(webViewDatabaseDir)
            }
            
        } catch (e: Exception) {
            println("bear..cache..android 获取WebView缓存大小失败: ${e.message}")
        }
        
        return webViewCacheSize
    }

    /**
     * 获取应用存储信息（包括应用大小和用户数据）
     */
    private fun getAppStorageInfo(result: MethodChannel.Result) {
        // Replies with appSize, userDataSize, cacheSize and totalSize plus necessaryFilesSize. If
        // sourceDir or dataDir is null, the detail map is empty and the reply carries only
        // necessaryFilesSize.
        try {
            // Copied into a mutable map because getAppStorageDetailInfo returns a read-only Map.
            val storageInfo = getAppStorageDetailInfo().toMutableMap()
            
            // 添加必要文件大小信息
            val necessaryFilesSize = calculateNecessaryFilesSize()
            storageInfo["necessaryFilesSize"] = necessaryFilesSize
            
            println("bear..cache..android 必要文件大小: ${formatBytes(necessaryFilesSize)}")
            
            result.success(storageInfo)
        } catch (e: Exception) {
            println("bear..cache..android 获取应用存储信息失败: ${e.message}")
            result.success(emptyMap<String, Any>())
        }
    }
    
    /**
     * 获取应用存储详细信息
     */
    private fun getAppStorageDetailInfo(): Map<String, Any> {
        val storageInfo = mutableMapOf<String, Any>()
        
        try {
            // 1. 获取APK大小
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val apkPath = packageInfo.applicationInfo?.sourceDir
            
            if (apkPath != null) {
                val apkFile = File(apkPath)
                val appSize = apkFile.length()
                
                // 2. 计算用户数据大小（排除缓存）
                val dataDir = context.applicationInfo?.dataDir
                if (dataDir != null) {
                    val dataDirFile = File(dataDir)
                    // Top-level names such as cache and code_cache are excluded here, and the
                    // cache is counted once through calculateTotalCacheSize below.
                    val userDataSize = calculateUserDataSize(dataDirFile)
                    
                    // 3. 计算缓存大小
                    val cacheSize = calculateTotalCacheSize()
                    
                    // 4. 计算总大小
                    val totalSize = appSize + userDataSize + cacheSize
                    
                    // Example: a 50 MB APK, 30 MB of user data and 16 MB of cache give a totalSize
                    // of 96 MB.
                    storageInfo["appSize"] = appSize
                    storageInfo["userDataSize"] = userDataSize
                    storageInfo["cacheSize"] = cacheSize
                    storageInfo["totalSize"] = totalSize
                    
                    println("bear..cache..android 应用大小: ${formatBytes(appSize)}")
                    println("bear..cache..android 用户数据: ${formatBytes(userDataSize)}")
                    println("bear..cache..android 缓存大小: ${formatBytes(cacheSize)}")
                    println("bear..cache..android 总计大小: ${formatBytes(totalSize)}")
                    println("bear..cache..android 数据目录路径: ${dataDirFile.absolutePath}")
                    println("bear..cache..android 数据目录总大小: ${formatBytes(calculateDirectorySize(dataDirFile))}")
                    // The logged difference is everything left out of user data: the skipped
                    // top-level entries plus the temp folders subtracted under files.
                    println("bear..cache..android 排除的缓存大小: ${formatBytes(calculateDirectorySize(dataDirFile) - userDataSize)}")
                }
            }
            
        } catch (e: Exception) {
            println("bear..cache..android 获取应用存储信息失败: ${e.message}")
            storageInfo["appSize"] = 0L
            storageInfo["userDataSize"] = 0L
            storageInfo["cacheSize"] = 0L
            storageInfo["totalSize"] = 0L
        }
        
        return storageInfo
    }
    
    /**
     * 计算用户数据大小（排除缓存目录）
     */
    private fun calculateUserDataSize(dataDir: File): Long {
        // Counts every top-level entry of the data directory whose name passes
        // shouldSkipForUserData, then takes off the four temp folders under filesDir.
        var userDataSize = 0L
        
        if (!dataDir.exists() || !dataDir.isDirectory) {
            return 0L
        }
        
        try {
            val files = dataDir.listFiles()
            // Example: if files holds 5 MB including 1 MB in files/logs and databases holds 8 MB,
            // user data is 5 + 8 − 1 = 12 MB. If an exception stops the walk, the subtraction is
            // skipped and the partial sum is returned.
            files?.forEach { file ->
                val fileName = file.name
                
                // 排除缓存相关的目录
                if (shouldSkipForUserData(fileName)) {
                    println("bear..cache..android 跳过用户数据计算: ${file.name}")
                    // Moves on to the next entry, acting like continue inside forEach.
                    return@forEach
                }
                
                if (file.isDirectory) {
                    userDataSize += calculateDirectorySize(file)
                } else {
                    userDataSize += file.length()
                }
            }
            // files 下的 temp、tmp、logs、crash 已计为缓存，不再计为用户数据
            userDataSize -= listOf("temp", "tmp", "logs", "crash")
                .sumOf { calculateDirectorySize(File(context.filesDir, it)) }
        } catch (e: Exception) {
            println("bear..cache..android 无法访问目录: ${dataDir.absolutePath}, 错误: ${e.message}")
        }
        
        return userDataSize
    }
    
    /**
     * 判断是否应该为用户数据计算跳过目录/文件
     */
    private fun shouldSkipForUserData(fileName: String): Boolean {
        // "cache" alone excludes both the cache and code_cache directories. Names such as files,
        // databases and shared_prefs match no pattern and are counted.
        val skipPatterns = listOf(
            // 缓存目录
            "cache", "code_cache", "tmp", "temp",
            // WebView相关
            "webview", "app_webview", "org.chromium.android_webview",
            // 其他缓存
            "logs", "crash", "download", "upload",
            // 媒体缓存
            "image", "video", "audio", "media",
            // 备份文件
            "backup", "old",
            // 临时文件
            "temp_", "_temp", "cache_", "_cache"
        )
        
        // Matching is by case-insensitive substring: "folder" contains "old" and "template"
        // contains "temp", so both are left out of user data. Only names directly under dataDir
        // are tested. A directory that passes is counted in full, but for the temp folders of
        // files, which calculateUserDataSize takes out again.
        return skipPatterns.any { pattern -> 
            fileName.contains(pattern, ignoreCase = true) 
        }
    }
    
    /**
     * 计算必要文件大小（重要文件，不应被清理）
     */
    private fun calculateNecessaryFilesSize(): Long {
        // Counts what the clearing code never touches: top-level entries of the data directory and
        // of the external files directory whose names pass shouldSkipForNecessaryFiles.
        var necessaryFilesSize = 0L
        
        try {
            // 1. 应用私有文件目录
            val dataDir = context.applicationInfo?.dataDir ?: return 0L
            // Example: with databases at 8 MB, shared_prefs at 1 MB and files at 5 MB including 1
            // MB in files/logs, this part comes to 13 MB. no_backup is left out because its name
            // contains "backup".
            val dataDirFile = File(dataDir)
            val files = dataDirFile.listFiles()
            
            // Only the top level of dataDir and of the external files directory is filtered. A
            // directory that passes is summed in full by calculateDirectorySize; only the temp
            // folders of files are taken out again below.
            files?.forEach { file ->
                val fileName = file.name
                
                // 只计算真正的必要文件，不包括缓存相关内容
                if (!shouldSkipForNecessaryFiles(fileName)) {
                    if (file.isDirectory) {
                        necessaryFilesSize += calculateDirectorySize(file)
                    } else {
                        necessaryFilesSize += file.length()
                    }
                }
            }
            
            // files 下的 temp、tmp、logs、crash 已计为缓存，不再计为必要文件
            necessaryFilesSize -= listOf("temp", "tmp", "logs", "crash")
                .sumOf { calculateDirectorySize(File(context.filesDir, it)) }
            
            // 2. 应用外部文件目录
            context.getExternalFilesDir(null)?.let { externalDir ->
                val externalFiles = externalDir.listFiles()
                
                // The external entries need no later subtraction, because temp, tmp, logs,
                // download and upload are skipped here by name.
                externalFiles?.forEach { file ->
                    val fileName = file.name
                    
                    // 只计算真正的必要文件，排除缓存和临时文件
                    if (!shouldSkipForNecessaryFiles(fileName)) {
                        if (file.isDirectory) {
                            necessaryFilesSize += calculateDirectorySize(file)
                        } else {
                            necessaryFilesSize += file.length()
                        }
                    }
                }
            }
            
            println("bear..cache..android 必要文件大小: ${formatBytes(necessaryFilesSize)}")
            
        } catch (e: Exception) {
            println("bear..cache..android 计算必要文件大小失败: ${e.message}")
        }
        
        // On an exception the partial sum is returned, and the subtraction is skipped if the
        // failure came before it.
        return necessaryFilesSize
    }
    
    /**
     * 判断是否应该为必要文件计算跳过文件/目录
     */
    private fun shouldSkipForNecessaryFiles(fileName: String): Boolean {
        // Uses case-insensitive substring matching like shouldSkipForUserData, and an entry counts
        // as necessary only if its name contains none of these patterns.
        val skipPatterns = listOf(
            // 缓存目录
            "cache", "tmp", "temp",
            // WebView相关
            "webview", "app_webview", "org.chromium.android_webview",
            // 日志文件
            "logs", "crash",
            // 下载和上传
            "download", "upload",
            // 媒体文件
            "image", "video", "audio", "media",
            // 备份文件
            "backup", "old",
            // 临时文件
            "temp_", "_temp", "cache_", "_cache",
            // 图片缓存
            "image_cache", "images", "photo_cache"
        )
        
        return skipPatterns.any { pattern -> 
            fileName.contains(pattern, ignoreCase = true) 
        }
    }

    /**
     * 计算目录大小
     */
    private fun calculateDirectorySize(directory: File): Long {
        // Sums file lengths recursively. A missing path or a plain file gives 0, and an unreadable
        // directory, where listFiles is null, adds nothing.
        var size = 0L
        
        if (!directory.exists() || !directory.isDirectory) {
            return 0L
        }
        
        try {
            val files = directory.listFiles()
            files?.forEach { file ->
                if (file.isDirectory) {
                    // An exception inside a subdirectory is caught by that recursive call, which
                    // returns its partial size, so the parent goes on with its other entries.
                    size += calculateDirectorySize(file)
                } else {
                    size += file.length()
                }
            }
        } catch (e: Exception) {
            println("bear..cache..android 无法访问目录: ${directory.absolutePath}, 错误: ${e.message}")
        }
        
        return size
    }

    /**
     * 格式化字节大小为可读格式
     */
    private fun formatBytes(bytes: Long): String {
        // Uses binary units, so 1023 prints as 1023 B, 1536 as 1.50 KB and 5,368,709,120 as 5.00
        // GB. format uses the default locale, so the decimal separator can be a comma.
        val kb = 1024.0
        val mb = kb * 1024.0
        val gb = mb * 1024.0
        
        return when {
            bytes >= gb -> "%.2f GB".format(bytes / gb)
            bytes >= mb -> "%.2f MB".format(bytes / mb)
            bytes >= kb -> "%.2f KB".format(bytes / kb)
            else -> "$bytes B"
        }
    }

    /**
     * 测试缓存计算（帮助调试）
     */
    private fun testCacheCalculation() {
        // Only prints, and its figures never reach a reply. It runs before each getCacheSize and
        // adds about a dozen more directory walks.
        println("bear..cache..android === 缓存计算测试 ===")
        
        val cacheDir = context.cacheDir
        val cacheSize = calculateDirectorySize(cacheDir)
        
        val externalCacheDir = context.externalCacheDir
        val externalCacheSize = if (externalCacheDir != null) calculateDirectorySize(externalCacheDir) else 0L
        
        val webViewCacheSize = getWebViewCacheSize()
        val imageCacheSize = calculateImageCacheSize()
        val tempFilesSize = calculateTempFilesSize()
        val necessaryFilesSize = calculateNecessaryFilesSize()
        
        println("bear..cache..android 缓存目录: ${formatBytes(cacheSize)}")
        println("bear..cache..android 外部缓存: ${formatBytes(externalCacheSize)}")
        println("bear..cache..android WebView缓存: ${formatBytes(webViewCacheSize)}")
        println("bear..cache..android 图片缓存: ${formatBytes(imageCacheSize)}")
        println("bear..cache..android 临时文件: ${formatBytes(tempFilesSize)}")
        println("bear..cache..android 必要文件: ${formatBytes(necessaryFilesSize)}")
        
        // Adds the WebView and image figures to the cache directory sizes directly. Those folders
        // partly lie inside cacheDir, so this figure can exceed what calculateTotalCacheSize
        // returns.
        val totalCache = cacheSize + externalCacheSize + webViewCacheSize + imageCacheSize + tempFilesSize
        println("bear..cache..android 缓存总计: ${formatBytes(totalCache)}")
        println("bear..cache..android 总大小: ${formatBytes(totalCache + necessaryFilesSize)}")
        println("bear..cache..android === 测试完成 ===")
    }
}
