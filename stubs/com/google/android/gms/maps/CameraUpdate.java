/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (a map renderer;
 * outside code that no registry serves): a camera move, to a position or onto a box.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final CameraPosition _position;
	final LatLngBounds _bounds;
	final int _padding;

	CameraUpdate(CameraPosition aPosition, LatLngBounds aBounds, int aPadding) {
		_position = aPosition;
		_bounds = aBounds;
		_padding = aPadding;
	}
}
