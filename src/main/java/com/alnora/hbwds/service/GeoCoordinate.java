package com.alnora.hbwds.service;

import android.location.Location;
import android.location.LocationManager;

import com.alnora.hbwds.trace.DateUtil;

/**
 * A received fix, as FloatWindowService's location cache keeps it.
 */
public class GeoCoordinate {
    private boolean isGps;
    private long timer;
    private int accuracy;

    public GeoCoordinate(Location location) {
        isGps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        timer = DateUtil.getMillis();
        accuracy = (int) location.getAccuracy();
    }

    public boolean isGps() {
        return isGps;
    }

    /**
     * When the fix was received, in ms.
     */
    public long getTimer() {
        return timer;
    }

    public int getAccuracy() {
        return accuracy;
    }
}
