/*
 * HostActivity builds a MisPageContainer of three LayoutPages and opens page 0. Each page's hooks
 * append "init", "refresh" or "restore" followed by its type to the static events log. The test
 * switches pages, checks the history size, sends the back key and posts a notification through the
 * host. It then closes pages down to the root, where one more back finishes the activity. The
 * container is a singleton, so release() must run after each test before another setupActivity
 * constructs it again.
 */
package com.zalteno.cone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: one activity hosts pages by number: switch, history, back key and close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageContainerJobTest {

	/**
	 * Static so that the static nested LayoutPage can append to it.
	 */
	static StringBuilder events = new StringBuilder();

	static class LayoutPage extends MisAndroidPage {
		LayoutPage(int aLayout, int aType) {
			super(aLayout, aType);
		}
		public void onInitPage() { events.append("init" + getPageType() + " "); }
		public void onRefreshPage() { events.append("refresh" + getPageType() + " "); }
		public void onRestorePage() { events.append("restore" + getPageType() + " "); }
	}

	public static class HostActivity extends MisAndroidActivity implements IApplicationProcessor {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Each page's type equals its position in the array, so the numbers passed to
			// switchToPage below also name the page types.
			MisPageContainer.construct(this, this, new IMisPage[] {
					new LayoutPage(R.layout.app_help, 0), new LayoutPage(R.layout.app_system_description, 1), new LayoutPage(R.layout.app_log, 2) });
			MisPageContainer.instance().switchToPage(0, true);
		}
		public void handleEvent(ApplicationEvent aEvent, int aMssage, Object aParamA, Object aParamB) {
		}
	}

	@After
	public void release() {
		MisPageContainer.release();
	}

	@Test
	public void switchHistoryBackAndClose() {
		HostActivity activity = Robolectric.setupActivity(HostActivity.class);
		MisPageContainer container = MisPageContainer.instance();
		assertEquals(0, container.getCurrentPage().getPageType());
		assertTrue(events.toString().startsWith("init0 refresh0 "));

		container.switchToPage(1, false);
		container.switchToPage(2, true);
		container.switchToPage(1, false);
		// The visits are 0, 1, 2 and 1, yet only three entries remain, so revisiting page 1 does
		// not add a second entry.
		assertEquals(3, container.getHistorySize());
		assertEquals(1, container.getCurrentPage().getPageType());

		// The back key closes the current page and restores the one before it.
		events.setLength(0);
		// A down and an up event are both sent. The page restored is 2, the one visited before the
		// last switch to 1.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(2, container.getCurrentPage().getPageType());
		assertEquals("restore2 ", events.toString());
		assertNotNull(activity.findViewById(R.id.AppLogText));

		// The host posts the app's notifications, which reopen it.
		activity.showAppNotification(3, R.drawable.dialog_information, "Flight", "Status updated", null);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted with id 3 carries a content intent, which is what reopens the
		// app when the notification is tapped.
		assertNotNull(shadowOf(manager).getNotification(3).contentIntent);

		// History was 0, 2, 1. The back key removed 1, and this close removes 2, leaving the root
		// page 0.
		container.closeCurrentPage(false);
		assertEquals(0, container.getCurrentPage().getPageType());
		// The root page stays: closing it does nothing, and back finishes the activity.
		container.closeCurrentPage(false);
		assertEquals(1, container.getHistorySize());
		// With only the root left, the back key finishes the activity instead of closing a page.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
