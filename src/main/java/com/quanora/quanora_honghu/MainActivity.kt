/*
 * Hosts the Flutter engine inside a push-enabled activity and connects native code to Dart once
 * the engine is configured. configureFlutterEngine builds the feature channel objects, answers
 * location-service calls on an inline method channel, registers the WebView helper and a lifecycle
 * plugin, and attaches two event streams whose handlers it keeps in fields. Later callbacks share
 * that state: onActivityResult hands an install path to updateChannel, and onDestroy cancels both
 * streams. Both callbacks therefore rely on configureFlutterEngine having run first.
 */
package com.quanora.quanora_honghu

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.tencent.chat.flutter.push.tencent_cloud_chat_push.activity.TencentCloudChatPushActivity
import com.quanora.quanora_honghu.badge.BadgeMethodChannel
import com.quanora.quanora_honghu.cache.CacheMethodChannel
import com.quanora.quanora_honghu.gaode.GaodeMethodChannel
import com.quanora.quanora_honghu.update.UpdateMethodChannel
import com.quanora.quanora_honghu.xunfei.VoiceEventChannel
import com.quanora.quanora_honghu.xunfei.VoiceMethodChannel

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class MainActivity : TencentCloudChatPushActivity() {

    private val CHANNEL_ID = "vibration_channel"
    private val NOTIFICATION_ID = 1
    private var notificationManager: NotificationManager? = null

    private var methodChannel: VoiceMethodChannel? = null
    private var eventChannel: VoiceEventChannel? = null
    /**
     * Declared lateinit rather than nullable because onActivityResult calls it directly; it is
     * assigned in configureFlutterEngine.
     */
    private lateinit var updateChannel: UpdateMethodChannel
    private var badgeChannel: BadgeMethodChannel? = null
    private var gaodeChannel: GaodeMethodChannel? = null //高德地图插件调用

    // 来电处理
    private var cacheChannel: CacheMethodChannel? = null
    /**
     * Kept as a field so onDestroy can cancel the same handler instance that the phone-state event
     * channel was given.
     */
    private lateinit var phoneStateStreamHandler: PhoneStateStreamHandler
    
    // Location
    private lateinit var locationStreamHandler: LocationStreamHandler
    
    /**
     * Calls super first so the base activity's engine setup runs before these channels are bound
     * to the same binary messenger.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        methodChannel = VoiceMethodChannel(flutterEngine.dartExecutor.binaryMessenger, this)  //语音识别插件调用
        eventChannel = VoiceEventChannel(flutterEngine.dartExecutor.binaryMessenger, this)
        updateChannel =
            UpdateMethodChannel(flutterEngine.dartExecutor.binaryMessenger, this)  //更新插件调用
        badgeChannel =
            BadgeMethodChannel(flutterEngine.dartExecutor.binaryMessenger, this) //角标插件调用
        gaodeChannel =
            GaodeMethodChannel(flutterEngine.dartExecutor.binaryMessenger, this)//高德地图插件调用

        cacheChannel =
            CacheMethodChannel(flutterEngine.dartExecutor.binaryMessenger, this)

        // Location
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.quanora.quanora_honghu/location_service").setMethodCallHandler { call, result ->
            try {
                // Any exception thrown while starting a service or activity is caught below and
                // returned to Dart as an error with code ERROR and the exception message.
                when (call.method) {
                    "startLocationService" -> {
                        val serviceIntent = Intent(this, LocationForegroundService::class.java)
                        // startForegroundService exists only from API 26; older devices fall back
                        // to a plain startService with the same intent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent)
                        } else {
                            startService(serviceIntent)
                        }
                        // Replies null as soon as the request is handed to the system, without
                        // waiting for the service to come up.
                        result.success(null)
                    }
                    "stopLocationService" -> {
                        val serviceIntent = Intent(this, LocationForegroundService::class.java)
                        stopService(serviceIntent)
                        result.success(null)
                    }
                    "isServiceRunning" -> {
                        val isRunning = LocationServiceManager.getInstance().isServiceRunning(this)
                        result.success(isRunning)
                    }
                    "openLocationSettings" -> {
                        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        // The NEW_TASK flag makes the settings screen open in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                result.error("ERROR", e.message, null)
            }
        }

        WebViewHelper.registerWith(flutterEngine, this)
        flutterEngine.plugins.add(ServiceLifecyclePlugin())
        // 初始化电话状态 EventChannel
        phoneStateStreamHandler = PhoneStateStreamHandler(this)
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, "com.quanora.quanora_honghu/phone_state_events")
            .setStreamHandler(phoneStateStreamHandler)
        
        // 初始化位置更新 EventChannel
        locationStreamHandler = LocationStreamHandler(this)
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, "com.quanora.quanora_honghu/location_updates")
            .setStreamHandler(locationStreamHandler)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 99999 and non-null data are considered; a missing path
        // extra is then ignored, otherwise the path is passed to updateChannel.startInstall with
        // this activity.
        if (requestCode == 99999 && data != null) {
            val path = data.getStringExtra("path")
            if (path != null) {
                updateChannel.startInstall(this, path)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // 注销仍在监听的广播，页面销毁后不再持有它
        phoneStateStreamHandler.onCancel(null)
        locationStreamHandler.onCancel(null)
        super.onDestroy()
    }

}
