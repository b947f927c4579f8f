package com.zalteno.airlines.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalteno.stubs.ws.AirlineWebServices;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The version check of page 0 through AppVersionService: HMWS29 answered by the web-service stand-in,
 * reached through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppVersionCheckJobTest {

	@After
	public void stopServer() {
		AirlineWebServices.stop();
	}

	@Test
	public void currentVersionPassesAndOlderVersionIsToldToUpdate() throws Exception {
		AirlineWebServices.start();
		assertEquals("finished", check("1.0"));
		assertEquals("UPD", check("0.9"));
	}

	/** "finished", or the failed call's error code. */
	private static String check(String aVersion) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final String[] outcome = { null };
		AppVersionService service = AppVersionService.getInstance();
		service.finishedCallback = new Runnable() {
			@Override public void run() { outcome[0] = "finished"; done.countDown(); }
		};
		service.failedCallback = service.new FailedCallBack() {
			@Override public void run() { outcome[0] = error_pack.error_code; done.countDown(); }
		};
		service.doAsyncQuery(AppVersionServiceSetting.getHMWS29RequestXml("ANDROID", aVersion), AppVersionServiceSetting.SERVICE.HMWS29);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return outcome[0];
	}
}
