/*
 * Sets up the ImageLoader and MapMarkSmartLoader singletons, then attaches a GoogleMap centred on
 * a location to a plain activity. The loader thread delivers the monitored contacts group to the
 * map as an overlay. Touch events are then sent at pixel positions taken from the map's
 * projection. A tap on the mark reports it through the MapMonitor, and a held press elsewhere
 * reports a GpsLocation through the last listener. release() stops the loader thread and drops
 * both singletons so later tests start fresh.
 */
package com.zalteno.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.norretix.lbs.GpsLocation;
import com.zalteno.airlines.logic.MapMarkSmartLoader;
import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.util.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** Job: the map shows the marks the smart loader loads, a tap opens a mark, a long press picks a place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class MapDisplayJobTest {

	/**
	 * Set by the MapMonitor callback; stays null until a tap selects a mark.
	 */
	private MapMark selected;
	/**
	 * Set by the location listener when a long press picks a place.
	 */
	private GpsLocation picked;

	@After
	public void release() {
		MapMarkSmartLoader.instance().terminate();
		MapMarkSmartLoader.release();
		ImageLoader.release();
	}

	/**
	 * Builds a single-pointer event whose down time and event time are both the current uptime.
	 */
	private static void press(GoogleMap aMap, int aAction, int aX, int aY) {
		long now = SystemClock.uptimeMillis();
		aMap.dispatchTouchEvent(MotionEvent.obtain(now, now, aAction, aX, aY, 0));
	}

	@Test
	public void loadedMarksShowAndAnswerTapAndLongPress() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ResourceConfiguration.COMMON.ANDROID_CONTEXT = activity;
		ImageLoader.construct();
		MapMarkSmartLoader.construct();
		MapMarkSmartLoader loader = MapMarkSmartLoader.instance();
		// Only the contacts group is monitored, so exactly one overlay is expected below.
		loader.setMonitoredMarkGroups(new String[] { MapMarkSmartLoader.GRP_CNT_MARK });

		GoogleMap map = new GoogleMap(activity, "api-key");
		activity.setContentView(map);
		ShadowLooper.idleMainLooper();
		loader.addListener(map);
		map.init(new GpsLocation(25.0797, 121.2342), new MapMonitor() {
			public void onMapMarkSelected(MapMark aMapMark) { selected = aMapMark; }
			public void onMapMarkOpened(MapMark aMapMark) { }
		}, loader, aSelectedLocation -> picked = aSelectedLocation);

		// The loader thread loads the contacts' group and hands it to the map's UI thread.
		for (int i = 0; i < 100 && !map.getOverlaysMap().containsKey(MapMarkSmartLoader.GRP_CNT_MARK); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, map.getOverlays().size());
		assertTrue(map.getOverlaysMap().containsKey(MapMarkSmartLoader.GRP_CNT_MARK));

		// A tap on the mark (at the centre) selects it.
		Point mark = map.getProjection().toPixels(new GeoPoint(25079700, 121234200), null);
		press(map, MotionEvent.ACTION_DOWN, mark.x, mark.y);
		press(map, MotionEvent.ACTION_UP, mark.x, mark.y);
		assertNotNull(selected);
		assertEquals(MapMarkSmartLoader.GRP_CNT_MARK, selected.getGroup());

		// A long press away from the mark picks that place.
		press(map, MotionEvent.ACTION_DOWN, 10, 10);
		// Both real time and the looper clock move 1600 ms past the down event with no up event,
		// letting the long press fire.
		Thread.sleep(1600);
		ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
		GeoPoint corner = map.getProjection().fromPixels(10, 10);
		assertNotNull(picked);
		// The picked latitude must match the projection of pixel (10,10) within 1E-6 degrees. That
		// pixel lies above the centre, so the latitude exceeds 25.0797.
		assertEquals(corner.getLatitudeE6() / 1E6, picked._latitude, 1E-6);
		assertTrue(picked._latitude > 25.0797);
	}
}
