/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (a push service;
 * outside code that no registry serves). A push message arrives as an intent with the action
 * com.google.android.c2dm.intent.RECEIVE, its sender in the "from" extra and its data in the other
 * extras; the service hands it to onMessageReceived. No push server sends any here.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public void onMessageReceived(String aFrom, Bundle aData) {
	}

	@Override
	public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
		if (aIntent != null && ACTION_RECEIVE.equals(aIntent.getAction())) {
			Bundle data = aIntent.getExtras() != null ? aIntent.getExtras() : new Bundle();
			String from = data.getString("from");
			data.remove("from");
			onMessageReceived(from, data);
		}
		stopSelf(aStartId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent aIntent) {
		return null;
	}
}
