package com.zalteno.airlines.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.FlightSegmentDataInstance;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper of the flight screens: the app started behind the licence (AppScreens, StartApp) with the
 * stand-in servers running, and the waits the pages' worker threads need.
 */
final class FlightScreens {

	private static AlertDialog _answered = null;

	static AirlinesActivity start() throws Exception {
		return AppScreens.start();
	}

	/** Ends the activity, which releases the page container, and stops the stand-ins. */
	static void stop() {
		_answered = null;
		AppScreens.stop();
	}

	/** Runs the main looper until aCondition holds, for at most 20 seconds. */
	static void waitFor(BooleanSupplier aCondition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!aCondition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int page() {
		MisAndroidPage page = (MisAndroidPage) MisPageContainer.instance().getCurrentPage();
		return page == null ? -1 : page.getPageType();
	}

	/**
	 * From the portal to a route search (38 or 43), once the airports it fetches have loaded as the user waits
	 * for its loading dialog, with aFrom and aTo picked.
	 */
	static void toRouteSearch(AirlinesActivity aActivity, int aButton, int aPage, String aFrom, String aTo) throws Exception {
		aActivity.findViewById(aButton).performClick();
		waitFor(() -> page() == aPage && FlightSegmentDataInstance.getInstance()._segment_list != null);
		aActivity.findViewById(R.id.fight_dynamics_flight_departure_s).performClick();
		pickAirport(aActivity, aFrom, aPage);
		aActivity.findViewById(R.id.fight_dynamics_flight_aim_s).performClick();
		pickAirport(aActivity, aTo, aPage);
	}

	/** From the portal to the flight-number search (38, then 39). */
	static void toFlightNumberSearch(AirlinesActivity aActivity) throws Exception {
		aActivity.findViewById(R.id.flight_status).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT);
		aActivity.findViewById(R.id.button_filght_dynamics_flight_number).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER);
	}

	/** On the airport picker (41), taps the row of aCode and waits for aBackTo. */
	static void pickAirport(AirlinesActivity aActivity, String aCode, int aBackTo) throws Exception {
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE);
		ListView list = (ListView) aActivity.findViewById(R.id.select_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (aCode.equals(((FlightAirport) list.getAdapter().getItem(i)).getCode())) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		waitFor(() -> page() == aBackTo);
	}

	/** Waits for a new alert, taps its first button as the user would, and returns its message. */
	static String answerAlert() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != _answered);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog == _answered) {
			return null;
		}
		_answered = dialog;
		String message = String.valueOf(shadowOf(dialog).getMessage());
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			if (dialog.getButton(button) != null) {
				dialog.getButton(button).performClick();
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}
}
