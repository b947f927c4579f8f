/*
 * Runs forever, polling the owner's d value about every 100 ms. On 8 it calls a(-1) and, if e() is
 * true, reads the DeviceReferenceToken file from app storage and passes its text to PayPal; if e()
 * is false or anything fails, it reports that the token could not be fetched. On 12 it calls a(-1)
 * and then f().
 */
package com.paypal.android.a;

import com.paypal.android.MECL.PayPal;

import java.io.FileInputStream;

final class DeviceReferenceTokenThread extends Thread {

	private c owner;

	DeviceReferenceTokenThread(c ownerClass) {
		this.owner = ownerClass;
	}

	@Override
	public final void run() {

		while (true) {
			switch (owner.d) {
			case 8:

				owner.a(-1);

				if (owner.e()) {

					// read the stored token
					try {

						FileInputStream inputStream = PayPal.getInstance()
								.getParentContext()
								.openFileInput("DeviceReferenceToken");
						// Sizes the buffer from available() and fills it with a single read; the
						// bytes then become a String in the platform default charset.
						int size = inputStream.available();
						byte[] buffer = new byte[size];
						inputStream.read(buffer);
						inputStream.close();
						String newToken = new String(buffer);

						PayPal.getInstance().receivedDeviceReferenceToken(
								newToken);

					} catch (Throwable e) {
						PayPal.getInstance()
								.couldNotFetchDeviceReferenceToken();
						e.printStackTrace();
					}

				} else {
					PayPal.getInstance().couldNotFetchDeviceReferenceToken();
				}

				break;
			case 12:
				owner.a(-1);

				// notify fetch failure
				owner.f();
				break;
			}// end of switch

			// yield
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}// end of while

	}// end of run
}
