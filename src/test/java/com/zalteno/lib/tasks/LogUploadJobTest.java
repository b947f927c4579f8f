/*
 * Checks that queued logs are uploaded by their life tasks and then removed from the local tables.
 * The first test queues four items: a service log row, a saved exception, a user operation and a
 * request log with an attached file. It restarts the three log tasks and polls the server and the
 * local queues together. The second test records an operation under a German default locale and
 * checks that the uploaded location keeps decimal points. Each test launches licensed, and
 * tearDown stops what the launch started.
 */
package com.zalteno.lib.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.StreamsExceptionHandler;
import com.zalteno.lib.database.table.AppRequestLogTable;
import com.zalteno.lib.database.table.CpsUserOperation;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.ServiceLog;
import com.zalteno.lib.service.StreamsBackend;
import com.zalteno.lib.service.StreamsService;
import com.zalteno.tna.apps.StartApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logs: service_log.php (with saved exception files), user_operation.php, and replayed request logs. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadJobTest {

	/**
	 * Assigned after launch in each test; the waitFor lambdas read it.
	 */
	StreamsBackend backend;

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/**
	 * A null array and a zero-length array both count as an empty queue.
	 */
	static boolean empty(Object[] aRows) {
		return aRows == null || aRows.length == 0;
	}

	@Test
	public void logsOperationsAndSavedRequestsAreUploadedAndCleared() throws Exception {
		StartApp.launch(true);
		backend = StartApp.backend();
		Application app = RuntimeEnvironment.getApplication();
		// Queues one service log row named flight_status with a Timeout message.
		ServiceLog.serviceLog("flight_status", "hmws10.asmx", 5, AppConfig.now(), AppConfig.now(), "Timeout");
		new StreamsExceptionHandler(app).saveException(Thread.currentThread(), new IllegalStateException("seat map broken"));
		// the user enters a service and leaves it
		CpsUserOperation.updateOperationExit(CpsUserOperation.saveOperation(app, "S1", "C1", "en"));
		File photo = new File(app.getCacheDir(), "boarding.jpg");
		Files.write(photo.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
		StreamsService.callRequestLog("service_log.php", new JSONObject().put("service_name", "Replay"), new Object[] { photo });
		// the log tasks' next runs
		AppService.restartLifeTask(ServiceLogLifeTask.class.getName());
		AppService.restartLifeTask(UserOperationLifeTask.class.getName());
		AppService.restartLifeTask(AppRequestLogLifeTask.class.getName());

		// Three service_log.php entries are expected: the flight_status row, the saved exception
		// and the replayed request. Empty local queues show the tasks delete what they sent.
		StreamsBackend.waitFor(() -> backend.server.logs("service_log.php").size() == 3 && backend.server.logs("user_operation.php").size() == 1
				&& empty(ServiceLog.loadAllServiceLog()) && empty(AppRequestLogTable.loadAllAppRequestLog()) && empty(CpsUserOperation.loadSendOperations()));
		List<JSONObject> logs = backend.server.logs("service_log.php");
		// Searching the joined text makes the checks independent of upload order.
		String all = logs.toString();
		assertTrue(all.contains("\"service_name\":\"flight_status\""));
		assertTrue(all.contains("seat map broken"));
		assertTrue(all.contains("\"files\":[\"boarding.jpg\"]"));
		assertEquals("S1", backend.server.logs("user_operation.php").get(0).getString("service_id"));
	}

	/** A device that writes decimal commas still sends the location as latitude,longitude. */
	@Test
	public void operationLocationKeepsDecimalPointsInACommaLocale() throws Exception {
		StartApp.launch(true);
		backend = StartApp.backend();
		// The default locale is saved and restored in finally, and the location is cleared, so
		// nothing leaks into later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// Under Locale.GERMANY, locale-sensitive formatting writes a decimal comma
			// (25,033964), which would blur the comma between latitude and longitude.
			AppService.updateUserLocation(new LatLng(25.033964, 121.564468));
			// The upload runs after the location is cleared, so the asserted value must have been
			// captured while this operation was saved or closed.
			CpsUserOperation.updateOperationExit(CpsUserOperation.saveOperation(RuntimeEnvironment.getApplication(), "S2", "C2", "de"));
		} finally {
			Locale.setDefault(locale);
			AppService.updateUserLocation(null);
		}
		AppService.restartLifeTask(UserOperationLifeTask.class.getName());
		StreamsBackend.waitFor(() -> backend.server.logs("user_operation.php").size() == 1);
		assertEquals("25.033964,121.564468", backend.server.logs("user_operation.php").get(0).getString("user_location"));
	}
}
