/*
 * Walks messages and files through the send and receive paths against the MisServer the base class
 * starts. A message is sent by MisSender and fetched by a SessionReceiver command, and a broadcast
 * goes to subscribers. A file upload and a file download each resume from partial data. Receive
 * and download jobs are not run directly: MisMessageAccess queues them, and the test pops each
 * from InboxCommandStore and executes it on a connection opened by worker. Later steps rely on
 * what earlier ones left, such as the receiving folder under the storage path.
 */
package com.norretix.mis.jcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.mis.model.ReceivedMessageStore;
import com.norretix.mis.service.BroadcastMessageCmd;
import com.norretix.mis.service.MisCommand;
import com.norretix.mis.service.MisSender;
import com.norretix.mis.service.SendFileCmd;
import com.norretix.mis.service.SendMessageCmd;
import com.norretix.mis.service.SessionReceiver;
import com.norretix.mis.svr.cmd.BroadcastedCmd;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import platform.depended.ProjectPathResolver;

public class MessageJobTest extends MisStandInTest
{
	@Test
	public void messageGoesFromSenderToReceiverBroadcastReachesSubscribersAndFilesResume() throws Exception
	{
		SendMessageCmd send = new SendMessageCmd("m1", "alice", "bob");
		send.setMessageName("Boarding");
		send.setMessageContent("Gate 12 closes at 10:40".getBytes("UTF-8"));
		send.setAttachedFilePath("");
		// worker points the sender at the local server, then opens the connection for receiver
		// bob; execute returns true when the server accepts the message.
		assertTrue(send.execute(worker(new MisSender(), "createSenderConnection", "bob")));
		assertEquals("alice", server.messages.get("m1").sender);

		MisMessageAccess access = new MisMessageAccessImpl();
		// Only queues a receive job; 23 is the byte length of "Gate 12 closes at 10:40" in UTF-8.
		access.receiveMessage("m1", "Boarding", "bob", 23, 0);
		MisCommand receive = InboxCommandStore.instance().popFromBuffer();
		assertTrue(receive.execute(worker(new SessionReceiver(), "createConnection", "bob")));
		assertEquals("Gate 12 closes at 10:40", new String(ReceivedMessageStore.instance().loadMessage("m1"), "UTF-8"));

		// The channel and alice's subscription are put straight into the server maps, so the
		// broadcast has a subscriber without going through the access classes.
		server.channels.put("news:flights", new String[] { "Flights", "" });
		server.subscriptions.put("alice", new ArrayList<String>(Arrays.asList("news:flights:AUTO_PUSH")));
		BroadcastMessageCmd broadcast = new BroadcastMessageCmd("b1", "bob", "news:flights");
		broadcast.setMessageName("Delay");
		broadcast.setMessageContent("CI 5 leaves at 11:20".getBytes("UTF-8"));
		assertTrue(broadcast.execute(worker(new MisSender(), "createBroadcasterConnection", "news:flights")));
		// The first command queued for alice is decoded from its raw bytes with BroadcastedCmd to
		// read the pushed text.
		byte[] pushed = server.serverCommands.get("alice").get(0);
		assertEquals("CI 5 leaves at 11:20", new BroadcastedCmd(pushed, pushed.length).getContent());

		// 5000 bytes of 7 ending in a single 9, so a resumed copy that loses or misplaces the tail
		// differs in the last byte.
		byte[] promotion = new byte[5000];
		Arrays.fill(promotion, (byte)7);
		promotion[4999] = 9;
		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream photo_out = new FileOutputStream(photo);
		photo_out.write(promotion);
		photo_out.close();
		server.files.put("s1", Arrays.copyOf(promotion, 1000)); // an earlier, broken off upload
		SendFileCmd upload = new SendFileCmd("s1", "alice", "bob");
		upload.setFileName("photo.jpg");
		upload.setFilePath(photo.getPath());
		assertTrue(upload.execute(worker(new MisSender(), "createSenderConnection", "bob")));
		// After the upload the server holds all 5000 bytes, matching the local file.
		assertTrue(Arrays.equals(promotion, server.files.get("s1")));
		access.receiveFile("s1", "photo.jpg", "bob", 5000, 0);
		assertTrue(InboxCommandStore.instance().popFromBuffer().execute(worker(new SessionReceiver(), "createConnection", "bob")));
		// The received file lands under receiving_files/bob, named by its id, at its full 5000
		// bytes.
		assertEquals(5000, new File(ProjectPathResolver.getStoragePath() + "/receiving_files/bob/s1").length());

		server.files.put("promotion/p1.mfp", promotion);
		access.downloadFile("f1", "p1.mfp", "promotion/p1.mfp", "bob", 5000, 0);
		// The partial file is written before the download job is popped, so the job finds 2000
		// bytes already there.
		File part = new File(ProjectPathResolver.getStoragePath() + "/receiving_files/bob/f1");
		part.getParentFile().mkdirs();
		FileOutputStream partial = new FileOutputStream(part);
		partial.write(promotion, 0, 2000); // an earlier, broken off download
		partial.close();
		// The byte counter is read just before the download, so the difference counts only this
		// transfer: 5000 - 2000 = 3000.
		long sent = server.sentBytes;
		MisCommand download = InboxCommandStore.instance().popFromBuffer();
		assertTrue(download.execute(worker(new SessionReceiver(), "createConnection", "bob")));
		assertEquals(5000, access.checkDownloadedLength("f1"));
		assertEquals(3000, server.sentBytes - sent); // only what was missing
	}
}

