/*
 * Opens a SessionMonitor connection to the MisServer the base class starts by setting its
 * last-connected address and calling its private opener. With it open, the first test checks
 * subscription sync in three steps. A check against the client's hash reports corruption; an
 * update brings the server's list over and tells the listener; a second check agrees. The second
 * test writes a volatile-message packet by hand and checks that it survives export and import
 * through both a Buffer and an InputStream.
 */
package com.norretix.mis.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.jcore.MsgReceivedAdapter;
import com.norretix.mis.model.MisSubscriptionStore;
import com.norretix.mis.svr.cmd.SendVolatileMessageCmd;
import com.norretix.mis.svr.defs.ClientCommandTable;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
		// The keep-alive duration is taken from the server when the connection opens.
		assertEquals(server.keepAliveMillis, get(monitor, "_keepAliveDuration"));

		server.categories.put("news", "News");
		server.channels.put("news:flights", new String[] { "Flights", "Flight news" });
		server.subscriptions.put("alice", new ArrayList<String>(Arrays.asList("news:flights:AUTO_PUSH")));
		// The server maps are filled directly, so alice has a subscription the client store lacks
		// and the check reports corruption.
		CheckSubscriptionCmd check = new CheckSubscriptionCmd("alice", MisSubscriptionStore.instance().getHash());
		check.execute();
		assertTrue(check.isSubscriptionCorrupted());
		new UpdateSubscriptionCmd("alice", "", adapter).execute();
		// The recorder notes the method name plus the channel of the SubscriptionActivatedCmd it
		// was given, so flights arrived as one command.
		assertEquals(Arrays.asList("onCommandReceived:flights"), heard);
		check = new CheckSubscriptionCmd("alice", MisSubscriptionStore.instance().getHash());
		check.execute();
		assertEquals(false, check.isSubscriptionCorrupted());
		// Closes the connection opened by the private opener.
		call(monitor, "closeConnection", false);
	}

	@Test
	public void volatileMessageComesBackFromItsBinaryForm() throws Exception
	{
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		BinaryUtil.writeShort(packet, ClientCommandTable.SEND_VOLATILE_MESSAGE_COMMAND);
		// The packet layout is a short command id, then the text length, then the text; "Gate 12"
		// is 7 bytes in UTF-8.
		BinaryUtil.writeInteger(packet, 7);
		packet.write("Gate 12".getBytes("UTF-8"));
		SendVolatileMessageCmd received = new SendVolatileMessageCmd(packet.toByteArray(), packet.size());
		received.setReceiver("alice");
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// Exports after the receiver is set, so the copies must carry it; the same bytes are
		// imported once from a Buffer and once from a stream.
		received.exportToBinary(bout);
		SendVolatileMessageCmd copy = new SendVolatileMessageCmd();
		copy.importFromBinary(new Buffer(bout.toByteArray()));
		assertEquals(received.getId(), copy.getId());
		assertEquals("alice", copy.getReceiver());
		assertArrayEquals(received.getMessage(), copy.getMessage());
		copy = new SendVolatileMessageCmd();
		copy.importFromBinary(new ByteArrayInputStream(bout.toByteArray()));
		assertArrayEquals(received.getMessage(), copy.getMessage());
	}
}
