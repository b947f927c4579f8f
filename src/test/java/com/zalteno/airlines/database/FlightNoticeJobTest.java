package com.zalteno.airlines.database;

import static org.junit.Assert.assertEquals;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A received flight notice (form 71) counts as unread for its subscription and is read back for the alert. */
@RunWith(RobolectricTestRunner.class)
public class FlightNoticeJobTest {

	/** The next test starts from its own files. */
	@After
	public void release() {
		AppDatabase.releaseInstance();
	}

	@Test
	public void noticeForASubscriptionIsCountedAndRead() {
		AppDatabase.releaseInstance();
		AppStorage.createAppRoot();
		ValueObject subscription = new ValueObject();
		subscription.put("subscriber_id", "S7");
		subscription.put("flight_no", "GE515");
		FlightSubscriberTable.saveData(subscription);
		assertEquals(0, FlightSubscriberTable.unreadCount());

		ValueObject message = new ValueObject();
		message.put("message_uuid", "u-7");
		message.put("message_id", "S7");
		message.put("sent_date", "2026-12-17 08:00:00");
		message.put("message_content", CPSUtil.encryptDataBase(
				"{\"form_type\":71,\"form_data\":\"{\\\"description\\\":\\\"GE515 delayed to 09:30\\\"}\"}"));
		AppDatabase.inDatabaseSave("cps_message_store", message);

		assertEquals(1, FlightSubscriberTable.unreadCount());
		assertEquals("GE515 delayed to 09:30", FlightSubscriberTable.loadNotification("S7").getString("description"));
	}
}
