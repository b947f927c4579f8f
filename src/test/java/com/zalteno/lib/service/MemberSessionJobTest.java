/*
 * Checks the member session and member update against StreamsBackend. Each test launches the app
 * through StartApp, records the member name, and waits for the start-up update to clear the
 * need-update flag; tearDown stops the app. runMemberUpdate raises that flag and restarts
 * MemberUpdateLifeTask by class name, after which the tests wait on the flag or on the service
 * error code. The cases are an expired session that logs in again and updates, a lock code kept
 * and shown by the next launch, and a disable code that deletes licence and database.
 */
package com.zalteno.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.tasks.MemberUpdateLifeTask;
import com.zalteno.tna.apps.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Session and member update: member_update.php from the life task, one re-login on 4002, lock and disable codes. */
@RunWith(RobolectricTestRunner.class)
public class MemberSessionJobTest {

	StreamsBackend backend;
	String user_name;

	@Before
	public void setUp() throws Exception {
		StartApp.launch(true);
		backend = StartApp.backend();
		user_name = AppService.getMemberProfileAdapter().getMemberName();
		StreamsBackend.waitFor(() -> !AppService.needMemberUpdate());
	}

	@After
	public void tearDown() {
		StartApp.stop();
	}

	void runMemberUpdate() {
		// The flag is raised first, so the waits below that expect it cleared can only pass once
		// this run is done.
		AppService.setNeedMemberUpdate();
		AppService.restartLifeTask(MemberUpdateLifeTask.class.getName());
	}

	@Test
	public void expiredSessionLogsInAgainOnceAndUpdates() throws Exception {
		// The server recorded the same app version the app reports.
		assertEquals(AppService.getUserAppVerison(), backend.server.member(user_name).getString("user_app_version"));
		String first_session = AppService.getUserSession();
		// Every session on the server is expired, so the update is refused and must log in again
		// to get a new, non-empty session.
		backend.server.expireSessions();
		runMemberUpdate();
		StreamsBackend.waitFor(() -> !AppService.needMemberUpdate());
		assertNotEquals(first_session, AppService.getUserSession());
		assertFalse(AppService.getUserSession().isEmpty());
	}

	@Test
	public void lockCodeIsKeptAndTheNextStartShowsIt() throws Exception {
		backend.server.setMemberError(user_name, 2005, "Service locked");
		runMemberUpdate();
		StreamsBackend.waitFor(() -> AppService.getServiceErrorCode() == 2005);
		assertEquals("Service locked", AppService.getServiceErrorMessage());
		// launch returns once AppLaunch has finished or shows its dialog; the alert's text is read
		// from the fragment's arguments.
		android.app.Fragment alert = backend.launch().get().getFragmentManager().findFragmentByTag("alert_view");
		assertEquals("Service locked", alert.getArguments().getString("message"));
	}

	@Test
	public void disableCodeDeletesLicenceAndData() throws Exception {
		backend.server.setMemberError(user_name, 2010, "Device disabled");
		runMemberUpdate();
		StreamsBackend.waitFor(() -> AppService.getServiceErrorCode() == 2010);
		assertFalse(AppStorage.getLicensePath().exists());
		assertFalse(AppStorage.getDatabasePath().exists());
		// the next process starts without the service and its error code, and finds the app disabled
		StartApp.stopService();
		// Zeroing the static error code after stopping the service makes the launch below behave
		// like a new process that knows nothing of the code.
		ReflectionHelpers.setStaticField(AppService.class, "_service_error_code", 0);
		Context context = RuntimeEnvironment.getApplication();
		android.app.Fragment alert = backend.launch().get().getFragmentManager().findFragmentByTag("alert_view");
		// The expected text is app_disabled_message formatted with the app name.
		assertEquals(context.getString(com.zalteno.tna.apps.R.string.app_disabled_message, context.getString(com.zalteno.lib.R.string.app_name)),
				alert.getArguments().getString("message"));
	}
}
