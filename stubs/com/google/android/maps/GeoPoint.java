/*
 * Stand-in for the Google Maps v1 library's com.google.android.maps.GeoPoint (a map renderer;
 * outside code that no registry serves): a point in microdegrees.
 */
package com.google.android.maps;

public class GeoPoint {

	private final int _latitude_e6;
	private final int _longitude_e6;

	public GeoPoint(int aLatitudeE6, int aLongitudeE6) {
		_latitude_e6 = aLatitudeE6;
		_longitude_e6 = aLongitudeE6;
	}

	public int getLatitudeE6() {
		return _latitude_e6;
	}

	public int getLongitudeE6() {
		return _longitude_e6;
	}
}
