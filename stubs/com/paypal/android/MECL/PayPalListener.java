/*
 * Stand-in for the PayPal MECL library's com.paypal.android.MECL.PayPalListener (billing; outside
 * code that no registry serves): how a device reference token fetch reports back.
 */
package com.paypal.android.MECL;

public interface PayPalListener {

	void receivedDeviceReferenceToken(String aToken);

	void couldNotFetchDeviceReferenceToken();
}
