/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition (a map
 * renderer; outside code that no registry serves): where the camera looks from.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng aTarget, float aZoom, float aTilt, float aBearing) {
		target = aTarget;
		zoom = aZoom;
		tilt = aTilt;
		bearing = aBearing;
	}

	public static final class Builder {

		private LatLng _target = new LatLng(0, 0);
		private float _zoom, _tilt, _bearing;

		public Builder target(LatLng aTarget) {
			_target = aTarget;
			return this;
		}

		public Builder zoom(float aZoom) {
			_zoom = aZoom;
			return this;
		}

		public Builder bearing(float aBearing) {
			_bearing = aBearing;
			return this;
		}

		public Builder tilt(float aTilt) {
			_tilt = aTilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(_target, _zoom, _tilt, _bearing);
		}
	}
}
