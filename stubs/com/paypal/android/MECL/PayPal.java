/*
 * Stand-in for the PayPal MECL library's com.paypal.android.MECL.PayPal (billing; outside code that
 * no registry serves). Billing is not rebuilt: this stand-in answers unpaid. A fetch of the device
 * reference token never yields a token: the SDK's own token thread (DeviceReferenceTokenThread) is
 * started on the fetch and reports it as failed, and the library never counts as initialised.
 */
package com.paypal.android.MECL;

import android.content.Context;

import com.paypal.android.a.c;

public class PayPal {

	private static PayPal _instance = null;

	private Context _parent_context = null;
	private PayPalListener _listener = null;

	public static synchronized PayPal getInstance() {
		if (_instance == null) {
			_instance = new PayPal();
		}
		return _instance;
	}

	public static void fetchDeviceReferenceTokenWithAppID(Context aContext, String aAppId, int aServer, PayPalListener aListener) {
		PayPal paypal = getInstance();
		paypal._parent_context = aContext;
		paypal._listener = aListener;
		c.instance().fetchToken();
	}

	public Context getParentContext() {
		return _parent_context;
	}

	/** Always false: the stand-in has no payment service to initialise against. */
	public boolean isLibraryInitialized() {
		return false;
	}

	public void receivedDeviceReferenceToken(String aToken) {
		if (_listener != null) {
			_listener.receivedDeviceReferenceToken(aToken);
		}
	}

	public void couldNotFetchDeviceReferenceToken() {
		if (_listener != null) {
			_listener.couldNotFetchDeviceReferenceToken();
		}
	}
}
