package com.zalteno.lib.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zalteno.airlines.ui.AppLaunch;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.stubs.streams.StreamsServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: the Streams stand-in with the tables app_config syncs, and the licence record that
 * names it, handed to StreamsLicense as already read (the licence check itself stays). Play
 * services are installed on the device, as the launch requires.
 */
public class StreamsBackend {

	public final StreamsServer server = new StreamsServer();

	public StreamsBackend() throws Exception {
		installPlayServices();
		// state a previous test left in the process
		ReflectionHelpers.setStaticField(AppService.class, "_user_session", null);
		ReflectionHelpers.setStaticField(AppService.class, "_device_token", null);
		ReflectionHelpers.setStaticField(AppService.class, "_service_error_code", 0);
		ReflectionHelpers.setStaticField(AppService.class, "_need_update", true);
		ReflectionHelpers.setStaticField(StreamsLicense.class, "_license_cache", null);
		// a life task of the previous test may have opened the database of that test's app
		AppDatabase.releaseInstance();
	}

	/** Starts the stand-in and hands StreamsLicense the licence record that names it. */
	public StreamsBackend start() throws Exception {
		int port = server.start();
		server.defineTable("gemobile_tour_category", "tour_category.php", "tour_id");
		server.defineTable("gemobile_tour_package", "tour_package.php", "package_id");
		server.defineTable("cps_ad_promotion", "ad_promotion.php", "promotion_id");
		server.defineTable("grouper_contact_profile", "grouper_contact_profile.php", "member_name");
		license(port);
		return this;
	}

	/** Installs Play services on the device at the version the app needs. */
	public static void installPlayServices() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.versionCode = app.getResources().getInteger(com.zalteno.lib.R.integer.google_play_services_version);
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/** Hands StreamsLicense, as already read, the licence record that names a backend on this machine at aPort. */
	public static void license(int aPort) throws Exception {
		ValueObject license = new ValueObject("server_id", "1", "corp_id", "7", "corp_name", "Airline", "server_ip", "127.0.0.1",
				"server_port", String.valueOf(aPort), "server_domain", "", "app_name_id", "11", "app_package_id", "12",
				"app_package_name", RuntimeEnvironment.getApplication().getPackageName(), "device_app_name", "airlines",
				"app_service_date", "2026-01-01", "device_app_id", "1");
		ReflectionHelpers.setStaticField(StreamsLicense.class, "_license_cache", license);
	}

	public void stop() {
		server.stop();
	}

	/** Starts the app as the host does; returns once AppLaunch has finished or shows its dialog. */
	public ActivityController<AppLaunch> launch() throws Exception {
		final ActivityController<AppLaunch> launch = Robolectric.buildActivity(AppLaunch.class).setup();
		waitFor(() -> launch.get().isFinishing() || launch.get().getFragmentManager().findFragmentByTag("alert_view") != null);
		return launch;
	}

	/** Runs the main looper until aCondition holds (background work runs meanwhile). */
	public static void waitFor(Callable<Boolean> aCondition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (aCondition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
