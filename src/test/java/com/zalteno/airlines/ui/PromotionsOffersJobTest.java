/*
 * Publishes promotion rows on the backend server that StartApp.backend() exposes, then walks the
 * promotion pages through the page container. The first test goes from the portal to the
 * member-offers list and then to an offer's details. It checks that offers sort by priority, that
 * rows of another ad type or past expiry are left out, that expired rows are deleted locally, and
 * which position dot marks the offer shown. The second test gives the exclusive-offers page its
 * categories directly, then opens it and follows one category to the list.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalteno.airlines.model.MemberCouponCategory;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;
import com.zalteno.tna.apps.StartApp;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Promotions and offers: portal → 48 → 50 (offers of one ad type, fetched from the server) → 51 details;
 * 49 exclusive offers.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsOffersJobTest {

	@After
	public void stopApp() {
		stop();
	}

	/** A promotion the airline adds on the Streams server. */
	static void publish(String aId, int aAdType, String aTitle, String aExpireDate, int aPriority) throws Exception {
		// The message is the title plus " text", which is what the details page is expected to
		// show. The start and update dates are fixed.
		StartApp.backend().server.putRow("cps_ad_promotion", new JSONObject().put("promotion_id", aId).put("ad_type", aAdType)
				.put("ad_title", aTitle).put("ad_message", aTitle + " text").put("ad_priority", aPriority).put("start_date", "2026-01-01 08:00:00")
				.put("expire_date", aExpireDate).put("updated_date", "2026-01-01 08:00:00"));
	}

	@Test
	public void memberOffersListedAndOpened() throws Exception {
		AirlinesActivity app = start();
		publish("P1", 5, "Double miles", "2099-12-31 00:00:00", 2);
		publish("P2", 5, "Lounge pass", "2099-12-31 00:00:00", 1);
		// P2 has priority 1 and P1 priority 2, so P2 lists first. P3 has expired, and P4 is ad
		// type 6, outside this list.
		publish("P3", 5, "Old offer", "2026-01-02 00:00:00", 0);
		publish("P4", 6, "New route", "2099-12-31 00:00:00", 0);
		click(app.findViewById(R.id.promotion));
		assertEquals(MisPageDefs.PAGE_PROMOTIONS_OFFERS, page());
		click(app.findViewById(R.id.promotions_offers_four_exclusive));
		// The list is fetched from the server, so the page changes only after the fetch.
		waitFor(() -> page() == MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST);

		List<String> texts = texts(app);
		assertTrue(texts.contains(app.getString(R.string.page_promotion_portal_item_member_coupon)));
		// lowest priority first; the expired offer is gone from the list and from the database
		assertTrue(texts.indexOf("Lounge pass") < texts.indexOf("Double miles"));
		assertFalse(texts.contains("Old offer"));
		assertFalse(texts.contains("New route"));
		// Besides being hidden, the expired offer is deleted from the local table.
		assertNull(CpsAdPromotion.loadData("P3"));

		// The title view sits two levels below the clickable row.
		click((View) find(app, "Double miles").getParent().getParent());
		assertEquals(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_DETAILS, page());
		assertTrue(texts(app).contains("Double miles text"));
		// the second of the two dots marks the offer shown
		ViewGroup dots = (ViewGroup) app.findViewById(R.id.promotions_offers_exclusive_details_img_list);
		assertEquals(2, dots.getChildCount());
		// getCreatedFromResId shows which drawable resource each dot was built from.
		assertEquals(R.drawable.promo_4point_1, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.promo_4point_2, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertTrue(texts(app).contains(app.getString(R.string.page_promotion_portal_item_member_coupon)));
	}

	@Test
	public void exclusiveOffersPageOpensTheListOfACategory() throws Exception {
		AirlinesActivity app = start();
		MemberCouponCategory miles = new MemberCouponCategory();
		miles.setTitle("Mileage offers");
		MemberCouponCategory services = new MemberCouponCategory();
		services.setTitle("New services");
		((PagePromotionsOffersExclusive) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE))
				.setMemberCouponCategories(new MemberCouponCategory[] { miles, services });
		open(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE);
		assertTrue(texts(app).contains("Mileage offers"));
		click(app.findViewById(R.id.promotions_offers_exclusive_mileage_offers));
		// The category's button leads to the list page, which carries that category's title.
		assertEquals(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST, page());
		assertTrue(texts(app).contains("Mileage offers"));
	}
}
