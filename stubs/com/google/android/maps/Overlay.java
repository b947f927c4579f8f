/*
 * Stand-in for the Google Maps v1 library's com.google.android.maps.Overlay (a map renderer;
 * outside code that no registry serves): something a MapView draws over its area and offers touches
 * to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas aCanvas, MapView aMapView, boolean aShadow) {
	}

	public boolean onTouchEvent(MotionEvent aEvent, MapView aMapView) {
		return false;
	}
}
