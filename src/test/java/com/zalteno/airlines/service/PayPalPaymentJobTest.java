package com.zalteno.airlines.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** PayPal set-up through PayPalService: the billing stand-in answers unpaid, so no device token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayPalPaymentJobTest {

	@Test
	public void setupFinishesUnpaidWithoutDeviceToken() throws Exception {
		PayPalService.constructInstance(RuntimeEnvironment.getApplication());
		PayPalService service = PayPalService.getInstance();
		final AtomicBoolean finished = new AtomicBoolean();
		PayPalService.Listener listener = new PayPalService.Listener() {
			@Override public void onInitialStart() { }
			@Override public void onInitialFinished() { finished.set(true); }
			@Override public void onInitialFailed() { }
		};
		// setListener replays "finished" once the fetch has called back
		for (int i = 0; i < 100 && !finished.get(); i++) {
			Thread.sleep(100);
			service.setListener(listener);
		}
		assertTrue(finished.get());
		assertEquals("", service.getDeviceToken());
	}
}
