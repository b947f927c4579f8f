/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds (a map
 * renderer; outside code that no registry serves): the box around the points a Builder includes.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng aSouthwest, LatLng aNortheast) {
		southwest = aSouthwest;
		northeast = aNortheast;
	}

	public static final class Builder {

		private double _south = Double.POSITIVE_INFINITY, _west = Double.POSITIVE_INFINITY;
		private double _north = Double.NEGATIVE_INFINITY, _east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng aPoint) {
			_south = Math.min(_south, aPoint.latitude);
			_north = Math.max(_north, aPoint.latitude);
			_west = Math.min(_west, aPoint.longitude);
			_east = Math.max(_east, aPoint.longitude);
			return this;
		}

		/** Throws IllegalStateException when no point was included. */
		public LatLngBounds build() {
			if (_south > _north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(_south, _west), new LatLng(_north, _east));
		}
	}
}
