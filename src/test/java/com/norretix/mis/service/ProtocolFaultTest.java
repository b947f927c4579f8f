/*
 * Drives commands and connection workers into the server's refusal paths and checks how each one
 * is reported. A refusal can show as false from execute, a result code, an exception from a
 * private connection opener, or null from the server-command factory. Private methods are reached
 * through call, whose reflective invoke wraps any thrown exception in InvocationTargetException,
 * so the tests inspect getCause. The last test checks that a repeated cluster sync keeps the same
 * hash and that a subscription held only on the client is dropped.
 */
package com.norretix.mis.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.jcore.MsgReceivedAdapter;
import com.norretix.mis.model.MisServerStore;
import com.norretix.mis.model.MisSubscriptionStore;
import com.norretix.util.basic.DataExchange;

import org.junit.Test;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/** Refusals and resynchronisation on the wire, as the commands and workers meet them. */
public class ProtocolFaultTest extends MisStandInTest
{
	@Test
	public void missingReceiverMessageAndFileAreRefused() throws Exception
	{
		SendMessageCmd send = new SendMessageCmd("m9", "alice", "nobody");
		send.setMessageName("Hello");
		send.setMessageContent(new byte[] { 1 });
		send.setAttachedFilePath("");
		// The receiver nobody has no account, so the server refuses the message and execute
		// returns false.
		assertFalse(send.execute(worker(new MisSender(), "createSenderConnection", "nobody")));

		MisConnection receiving = worker(new SessionReceiver(), "createConnection", "bob");
		// m9 was never accepted by the server, so there is nothing to fetch.
		assertFalse(new ReceiveMessageCmd("m9", "bob", 1, 0).execute(receiving));
		DownloadFileCmd download = new DownloadFileCmd("f9", "bob", 1, 0);
		download.setDownloadPath("promotion/none.mfp");
		assertFalse(download.execute(receiving)); // same connection: the refusal kept it in step
	}

	@Test
	public void sessionRefusedForUnknownUserAndOverloadedServer() throws Exception
	{
		// User nobody with an empty password; the first refusal must come as some exception other
		// than ServerOverloadedException.
		SessionMonitor monitor = new SessionMonitor("nobody", "", null, 1000, new MsgReceivedAdapter(recorder(new ArrayList<String>())), false);
		set(monitor, "_lastConnectedName", "127.0.0.1");
		set(monitor, "_lastConnectedPort", server.getPort());
		try { call(monitor, "createConnection"); fail(); }
		catch (InvocationTargetException e) { assertFalse(e.getCause() instanceof ServerOverloadedException); }
		server.overloaded = true;
		// With the server's overloaded flag set, the same opener's failure becomes a
		// ServerOverloadedException.
		try { call(monitor, "createConnection"); fail(); }
		catch (InvocationTargetException e) { assertTrue(e.getCause() instanceof ServerOverloadedException); }
	}

	@Test
	public void loginAnswersMapToResults() throws Exception
	{
		// 0 is a good login, 1 a wrong password and 9 an overloaded server.
		assertEquals(0, login("alice", "secret"));
		assertEquals(1, login("alice", "wrong"));
		server.accounts.get("alice").state = 1;
		assertEquals(2, login("alice", "secret")); // account locked
		server.accounts.get("alice").state = 2;
		assertEquals(3, login("alice", "secret")); // out of service
		server.overloaded = true;
		assertEquals(9, login("bob", "secret"));
	}

	/** LoginCmd's answer past its licence check: the test sends the fields that execute() sends
	 *  after a successful unlock, and LoginCmd reads the answer. */
	private int login(String aUser, String aPassword) throws Exception
	{
		// The fields go out in the order and encodings shown: user, password and the device string
		// as UTF8 properties, then 134, "1.0", protocol 176, a long 1 and an integer 0.
		LoginCmd login = new LoginCmd("1.0", aUser, aPassword, 134, "000000000000000", new byte[0]);
		MisConnection connection = (MisConnection)call(login, "createConnection");
		java.io.OutputStream out = connection.getOutputStream();
		for (String field : new String[] { aUser, aPassword, "000000000000000" })
			DataExchange.sendProperty(out, field, "UTF8", true);
		DataExchange.sendInteger(out, 134, false);
		DataExchange.sendProperty(out, "1.0", "UTF8", true);
		DataExchange.sendProtocol(out, 176, true);
		DataExchange.sendLong(out, 1, false);
		DataExchange.sendInteger(out, 0, false);
		// checkAcknowledgement reads the server's answer and sets the result that getResult
		// returns after the connection is closed.
		call(login, "checkAcknowledgement", connection);
		connection.close();
		return login.getResult();
	}

	@Test
	public void serverCommandsAreTakenByTheirIdAndShortOrUnknownOnesAreNot() throws Exception
	{
		SessionMonitor monitor = new SessionMonitor("alice", "", null, 1000, new MsgReceivedAdapter(recorder(new ArrayList<String>())), false);
		// With two bytes and id 8 the factory builds a ForceLogoutCmd; id 42 gives null; a
		// one-byte array makes it throw a CheckedExceptionBox.
		assertTrue(call(monitor, "createSvrCommand", 2L, new byte[] { 8, 0 }) instanceof com.norretix.mis.svr.cmd.ForceLogoutCmd);
		assertEquals(null, call(monitor, "createSvrCommand", 2L, new byte[] { 42, 0 }));
		try { call(monitor, "createSvrCommand", 1L, new byte[] { 8 }); fail(); }
		catch (InvocationTargetException e) { assertTrue(e.getCause() instanceof com.norretix.except.CheckedExceptionBox); }
	}

	@Test
	public void clusterTableIsTrustedOnceSyncedAndSubscriptionsOnlyOnTheClientAreDropped() throws Exception
	{
		new ResetDispatchedServerCmd().execute();
		byte[] hash = MisServerStore.instance().getHash();
		new ResetDispatchedServerCmd().execute();
		// A second sync against the same server leaves the stored hash unchanged.
		assertArrayEquals(hash, MisServerStore.instance().getHash());

		// The subscription exists only in the client store; alice has none on the server.
		MisSubscriptionStore.instance().addSubscription("news:weather:AUTO_PUSH");
		List<String> heard = new ArrayList<String>();
		new UpdateSubscriptionCmd("alice", "news:weather:AUTO_PUSH", new MsgReceivedAdapter(recorder(heard))).execute();
		// The recorder hears exactly one call, and afterwards no held entry starts with
		// news:weather.
		assertEquals(1, heard.size());
		for (String held : MisSubscriptionStore.instance().getSubscriptions())
			assertFalse(held.startsWith("news:weather"));
	}
}
