/*
 * Brings in news in two ways: a form-10 message sent to the member, which the message task stores
 * as promotion N1, and a row N2 put on the server a second later, which the portal fetches. The
 * portal's banner then shows N2 and opens its details, and the news page shows at least one of the
 * two.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalteno.airlines.service.MessageLifeTask;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.lib.service.AppService;
import com.zalteno.stubs.streams.StreamsServer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;
import com.zalteno.tna.apps.StartApp;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Latest news: news pushed to the member (form 10) and news the server publishes after it, which the
 * portal fetches; the portal's banner shows the newest news and opens it (50 → 51, ad type 4); page 76.
 */
@RunWith(RobolectricTestRunner.class)
public class LatestNewsJobTest {

	@After
	public void stopApp() {
		stop();
	}

	@Test
	public void bannerOpensTheNewsAndTheNewsPageShowsThem() throws Exception {
		AirlinesActivity app = start();
		StreamsServer server = StartApp.backend().server;
		// The form_data is itself a JSON string inside the outer object, and the far expiry keeps
		// the news current.
		String form = new JSONObject().put("form_type", "10").put("form_data", new JSONObject().put("promotion_id", "N1").put("ad_type", "4")
				.put("ad_title", "Winter timetable").put("ad_message", "Winter timetable text").put("start_date", AppConfig.now())
				.put("expire_date", "2099-12-31 00:00:00").toString()).toString();
		server.sendMessage("airline", AppService.getMemberProfileAdapter().getMemberName(), 2, "", "News", StreamsServer.sealContent(form), "");
		AppService.restartLifeTask(MessageLifeTask.class.getName());
		// Waits until the message task has stored the pushed news as promotion row N1.
		waitFor(() -> CpsAdPromotion.loadData("N1") != null);
		// published a second later
		Thread.sleep(1000);
		// N2 has the same ad type, 4, and later start and created times, which makes it the newest
		// news.
		server.putRow("cps_ad_promotion", new JSONObject().put("promotion_id", "N2").put("ad_type", 4).put("ad_title", "New lounge")
				.put("ad_message", "New lounge text").put("start_date", AppConfig.now()).put("expire_date", "2099-12-31 00:00:00")
				.put("created_date", AppConfig.now()).put("updated_date", AppConfig.now()));
		// N3 is added with a different type argument; the details below must not show its text.
		promotion("N3", 1, "A message", "2099-12-31 00:00:00");
		open(MisPageDefs.PAGE_PORTAL);
		// Opening the portal fetches N2, and the wait ends once its title is on screen.
		waitFor(() -> texts(app).contains("New lounge"));

		// the news list (50) opens on the newest at once, in the details (51)
		click(app.findViewById(R.id.tips_valid_area));
		assertEquals(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_DETAILS, page());
		assertTrue(texts(app).contains(app.getString(R.string.latest_news)));
		assertTrue(texts(app).contains("New lounge text"));
		// The details show N2's text and not the other promotion's.
		assertFalse(texts(app).contains("A message text"));

		open(MisPageDefs.PAGE_LATEST_NEWS);
		assertEquals(MisPageDefs.PAGE_LATEST_NEWS, page());
		// Either news text passes, because the order of the list is not checked.
		assertTrue(texts(app).contains("New lounge text") || texts(app).contains("Winter timetable text"));
	}
}
