/*
 * Serves the "flutter_app_upgrade" channel for in-app APK updates. Dart can read the package name
 * and version, get the app's external files directory to download into, check or request the
 * permission to install unknown apps, launch the package installer on a downloaded file, and move
 * the task to the background. Installing goes through startInstall, which turns the path into a
 * FileProvider content URI. On Android O and later, it first sends the user to the unknown-sources
 * settings screen when that permission is missing. The handler is registered in init, and each
 * call works on the Activity passed at construction.
 */
package com.quanora.quanora_honghu.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

class UpdateMethodChannel(messenger: BinaryMessenger, context: Activity) :
    MethodChannel.MethodCallHandler{

    companion object {
        private const val CHANNEL_NAME = "flutter_app_upgrade"
    }

    private lateinit var mContext: Activity
    private lateinit var mChannel: MethodChannel

    init {
        initChannel(messenger);
        mContext = context
    }

    private fun initChannel(messenger: BinaryMessenger) {
        mChannel = MethodChannel(messenger, CHANNEL_NAME)
        mChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getAppInfo" -> {
                getAppInfo(mContext, result)
            }
            "getApkDownloadPath" -> {
                //获取下载路径
                val externalFilesDir = mContext.getExternalFilesDir("")
                // getExternalFilesDir with an empty type gives the app's top-level external files
                // directory. It can be null when shared storage is unavailable, and then null is
                // sent to Dart.
                result.success(externalFilesDir?.absolutePath)
            }
            "install" -> {
                val path = call.argument<String>("path")
                // Replies whether the installer, or the permission screen that leads to it, was
                // started.
                result.success(path != null && startInstall(mContext, path))
            }
            "requestInstallPermission" -> {
                requestInstallPermission(mContext, result)
            }
            "backHome" -> {
                // With false, the task moves back only if this Activity is the root of its task.
                mContext.moveTaskToBack(false)
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /** 请求安装权限 */
    fun requestInstallPermission(context: Context, result: MethodChannel.Result) {
        // canRequestPackageInstalls exists only from Android O, so older versions report true
        // without any check.
        var canInstall = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先获取是否有安装未知来源应用的权限
            canInstall = context.packageManager.canRequestPackageInstalls()
            if (!canInstall) {
                //没有又向系统申请权限
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mContext.startActivity(intent)
                // False tells Dart that the settings screen was opened. The user's choice is not
                // awaited, so Dart has to ask again after the user returns.
                result.success(false)
                return
            }
        }
        result.success(canInstall)
    }

    /** 获取应用信息 */
    fun getAppInfo(context: Context?, result: MethodChannel.Result) {
        if (context != null) {
            val packageName = context.packageName
            if (packageName != null) {
                val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                val resultMap: MutableMap<String, String> = HashMap()
                resultMap["packageName"] = packageInfo.packageName + ""
                resultMap["versionName"] = packageInfo.versionName + ""
                // versionCode is the deprecated Int form. A null versionName becomes the string
                // "null" through the concatenation above.
                resultMap["versionCode"] = packageInfo.versionCode.toString()
                result.success(resultMap)
            }
        }
    }

    /** 开始安装 */
    fun startInstall(context: Context, path: String): Boolean {
        val file = File(path)
        // A missing file returns false with no install.
        if (!file.exists()) {
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        try {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must equal the provider declared as "<packageName>.fileProvider"; a
            // file outside its configured paths throws, and the catch below logs it; false is
            // returned.
            val uri: Uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileProvider",
                file
            )
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //先获取是否有安装未知来源应用的权限
                val haveInstallPermission = context.packageManager.canRequestPackageInstalls()
                if (!haveInstallPermission) {
                    //没有又向系统申请权限
                    val settingsIntent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    //有了权限还得需要安装包路径
                    settingsIntent.putExtra("path", path)
                    // The path goes along as an extra on the settings intent under request code
                    // 99999. Returning true here means only that the settings screen opened, not
                    // that installation started.
                    mContext.startActivityForResult(settingsIntent, 99999)
                    return true
                }
            }
            // Starts the installer only if some activity resolves the intent. With no match, the
            // method falls through and returns false.
            if (context.packageManager.queryIntentActivities(intent, 0).size > 0) {
                context.startActivity(intent)
                return true
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        return false
    }

}
