/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation), which can't be had here.
 * Built by LocationClient from Android's own last known location; only the members the app calls.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
