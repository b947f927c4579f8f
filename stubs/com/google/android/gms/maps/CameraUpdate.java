/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (a map renderer;
 * outside code that no registry serves): a camera move, which the stand-in map drops.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
