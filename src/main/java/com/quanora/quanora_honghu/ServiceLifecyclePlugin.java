/*
 * Flutter plugin that lets Dart stop LocationForegroundService over a method channel. Attaching
 * creates the channel and keeps the application context. onMethodCall dispatches on the method
 * name. The stop path calls stopService at once and again one second later on the main looper.
 * Detaching only removes the call handler.
 */
package com.quanora.quanora_honghu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 服务生命周期管理插件
 * 用于从Flutter层控制原生服务的生命周期
 */
public class ServiceLifecyclePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    
    private static final String TAG = "ServiceLifecyclePlugin";
    private MethodChannel channel;
    /**
     * Application context from the binding; both the immediate and the delayed stop use it.
     */
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.quanora.quanora_honghu/service_lifecycle");
        context = binding.getApplicationContext();
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "stopLocationService":
                stopLocationService();
                // Success is reported right after the first stop, before the delayed stop has run.
                result.success(null);
                break;
                
            default:
                // Unknown method names reach Dart as a missing-plugin error.
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    /**
     * 停止位置服务
     */
    private void stopLocationService() {
        Log.d(TAG, "通过Flutter调用停止位置服务");
        
        Intent stopIntent = new Intent(context, LocationForegroundService.class);
        stopIntent.setAction("STOP_SERVICE");
        
        // 立即停止
        context.stopService(stopIntent);
        
        // 延迟更彻底地停止服务
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Runs 1000 ms later on the main thread with a fresh intent without the action;
                // failures are logged only.
                Intent stopServiceIntent = new Intent(context, LocationForegroundService.class);
                context.stopService(stopServiceIntent);
                Log.d(TAG, "已强制停止位置服务");
            } catch (Exception e) {
                Log.e(TAG, "强制停止服务失败: " + e.getMessage());
            }
        }, 1000);
    }
}
