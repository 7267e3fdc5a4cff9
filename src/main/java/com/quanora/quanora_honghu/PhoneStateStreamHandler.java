/*
 * Bridges Android phone-call state broadcasts into a Flutter event stream. When Flutter
 * subscribes, onListen registers a receiver on the held context that forwards each call-state
 * string to the event sink. onCancel unregisters that receiver and clears the field. The receiver
 * field is the only state the two calls share, so a cancel undoes what the last listen set up.
 */
package com.quanora.quanora_honghu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;

public class PhoneStateStreamHandler implements EventChannel.StreamHandler {
    private static final String TAG = "PhoneStateStreamHandler";
    private BroadcastReceiver callStateReceiver;
    private Context context;

    public PhoneStateStreamHandler(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void onListen(Object arguments, final EventChannel.EventSink events) {
        Log.d(TAG, "bear..phone 开始监听来电状态");
        callStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter already limits delivery to this action; the check drops any other
                // intent that reaches the receiver.
                if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                    return;
                }
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Broadcasts without a state extra are skipped rather than sent to Flutter as
                // null.
                if (state == null) {
                    return;
                }
                Log.d(TAG, "bear..phone 电话状态变化: " + state);
                // Sends the raw TelephonyManager state string, such as "IDLE", "RINGING" or
                // "OFFHOOK".
                events.success(state);
            }
        };
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(callStateReceiver, filter);
        Log.d(TAG, "bear..phone 来电状态广播已注册");
    }

    @Override
    public void onCancel(Object arguments) {
        // The null check makes cancel a no-op when no listen happened or the receiver was already
        // cleared.
        if (callStateReceiver != null) {
            try {
                context.unregisterReceiver(callStateReceiver);
                Log.d(TAG, "bear..phone 来电状态广播已注销");
            } catch (Exception e) {
                Log.w(TAG, "bear..phone 注销广播异常: " + e.getMessage());
            }
            callStateReceiver = null;
        }
    }
}
