/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (a push
 * service; outside code that no registry serves): the token scope its callers name.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}
