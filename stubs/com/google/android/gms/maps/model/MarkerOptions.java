/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (a map
 * renderer; outside code that no registry serves): the settings of a marker, kept as set.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng _position;
	private boolean _draggable;
	private boolean _visible = true;
	private float _anchor_u = 0.5f, _anchor_v = 1f;
	private BitmapDescriptor _icon;

	public MarkerOptions position(LatLng aPosition) {
		_position = aPosition;
		return this;
	}

	public MarkerOptions draggable(boolean aDraggable) {
		_draggable = aDraggable;
		return this;
	}

	public MarkerOptions visible(boolean aVisible) {
		_visible = aVisible;
		return this;
	}

	public MarkerOptions anchor(float aU, float aV) {
		_anchor_u = aU;
		_anchor_v = aV;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor aIcon) {
		_icon = aIcon;
		return this;
	}
}
