/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (a push service; outside
 * code that no registry serves). Each install gets its own instance id, made on first use and kept in
 * the app's preferences; a token is made from it, the sender id it is given and the scope: the same
 * install asking for the same sender gets the same token, another install another one.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {

	private final String _instance_id;

	private InstanceID(Context aContext) {
		SharedPreferences preferences = aContext.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
		String instance_id = preferences.getString("instance_id", null);
		if (instance_id == null) {
			instance_id = UUID.randomUUID().toString();
			preferences.edit().putString("instance_id", instance_id).commit();
		}
		_instance_id = instance_id;
	}

	public static InstanceID getInstance(Context aContext) {
		return new InstanceID(aContext);
	}

	public String getToken(String aAuthorizedEntity, String aScope, Bundle aExtras) throws IOException {
		if (aAuthorizedEntity == null || aAuthorizedEntity.trim().length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String key = _instance_id + "|" + aAuthorizedEntity + "|" + aScope;
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
