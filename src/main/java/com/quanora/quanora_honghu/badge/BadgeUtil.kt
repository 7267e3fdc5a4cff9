/*
 * Offers four ways to set the app icon's badge count, each following one launcher's convention.
 * Every function returns at once for a null context. Two call a launcher content provider with a
 * Bundle, one sends an implicit broadcast, and one posts a notification whose number is the badge.
 * The provider calls and the reflection step catch and log their failures.
 */
package com.quanora.quanora_honghu.badge

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.quanora.quanora_honghu.R

/** Sets the launcher badge the way each vendor's launcher documents it. */
object BadgeUtil {
    private const val TAG = "BadgeUtil"
    private const val BADGE_CHANNEL_ID = "badge_channel"
    /**
     * A fixed id, so each call replaces the previous badge notification and a count of 0 or less
     * cancels it.
     */
    private const val BADGE_NOTIFICATION_ID = 2001

    /** MIUI shows the message count of a posted notification as the badge. */
    fun setXiaoMiBadgeNum(context: Context?, num: Int) {
        if (context == null) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (num <= 0) {
            manager.cancel(BADGE_NOTIFICATION_ID)
            return
        }
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(BADGE_CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT)
            )
            Notification.Builder(context, BADGE_CHANNEL_ID)
        } else {
            Notification.Builder(context)
        }
        val notification = builder.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("新消息")
            .setContentText("您有${num}条未读消息")
            .setNumber(num)
            .build()
        try {
            // extraNotification exists only on MIUI.
            val extraNotification = notification.javaClass.getDeclaredField("extraNotification").get(notification)
            extraNotification.javaClass.getDeclaredMethod("setMessageCount", Int::class.javaPrimitiveType)
                .invoke(extraNotification, num)
        } catch (e: Exception) {
            Log.w(TAG, "MIUI extraNotification 不可用: $e")
        }
        // Posted after the reflection step so the message count set there travels with it.
        manager.notify(BADGE_NOTIFICATION_ID, notification)
    }

    fun setHuaweiBadgeNum(context: Context?, num: Int) {
        if (context == null) return
        val extras = Bundle()
        extras.putString("package", context.packageName)
        // The launcher activity's class name, or an empty string if the package has no launch
        // intent.
        extras.putString("class", launchActivityName(context))
        extras.putInt("badgenumber", num)
        // The count is passed unchanged, so 0 is sent to the launcher as well.
        callLauncher(context, "content://com.huawei.android.launcher.settings/badge/", "change_badge", extras)
    }

    fun setOPPOBadgeNum(context: Context?, num: Int) {
        if (context == null) return
        val extras = Bundle()
        extras.putInt("app_badge_count", num)
        callLauncher(context, "content://com.android.badge/badge", "setAppBadgeCount", extras)
    }

    fun setVivoBadgeNum(context: Context?, num: Int) {
        if (context == null) return
        // An implicit broadcast with no package set, so any receiver of this action on the device
        // gets it.
        val intent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
        intent.putExtra("packageName", context.packageName)
        intent.putExtra("className", launchActivityName(context))
        intent.putExtra("notificationNum", num)
        context.sendBroadcast(intent)
    }

    private fun callLauncher(context: Context, uri: String, method: String, extras: Bundle) {
        try {
            // Throws, for example, when no provider serves the URI's authority; the catch turns
            // that into a log line.
            context.contentResolver.call(Uri.parse(uri), method, null, extras)
        } catch (e: Exception) {
            Log.w(TAG, "桌面角标设置失败: $e")
        }
    }

    private fun launchActivityName(context: Context): String {
        return context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className ?: ""
    }
}
