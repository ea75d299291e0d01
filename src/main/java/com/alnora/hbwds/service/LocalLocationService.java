/*
 * Runs as a started service that asks for GPS and network fixes every second with no minimum
 * distance, through one listener for both. Each fix goes, in order, to GlobalParam as the last
 * fix, to FloatWindowService's cache as a GeoCoordinate, and to TraceCollection as a trace point.
 * Updates stop when the service is destroyed, and it cannot be bound.
 */
package com.alnora.hbwds.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.floatwindow.FloatWindowService;
import com.alnora.hbwds.trace.TraceCollection;

/**
 * Takes GPS and network fixes and hands each to GlobalParam, the float window's cache and the
 * trace lines.
 */
public class LocalLocationService extends Service {

    /**
     * A GPS fix younger than this many ms is good.
     */
    public static int getMinTimer() {
        // 10000 ms is 10 s.
        return 10000;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            GlobalParam.getInstance().setLocation(location);
            // GeoCoordinate takes its own receive time, apart from the one GlobalParam took just
            // above.
            FloatWindowService.addLocationData(new GeoCoordinate(location));
            // The trace gets the provider's fix time, not the receive time.
            TraceCollection.addTracePoint(location.getTime(), location.getLatitude(), location.getLongitude(), (int) location.getAccuracy(), location.getSpeed());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Null, since the service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Both providers share one listener, so whichever answers last sets the fix; a network
            // fix can replace a more exact GPS one.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        } catch (SecurityException e) {
            // Without location permission this is logged and the service keeps running with no
            // fixes.
            MyApp.saveLog("requestLocationUpdates " + e, "location.log");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }
}
