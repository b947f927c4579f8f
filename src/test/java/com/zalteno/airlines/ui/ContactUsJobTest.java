/*
 * Drives the contact-us pages of the started app through their own views and checks what each tap
 * starts. Call buttons start ACTION_CALL intents with tel: numbers, and map buttons start
 * PageMapsMarker with an initial latitude. The overseas, promotion-description and detail pages
 * are then checked for their offices, numbers and map. The test starts the app itself, and the
 * @After stops it so the next test gets a fresh page container.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contact us: 37 (Taiwan offices: call, map) → 56 (overseas offices); 55 one office; 57. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsJobTest {

	/**
	 * JUnit runs this after the test even when an assertion fails, so a failed test still ends the
	 * app.
	 */
	@After
	public void stopApp() {
		stop();
	}

	@Test
	public void officesCalledAndShownOnTheMap() throws Exception {
		AirlinesActivity app = start();
		click(app.findViewById(R.id.contact_us));
		assertEquals(MisPageDefs.PAGE_CONTACT_US, page());
		// find compares the whole text of shown TextViews only, so the name must match the page's
		// wording exactly, prefix included.
		String taipei = app.getString(R.string.page_contact_us_name) + "Taipei Songshan Airport office";
		// The name's TextView sits two levels below the office row, and the row holds the
		// domestic, foreign and map buttons; changing that nesting breaks this lookup.
		View row = (View) find(app, taipei).getParent().getParent();
		click(row.findViewById(R.id.domestic));
		// getNextStartedActivity takes the oldest recorded intent, so each click is checked
		// against its own intent; a click that starts nothing gives null here.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0200000101", call.getDataString());
		click(row.findViewById(R.id.foreign));
		assertEquals("tel:+886200000101", shadowOf(app).getNextStartedActivity().getDataString());

		click(row.findViewById(R.id.img));
		Intent map = shadowOf(app).getNextStartedActivity();
		// The map opens as a separate activity, not as a page of the container.
		assertEquals(PageMapsMarker.class.getName(), map.getComponent().getClassName());
		assertEquals(25.0697, map.getDoubleExtra("initial_latitude", 0), 1e-9);
		// Building PageMapsMarker from that same intent and running setup checks that its map
		// fragment gets a view.
		PageMapsMarker marker = Robolectric.buildActivity(PageMapsMarker.class, map).setup().get();
		assertNotNull(marker.getFragmentManager().findFragmentById(R.id.map).getView());

		click(app.findViewById(R.id.button_2));
		assertEquals(MisPageDefs.PAGE_CONTACT_US_OTHER, page());
		click(find(app, "+852-0000-0201"));
		assertEquals("tel:+852-0000-0201", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(texts(app).contains("Terminal 1, Hong Kong International Airport"));
		click(app.findViewById(R.id.button_1));
		assertEquals(MisPageDefs.PAGE_CONTACT_US, page());

		// Opened by number rather than by a tap, then searched for an office name.
		open(MisPageDefs.PAGE_BOTTOM_MORE_PROMOTION_DESCRIPTION);
		assertTrue(texts(app).contains("Hong Kong office"));
		((PageContactUsDetailed) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_CONTACT_US_DETAILS)).setLocation(app.getString(R.string.taichung));
		open(MisPageDefs.PAGE_CONTACT_US_DETAILS);
		assertTrue(texts(app).contains(app.getString(R.string.page_contact_us_detail_address_taichung)));
		click(app.findViewById(R.id.contact_us_detailed_phone_1));
		assertEquals("tel:+886400000107", shadowOf(app).getNextStartedActivity().getDataString());
		click(app.findViewById(R.id.contact_us_detailed_button));
		assertEquals(24.2647, shadowOf(app).getNextStartedActivity().getDoubleExtra("initial_latitude", 0), 1e-9);
	}
}
