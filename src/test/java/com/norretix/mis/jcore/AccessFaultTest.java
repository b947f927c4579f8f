/*
 * Checks that the contact, channel, account and mail access classes return false when the
 * MisServer started by the base class refuses a request. A refused add leaves the stored contact
 * unchanged, and a mail refusal writes the server's reason into the given stream. Each test makes
 * a fresh access object, with only the accounts alice and bob on the server.
 */
package com.norretix.mis.jcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

/** The refusals of the server as the access classes report them. */
public class AccessFaultTest extends MisStandInTest
{
	@Test
	public void contactRefusals() throws Exception
	{
		MisContactAccess contacts = new MisContactAccessImpl();
		assertFalse(contacts.updateContact("alice", "bob", "", "", "", "", "", "")); // not yet a contact
		// nobody has no account on the server, so it cannot become a contact.
		assertFalse(contacts.addContact("alice", "nobody", "", "", "", "", "", ""));
		assertFalse(contacts.deleteContact("alice", "bob"));
		assertTrue(contacts.addContact("alice", "bob", "", "Bob", "", "", "", ""));
		assertTrue(contacts.addContact("alice", "bob", "", "Robert", "", "", "", "")); // already there: kept
		// Index 1 of the stored array holds the fourth argument, so "Bob" shows the second add did
		// not overwrite the first.
		assertEquals("Bob", server.contacts.get("alice").get("bob")[1]);
	}

	@Test
	public void channelAndSubscriptionRefusals() throws Exception
	{
		MisChannelAccess channels = new MisChannelAccessImpl();
		// A channel is refused while its category does not exist; the next line creates the
		// category and the one after refuses it as a duplicate.
		assertFalse(channels.addChannel("news", "flights", "Flights", "", "", "", 1)); // no such category
		assertTrue(channels.addCategory("news", "News", "", "", 1));
		assertFalse(channels.addCategory("news", "News", "", "", 1));
		// flights was never created, so deleting it, uploading its icon and subscribing to it all
		// fail.
		assertFalse(channels.deleteChannel("news", "flights"));
		assertFalse(channels.uploadChannelIcon("news", "flights", "TNA", "", ""));
		assertFalse(channels.activateSubscription("alice", "news", "flights", "AUTO_PUSH"));
		// An unknown user and an unknown category are refused as well.
		assertFalse(channels.activateSubscription("nobody", "news", "flights", "AUTO_PUSH"));
		assertFalse(channels.activateSubscription("alice", "sports", "flights", "AUTO_PUSH"));
	}

	@Test
	public void accountAndMailRefusals() throws Exception
	{
		MisAccountAccess accounts = new MisAccountAccessImpl();
		// 0 means the account exists.
		assertEquals(0, accounts.checkUserExistence("bob"));
		assertFalse(accounts.lockAccount("nobody"));
		assertFalse(accounts.updateAccountLanguage("nobody", 133));
		ByteArrayOutputStream reason = new ByteArrayOutputStream();
		assertFalse(new MisMailAccessImpl().activateMailService("nobody", "", "", "", "", "", false, false, reason));
		// The reason stream holds the server's refusal text, read back as UTF-8.
		assertEquals("No such account", reason.toString("UTF-8"));
	}
}
