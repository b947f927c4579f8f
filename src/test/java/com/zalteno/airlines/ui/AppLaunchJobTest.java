package com.zalteno.airlines.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.table.CpsMobileSyncTable;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.StreamsBackend;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: without a licence it ends in the launch error dialog; behind one it registers the device. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchJobTest {

	StreamsBackend backend;

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void startWithoutLicenceEndsInLaunchErrorDialog() throws Exception {
		backend = new StreamsBackend();
		ActivityController<AppLaunch> launch = backend.launch();
		Fragment alert = launch.get().getFragmentManager().findFragmentByTag("alert_view");
		assertNotNull(alert);
		assertEquals(AppLaunch.LAUNCH_ERROR, alert.getArguments().getInt("dialog_id"));
		assertEquals(launch.get().getString(R.string.unknown_msg), alert.getArguments().getString("message"));
		assertTrue(AppStorage.getLicensePath().exists());
		assertNull(shadowOf(launch.get()).getNextStartedActivity());
	}

	@Test
	public void registrationStoresProfileLoadsLaunchDataAndOpensMainScreen() throws Exception {
		backend = new StreamsBackend().start();
		backend.server.putRow("gemobile_tour_category", new JSONObject().put("tour_id", "T1").put("tour_sort", 1).put("tour_name", "Islands"));
		String photo_url = backend.server.putFile("penghu.png", "PNG-bytes".getBytes(StandardCharsets.UTF_8));
		backend.server.putRow("gemobile_tour_package", new JSONObject().put("package_id", "P1").put("tour_id", "T1")
				.put("package_name", "Penghu 3 days").put("package_fee", "9900").put("package_photo", photo_url));
		backend.server.putRow("cps_ad_promotion", new JSONObject().put("promotion_id", "A4").put("ad_type", 4).put("ad_title", "Spring sale")
				.put("expire_date", "2099-12-31 00:00:00").put("created_date", "2026-01-01 00:00:00"));
		backend.server.putRow("cps_ad_promotion", new JSONObject().put("promotion_id", "A1").put("ad_type", 1).put("ad_title", "Other type"));

		ActivityController<AppLaunch> launch = backend.launch();

		Intent next = shadowOf(launch.get()).getNextStartedActivity();
		assertEquals(AirlinesActivity.class.getName(), next.getComponent().getClassName());
		ValueObject profile = AppDatabase.inDatabaseLoad("SELECT * FROM gemobile_user_profile");
		JSONObject member = backend.server.member(profile.getString("user_name"));
		assertEquals(member.getString("user_password"), profile.getString("user_password"));
		assertEquals(member.getString("user_license"), profile.getString("user_license"));
		assertEquals(member.getInt("device_app_id"), profile.getInt("device_app_id"));
		assertEquals("Islands", AppDatabase.inDatabaseLoad("SELECT * FROM gemobile_tour_category WHERE tour_id=?", "T1").getString("tour_name"));
		assertEquals(photo_url, AppDatabase.inDatabaseLoad("SELECT * FROM gemobile_tour_package WHERE package_id=?", "P1").getString("package_photo"));
		assertEquals("PNG-bytes", new String(Files.readAllBytes(new File(AppStorage.getAppRootPath(), "gemobile_tour_package/P1/penghu.png").toPath()), StandardCharsets.UTF_8));
		assertTrue(CpsMobileSyncTable.loadUpdatedDate("gemobile_tour_package").length() > 0);
		assertEquals("Spring sale", AppDatabase.inDatabaseLoad("SELECT * FROM cps_ad_promotion WHERE promotion_id=?", "A4").getString("ad_title"));
		// the promotions table is synced from the first launch: every type, and its sync row
		assertEquals("Other type", AppDatabase.inDatabaseLoad("SELECT * FROM cps_ad_promotion WHERE promotion_id=?", "A1").getString("ad_title"));
		assertTrue(CpsMobileSyncTable.loadUpdatedDate("cps_ad_promotion").length() > 0);

		// a second start finds the stored profile and registers no other member
		launch = backend.launch();
		assertEquals(AirlinesActivity.class.getName(), shadowOf(launch.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(profile.getString("user_name"), AppDatabase.inDatabaseLoad("SELECT * FROM gemobile_user_profile").getString("user_name"));
	}
}
