/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng (a map renderer;
 * outside code that no registry serves): a point in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double aLatitude, double aLongitude) {
		latitude = aLatitude;
		longitude = aLongitude;
	}
}
