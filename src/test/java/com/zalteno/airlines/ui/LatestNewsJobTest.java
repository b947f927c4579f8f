package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Latest news: the portal's banner shows the newest news and opens it (50 → 51, ad type 4); page 76. */
@RunWith(RobolectricTestRunner.class)
public class LatestNewsJobTest {

	@After
	public void stopApp() {
		stop();
	}

	@Test
	public void bannerOpensTheNewsAndTheNewsPageShowsThem() throws Exception {
		AirlinesActivity app = start();
		promotion("N1", 4, "Winter timetable", "2099-12-31 00:00:00", "updated_date", "2026-02-01 08:00:00");
		promotion("N2", 4, "New lounge", "2099-12-31 00:00:00", "updated_date", "2026-03-01 08:00:00");
		promotion("N3", 1, "A message", "2099-12-31 00:00:00");
		open(1);
		assertTrue(texts(app).contains("New lounge"));

		// the news list (50) opens on the newest at once, in the details (51)
		click(app.findViewById(R.id.tips_valid_area));
		assertEquals(51, page());
		assertTrue(texts(app).contains(app.getString(R.string.latest_news)));
		assertTrue(texts(app).contains("New lounge text"));
		assertFalse(texts(app).contains("A message text"));

		open(76);
		assertEquals(76, page());
		assertTrue(texts(app).contains("New lounge text") || texts(app).contains("Winter timetable text"));
	}
}
