/*
 * Stand-in for the Google Maps v1 library's com.google.android.maps.MapView (a map renderer;
 * outside code that no registry serves). It draws no tiles: a plain area with its overlays on top.
 * It keeps what the code reads back (center, zoom, overlays) and a drag moves the center.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final int MAX_ZOOM_LEVEL = 21;

	private final MapController _controller = new MapController(this);
	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private GeoPoint _center = new GeoPoint(0, 0);
	private int _zoom_level = 1;
	private float _last_x, _last_y;

	public MapView(Context aContext, String aApiKey) {
		super(aContext);
		setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
	}

	public MapView(Context aContext, AttributeSet aAttrs) {
		this(aContext, aAttrs, 0);
	}

	public MapView(Context aContext, AttributeSet aAttrs, int aDefStyle) {
		super(aContext, aAttrs, aDefStyle);
		setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
	}

	public MapController getController() {
		return _controller;
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	public int getZoomLevel() {
		return _zoom_level;
	}

	int setZoom(int aZoomLevel) {
		_zoom_level = Math.max(1, Math.min(MAX_ZOOM_LEVEL, aZoomLevel));
		invalidate();
		return _zoom_level;
	}

	void setCenter(GeoPoint aCenter) {
		_center = aCenter;
		invalidate();
	}

	public GeoPoint getMapCenter() {
		return _center;
	}

	/** Traffic and zoom controls are not drawn. */
	public void setTraffic(boolean aOn) {
	}

	public void setBuiltInZoomControls(boolean aOn) {
	}

	public Projection getProjection() {
		return new Projection(_center, _zoom_level, getWidth(), getHeight());
	}

	/** Microdegrees of latitude between the top and the bottom of the view. */
	public int getLatitudeSpan() {
		Projection projection = getProjection();
		return Math.abs(projection.fromPixels(0, 0).getLatitudeE6() - projection.fromPixels(0, getHeight()).getLatitudeE6());
	}

	/** Microdegrees of longitude between the left and the right of the view. */
	public int getLongitudeSpan() {
		Projection projection = getProjection();
		return Math.abs(projection.fromPixels(getWidth(), 0).getLongitudeE6() - projection.fromPixels(0, 0).getLongitudeE6());
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		for (Overlay overlay : _overlays) {
			overlay.draw(aCanvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		for (int i = _overlays.size() - 1; i >= 0; i--) {
			if (_overlays.get(i).onTouchEvent(aEvent, this)) {
				return true;
			}
		}
		int action = aEvent.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE) {
			int middle_x = getWidth() / 2, middle_y = getHeight() / 2;
			setCenter(getProjection().fromPixels(Math.round(middle_x + _last_x - aEvent.getX()), Math.round(middle_y + _last_y - aEvent.getY())));
		}
		_last_x = aEvent.getX();
		_last_y = aEvent.getY();
		return true;
	}
}
