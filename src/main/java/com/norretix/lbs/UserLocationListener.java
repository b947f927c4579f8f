package com.norretix.lbs;

/**
 * Called by GpsEngine on its handler thread or the updating thread, and once when the listener is
 * added.
 */
public interface UserLocationListener
{
	/**
	 * GPS location of the user has changed.
	 * 
	 * @param aLatitude the latitude of the location.
	 * @param aLongitude the longitude of the location.
	 * @param aLocatedTime the date/time value when this location has been got.
	 */
	public void onCurrentLocationChanged ( double aLatitude , double aLongitude , long aLocatedTime ) ;
}
