/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (a push service; outside
 * code that no registry serves). A token is made from the app's package, the sender id it is given
 * and the scope: the same app asking for the same sender gets the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {

	private final String _package_name;

	private InstanceID(Context aContext) {
		_package_name = aContext.getPackageName();
	}

	public static InstanceID getInstance(Context aContext) {
		return new InstanceID(aContext);
	}

	public String getToken(String aAuthorizedEntity, String aScope, Bundle aExtras) throws IOException {
		if (aAuthorizedEntity == null || aAuthorizedEntity.trim().length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String key = _package_name + "|" + aAuthorizedEntity + "|" + aScope;
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
