/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.PolylineOptions (a map
 * renderer; outside code that no registry serves): the points and look of a line, kept as set.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> _points = new ArrayList<LatLng>();
	private float _width = 10;
	private int _color = 0xff000000;

	public PolylineOptions addAll(Iterable<LatLng> aPoints) {
		for (LatLng point : aPoints) {
			_points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float aWidth) {
		_width = aWidth;
		return this;
	}

	public PolylineOptions color(int aColor) {
		_color = aColor;
		return this;
	}
}
