package com.norretix.mis.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.jcore.MsgReceivedAdapter;
import com.norretix.mis.model.MisSubscriptionStore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionJobTest extends MisStandInTest
{
	@Test
	public void sessionOpensAndServerCommandsReachTheListener() throws Exception
	{
		List<String> heard = new ArrayList<String>();
		MsgReceivedAdapter adapter = new MsgReceivedAdapter(recorder(heard));
		SessionMonitor monitor = new SessionMonitor("alice", "secret", null, 1000, adapter, false);
		set(monitor, "_lastConnectedName", "127.0.0.1");
		set(monitor, "_lastConnectedPort", server.getPort());
		set(monitor, "_connection", call(monitor, "createConnection"));
		assertEquals(server.keepAliveMillis, get(monitor, "_keepAliveDuration"));

		server.categories.put("news", "News");
		server.channels.put("news:flights", new String[] { "Flights", "Flight news" });
		server.subscriptions.put("alice", new ArrayList<String>(Arrays.asList("news:flights:AUTO_PUSH")));
		CheckSubscriptionCmd check = new CheckSubscriptionCmd("alice", MisSubscriptionStore.instance().getHash());
		check.execute();
		assertTrue(check.isSubscriptionCorrupted());
		new UpdateSubscriptionCmd("alice", "", adapter).execute();
		assertEquals(Arrays.asList("onCommandReceived:flights"), heard);
		check = new CheckSubscriptionCmd("alice", MisSubscriptionStore.instance().getHash());
		check.execute();
		assertEquals(false, check.isSubscriptionCorrupted());
		call(monitor, "closeConnection", false);
	}
}
