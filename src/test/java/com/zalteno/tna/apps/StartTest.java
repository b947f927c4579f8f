package com.zalteno.tna.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalteno.airlines.ui.MisPageDefs;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.service.AppService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, as the host starts the app behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void aRegisteredInstallShowsThePortal() throws Exception {
		// behind the licence: AirlinesActivity opens page 0, then the portal, page 1
		Activity main = StartApp.launch(true);
		assertTrue(main.getClass().getName() + StartApp.textsOnScreen(), main instanceof AirlinesActivity);
		assertEquals(MisPageDefs.PAGE_PORTAL, MisPageContainer.instance().getCurrentPage().getPageType());
		assertTrue(StartApp.textsOnScreen().contains(main.getString(R.string.page_portal_item_flight_status)));
		// the stored profile is the one the Streams stand-in issued at the first start's registration
		assertNotNull(StartApp.backend().server.member(AppService.getMemberProfileAdapter().getMemberName()));
	}
}
