/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (outside code
 * that no registry serves): the result code the callers compare with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
