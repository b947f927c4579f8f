/*
 * Runs one successful pass through the contact, channel, subscription, mail and account operations
 * against the MisServer the base class starts. After each call the test reads the server's maps to
 * confirm the change landed there. Order matters: the category must exist before its channel. The
 * account is moved through lock, close, reset and delete, and each step is asserted by its state
 * number.
 */
package com.norretix.mis.jcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class AccountJobTest extends MisStandInTest
{
	@Test
	public void contactsChannelsSubscriptionsMailAndAccountStateChangeOnTheServer() throws Exception
	{
		MisContactAccess contacts = new MisContactAccessImpl();
		assertTrue(contacts.addContact("alice", "bob", "Family", "Bob", "Lin", "bob@example.com", "0911", "brother"));
		assertTrue(contacts.updateContact("alice", "bob", "Work", "Bob", "Lin", "bob@example.com", "0922", ""));
		// Index 4 holds the seventh argument, the phone number, so "0922" shows the update
		// replaced "0911".
		assertEquals("0922", server.contacts.get("alice").get("bob")[4]);
		assertTrue(contacts.deleteContact("alice", "bob"));
		assertTrue(server.contacts.get("alice").isEmpty());

		// A three-byte temp file serves as the icon; addChannel is given its path, and the server
		// keeps the bytes under "category:channel".
		File icon = File.createTempFile("icon", ".png");
		FileOutputStream out = new FileOutputStream(icon);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		MisChannelAccess channels = new MisChannelAccessImpl();
		assertTrue(channels.addCategory("news", "News", "", "", 1));
		assertTrue(channels.addChannel("news", "flights", "Flights", "Flight news", icon.getPath(), "", 2));
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.icons.get("news:flights"));
		assertTrue(channels.uploadCategoryIcon("news", "TNA", icon.getPath(), ""));
		// A null type is stored as AUTO_PUSH, and the server lists each subscription as
		// "category:channel:type".
		assertTrue(channels.activateSubscription("alice", "news", "flights", null));
		assertEquals(Arrays.asList("news:flights:AUTO_PUSH"), server.subscriptions.get("alice"));
		assertTrue(channels.deactivateSubscription("alice", "news", "flights"));
		assertTrue(channels.deleteChannel("news", "flights"));
		assertFalse(server.channels.containsKey("news:flights"));

		assertTrue(new MisMailAccessImpl().activateMailService("alice", "alice@example.com", "smtp.example.com", "pop.example.com",
			"alice", "pw", true, false, new ByteArrayOutputStream()));
		// mail[1] holds the third argument, the outgoing mail host.
		assertEquals("smtp.example.com", server.accounts.get("alice").mail[1]);

		MisAccountAccess accounts = new MisAccountAccessImpl();
		assertTrue(accounts.updateAccountLanguage("alice", 133));
		assertEquals(133, server.accounts.get("alice").language);
		assertTrue(accounts.lockAccount("alice"));
		// The account state goes 1 after lock, 2 after close and back to 0 after reset.
		assertEquals(1, server.accounts.get("alice").state);
		assertTrue(accounts.closeAccount("alice"));
		assertEquals(2, server.accounts.get("alice").state);
		assertTrue(accounts.resetAccount("alice"));
		assertEquals(0, server.accounts.get("alice").state);
		assertTrue(accounts.deleteAccount("alice"));
		assertEquals(1, accounts.checkUserExistence("alice")); // 0 exists, 1 not
	}

}
