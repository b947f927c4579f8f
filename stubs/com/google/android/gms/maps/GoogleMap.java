/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (a map renderer; outside
 * code that no registry serves). It renders nothing: it keeps the camera, markers and lines the code
 * sets; MapFragment shows a plain area for it. A camera moved onto a box looks at the box's middle.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private final List<MarkerOptions> _markers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> _polylines = new ArrayList<PolylineOptions>();

	public void addMarker(MarkerOptions aOptions) {
		_markers.add(aOptions);
	}

	public void addPolyline(PolylineOptions aOptions) {
		_polylines.add(aOptions);
	}

	public void animateCamera(CameraUpdate aUpdate) {
		if (aUpdate._position != null) {
			_camera = aUpdate._position;
		} else {
			_camera = new CameraPosition(aUpdate._bounds.getCenter(), _camera.zoom, _camera.tilt, _camera.bearing);
		}
	}
}
