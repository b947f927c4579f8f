/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (a map renderer; outside
 * code that no registry serves). It renders and keeps nothing: markers, lines and camera moves are
 * taken and dropped; MapFragment shows a plain area for it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

	public void addMarker(MarkerOptions aOptions) {
	}

	public void addPolyline(PolylineOptions aOptions) {
	}

	public void animateCamera(CameraUpdate aUpdate) {
	}
}
