package com.zalteno.airlines.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalteno.airlines.ui.AppLaunch;
import com.zalteno.airlines.ui.PageMyMessage;
import com.zalteno.grouper.CpsMessageStore;
import com.zalteno.grouper.GrouperSend;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsBackend;
import com.zalteno.stubs.streams.StreamsServer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.StartApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages: polled, stored, files downloaded, acknowledged, notified; and sent with grouper_send.php. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

	StreamsBackend backend;
	String user_name;

	@Before
	public void setUp() throws Exception {
		StartApp.launch(true);
		backend = StartApp.backend();
		user_name = AppService.getMemberProfileAdapter().getMemberName();
	}

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void pollStoreDownloadAckAndNotify() throws Exception {
		JSONObject text = backend.server.sendMessage("airline", user_name, 1, "", "Airline", StreamsServer.sealContent("Boarding at gate 5[system]"), "");
		final JSONObject file = backend.server.sendFile("airline", user_name, "", "Your ticket", "ticket.pdf", "%PDF-ticket".getBytes(StandardCharsets.UTF_8));
		AppService.restartLifeTask(MessageLifeTask.class.getName());

		final File saved = new File(AppStorage.getAppRootPath(), "grouper_file_manager/" + file.getString("message_data_id") + "/ticket.pdf");
		StreamsBackend.waitFor(() -> saved.exists() && CpsMessageStore.loadMessage(file.getString("message_uuid")).getString("received_date").length() > 0);
		assertEquals("%PDF-ticket", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		assertEquals("Boarding at gate 5", CPSUtil.decryptDataBase(CpsMessageStore.loadMessage(text.getString("message_uuid")).getString("message_content")));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getNotification(1000);
		assertEquals("Boarding at gate 5", shadowOf(notice).getContentText());
		Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(AppLaunch.class.getName(), opens.getComponent().getClassName());
		assertEquals(text.getString("message_uuid"), opens.getStringExtra("message_uuid"));
		final AppLaunch launch = Robolectric.buildActivity(AppLaunch.class, opens).setup().get();
		StreamsBackend.waitFor(() -> launch.isFinishing());
		assertEquals(PageMyMessage.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		assertEquals(AirlinesActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

		AppService.restartLifeTask(MessageLifeTask.class.getName());
		StreamsBackend.waitFor(() -> backend.server.pendingMessages(user_name).isEmpty());
		assertEquals("3", CpsMessageStore.loadMessage(text.getString("message_uuid")).getString("message_status"));
	}

	@Test
	public void grouperSendDeliversToTheReceiver() throws Exception {
		backend.server.register(new JSONObject().put("user_name", "friend"));
		GrouperSend.sendText(RuntimeEnvironment.getApplication(), "airlines", "friend", "", "M1", "See you at the gate");

		StreamsBackend.waitFor(() -> backend.server.pendingMessages("friend").size() == 1);
		List<JSONObject> delivered = backend.server.pendingMessages("friend");
		assertEquals(user_name, delivered.get(0).getString("sender_name"));
		assertEquals("See you at the gate", CPSUtil.decryptDataBase(delivered.get(0).getString("message_content")));
		StreamsBackend.waitFor(() -> CpsMessageStore.loadMessage(delivered.get(0).getString("message_uuid")) != null);
		assertTrue(CpsMessageStore.loadMessage(delivered.get(0).getString("message_uuid")).getString("message_status").equals("3"));
	}

	@Test
	public void grouperSendToAGroupDeliversToItsMembers() throws Exception {
		backend.server.register(new JSONObject().put("user_name", "friend"));
		GrouperSend.sendText(RuntimeEnvironment.getApplication(), "airlines", "", "G1", "M2", "Gate changed to B3");

		StreamsBackend.waitFor(() -> backend.server.pendingMessages("friend").size() == 1);
		JSONObject delivered = backend.server.pendingMessages("friend").get(0);
		assertEquals("G1", delivered.getString("group_id"));
		assertEquals("Gate changed to B3", CPSUtil.decryptDataBase(delivered.getString("message_content")));
	}
}
