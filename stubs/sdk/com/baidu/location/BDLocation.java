// Stand-in for the Baidu location SDK (com.baidu.location): one fix, or a failure type.
package com.baidu.location;

public class BDLocation {

	/** a fix from the device's position */
	public static final int TypeGpsLocation = 61;
	/** no position could be had */
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
