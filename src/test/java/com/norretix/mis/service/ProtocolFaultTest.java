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
		assertFalse(send.execute(worker(new MisSender(), "createSenderConnection", "nobody")));

		MisConnection receiving = worker(new SessionReceiver(), "createConnection", "bob");
		assertFalse(new ReceiveMessageCmd("m9", "bob", 1, 0).execute(receiving));
		DownloadFileCmd download = new DownloadFileCmd("f9", "bob", 1, 0);
		download.setDownloadPath("promotion/none.mfp");
		assertFalse(download.execute(receiving)); // same connection: the refusal kept it in step
	}

	@Test
	public void sessionRefusedForUnknownUserAndOverloadedServer() throws Exception
	{
		SessionMonitor monitor = new SessionMonitor("nobody", "", null, 1000, new MsgReceivedAdapter(recorder(new ArrayList<String>())), false);
		set(monitor, "_lastConnectedName", "127.0.0.1");
		set(monitor, "_lastConnectedPort", server.getPort());
		try { call(monitor, "createConnection"); fail(); }
		catch (InvocationTargetException e) { assertFalse(e.getCause() instanceof ServerOverloadedException); }
		server.overloaded = true;
		try { call(monitor, "createConnection"); fail(); }
		catch (InvocationTargetException e) { assertTrue(e.getCause() instanceof ServerOverloadedException); }
	}

	@Test
	public void clusterTableIsTrustedOnceSyncedAndSubscriptionsOnlyOnTheClientAreDropped() throws Exception
	{
		new ResetDispatchedServerCmd().execute();
		byte[] hash = MisServerStore.instance().getHash();
		new ResetDispatchedServerCmd().execute();
		assertArrayEquals(hash, MisServerStore.instance().getHash());

		MisSubscriptionStore.instance().addSubscription("news:weather:AUTO_PUSH");
		List<String> heard = new ArrayList<String>();
		new UpdateSubscriptionCmd("alice", "news:weather:AUTO_PUSH", new MsgReceivedAdapter(recorder(heard))).execute();
		assertEquals(1, heard.size());
		for (String held : MisSubscriptionStore.instance().getSubscriptions())
			assertFalse(held.startsWith("news:weather"));
	}
}
