/*
 * Stand-in for the Google Maps v1 library's com.google.android.maps.MapController (a map renderer;
 * outside code that no registry serves): sets the zoom and the center of its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView _map_view;

	MapController(MapView aMapView) {
		_map_view = aMapView;
	}

	public int setZoom(int aZoomLevel) {
		return _map_view.setZoom(aZoomLevel);
	}

	public void animateTo(GeoPoint aPoint) {
		_map_view.setCenter(aPoint);
	}
}
