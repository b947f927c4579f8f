package com.zalteno.airlines.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.StreamsBackend;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.StartApp;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test support: the app started behind the licence (StartApp: the first start registers with the Streams
 * stand-in, the host runs the service AirlinesActivity binds), rows put in the database as the sync does,
 * and the screens driven by their own views.
 */
public class AppScreens {

	static AirlinesActivity _app;

	/** The app started from its launcher: the cover (page 0), then the portal (page 1). */
	public static AirlinesActivity start() throws Exception {
		_app = (AirlinesActivity) StartApp.launch(true);
		return _app;
	}

	/** Ends the main activity, which releases the page container for the next test, and stops the stand-ins. */
	public static void stop() {
		if (_app != null) {
			Instrumentation host = InstrumentationRegistry.getInstrumentation();
			host.callActivityOnPause(_app);
			host.callActivityOnStop(_app);
			host.callActivityOnDestroy(_app);
		}
		_app = null;
		StartApp.stop();
	}

	/** Saves a row the way the sync saves what the server sends. */
	public static void save(String aTable, Object... aKeyValues) {
		ValueObject row = AppDatabase.getInstance().objectOfTable(aTable);
		row.updateValue(new ValueObject(aKeyValues));
		AppDatabase.inDatabaseSave(aTable, row);
	}

	public static void promotion(String aId, int aAdType, String aTitle, String aExpireDate, Object... aMore) {
		save("cps_ad_promotion", "promotion_id", aId, "ad_type", aAdType, "ad_title", aTitle, "ad_message", aTitle + " text",
				"start_date", "2026-01-01 08:00:00", "expire_date", aExpireDate, "updated_date", "2026-01-01 08:00:00");
		if (aMore.length > 0) {
			ValueObject row = AppDatabase.inDatabaseLoad("SELECT * FROM cps_ad_promotion WHERE promotion_id=?", aId);
			row.updateValue(new ValueObject(aMore));
			AppDatabase.inDatabaseSave("cps_ad_promotion", row);
		}
	}

	public static void open(int aPage) {
		MisPageContainer.instance().switchToPage(aPage, true);
		idle();
	}

	public static int page() {
		return MisPageContainer.instance().getCurrentPage().getPageType();
	}

	public static void click(View aView) {
		aView.performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	public static void waitFor(Callable<Boolean> aCondition) throws Exception {
		StreamsBackend.waitFor(aCondition);
	}

	/** The message of the dialog that shows, which the user then closes with its first button. */
	public static String alertMessage() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	/** The words on screen, in order. */
	public static List<String> texts(Activity aActivity) {
		List<String> texts = new ArrayList<String>();
		collect(aActivity.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The first view showing these words. */
	public static View find(Activity aActivity, String aText) {
		return find(aActivity.getWindow().getDecorView(), aText);
	}

	static View find(View aView, String aText) {
		if (aView instanceof TextView && aView.isShown() && ((TextView) aView).getText().toString().equals(aText))
			return aView;
		if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				View found = find(((ViewGroup) aView).getChildAt(i), aText);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void collect(View aView, List<String> aTexts) {
		if (!aView.isShown())
			return;
		if (aView instanceof TextView && ((TextView) aView).getText().length() > 0)
			aTexts.add(((TextView) aView).getText().toString());
		if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
				collect(((ViewGroup) aView).getChildAt(i), aTexts);
		}
	}
}
