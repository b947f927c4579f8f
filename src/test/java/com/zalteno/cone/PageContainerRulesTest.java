/*
 * Reuses PageContainerJobTest.HostActivity and its three pages. It shows that switchToPage,
 * closeCurrentPage and dialog creation called from a worker thread take effect only once the main
 * looper is idled. It also shows that history lists each page once, in the order last visited.
 * onOtherThread joins the thread, so a state left unchanged before idling proves the call was
 * handed to the UI thread.
 */
package com.zalteno.cone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Enumeration;

/** Calls from other threads are handed to the UI thread; history keeps each page once, last visited last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageContainerRulesTest {

	@After
	public void release() {
		MisPageContainer.release();
	}

	private static void onOtherThread(Runnable aCall) throws InterruptedException {
		Thread thread = new Thread(aCall);
		thread.start();
		// The join makes the worker's call finish before the next assertion runs, so that
		// assertion never races the thread.
		thread.join();
	}

	@Test
	public void otherThreadsAreHandedToTheUiThreadAndHistoryKeepsEachPageOnce() throws Exception {
		PageContainerJobTest.HostActivity activity = Robolectric.setupActivity(PageContainerJobTest.HostActivity.class);
		ResourceConfiguration.COMMON.Command_Text_OK = R.string.command_ok;
		final MisPageContainer container = MisPageContainer.instance();

		onOtherThread(() -> container.switchToPage(1, false));
		assertEquals(0, container.getCurrentPage().getPageType());
		ShadowLooper.idleMainLooper();
		assertEquals(1, container.getCurrentPage().getPageType());

		container.switchToPage(2, false);
		container.switchToPage(1, false);
		StringBuilder history = new StringBuilder();
		for (Enumeration pages = container.getAllPagesInHistory(); pages.hasMoreElements();)
			history.append(pages.nextElement());
		// Visits 0, 1, 2 and 1 give "021": page 1 moves to the end instead of appearing twice.
		assertEquals("021", history.toString());

		onOtherThread(() -> container.closeCurrentPage(false));
		assertEquals(1, container.getCurrentPage().getPageType());
		ShadowLooper.idleMainLooper();
		// Closing page 1 from a worker thread returns to 2, the entry before it in "021".
		assertEquals(2, container.getCurrentPage().getPageType());

		// A one-element array lets the lambda hand back the dialog it creates.
		final DialogNotification[] notification = new DialogNotification[1];
		onOtherThread(() -> notification[0] = new DialogNotification(activity, "Saved", MisDialog.INFO, MisDialog.FOREVER));
		assertFalse(notification[0].getDialogHandle().isShown());
		ShadowLooper.idleMainLooper();
		assertTrue(notification[0].getDialogHandle().isShown());
		notification[0].getDialogHandle().dismiss();
	}
}
