/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (a map
 * renderer; outside code that no registry serves): names the image of a marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int _resource_id;

	BitmapDescriptor(int aResourceId) {
		_resource_id = aResourceId;
	}
}
