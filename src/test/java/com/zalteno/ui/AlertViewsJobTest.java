/*
 * Checks that AlertView, DatePickerView and AgePickerView report each button press to the activity
 * that shows them. HostActivity implements all four listener interfaces and appends one token per
 * callback to a shared StringBuilder. Comparing that string checks the calls, their arguments and
 * their order at once. Each dialog is found by fragment tag after the main looper idles, then its
 * buttons are clicked. Months go in and come out 1-based.
 */
package com.zalteno.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.tna.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Job: alert views and date pickers report to the activity that shows them. */
@RunWith(RobolectricTestRunner.class)
public class AlertViewsJobTest {

	/**
	 * Each token is an event name, the dialog id and its arguments, followed by a space; a null
	 * argument prints as "null".
	 */
	public static class HostActivity extends Activity
			implements AlertViewListener, ServiceAlertViewListener, AlertViewInputListener, DatePickerViewListener {
		StringBuilder events = new StringBuilder();

		public void onAlertViewConfirmed(int aDialogId) { events.append("confirmed" + aDialogId + " "); }
		public void onAlertViewCanceled(int aDialogId) { events.append("canceled" + aDialogId + " "); }
		public void onServiceAlertViewConfirmed(int aDialogId, String aArg) { events.append("service-confirmed" + aDialogId + aArg + " "); }
		public void onServiceAlertViewCanceled(int aDialogId, String aArg) { events.append("service-canceled" + aDialogId + aArg + " "); }
		public void onAlertViewConfirmdText(int aDialogId, String aText) { events.append("text" + aDialogId + aText + " "); }
		public void onDatePickerViewConfirmed(int aDialogId, int aYear, int aMonth, int aDay) {
			events.append("date" + aDialogId + ":" + aYear + "-" + aMonth + "-" + aDay + " ");
		}
	}

	/**
	 * Idling first lets the pending fragment transaction commit. Without it findFragmentByTag
	 * returns null and the cast then fails.
	 */
	private static View shown(Activity aActivity, String aTag) {
		ShadowLooper.idleMainLooper();
		return ((DialogFragment) aActivity.getFragmentManager().findFragmentByTag(aTag)).getView();
	}

	@Test
	public void alertsAndPickersReportToTheActivity() {
		HostActivity activity = Robolectric.setupActivity(HostActivity.class);

		// An error alert with id 3 shows its icon and hides the cancel button, so it can only be
		// confirmed.
		AlertView.alertErrorMessage(activity, 3, "Connection failed");
		View alert = shown(activity, "alert_view");
		assertEquals(View.VISIBLE, alert.findViewById(R.id.icon_view).getVisibility());
		assertEquals(View.GONE, alert.findViewById(R.id.cancel_button).getVisibility());
		// A drawable is set exactly when ALERT_ICON_ERROR is nonzero, so this holds for either
		// setting.
		assertEquals(AppConfig.ALERT_ICON_ERROR != 0, ((ImageView) alert.findViewById(R.id.icon_view)).getDrawable() != null);
		// One click fires both confirm callbacks, plain first: confirmed3, then
		// service-confirmed3null, since an error alert has no argument.
		alert.findViewById(R.id.confirm_button).performClick();

		// "seat" is the argument handed back to the service listener: cancel yields canceled4 and
		// then service-canceled4seat.
		AlertView.alertWarnningMessage(activity, 4, "Leave?", R.string.confirm, R.string.cancel, "seat");
		shown(activity, "alert_view").findViewById(R.id.cancel_button).performClick();

		AlertView.alertInputMessage(activity, 5, "Name", "Your name?", AlertView.INPUT_TYPE_TEXT, "");
		alert = shown(activity, "alert_view");
		((EditText) alert.findViewById(R.id.input_field)).setText("Mei");
		// The typed text arrives first (text5Mei), then both confirm callbacks.
		alert.findViewById(R.id.confirm_button).performClick();
		assertEquals("confirmed3 service-confirmed3null canceled4 service-canceled4seat text5Mei confirmed5 service-confirmed5null ", activity.events.toString());

		// February 2024 has 29 days; the grid picks the day.
		activity.events.setLength(0);
		// February 2024 has no 31st; the grid shows 29 days.
		DatePickerView.showDatePickerView(activity, 6, 2024, 2, 31);
		View picker = shown(activity, "DatePickerView");
		GridView days = (GridView) picker.findViewById(R.id.daypick);
		assertEquals(29, days.getAdapter().getCount());
		// Positions are 0-based, so position 9 is day 10, and confirming reports 2024-2-10.
		days.getAdapter().getView(9, null, days).findViewById(R.id.day).performClick();
		picker.findViewById(R.id.confirm).performClick();
		assertEquals("date6:2024-2-10 ", activity.events.toString());

		// The age picker moves a later date back to the day 18 years ago, and its grid disables
		// the days after that one.
		activity.events.setLength(0);
		// The same time zone as the app, so the day of month matches the picker's.
		Calendar adult = Calendar.getInstance(AppConfig.defaultTimeZone());
		adult.add(Calendar.YEAR, -18);
		// Calendar.MONTH is 0-based, hence the +1. Adding 18 back gives today's date, which the
		// age picker moves back to the adult date.
		AgePickerView.showDatePickerView(activity, 7, adult.get(Calendar.YEAR) + 18, adult.get(Calendar.MONTH) + 1, adult.get(Calendar.DAY_OF_MONTH));
		picker = shown(activity, "DatePickerView");
		days = (GridView) picker.findViewById(R.id.daypick);
		int adult_day = adult.get(Calendar.DAY_OF_MONTH);
		// Position adult_day - 1 is that day itself, which stays selectable.
		assertEquals(true, days.getAdapter().isEnabled(adult_day - 1));
		// The last position is enabled only when the adult day ends the month. For example, day 15
		// of a 30-day month disables position 29, while day 30 enables it.
		assertEquals(adult_day == days.getAdapter().getCount(), days.getAdapter().isEnabled(days.getAdapter().getCount() - 1));
		picker.findViewById(R.id.confirm).performClick();
		// Confirming without a tap reports the moved-back date.
		assertEquals("date7:" + adult.get(Calendar.YEAR) + "-" + (adult.get(Calendar.MONTH) + 1) + "-" + adult_day + " ",
				activity.events.toString());
	}

	@Test
	public void aDayPickedInTheGridStaysWhenTheMonthChanges() {
		HostActivity activity = Robolectric.setupActivity(HostActivity.class);
		DatePickerView.showDatePickerView(activity, 6, 2024, 2, 1);
		View picker = shown(activity, "DatePickerView");
		GridView days = (GridView) picker.findViewById(R.id.daypick);
		days.getAdapter().getView(9, null, days).findViewById(R.id.day).performClick();
		// the month spinner moves to March and keeps the spinner's day
		DatePicker spinners = (DatePicker) picker.findViewById(R.id.datepicker);
		// DatePicker months are 0-based, so 2 is March; the confirmed date keeps day 10 from the
		// grid with the spinner's March.
		spinners.updateDate(spinners.getYear(), 2, spinners.getDayOfMonth());
		picker.findViewById(R.id.confirm).performClick();
		assertEquals("date6:2024-3-10 ", activity.events.toString());
	}
}
