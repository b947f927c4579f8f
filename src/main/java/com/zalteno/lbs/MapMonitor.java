/*
 * Receives a map mark when it is selected or opened.
 */
package com.zalteno.lbs;

public interface MapMonitor {
	public void onMapMarkSelected(MapMark aMapMark);
	public void onMapMarkOpened(MapMark aMapMark);
}
