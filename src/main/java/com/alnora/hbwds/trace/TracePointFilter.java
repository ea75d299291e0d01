package com.alnora.hbwds.trace;

import android.location.Location;

import com.alnora.hbwds.service.GlobalParam;

public class TracePointFilter {
	/**
	 * Fixes taken since the user came back to the app.
	 */
	public static int locationSuccessNum = 0;

	/**
	 * Metres per second between two points; 0 when no time passed.
	 */
	public static double calcSpeed(long t1, double lat1, double lng1, long t2, double lat2, double lng2) {
		if (t2 - t1 <= 0) {
			return 0.0;
		}
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0] * 1000.0 / (t2 - t1);
	}

	/**
	 * The bearing the user walks, from the last fix; 0 without one.
	 */
	public static int getWalkingDirection() {
		Location location = GlobalParam.getInstance().getLocationRough();
		return location == null ? 0 : (int) location.getBearing();
	}

	/**
	 * The bearing from the last fix to the point, less the walking direction man, in 0..359; -1
	 * without a fix.
	 */
	public static int getDirectionAngle(double lat, double lng, int man) {
		Location location = GlobalParam.getInstance().getLocationRough();
		if (location == null) {
			return -1;
		}
		float[] results = new float[2];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, results);
		return (((int) results[1] - man) % 360 + 360) % 360;
	}
}
