/*
 * Callback that GoogleMap calls with the location chosen by a long press.
 */
package com.zalteno.lbs;

import com.norretix.lbs.GpsLocation;

public interface LocSelectedListener
{
	public void onLocationSelected(GpsLocation aSelectedLocation);
}
