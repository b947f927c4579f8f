/*
 * Drives GpsEngine through Robolectric's shadow LocationManager and records each
 * UserLocationListener callback in heard as a "lat,lon@time" string. The test seeds the engine
 * with a starting position and switches GPS positioning on. It then feeds simulated fixes and
 * idles the main looper so the posted callbacks run, checking the last heard entry after each
 * step. tearDown calls GpsEngine.release after each test.
 */
package com.norretix.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norretix.mis.jcore.JCoreConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpsEngineJobTest {
	private final List<String> heard = new ArrayList<>();
	/**
	 * Builds the entry from double and long concatenation, so construct(25.0777, 121.2322, 1000L)
	 * is heard as "25.0777,121.2322@1000".
	 */
	private final UserLocationListener listener = (aLatitude, aLongitude, aLocatedTime) -> heard.add(aLatitude + "," + aLongitude + "@" + aLocatedTime);

	@After
	public void tearDown() {
		GpsEngine.release();
	}

	/**
	 * The elapsed-realtime clock is set to the fix time converted from milliseconds to
	 * nanoseconds, so a fix at 5000 ms reads 5,000,000,000 ns on both clocks.
	 */
	private static Location fix(double lat, double lon, long time, float accuracy) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(time);
		loc.setAccuracy(accuracy);
		// the engine asks for a fix a minute at most
		loc.setElapsedRealtimeNanos(time * 1000000L);
		return loc;
	}

	@Test
	public void locationUpdatesReachTheUserLocationListener() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The static Android context is set to the Robolectric application before
		// GpsEngine.construct is called.
		JCoreConfig.ANDROID_CONTEXT = app;
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The GPS provider is enabled on the shadow before positioning starts; startGpsPositioning
		// is expected to return true with it enabled.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		GpsEngine.construct(25.0777, 121.2322, 1000L);
		GpsEngine engine = GpsEngine.instance();
		engine.addListener(listener);
		// addListener alone produces the first entry, carrying the values given to construct,
		// before any fix arrives.
		assertEquals("25.0777,121.2322@1000", heard.get(0));

		assertTrue(engine.startGpsPositioning());
		assertTrue(engine.isGpsSwitchedOn());
		locations.simulateLocation(fix(22.5771, 120.35, 5000L, 8f));
		// Runs the callbacks queued on the main looper so the fix reaches the listener before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("22.5771,120.35@5000", heard.get(heard.size() - 1));
		assertTrue(engine.isGpsPositioning());
		// a manual update is refused while the device gives fixes
		assertFalse(engine.updateCurrentLocation(1, 2, 6000L));

		// a fix too coarse ends positioning; a manual update from another thread then comes through the handler
		locations.simulateLocation(fix(0, 0, 70000L, 20000f));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(engine.isGpsPositioning());
		// join makes sure the worker has made its call before the main looper is idled, so the
		// posted update is already queued when idle runs.
		Thread worker = new Thread(() -> engine.updateCurrentLocation(24.1, 120.6, 80000L));
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("24.1,120.6@80000", heard.get(heard.size() - 1));
		// Three entries: the seed from addListener, the first fix and the manual update; the
		// refused manual update and the coarse fix added nothing.
		assertEquals(3, heard.size());
	}
}
