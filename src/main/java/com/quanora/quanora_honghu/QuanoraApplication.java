/*
 * Application startup that runs the push base class setup first, then loads the native msc library
 * and installs MscFdHook, and finally registers AppLifecycleManager.
 */
package com.quanora.quanora_honghu;

import android.util.Log;

import com.tencent.chat.flutter.push.tencent_cloud_chat_push.application.TencentCloudChatPushApplication;

public class QuanoraApplication extends TencentCloudChatPushApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            System.loadLibrary("msc");
            MscFdHook.install();
        } catch (Throwable t) {
            Log.w("QuanoraApplication", "msc_fdhook 安装失败: " + t);
        }
        // 注册 Activity 生命周期监听
        registerActivityLifecycleCallbacks(new AppLifecycleManager());
    }
}
