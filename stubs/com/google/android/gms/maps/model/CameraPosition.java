/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition (a map
 * renderer; outside code that no registry serves): where the camera looks from, built and handed
 * to the stand-in map, which drops it.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public static final class Builder {

		public Builder target(LatLng aTarget) {
			return this;
		}

		public Builder zoom(float aZoom) {
			return this;
		}

		public Builder bearing(float aBearing) {
			return this;
		}

		public Builder tilt(float aTilt) {
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition();
		}
	}
}
