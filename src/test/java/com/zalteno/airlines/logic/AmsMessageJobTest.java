package com.zalteno.airlines.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.jcore.MsgReceivedAdapter;
import com.norretix.mobjs.ams.AmigoAttachedFile;
import com.norretix.mobjs.ams.AmigoEmmsMessage;
import com.norretix.util.basic.MimeCodec;
import com.norretix.util.basic.UTF8StrCodec;
import com.zalteno.airlines.model.AmsMessageStore;
import com.zalteno.airlines.ui.DataReceivedBullitin;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class AmsMessageJobTest extends MisStandInTest
{
	@Test
	public void amsMessageFromTheServerIsStoredAndAnnounced() throws Exception
	{
		AmsMessageStore.construct();
		ApplicationController.construct(null);
		MsgReceivedAdapter adapter = new MsgReceivedAdapter(ApplicationController.instance());

		deliver(adapter, message("ams1", null));
		AmigoEmmsMessage stored = (AmigoEmmsMessage)AmsMessageStore.instance().loadMessage("ams1");
		assertEquals("AMS_MESSAGE", stored.getCategory());
		assertEquals("ams1", ((AmigoEmmsMessage)((Vector)get(DataReceivedBullitin.instance(), "_incoming_messages")).get(0)).getId());

		// an attachment needs the engine's download, which stays locked: the message is let go
		deliver(adapter, message("ams2", "boarding.jpg"));
		assertNull(AmsMessageStore.instance().loadMessage("ams2"));
	}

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
		long attached = aMessage.getAttachedFileCount() > 0 ? 100 : 0;
		aAdapter.onMessageReceived(new String(MimeCodec.encode(UTF8StrCodec.encode("AMS"))), content.toByteArray(),
			content.size(), attached > 0 ? "promotion/" : "", attached, 0);
	}
}
