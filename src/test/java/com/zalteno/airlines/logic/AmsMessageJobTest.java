/*
 * Drives MsgReceivedAdapter with messages encoded as the server sends them. It follows four cases:
 * a message without an attachment is stored and announced. One with an attachment is dropped while
 * no MIS handler is placed. With a handler and a logon user, the download is queued, run against
 * the test server and completed, and the message is then stored with its file. A failed download
 * drops the message. A second test builds a record in the oldest binary layout by hand and reads
 * it through both import paths.
 */
package com.zalteno.airlines.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.jcore.MsgReceivedAdapter;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.mis.service.SessionReceiver;
import com.norretix.mobjs.ams.AmigoAttachedFile;
import com.norretix.mobjs.ams.AmigoEmmsMessage;
import com.norretix.mobjs.ams.AmigoMailMessage;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.MimeCodec;
import com.norretix.util.basic.UTF8StrCodec;
import com.zalteno.airlines.config.AccountProfile;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.model.AmsMessageStore;
import com.zalteno.airlines.service.MisAgents;
import com.zalteno.airlines.ui.DataReceivedBullitin;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

import platform.depended.ProjectPathResolver;

public class AmsMessageJobTest extends MisStandInTest
{
	@Test
	public void amsMessageFromTheServerIsStoredAndAnnounced() throws Exception
	{
		AmsMessageStore.construct();
		ApplicationController.construct(null);
		// One adapter, wrapping the controller, receives every delivery below.
		MsgReceivedAdapter adapter = new MsgReceivedAdapter(ApplicationController.instance());

		deliver(adapter, message("ams1", null));
		AmigoEmmsMessage stored = (AmigoEmmsMessage)AmsMessageStore.instance().loadMessage("ams1");
		assertEquals("AMS_MESSAGE", stored.getCategory());
		// get reads the bulletin's _incoming_messages list, so the check confirms that the message
		// was also announced.
		assertEquals("ams1", ((AmigoEmmsMessage)((Vector)get(DataReceivedBullitin.instance(), "_incoming_messages")).get(0)).getId());

		// an attachment needs the engine's download, which stays locked: the message is let go
		deliver(adapter, message("ams2", "boarding.jpg"));
		assertNull(AmsMessageStore.instance().loadMessage("ams2"));

		// behind the licence the download is asked for; once done the message is stored with its file
		MisAgents.placeHandler();
		SystemConfig.construct(RuntimeEnvironment.getApplication(), R.raw.mis_application);
		AccountProfile user = new AccountProfile();
		user.setUserName("bob");
		SystemConfig.instance().updateLogonUser(user);
		byte[] photo = new byte[100];
		Arrays.fill(photo, (byte)7);
		// The file sits at promotion/ams3, the path deliver sends for a message with an
		// attachment, and its 100 bytes match the size deliver reports.
		server.files.put("promotion/ams3", photo);
		deliver(adapter, message("ams3", "boarding.jpg"));
		// The download request waits in InboxCommandStore; here it is popped and executed with a
		// SessionReceiver worker for bob, and it must report success.
		assertTrue(InboxCommandStore.instance().popFromBuffer().execute(worker(new SessionReceiver(), "createConnection", "bob")));
		// The save path is built from the storage root, receiving_files, the logon user name and
		// the message id; this call completes the download.
		adapter.onFileDownloaded("ams3", "boarding.jpg", ProjectPathResolver.getStoragePath() + "/receiving_files/bob/ams3", 0, true);
		AmigoEmmsMessage downloaded = (AmigoEmmsMessage)AmsMessageStore.instance().loadMessage("ams3");
		assertTrue(Arrays.equals(photo, FileAccess.readDataFromFile(downloaded.getAttachedFile(0).getSavePath())));
		assertEquals("ams3", ((AmigoEmmsMessage)((Vector)get(DataReceivedBullitin.instance(), "_incoming_messages")).get(0)).getId());
		// Once the file is in, no unchecked copy of the message is left.
		assertNull(AmsMessageStore.instance().loadUncheckedMessage("ams3"));

		// a failed download lets the message go
		deliver(adapter, message("ams4", "boarding.jpg"));
		// false reports a failed download, so no save path comes with it.
		adapter.onFileDownloaded("ams4", "boarding.jpg", "", 0, false);
		assertNull(AmsMessageStore.instance().loadUncheckedMessage("ams4"));
		assertNull(AmsMessageStore.instance().loadMessage("ams4"));
	}

