/*
 * Registers the Activity-bound handler for the "flutter_app_badge" channel when the object is
 * constructed, and serves a single method, "setBadgeNum". That method picks one BadgeUtil setter
 * through DeviceInfoUtil's ROM and brand checks and then replies success.
 */
package com.quanora.quanora_honghu.badge

import android.app.Activity
import android.content.Context

import com.quanora.quanora_honghu.common.DeviceInfoUtil

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BadgeMethodChannel(messenger: BinaryMessenger, context: Activity) :
    MethodChannel.MethodCallHandler{

    companion object {
        private const val CHANNEL_NAME = "flutter_app_badge"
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
            "setBadgeNum" -> {
                //读取Flutter端传的值
                val badgeNum = call.argument<Int>("BadgeNum") ?: 0
                // A missing "BadgeNum" argument falls back to 0 before the setter is chosen.
                setBadgeNum(mContext, result, badgeNum)
            }
        }
    }

    /** 设置桌面Badge数字角标 */
    fun setBadgeNum(context: Context?, result: MethodChannel.Result, num: Int) {
        // The checks run in order and only the first match runs, so a device that passes several
        // checks gets only the earliest setter. When none matches, nothing is set.
        when {
            DeviceInfoUtil.isMiuiRom() -> {
                BadgeUtil.setXiaoMiBadgeNum(context, num)
            }
            DeviceInfoUtil.isBrandHuaWei() -> {
                BadgeUtil.setHuaweiBadgeNum(context, num)
            }
            DeviceInfoUtil.isBrandHonor() -> {
                BadgeUtil.setHuaweiBadgeNum(context, num)
            }
            DeviceInfoUtil.isOppoRom() -> {
                BadgeUtil.setOPPOBadgeNum(context, num)
            }
            DeviceInfoUtil.isVivoRom() -> {
                BadgeUtil.setVivoBadgeNum(context, num)
            }
        }
        // Success is sent whichever branch ran, including none, so Dart cannot tell whether a
        // badge was actually set.
        result.success(null)
    }

}
