/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory (a
 * map renderer; outside code that no registry serves).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int aResourceId) {
		return new BitmapDescriptor();
	}
}
