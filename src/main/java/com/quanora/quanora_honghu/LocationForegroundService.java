/*
 * Runs in the foreground with an ongoing low-importance notification. On every start command it
 * registers one listener with each enabled provider except the passive one. Each fix becomes an
 * intent, limited to this app's package, that carries latitude, longitude, accuracy and time. A
 * shared flag in LocationServiceManager is set in onCreate and cleared in onDestroy, where the
 * listener is also unregistered.
 */
package com.quanora.quanora_honghu;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * Foreground service that asks LocationManager for fixes while it runs and hands each one on
 * within the app as an ACTION_LOCATION_UPDATE broadcast, which LocationStreamHandler forwards to
 * Flutter.
 */
public class LocationForegroundService extends Service {
    private static final String TAG = "LocationForegroundService";
    public static final String ACTION_LOCATION_UPDATE = "com.quanora.quanora_honghu.LOCATION_UPDATE";
    private static final String CHANNEL_ID = "location_service_channel";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Passed to every provider as the minimum time and distance between fixes: 5 s and 10 m.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10f;

    private LocationManager locationManager;
    /**
     * One listener object serves the service's whole life, so removeUpdates unregisters exactly
     * what requestLocationUpdates registered.
     */
    private final LocationListener locationListener = this::sendLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        LocationServiceManager.getInstance().setServiceRunning(true);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService requires startForeground within a few seconds.
        startForeground(NOTIFICATION_ID, buildNotification());
        requestLocationUpdates();
        // START_STICKY lets the system restart the service after killing it. onStartCommand then
        // runs again and re-registers, and the intent, which may then be null, is not read.
        return START_STICKY;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "位置服务", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("位置服务")
                .setContentText("正在获取位置信息")
                .setOngoing(true)
                .build();
    }

    private void requestLocationUpdates() {
        // Clears any earlier registration first, so repeated start commands do not stack requests
        // and a provider disabled since then is dropped.
        locationManager.removeUpdates(locationListener);
        for (String provider : locationManager.getProviders(true)) {
            // The passive provider only repeats the fixes of the others.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "没有定位权限: " + provider);
            }
        }
    }

    private void sendLocation(Location location) {
        Intent intent = new Intent(ACTION_LOCATION_UPDATE);
        // Limiting the broadcast to this package keeps the fix inside the app.
        intent.setPackage(getPackageName());
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        // Cast to double because the receiver reads it with getDoubleExtra, which returns its
        // default for a float extra.
        intent.putExtra("accuracy", (double) location.getAccuracy());
        intent.putExtra("time", location.getTime());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(locationListener);
        LocationServiceManager.getInstance().setServiceRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
