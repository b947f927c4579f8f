/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (a map
 * renderer; outside code that no registry serves): the image of a marker, which the stand-in map
 * never draws.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
