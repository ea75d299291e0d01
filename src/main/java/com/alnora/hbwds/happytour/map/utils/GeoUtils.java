/*
 * Tells whether the GPS location provider is switched on.
 */
package com.alnora.hbwds.happytour.map.utils;

import android.content.Context;
import android.location.LocationManager;

import com.alnora.hbwds.MyApp;

public class GeoUtils {

    public static boolean gpsIsOpen() {
        // Needs MyApp.onCreate to have run, since the service comes from that instance.
        LocationManager lm = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
