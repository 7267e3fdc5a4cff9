/*
 * Counts activities up on each create and down on each destroy; the other five callbacks do
 * nothing. When a destroy brings the count to zero outside a configuration change, it asks the
 * system to stop the location service through the destroyed activity's context.
 */
package com.quanora.quanora_honghu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Counts the app's live activities and stops LocationForegroundService when the last one is
 * destroyed, so the service does not outlive the app.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppLifecycleManager";
    /**
     * Created minus destroyed activities, starting at 0.
     */
    private int activityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
        // A rotation destroys and recreates the activity, so the count briefly reaches 0;
        // isChangingConfigurations keeps that from stopping the service.
        if (activityCount == 0 && !activity.isChangingConfigurations()) {
            Log.d(TAG, "最后一个页面已销毁，停止位置服务");
            activity.stopService(new Intent(activity, LocationForegroundService.class));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
