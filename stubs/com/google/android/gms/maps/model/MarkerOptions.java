/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (a map
 * renderer; outside code that no registry serves): the settings of a marker, which the stand-in
 * map drops.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions position(LatLng aPosition) {
		return this;
	}

	public MarkerOptions draggable(boolean aDraggable) {
		return this;
	}

	public MarkerOptions visible(boolean aVisible) {
		return this;
	}

	public MarkerOptions anchor(float aU, float aV) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor aIcon) {
		return this;
	}
}
