/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.PolylineOptions (a map
 * renderer; outside code that no registry serves): the points and look of a line, which the
 * stand-in map drops.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {

	public PolylineOptions addAll(Iterable<LatLng> aPoints) {
		return this;
	}

	public PolylineOptions width(float aWidth) {
		return this;
	}

	public PolylineOptions color(int aColor) {
		return this;
	}
}
