/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (a map
 * renderer; outside code that no registry serves).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition aPosition) {
		return new CameraUpdate();
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds aBounds, int aPadding) {
		return new CameraUpdate();
	}
}
