/*
 * Holds one fix of a trace line as a plain value: the constructor sets every field, and the
 * getters only read them back, since there are no setters.
 */
package com.alnora.hbwds.trace;

import java.io.Serializable;

/**
 * One recorded fix of a trace line.
 */
public class TracePoint implements Serializable {
	/**
	 * This stays fixed at 1 so that Java serialization still accepts saved points after
	 * recompiling, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long timeStamp;
	private double latitude;
	private double longitude;
	private boolean isFilter;
	private int accuracy;
	private double speed;

	public TracePoint(long timeStamp, double latitude, double longitude, boolean isFilter, int accuracy, double speed) {
		this.timeStamp = timeStamp;
		this.latitude = latitude;
		this.longitude = longitude;
		this.isFilter = isFilter;
		this.accuracy = accuracy;
		this.speed = speed;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Taken while the tour filter was on.
	 */
	public boolean isFilter() {
		return isFilter;
	}

	public double getSpeed() {
		return speed;
	}
}
