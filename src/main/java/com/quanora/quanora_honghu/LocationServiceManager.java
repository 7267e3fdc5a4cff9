package com.quanora.quanora_honghu;

import android.content.Context;

/**
 * Knows whether LocationForegroundService runs: the service reports itself from its onCreate to
 * its onDestroy.
 */
public class LocationServiceManager {
    private static final LocationServiceManager INSTANCE = new LocationServiceManager();
    private volatile boolean serviceRunning;

    private LocationServiceManager() {
    }

    public static LocationServiceManager getInstance() {
        return INSTANCE;
    }

    public boolean isServiceRunning(Context context) {
        return serviceRunning;
    }

    void setServiceRunning(boolean running) {
        serviceRunning = running;
    }
}
