/*
 * Stand-in for the Google Maps v1 library's com.google.android.maps.Projection (a map renderer;
 * outside code that no registry serves): Web Mercator between points and the pixels of a MapView,
 * 256 pixels for the world at zoom 0, doubling with each level, the view's middle at its center.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final double _world;
	private final double _center_x;
	private final double _center_y;
	private final int _half_width;
	private final int _half_height;

	Projection(GeoPoint aCenter, int aZoomLevel, int aWidth, int aHeight) {
		_world = 256.0 * (1 << aZoomLevel);
		_center_x = worldX(aCenter.getLongitudeE6() / 1E6);
		_center_y = worldY(aCenter.getLatitudeE6() / 1E6);
		_half_width = aWidth / 2;
		_half_height = aHeight / 2;
	}

	private double worldX(double aLongitude) {
		return (aLongitude + 180) / 360 * _world;
	}

	private double worldY(double aLatitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, aLatitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * _world;
	}

	public Point toPixels(GeoPoint aPoint, Point aOut) {
		Point out = aOut != null ? aOut : new Point();
		out.x = (int) Math.round(worldX(aPoint.getLongitudeE6() / 1E6) - _center_x + _half_width);
		out.y = (int) Math.round(worldY(aPoint.getLatitudeE6() / 1E6) - _center_y + _half_height);
		return out;
	}

	public GeoPoint fromPixels(int aX, int aY) {
		double x = _center_x + aX - _half_width;
		double y = _center_y + aY - _half_height;
		double longitude = x / _world * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / _world))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}
}
