package com.zalteno.tna.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;

import com.zalteno.airlines.ui.AppLaunch;
import com.zalteno.cone.MisPageContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, as the host starts the app: without a licence, and behind it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void aNewInstallEndsInTheLaunchErrorAndARegisteredOneShowsThePortal() throws Exception {
		// no licence: registration can't reach the backend, and AppLaunch shows its own error dialog
		Activity launch = StartApp.launch(false);
		assertTrue(launch instanceof AppLaunch);
		Fragment alert = launch.getFragmentManager().findFragmentByTag("alert_view");
		assertNotNull(alert);
		assertTrue(StartApp.textsOnScreen().contains(launch.getString(R.string.unknown_msg)));
		StartApp.stop();

		// behind the licence: AirlinesActivity opens page 0, then the portal, page 1
		Activity main = StartApp.launch(true);
		assertTrue(main.getClass().getName() + StartApp.textsOnScreen(), main instanceof AirlinesActivity);
		assertEquals(1, MisPageContainer.instance().getCurrentPage().getPageType());
		assertTrue(StartApp.textsOnScreen().contains(main.getString(R.string.page_portal_item_flight_status)));
	}
}
