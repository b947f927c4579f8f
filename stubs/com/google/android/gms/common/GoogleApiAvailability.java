/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (outside
 * code that no registry serves). The push and map stand-ins beside it are the services, so they
 * are reported present, at the version the app needs.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context aContext) {
		return ConnectionResult.SUCCESS;
	}

	/** No error of the stand-in can be resolved by the user. */
	public boolean isUserResolvableError(int aErrorCode) {
		return false;
	}
}
