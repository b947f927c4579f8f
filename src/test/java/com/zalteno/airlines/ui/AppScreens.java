package com.zalteno.airlines.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsLicense;
import com.zalteno.tna.apps.AirlinesActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test support: the app installed as AppLaunch leaves it (database copied, a stored profile, a licence
 * record already read that names this machine, where no backend listens), rows put in the database as
 * the sync does, and the screens driven by their own views.
 */
public class AppScreens {

	static ActivityController<AirlinesActivity> _app;

	/** The installed app, started at its main activity: the cover (page 0), then the portal (page 1). */
	public static AirlinesActivity start() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.versionCode = app.getResources().getInteger(com.zalteno.lib.R.integer.google_play_services_version);
		shadowOf(app.getPackageManager()).installPackage(gms);
		Field cache = StreamsLicense.class.getDeclaredField("_license_cache");
		cache.setAccessible(true);
		cache.set(null, new ValueObject("server_id", "1", "corp_id", "7", "server_ip", "127.0.0.1", "server_port", "9",
				"server_domain", "", "app_name_id", "11", "app_package_id", "12", "device_app_name", "airlines",
				"app_service_date", "2026-01-01", "device_app_id", "1"));
		AppDatabase.releaseInstance();
		AppStorage.createAppRoot();
		ValueObject profile = AppDatabase.getInstance().objectOfTable("gemobile_user_profile");
		profile.put("user_name", "u-1");
		AppService.getMemberProfileAdapter().saveMemberProfile(profile);
		_app = Robolectric.buildActivity(AirlinesActivity.class).setup();
		waitFor(() -> page() == 1);
		return _app.get();
	}

	/** Ends the main activity, which releases the page container for the next test. */
	public static void stop() {
		if (_app != null)
			_app.pause().stop().destroy();
		_app = null;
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
		for (int i = 0; i < 400 && !aCondition.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		if (!aCondition.call())
			throw new AssertionError("condition not reached");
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
