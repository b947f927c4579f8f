/*
 * Checks that dialogs queue on the page container. An AsyncWaittingIndicator runs its command off
 * the UI thread, and a dialog created behind it stays hidden until it ends. DialogNotification,
 * DialogYesOrNo and DialogMultiChoices then show in turn, and each reports the user's answer
 * through an overridden hook. Every hook appends to events, so the order of the whole run reads as
 * one string. The static ResourceConfiguration.COMMON is filled before the first dialog, and
 * release() drops the container so the next test starts empty.
 */
package com.zalteno.cone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.tna.apps.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Job: dialogs and the waiting indicator queue up on the page container and show one at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogQueueJobTest {

	/**
	 * Log of the hook calls in order. Every entry ends in a space except the choice label, which
	 * is appended last.
	 */
	private final StringBuilder events = new StringBuilder();

	@After
	public void release() {
		MisPageContainer.release();
	}

	private static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper each
		// round so posted UI work can run. The final assert fails if the condition never held.
		for (int i = 0; i < 500 && !aCondition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(aCondition.getAsBoolean());
	}

	@Test
	public void waittingThenNotificationThenQuestionThenChoices() throws Exception {
		PageContainerJobTest.HostActivity activity = Robolectric.setupActivity(PageContainerJobTest.HostActivity.class);
		ResourceConfiguration.COMMON.ANDROID_CONTEXT = activity;
		ResourceConfiguration.COMMON.Command_Text_OK = R.string.command_ok;
		ResourceConfiguration.COMMON.Alert_Title_Information = R.string.alert_title_information;
		ResourceConfiguration.COMMON.Image_Dialog_Info_Type = R.drawable.dialog_information;
		final Thread ui_thread = Thread.currentThread();
		// Holds the async command open until the test has checked that the notification is still
		// queued; otherwise the indicator could end before that check.
		final CountDownLatch release = new CountDownLatch(1);

		AsyncWaittingIndicator waitting = new AsyncWaittingIndicator(activity, "Please wait") {
			protected void doAsyncCommand() {
				// Records which thread ran doAsyncCommand. The later expected "async " shows that
				// it ran off the UI thread.
				events.append(Thread.currentThread() != ui_thread ? "async " : "sync ");
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			protected void doPostAction() {
				events.append("post ");
			}
		};
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Queued behind the waitting indicator: not shown until it ends.
		DialogNotification notification = new DialogNotification(activity, "Saved", MisDialog.INFO, MisDialog.FOREVER) {
			protected void doPostAction() {
				events.append("ok ");
			}
		};
		assertFalse(notification.getDialogHandle().isShown());
		// Releasing the latch ends the async command. doPostAction then runs, and after it the
		// queued notification is shown.
		release.countDown();

		waitFor(() -> notification.getDialogHandle().isShown());
		assertEquals("async post ", events.toString());
		assertFalse(waitting.getWaittingHandle().isShown());
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.alert_title_information), shadowTitle(shown));
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("async post ok ", events.toString());

		DialogYesOrNo question = new DialogYesOrNo(activity, "Add to my flights?", null, "Yes", "No", Integer.MIN_VALUE, true) {
			protected void doNoCommand() {
				events.append("no ");
			}
		};
		assertTrue(question.getDialogHandle().isShown());
		AlertDialog yes_no = (AlertDialog) ShadowDialog.getLatestDialog();
		// The "No" button is located by its label across all three button slots rather than
		// assumed to sit in one fixed position.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
			if (yes_no.getButton(button).getText().toString().equals("No"))
				yes_no.getButton(button).performClick();
		}
		ShadowLooper.idleMainLooper();
		assertTrue(events.toString().endsWith("no "));

		// More than three choices are shown as a list.
		SoftCommand[] choices = { new SoftCommand("A", 4, 0), new SoftCommand("B", 3, 0), new SoftCommand("C", 2, 0), new SoftCommand("D", 1, 0) };
		new DialogMultiChoices(activity, "Pick", null, choices) {
			protected void doChoiceCommand(SoftCommand aChoice) {
				events.append(aChoice.getLabel());
			}
		};
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// The latest dialog is a new one, not the notification shown earlier.
		assertNotEquals(shown, list);
		CharSequence[] items = org.robolectric.Shadows.shadowOf(list).getItems();
		assertEquals(4, items.length);
		org.robolectric.Shadows.shadowOf(list).clickOnItem(2);
		assertEquals("async post ok no " + items[2], events.toString());
	}

	private static String shadowTitle(AlertDialog aDialog) {
		return org.robolectric.Shadows.shadowOf(aDialog).getTitle().toString();
	}
}
