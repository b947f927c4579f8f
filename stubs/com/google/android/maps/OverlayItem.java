/*
 * Stand-in for the Google Maps v1 library's com.google.android.maps.OverlayItem (a map renderer;
 * outside code that no registry serves): a point with a title and a snippet.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint _point;
	private final String _title;
	private final String _snippet;

	public OverlayItem(GeoPoint aPoint, String aTitle, String aSnippet) {
		_point = aPoint;
		_title = aTitle;
		_snippet = aSnippet;
	}

	public GeoPoint getPoint() {
		return _point;
	}
}
