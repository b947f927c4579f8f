/*
 * Callback with one method that takes an orientation as an int.
 */
package com.zalteno.airlines.model;

public interface IOrientationListener {
	public void onOrientationChanged(final int aOrientation);
}
