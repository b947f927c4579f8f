/*
 * Stand-in for the PayPal MECL library's internal class com.paypal.android.a.c (billing; outside code
 * that no registry serves), written from DeviceReferenceTokenThread, the one SDK file the first
 * commit holds. It keeps the state that thread polls: 8 means a token was fetched and stored, 12
 * that the fetch failed, -1 nothing to do. The stand-in reaches no payment service, so every fetch
 * ends in state 12 and no token is ever stored.
 */
package com.paypal.android.a;

import com.paypal.android.MECL.PayPal;

public final class c {

	private static c _instance = null;

	volatile int d = -1;

	private DeviceReferenceTokenThread _thread = null;

	public static synchronized c instance() {
		if (_instance == null) {
			_instance = new c();
		}
		return _instance;
	}

	/** Starts the token thread once and hands it the outcome of a fetch: failed. */
	public synchronized void fetchToken() {
		if (_thread == null) {
			_thread = new DeviceReferenceTokenThread(this);
			_thread.setDaemon(true);
			_thread.start();
		}
		a(12);
	}

	void a(int aState) {
		d = aState;
	}

	/** Whether a fetched token was stored; never with the stand-in. */
	boolean e() {
		return false;
	}

	/** Reports a failed fetch. */
	void f() {
		PayPal.getInstance().couldNotFetchDeviceReferenceToken();
	}
}