	/** A record with an empty version is in the oldest layout: no owner, category, position or attachment counts. */
	@Test
	public void oldestLayoutMailWithoutVersionIsReadFieldForField() throws Exception
	{
		// Fields are written in the order the oldest reader expects; the first of the six strings
		// is the empty version that marks this layout.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryUtil.writeUniString(out, "[amigo]");
		BinaryUtil.writeShort(out, 4);
		for (String field : new String[] {"", "old1", "2009-05-01", "10:00", "ops", "Gate change"})
			BinaryUtil.writeUniString(out, field);
		BinaryUtil.writeShort(out, 1);
		BinaryUtil.writeShort(out, 0);
		BinaryUtil.writeLong(out, 0);
		BinaryUtil.writeLong(out, 0);
		BinaryUtil.writeShort(out, 0); // box code: inbox
		BinaryUtil.writeUniString(out, "bob");
		BinaryUtil.writeUniString(out, "Now at gate 5");
		BinaryUtil.writeUniString(out, "/sd/gate.png"); // the one attachment, always present
		BinaryUtil.writeUniString(out, "gate.png");
		BinaryUtil.writeShort(out, 0);
		BinaryUtil.writeUniString(out, "ann");

		AmigoMailMessage fromStream = (AmigoMailMessage)AmsMessageStore.instantiateMessage(out.toByteArray());
		AmigoMailMessage fromBuffer = new AmigoMailMessage();
		fromBuffer.importFromBinary(new Buffer(out.toByteArray()));
		// Both paths must fill the same fields, including the values the old layout lacks:
		// category EMAIL_MESSAGE and version 1.6.
		for (AmigoMailMessage read : new AmigoMailMessage[] {fromStream, fromBuffer})
		{
			assertEquals("EMAIL_MESSAGE", read.getCategory());
			assertEquals(AmigoEmmsMessage.INBOX, read.getBox());
			assertEquals("Now at gate 5", read.getContent());
			assertEquals(1, read.getAttachedFileCount());
			assertEquals("gate.png", read.getAttachedFile(0).getName());
			assertEquals("ann", read.getCcList());
			assertEquals("1.6", read.getVersion());
		}
	}

	@After
	public void removeHandler() throws Exception
	{
		// Stops the MIS agents after each test, so a handler placed in one test is not present in
		// the next.
		MisAgents.stop();
	}

	/**
	 * Builds a message with the given id and a fixed title; when aAttachment is not null, it adds
	 * one attached file that has only a name.
	 */
	private static AmigoEmmsMessage message(String aId, String aAttachment)
	{
		AmigoEmmsMessage message = new AmigoEmmsMessage();
		message.setId(aId);
		message.setTitle("Welcome aboard");
		if (aAttachment != null)
		{
			AmigoAttachedFile file = new AmigoAttachedFile();
			file.setName(aAttachment);
			message.addAttachedFile(file);
		}
		return message;
	}

	/** As the received-message monitor hands a received message to the session's listener. */
	private static void deliver(MsgReceivedAdapter aAdapter, AmigoEmmsMessage aMessage) throws Exception
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		aMessage.exportToBinary(content);
		// 100 is both the reported attachment size and the size of the photo the server holds;
		// without an attachment, size 0 and an empty path are sent.
		long attached = aMessage.getAttachedFileCount() > 0 ? 100 : 0;
		// The first argument is the Base64 form of "AMS" encoded as UTF-8.
		aAdapter.onMessageReceived(new String(MimeCodec.encode(UTF8StrCodec.encode("AMS"))), content.toByteArray(),
			content.size(), attached > 0 ? "promotion/" + aMessage.getId() : "", attached, 0);
	}
}
