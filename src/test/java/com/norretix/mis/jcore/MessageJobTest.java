package com.norretix.mis.jcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.mis.model.ReceivedMessageStore;
import com.norretix.mis.service.MisCommand;
import com.norretix.mis.service.MisConnection;
import com.norretix.mis.service.MisSender;
import com.norretix.mis.service.SendMessageCmd;
import com.norretix.mis.service.SessionReceiver;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import platform.depended.ProjectPathResolver;

public class MessageJobTest extends MisStandInTest
{
	@Test
	public void messageGoesFromSenderToReceiverAndAFileDownloadResumes() throws Exception
	{
		SendMessageCmd send = new SendMessageCmd("m1", "alice", "bob");
		send.setMessageName("Boarding");
		send.setMessageContent("Gate 12 closes at 10:40".getBytes("UTF-8"));
		send.setAttachedFilePath("");
		assertTrue(send.execute(worker(new MisSender(), "createSenderConnection", "bob")));
		assertEquals("alice", server.messages.get("m1").sender);

		MisMessageAccess access = new MisMessageAccessImpl();
		access.receiveMessage("m1", "Boarding", "bob", 23, 0);
		MisCommand receive = InboxCommandStore.instance().popFromBuffer();
		assertTrue(receive.execute(worker(new SessionReceiver(), "createConnection", "bob")));
		assertEquals("Gate 12 closes at 10:40", new String(ReceivedMessageStore.instance().loadMessage("m1"), "UTF-8"));

		byte[] promotion = new byte[5000];
		Arrays.fill(promotion, (byte)7);
		promotion[4999] = 9;
		server.files.put("promotion/p1.mfp", promotion);
		access.downloadFile("f1", "p1.mfp", "promotion/p1.mfp", "bob", 5000, 0);
		File part = new File(ProjectPathResolver.getStoragePath() + "/receiving_files/bob/f1");
		part.getParentFile().mkdirs();
		FileOutputStream partial = new FileOutputStream(part);
		partial.write(promotion, 0, 2000); // an earlier, broken off download
		partial.close();
		long sent = server.sentBytes;
		MisCommand download = InboxCommandStore.instance().popFromBuffer();
		assertTrue(download.execute(worker(new SessionReceiver(), "createConnection", "bob")));
		assertEquals(5000, access.checkDownloadedLength("f1"));
		assertEquals(3000, server.sentBytes - sent); // only what was missing
	}

	/** The connection a queue worker opens for its commands. */
	private MisConnection worker(Object aWorker, String aOpener, String aUser) throws Exception
	{
		set(aWorker, "_lastConnectedName", "127.0.0.1");
		set(aWorker, "_lastConnectedPort", server.getPort());
		return (MisConnection)call(aWorker, aOpener, aUser);
	}
}
