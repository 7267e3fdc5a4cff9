/*
 * Bridges the service's broadcasts to a Flutter event stream: onListen registers a receiver for
 * ACTION_LOCATION_UPDATE, and onCancel unregisters it. Each broadcast becomes a fresh map, which
 * goes to the EventSink on the main thread, where a receiver registered without a handler is
 * called.
 */
package com.quanora.quanora_honghu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;

/**
 * Forwards each fix of LocationForegroundService to Flutter as a map of latitude, longitude,
 * accuracy and time, only while a Dart listener is subscribed.
 */
public class LocationStreamHandler implements EventChannel.StreamHandler {
    private static final String TAG = "LocationStreamHandler";
    /**
     * Non-null only between onListen and onCancel.
     */
    private BroadcastReceiver locationReceiver;
    private Context context;

    public LocationStreamHandler(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void onListen(Object arguments, final EventChannel.EventSink events) {
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Map<String, Object> location = new HashMap<>();
                // The keys match the extras the service sets; a missing extra becomes 0.
                location.put("latitude", intent.getDoubleExtra("latitude", 0));
                location.put("longitude", intent.getDoubleExtra("longitude", 0));
                location.put("accuracy", intent.getDoubleExtra("accuracy", 0));
                location.put("time", intent.getLongExtra("time", 0));
                events.success(location);
            }
        };
        IntentFilter filter = new IntentFilter(LocationForegroundService.ACTION_LOCATION_UPDATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps out;
            // older versions register without the flag.
            context.registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(locationReceiver, filter);
        }
        Log.d(TAG, "位置更新广播已注册");
    }

    @Override
    public void onCancel(Object arguments) {
        if (locationReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws; the exception is logged
                // and the field is cleared anyway.
                context.unregisterReceiver(locationReceiver);
            } catch (Exception e) {
                Log.w(TAG, "注销广播异常: " + e.getMessage());
            }
            // Makes a second onCancel a no-op.
            locationReceiver = null;
        }
    }
}
