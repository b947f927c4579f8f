/*
 * Drives the member-service pages end to end under Robolectric. Before each test, AirlinesActivity
 * is started through AppScreens, the portal's member-service button is pressed, and setup waits
 * for the login form. The helpers type straight into TextViews, click views, send back-key pairs
 * and drain the main looper, so the work each user step posts has run before the next assertion.
 * Alerts are read from ShadowAlertDialog, and click resets it first so that alert() only sees a
 * dialog raised after the latest click. The tests cover login refusals and log-out, member info
 * and mileage, booking records and tickets, sign-up and the forgotten-password form.
 */
package com.zalteno.airlines.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zalteno.lib.service.StreamsBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The member-service jobs from the start: AirlinesActivity, the portal (page 1), its member service
 * button (page 77), then the user's taps; the airline web-service stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberServiceJobTest {

	/**
	 * The activity started in setup. view, text and type look ids up in its window, so a page not
	 * attached to it reads as null.
	 */
	private AirlinesActivity _activity;

	@Before
	public void openMemberService() throws Exception {
		// The page container is static and outlives a test. Releasing it before start keeps an
		// earlier test's pages from answering the lookups here.
		MisPageContainer.release(); // the pages of an app that an earlier test left running
		_activity = AppScreens.start();
		// Clicking before the button exists would throw a NullPointerException inside click,
		// because view returns null for a missing id.
		waitFor(() -> view(R.id.member_service) != null);
		click(R.id.member_service); // the portal's member service button
		// Setup returns only once the login button is present, so every test starts on the login
		// form.
		waitFor(() -> view(R.id.login_button) != null);
	}

	@After
	public void closeApp() {
		// Stopping comes first and idling after it, so work posted while the app stops runs inside
		// this test and not in the next one.
		AppScreens.stop();
		idle();
	}

	@Test
	public void loginRefusesEmptyAndWrongPasswordThenLogsInAndOut() throws Exception {
		// alertMessage both reads the alert and closes it, so the following logIn types into the
		// same form again.
		logIn("T100001", "");
		assertEquals("請輸入會員卡號及密碼。", alertMessage()); // the server answers in the app's language
		logIn("T100001", "wrong");
		assertEquals("密碼錯誤。", alertMessage());
		logIn("T100001", "pass1234");
		waitFor(() -> view(R.id.member_info) != null);
		// Once logged in, the confirm button carries the log-out label, and clicking it brings the
		// login form back.
		assertEquals(_activity.getString(R.string.command_log_out), text(R.id.comfirm));
		click(R.id.comfirm);
		assertNotNull(view(R.id.login_button));
	}

	@Test
	public void memberInfoAndMileage() throws Exception {
		logInToMenu("T100001", "pass1234");
		click(R.id.member_info);
		waitFor(() -> view(R.id.fqclassnm) != null);
		// The description string is formatted with the member's Chinese name, so the expected text
		// is built from the same resource.
		assertEquals(_activity.getString(R.string.member_service_member_info_description, "王大明"), text(R.id.description));
		assertEquals("Gold", text(R.id.fqclassnm));
		assertEquals("T100001", text(R.id.fqmembernm2));
		// Back returns from the info page to the menu, where the mileage button is found.
		back();
		click(R.id.mile);
		waitFor(() -> view(R.id.effmile) != null);
		assertEquals("584", text(R.id.effmile));
		// The flight view holds the date and the flight number on two lines, joined by a newline.
		assertEquals("2026-11-20\nTN361", text(R.id.flightnumber));
	}

	@Test
	public void bookingRecordOfTheMemberByFlightAndByNamesFromBooking() throws Exception {
		logInToMenu("T100001", "pass1234");
		click(R.id.pnr);
		type(R.id.flightdate, "2026-12-24");
		type(R.id.flightnumber, "232");
		click(R.id.comfirm);
		waitFor(() -> view(R.id.flight_list) != null);
		assertEquals("K7Q2ZA", text(R.id.pnr));
		assertEquals(_activity.getString(R.string.member_service_pnr_contact, "WANG TAMING"), text(R.id.contact));
		assertEquals(3, ((ViewGroup) view(R.id.flight_list)).getChildCount()); // two flights and a line

		// booking page 63's fifth button: the record by booking code and a passenger's names (HMWS41)
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_PORTAL, true);
		// After the container switches pages, the portal's buttons appear only once the switch has
		// laid them out.
		waitFor(() -> view(R.id.button5) != null);
		click(R.id.button5);
		// The last-name field can exist while still hidden, so the wait also requires isShown
		// before the by-booking-code choice is clicked.
		waitFor(() -> view(R.id.lastname) != null && view(R.id.lastname).isShown());
		click(R.id.query_by_pnr);
		type(R.id.pnr, "M3XP8D");
		type(R.id.lastname, "LIN");
		type(R.id.firstname, "MEILING");
		click(R.id.comfirm);
		waitFor(() -> view(R.id.ticket_list) != null);
		// The lookup is scoped to the first row of the ticket list, so the paxname read is that
		// row's and no other's.
		assertEquals("LIN/MEILING MS", text(((ViewGroup) view(R.id.ticket_list)).getChildAt(0), R.id.paxname));
		back(); // leaves the member pages; the next visit opens on the menu again
	}

	@Test
	public void ticketOfTheMemberAndByNamesFromBooking() throws Exception {
		logInToMenu("T100001", "pass1234");
		click(R.id.ticket);
		type(R.id.ticketnumber, "8031234500013");
		click(R.id.comfirm);
		// The server refuses a ticket owned by another member. The page stays put, so the same
		// field is typed into again.
		assertEquals("查無符合的機票。", alertMessage()); // another member's ticket
		type(R.id.ticketnumber, "8031234500011");
		click(R.id.comfirm);
		waitFor(() -> view(R.id.passportid) != null);
		assertEquals(_activity.getString(R.string.member_service_ticket_paxname, "WANG/TAMING MR"), text(R.id.paxname));
		assertEquals(3, ((ViewGroup) view(R.id.flight_list)).getChildCount());

		// booking page 63's sixth button: a ticket by the passenger's names (HMWS42)
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_PORTAL, true);
		waitFor(() -> view(R.id.button6) != null);
		click(R.id.button6);
		waitFor(() -> view(R.id.lastname) != null && view(R.id.lastname).isShown());
		// Searched by the passenger's names, the ticket refused above is found.
		type(R.id.ticketnumber, "8031234500013");
		type(R.id.lastname, "LIN");
		type(R.id.firstname, "MEILING");
		click(R.id.comfirm);
		waitFor(() -> view(R.id.passportid) != null);
		assertEquals(_activity.getString(R.string.member_service_ticket_pnr, "M3XP8D"), text(R.id.pnr));
		back();
	}

	@Test
	public void signUpThenLogInWithTheNewMembersId() throws Exception {
		click(R.id.sign_up_button);
		// The notice text is filled in after the page appears, so the wait also requires a
		// non-empty note before Agree is pressed.
		waitFor(() -> view(R.id.note) != null && text(R.id.note).length() > 0);
		// AppScreens.find locates the button by the label the user sees. idle lets the page that
		// the click posts take over.
		AppScreens.find(_activity, _activity.getString(R.string.member_service_notice_label_1)).performClick(); // the Agree the user sees
		idle();
		waitFor(() -> view(R.id.idno) != null);
		// Country and city come prefilled on the form, so they are checked before anything is
		// typed.
		assertEquals("Taiwan", text(R.id.cntry));
		assertEquals("Taipei City", text(R.id.adrcitynm));
		Object[] form = { R.id.idno, "C100000003", R.id.clastname, "黃", R.id.cfirstname, "怡萱", R.id.elastname, "HUANG",
				R.id.efirstname, "YIHSUAN", R.id.password, "abcd12", R.id.password_confirm, "abcd12", R.id.email, "huang@example.com",
				R.id.adr, "No. 1, Example Road", R.id.telcnty, "886", R.id.telarea, "2", R.id.tel, "27000003", R.id.mobilphone, "0912000003" };
		// The loop steps by two, so form[i] is always an id and form[i + 1] its text. An
		// odd-length array would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < form.length; i += 2) {
			type((Integer) form[i], (String) form[i + 1]);
		}
		click(R.id.comfirm);
		AlertDialog welcome = alert();
		// The welcome text is formatted with the new member's name and the member id the server
		// assigned.
		assertEquals(_activity.getString(R.string.member_service_error_message_35, "黃怡萱", "T100003"), shadowOf(welcome).getMessage().toString());
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> view(R.id.login_button) != null);
		click(R.id.pinno);
		// The login uses the ID number and password that were just registered, which proves the
		// new account works.
		logInToMenu("C100000003", "abcd12");
	}

	@Test
	public void forgottenPasswordNeedsTheMembersNames() throws Exception {
		click(R.id.forget_password_button);
		waitFor(() -> view(R.id.last_name) != null);
		type(R.id.account, "T100002");
		type(R.id.last_name, "林");
		click(R.id.comfirm);
		// With only the last name filled in, the app's own required-fields message shows. trim
		// drops whitespace around it before the comparison.
		assertEquals(_activity.getString(R.string.member_service_error_message_2), alertMessage().trim());
		type(R.id.first_name, "明");
		click(R.id.comfirm);
		// With a wrong first name, the server's English reply is shown as it comes.
		assertEquals("The names do not match the member's.", alertMessage());
		type(R.id.first_name, "美玲");
		click(R.id.comfirm);
		AlertDialog sent = alert();
		// A matching name gives the success alert. Its OK button leads back to the login form.
		assertEquals(_activity.getString(R.string.member_service_web_service_succeed_message_1), shadowOf(sent).getMessage().toString());
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> view(R.id.login_button) != null);
	}

	/**
	 * Fills the form and clicks without waiting. Callers either read the resulting alert or wait
	 * for the menu.
	 */
	private void logIn(String aAccount, String aPassword) {
		type(R.id.account, aAccount);
		type(R.id.passwd, aPassword);
		click(R.id.login_button);
	}

	/**
	 * member_info exists only on the logged-in menu, so waiting for it confirms that the login
	 * worked.
	 */
	private void logInToMenu(String aAccount, String aPassword) throws Exception {
		logIn(aAccount, aPassword);
		waitFor(() -> view(R.id.member_info) != null);
	}

	/**
	 * Returns null when the current window has no view with that id.
	 */
	private View view(int aId) {
		return _activity.findViewById(aId);
	}

	private String text(int aId) {
		return text(_activity.getWindow().getDecorView(), aId);
	}

	/**
	 * Throws if the id is missing under aParent or the view is not a TextView.
	 */
	private static String text(View aParent, int aId) {
		return ((TextView) aParent.findViewById(aId)).getText().toString();
	}

	/**
	 * Sets the text directly without key events. No idle is needed because nothing is posted.
	 */
	private void type(int aId, String aText) {
		((TextView) view(aId)).setText(aText);
	}

	/**
	 * The reset comes before the click, so alert() cannot return a dialog raised by an earlier
	 * step. idle then runs the click's posted work.
	 */
	private void click(int aId) {
		ShadowAlertDialog.reset();
		view(aId).performClick();
		idle();
	}

	/**
	 * Both down and up are dispatched because the back key is handled as a pair. idle lets the
	 * page change finish.
	 */
	private void back() {
		_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The alert that the last click brought up, once it shows. */
	private AlertDialog alert() throws Exception {
		// A dialog can be created before it shows, so the wait requires isShowing as well as
		// existence.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the alert that the last click brought up, which the user then closes. */
	private String alertMessage() throws Exception {
		// The message is captured before the dialog closes. String.valueOf turns a missing message
		// into the text "null".
		AlertDialog dialog = alert();
		String message = String.valueOf(shadowOf(dialog).getMessage());
		// The buttons are tried in the order positive, neutral, negative, and only the first
		// visible one is pressed.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
			if (dialog.getButton(button).getVisibility() == View.VISIBLE) {
				dialog.getButton(button).performClick(); // the user's OK
				break;
			}
		}
		// The dialog is cancelled whether or not a button was pressed, which also closes dialogs
		// that have no buttons.
		dialog.cancel(); // a dialog without buttons: the user's back key
		idle();
		return message;
	}

	private static void idle() {
		// Runs every task currently due on the main looper, so posted UI work completes before
		// control returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
