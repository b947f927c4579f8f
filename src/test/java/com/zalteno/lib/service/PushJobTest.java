/*
 * Checks push handling. The app is launched, the test waits until the start-up member update is
 * done and a device token exists, and then checks that the server recorded that token. A message
 * is queued on the server and a GCM receive intent is delivered to GCMListenerService, which must
 * start AppService with the message life task as its target. Running that start command on the
 * live service fetches the message, and the test waits until it is stored with a received date.
 */
package com.zalteno.lib.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalteno.grouper.CpsMessageStore;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.stubs.streams.StreamsServer;
import com.zalteno.tna.apps.StartApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the InstanceID token goes out with member_update.php; a GCM message restarts the message task. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void tokenIsSentAndAPushFetchesTheMessage() throws Exception {
		StartApp.launch(true);
		StreamsBackend backend = StartApp.backend();
		final String user_name = AppService.getMemberProfileAdapter().getMemberName();
		// Both the finished update and a non-empty token are needed before the token can be
		// compared with the server's record.
		StreamsBackend.waitFor(() -> !AppService.needMemberUpdate() && AppService.getDeviceToken().length() > 0);
		assertEquals(AppService.getDeviceToken(), backend.server.member(user_name).getString("device_token"));

		final JSONObject message = backend.server.sendMessage("airline", user_name, 1, "", "Airline", StreamsServer.sealContent("Gate changed"), "");
		// the binding the start made is on the list of started services too
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "104729384756").putExtra("message", "new");
		// The listener service is created and given one start command with flags 0 and start id 1.
		Robolectric.buildService(GCMListenerService.class, push).create().startCommand(0, 1);
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppService.class.getName(), restart.getComponent().getClassName());
		assertEquals(AppConfig.MESSAGE_LIFE_TASK_CLASS_NAME, restart.getStringExtra("target"));
		// Robolectric only records started services, so the captured intent is run on the already
		// running AppService.
		StartApp.service().withIntent(restart).startCommand(0, 2);
		// The message has to exist and also carry a non-empty received_date.
		StreamsBackend.waitFor(() -> CpsMessageStore.loadMessage(message.getString("message_uuid")) != null
				&& !CpsMessageStore.loadMessage(message.getString("message_uuid")).getString("received_date").isEmpty());
	}
}
