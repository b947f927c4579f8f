package com.zalteno.stubs.ws;

/** Test code only: marks an order paid at the billing stand-in, which otherwise answers unpaid. */
public final class PaidOrders {

	private PaidOrders() {
	}

	public static void setPaid(String aOrderNumber) {
		synchronized (PaymentSite.class) {
			PaymentSite._paid.add(aOrderNumber);
		}
	}
}
