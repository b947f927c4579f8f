/*
 * Stand-in for the payment web sites the booking pages open in their WebView: the airline's card
 * payment page (https://pay.airline.example/.../hmp310.aspx?ORDERNO=...) and PayPal's express
 * checkout (.../webscr...&token=EC-<order number>). Billing is not rebuilt: every order stays
 * unpaid, so the site answers with its "not paid" page (card: HMP313, PayPal: HMP315). Nothing here
 * marks an order paid; only a test may, through the test code's PaidOrders; the site then answers with its "paid" page (card: HMP311,
 * PayPal: HMP314), and BookingHandler issues the order's tickets.
 */
package com.zalteno.stubs.ws;

import java.util.HashSet;
import java.util.Set;

public final class PaymentSite {

	/** The orders a test marked paid; stays empty outside the tests. */
	static final Set<String> _paid = new HashSet<String>();

	private PaymentSite() {
	}

	public static synchronized boolean isPaid(String aOrderNumber) {
		return _paid.contains(aOrderNumber);
	}

	/** The address the site sends the browser to after showing aUrl, a card-payment or PayPal page. */
	public static String answer(String aUrl) {
		boolean card = aUrl.toLowerCase().contains("hmp310");
		String order = aUrl.replaceFirst(card ? "(?i).*ORDERNO=([^&]*).*" : "(?i).*token=EC-([^&]*).*", "$1");
		String site = card ? aUrl.substring(0, aUrl.toLowerCase().indexOf("hmp310")) : "https://www.paypal.com/";
		String page = card ? (isPaid(order) ? "HMP311" : "HMP313") : (isPaid(order) ? "HMP314" : "HMP315");
		return site + page + ".aspx?ORDERNO=" + order;
	}
}
