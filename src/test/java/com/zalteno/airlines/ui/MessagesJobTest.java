/*
 * Tests the message screens by starting the app through AppScreens, storing promotion rows with
 * promotion() and save(), and reading visible text with texts and find. follow takes an intent
 * started by the previous activity, checks its target class, then builds and idles that activity,
 * so each hop in a flow is first verified and then driven. The tests cover listing, read marks, a
 * stored photo, the link, deletion, the link after a newer message arrives, a notification opened
 * through AppLaunch and its back stack, and unread counts per instant-message type.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages: portal → PageMyMessage (list, delete after asking) → MessageInfo (marks read); a
 * notification's message opened through AppLaunch; PageInstantMessagin → PageInstantMessaginInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

	@After
	public void stopApp() {
		stop();
	}

	/**
	 * Takes the next started intent from the shadow of aFrom, so successive calls walk through the
	 * activities it started.
	 */
	static <T extends Activity> T follow(Activity aFrom, Class<T> aClass) {
		Intent next = shadowOf(aFrom).getNextStartedActivity();
		// If nothing was started, next is null and the comparison throws a NullPointerException
		// instead of an assertion failure.
		assertEquals(aClass.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume with the real intent, so the new activity reads the
		// extras the previous one put in.
		T activity = Robolectric.buildActivity(aClass, next).setup().get();
		idle();
		return activity;
	}

	@Test
	public void messagesListedReadAndDeleted() throws Exception {
		AirlinesActivity app = start();
		// Each promotion takes an id, an ad type, a title and an expiry date, followed by optional
		// column and value pairs.
		promotion("M1", 1, "Your upgrade", "2099-12-31 00:00:00", "ad_link", "https://example.com/upgrade");
		promotion("M2", 1, "Baggage rules", "2099-12-31 00:00:00", "ad_photo", "http://example.com/photo.png");
		// the sync keeps each promotion's photo in the promotion's own folder
		File photo = AppStorage.getDataPath("cps_ad_promotion", "M2", "http://example.com/photo.png");
		// Files.copy without options throws if the target already exists, and it needs the parent
		// folder, which is created first.
		photo.getParentFile().mkdirs();
		Files.copy(new File("src/main/res/drawable/promo_bar.png").toPath(), photo.toPath());
		// M3 has already expired, so only M1 and M2 are listed and the count is 2.
		promotion("M3", 1, "Gone", "2026-01-02 00:00:00");
		click(app.findViewById(R.id.my_message));
		PageMyMessage messages = follow(app, PageMyMessage.class);
		assertTrue(texts(messages).contains(messages.getString(R.string.my_message)));
		ListView list = (ListView) messages.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());

		// The title text sits directly inside its row, so its parent is the clickable row that
		// holds the read marker.
		View row = (View) find(messages, "Your upgrade").getParent();
		assertTrue(row.findViewById(R.id.click_check_view).getVisibility() == View.VISIBLE);
		click(row);
		MessageInfo info = follow(messages, MessageInfo.class);
		assertTrue(texts(info).contains("Your upgrade text"));
		// Opening a message stores its read mark as Y in the database, and the list reflects that.
		assertEquals("Y", CpsAdPromotion.loadData("M1").getString("click_check"));
		// back on the list, the row shows it read
		assertEquals(View.INVISIBLE, ((View) find(messages, "Your upgrade").getParent()).findViewById(R.id.click_check_view).getVisibility());
		View next_page = (View) find(info, "Baggage rules").getParent();
		// A non-null drawable shows the photo was loaded from the file copied above.
		assertNotNull(((ImageView) next_page.findViewById(R.id.ad_photo_view)).getDrawable());
		click(info.findViewById(R.id.ad_link_button));
		// The link button starts an activity whose data string is the promotion's link.
		assertEquals("https://example.com/upgrade", shadowOf(info).getNextStartedActivity().getDataString());

		((View) find(messages, "Baggage rules").getParent()).performLongClick();
		idle();
		DialogFragment ask = (DialogFragment) messages.getFragmentManager().findFragmentByTag("alert_view");
		click(ask.getDialog().findViewById(R.id.confirm_button));
		assertNull(CpsAdPromotion.loadData("M2"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theLinkOpenedIsTheShownMessagesAfterANewerMessageArrives() throws Exception {
		AirlinesActivity app = start();
		promotion("M1", 1, "Your upgrade", "2099-12-31 00:00:00", "ad_link", "https://example.com/upgrade");
		click(app.findViewById(R.id.my_message));
		PageMyMessage messages = follow(app, PageMyMessage.class);
		click((View) find(messages, "Your upgrade").getParent());
		MessageInfo info = follow(messages, MessageInfo.class);
		// a newer message comes in while this one is read, and sorts before it
		promotion("M5", 1, "Lounge offer", "2099-12-31 00:00:00", "updated_date", "2026-06-01 08:00:00", "ad_link", "https://example.com/lounge");
		click(info.findViewById(R.id.ad_link_button));
		// Even though M5 now sorts first, the button still opens the link of the message on
		// screen.
		assertEquals("https://example.com/upgrade", shadowOf(info).getNextStartedActivity().getDataString());
	}

	@Test
	public void notificationOpensItsMessageThroughTheLauncher() throws Exception {
		start();
		promotion("M7", 1, "Gate change", "2099-12-31 00:00:00");
		// The stored message row ties the notification's uuid to message M7, and AppLaunch looks
		// it up through the uuid extra.
		save("cps_message_store", "message_uuid", "U-7", "message_id", "M7", "message_type", 2);
		AppLaunch launch = Robolectric.buildActivity(AppLaunch.class, new Intent().putExtra("message_uuid", "U-7")).setup().get();
		// AppLaunch starts its back stack and then finishes, so the wait ends once all three
		// intents are queued.
		waitFor(() -> launch.isFinishing());
		// the back stack main screen, message list, message: the last started comes first
		MessageInfo info = follow(launch, MessageInfo.class);
		assertTrue(texts(info).contains("Gate change text"));
		// Each further call to getNextStartedActivity takes the next queued intent, so the list
		// comes before the main screen.
		assertEquals(PageMyMessage.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		assertEquals(AirlinesActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void instantMessagesCountUnreadPerTypeAndOpenTheirDetails() throws Exception {
		start();
		promotion("I1", 1, "Seat upgraded", "2099-12-31 00:00:00");
		// I2 is already read, so the type 1 badge counts only I1.
		promotion("I2", 1, "Meal chosen", "2099-12-31 00:00:00", "click_check", "Y");
		promotion("I4", 4, "Spring fares", "2099-12-31 00:00:00");
		// I5 has expired, so the type 4 badge shows 1 and its title is not listed.
		promotion("I5", 4, "Old fares", "2026-01-02 00:00:00");
		PageInstantMessagin messages = Robolectric.buildActivity(PageInstantMessagin.class).setup().get();
		assertEquals("1", ((TextView) messages.findViewById(R.id.ad_type_1_badge_label)).getText().toString());
		assertEquals("1", ((TextView) messages.findViewById(R.id.ad_type_4_badge_label)).getText().toString());
		assertTrue(texts(messages).contains("Spring fares"));
		assertFalse(texts(messages).contains("Old fares"));

		click(messages.findViewById(R.id.ad_type_1_view));
		assertTrue(texts(messages).contains("Seat upgraded"));
		ListView list = (ListView) messages.findViewById(R.id.listView);
		// The item click is sent at position 0 with the row's own view, as a tap would send it.
		list.performItemClick(find(messages, "Seat upgraded"), 0, 0);
		PageInstantMessaginInfo info = follow(messages, PageInstantMessaginInfo.class);
		assertTrue(texts(info).contains("Seat upgraded text"));
		assertEquals("Y", CpsAdPromotion.loadData("I1").getString("click_check"));
	}
}
