/*
 * Checks how StreamsService frames answers and handles errors, using either the backend server or
 * a raw HttpServer that answers fixed bodies. rawServer installs one handler that matches each
 * request by the last segment of its path, records that segment in hits, and points the licence's
 * server_port at the raw server. envelope frames JSON as content= followed by CPSUtil encryption.
 * The cases are an answer behind a byte order mark and warning text, failed or unreadable answers,
 * no network, a session call with no member, a second session refusal after re-login, and which
 * error codes post notifications.
 */
package com.zalteno.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.zalteno.lib.R;
import com.zalteno.lib.app.AppNotification;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.encrypt.CPSUtil;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StreamsService's envelope and error branches: framing of answers, failures, no network, session, error codes. */
@RunWith(RobolectricTestRunner.class)
public class StreamsServiceTest {

	StreamsBackend backend;
	HttpServer raw;
	/**
	 * Holds the requested service names in arrival order; tests compare it as a list or check that
	 * it is empty.
	 */
	final List<String> hits = new ArrayList<String>();
	Context context;

	@Before
	public void setUp() throws Exception {
		// start points the licence at the backend; tests that call rawServer point it at their own
		// port instead.
		backend = new StreamsBackend().start();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (raw != null) {
			raw.stop(0);
		}
		backend.stop();
	}

	/** A server answering each path with aAnswers[path] as is (status 500 for "500"); the licence is pointed at it. */
	void rawServer(final String... aPathAndAnswer) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the address below.
		raw = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		raw.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only the last path segment counts, so a request for /x/a.php is matched as "a.php".
			String service = path.substring(path.lastIndexOf('/') + 1);
			hits.add(service);
			String answer = "";
			// Arguments are walked as path and answer pairs, and the last matching pair wins; an
			// unlisted path gets an empty body with status 200.
			for (int i = 0; i < aPathAndAnswer.length; i += 2) {
				answer = aPathAndAnswer[i].equals(service) ? aPathAndAnswer[i + 1] : answer;
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// The answer "500" is sent with status 500 and "500" as its body.
			exchange.sendResponseHeaders(answer.equals("500") ? 500 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		raw.start();
		// The port is written into the record readLicense returns, so the calls that follow go to
		// this server.
		StreamsLicense.readLicense(context).put("server_port", String.valueOf(raw.getAddress().getPort()));
	}

	static String envelope(String aJson) {
		return "content=" + CPSUtil.encryptData(aJson);
	}

	@Test
	public void answerAfterByteOrderMarkAndWarningsIsRead() throws Exception {
		// The body opens with a byte order mark and a warning line that itself contains
		// "content=stale"; the reader must decode only the real envelope after it.
		rawServer("a.php", "\uFEFFWarning: content=stale\r\n" + envelope("{\"result\":true,\"value\":7}"));
		StreamsResponse response = new StreamsService().call("a.php", new JSONObject());
		assertTrue(response.getBoolean("result"));
		assertEquals(7, response.getInt("value"));
	}

	@Test
	public void failedOrUnreadableAnswersGiveTheUnknownError() throws Exception {
		// a.php fails with status 500, while b.php answers 200 with a body that does not decrypt.
		rawServer("a.php", "500", "b.php", "content=not-an-envelope");
		for (String service : new String[] { "a.php", "b.php" }) {
			// A new StreamsService for each call keeps responseLevel tied to that one call.
			StreamsService streams = new StreamsService();
			StreamsResponse response = streams.call(service, new JSONObject());
			assertFalse(response.getBoolean("result"));
			assertEquals(0, response.getInt("error_code"));
			assertEquals(context.getString(com.zalteno.tna.apps.R.string.unknown_msg), response.getString("error_message"));
			assertEquals(StreamsService.RESPONSE_LEVEL_RESPONSE_DATA_ERROR, streams.responseLevel);
		}
	}

	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		rawServer();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info stands for no connection at all.
		shadowOf(manager).setActiveNetworkInfo(null);
		StreamsResponse response = new StreamsService().call("a.php", new JSONObject());
		assertEquals(context.getString(R.string.networkUnavailable), response.getString("error_message"));
		assertTrue(hits.isEmpty());
	}

	@Test
	public void sessionCallWithoutAMemberGets4002WithoutSending() throws Exception {
		rawServer();
		// This test never launches the app, so there is no member and callSession refuses locally
		// with 4002.
		StreamsResponse response = new StreamsService().callSession("a.php", new JSONObject());
		assertEquals(4002, response.getInt("error_code"));
		assertEquals(context.getString(R.string.user_session_expired), response.getString("error_message"));
		assertTrue(hits.isEmpty());
	}

	@Test
	public void sessionRefusedAgainAfterReloginIsNotRetriedFurther() throws Exception {
		// The launch provides the member whose login the retry needs.
		backend.launch();
		rawServer("member_login.php", envelope("{\"result\":true,\"user_session\":\"S2\"}"),
				"a.php", envelope("{\"result\":false,\"error_code\":4002}"));
		// a.php refuses S1 with 4002, member_login gives S2, and a.php refuses again; the call
		// gives up there, so three requests reach the server.
		AppService.setUserSession("S1");
		StreamsResponse response = new StreamsService().callSession("a.php", new JSONObject());
		assertEquals(4002, response.getInt("error_code"));
		assertEquals("[a.php, member_login.php, a.php]", hits.toString());
		assertEquals("S2", AppService.getUserSession());
	}

	@Test
	public void onlyLockAndDisableCodesAreHandedOn() throws Exception {
		final List<String> posted = new ArrayList<String>();
		AppNotification listener = new AppNotification() {
			@Override
			public void onNotification(String aName, Object aBindObject) {
				posted.add(aName);
			}
		};
		AppNotificationCenter.getInstance().registerNotification(AppService.SERVICE_LOCK_NOTIFICATION, listener);
		AppNotificationCenter.getInstance().registerNotification(AppService.SERVICE_DISABLE_NOTIFICATION, listener);
		// Three codes are handed in and the listener must see one lock and then one disable
		// notification, so one of the codes posts nothing.
		for (int code : new int[] { 101, 2004, 2002 }) {
			AppService.handleStreamsServiceErrorResponse(new StreamsResponse("{\"result\":false,\"error_code\":" + code + "}"));
		}
		// Unregistering comes before the assertion so the listener does not stay on the shared
		// notification center after this test.
		AppNotificationCenter.getInstance().unregisterNotification(AppService.SERVICE_LOCK_NOTIFICATION, listener);
		AppNotificationCenter.getInstance().unregisterNotification(AppService.SERVICE_DISABLE_NOTIFICATION, listener);
		assertEquals("[" + AppService.SERVICE_LOCK_NOTIFICATION + ", " + AppService.SERVICE_DISABLE_NOTIFICATION + "]", posted.toString());
	}
}
