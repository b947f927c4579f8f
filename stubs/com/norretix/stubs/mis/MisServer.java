/*
 * Stand-in for the MIS server (the TCP peer of com.norretix.mis). It listens on a free 127.0.0.1
 * port and speaks the protocol as the client code writes and reads it (DataExchange fields, the
 * handshake, commands opened by 68 and closed by 71). It keeps accounts, contacts, categories,
 * channels, subscriptions, messages and files and answers from them. Remote service (ROD) calls go
 * to the agents registered with registerAgent, e.g. "[MOBILE_CHECK_IN_ROD_AGENT]" and
 * "[MY_FLIGHT_ROD_AGENT]"; an agent that is missing or fails makes the call fail.
 */
package com.norretix.stubs.mis;

import com.norretix.mis.svr.defs.ClientCommandTable;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.mobjs.cntmodel.Contact;
import com.norretix.util.BinaryUtil;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.util.cryptology.MD5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MisServer implements Runnable
{
	/** A remote service: gets the caller and the decoded request, returns the response. */
	public interface Agent
	{
		byte[] call(String aCaller, byte[] aRequest) throws Exception;
	}

	public static class Account
	{
		public String password, realName;
		public int state = 0; // 0 active, 1 locked, 2 closed (out of service)
		public int language = 134;
		public boolean online = false;
		public double[] location = null; // latitude, longitude, timestamp
		public String[] mail = null;
		Account(String aPassword, String aRealName) { password = aPassword; realName = aRealName; }
	}

	public static class Message
	{
		public String uuid, sender, receiver, name;
		public byte[] content;
		Message(String aUuid, String aSender, String aReceiver, String aName, byte[] aContent)
		{ uuid = aUuid; sender = aSender; receiver = aReceiver; name = aName; content = aContent; }
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Map<String, String[]>> contacts = new LinkedHashMap<String, Map<String, String[]>>();
	public final Map<String, String> categories = new LinkedHashMap<String, String>();
	public final Map<String, String[]> channels = new LinkedHashMap<String, String[]>(); // "category:channel" -> title, description
	public final Map<String, byte[]> icons = new LinkedHashMap<String, byte[]>();
	public final Map<String, List<String>> subscriptions = new LinkedHashMap<String, List<String>>();
	public final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<String, List<byte[]>> serverCommands = new LinkedHashMap<String, List<byte[]>>();
	private final Map<String, Agent> _agents = new LinkedHashMap<String, Agent>();
	public volatile boolean overloaded = false;
	public volatile int keepAliveMillis = 1000;
	public volatile int connections = 0;
	public volatile long sentBytes = 0; // content sent to receivers

	private final ServerSocket _server;

	public MisServer() throws IOException
	{
		_server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "MisServer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() { return _server.getLocalPort(); }

	public void close() throws IOException { _server.close(); }

	/** The registration point of the remote services, keyed by agent name. */
	public synchronized void registerAgent(String aName, Agent aAgent) { _agents.put(aName, aAgent); }

	public synchronized Account addAccount(String aUser, String aPassword, String aRealName)
	{
		Account account = new Account(aPassword, aRealName);
		accounts.put(aUser, account);
		return account;
	}

	/** Queues a message for its receiver; an open session announces it (data notice 29). */
	public synchronized void queueMessage(String aUuid, String aSender, String aReceiver, String aName, byte[] aContent)
	{
		messages.put(aUuid, new Message(aUuid, aSender, aReceiver, aName, aContent));
	}

	/** Queues a server command (its binary form, starting with the command id) for a user's session. */
	public synchronized void queueServerCommand(String aUser, byte[] aCommand)
	{
		list(serverCommands, aUser).add(aCommand);
	}

	/** The server's cluster table: lines of "public,private,port". */
	public String clusterTable()
	{
		return "127.0.0.1,127.0.0.1," + getPort() + "\n";
	}

	public void run()
	{
		while (!_server.isClosed())
		{
			try
			{
				final Socket socket = _server.accept();
				connections++;
				Thread thread = new Thread(new Runnable() {
					public void run()
					{
						try { serve(socket.getInputStream(), socket.getOutputStream()); }
						catch (Exception e) {} // the client went away
						finally { try { socket.close(); } catch (IOException e) {} }
					}
				}, "MisServerConnection");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e) {}
		}
	}

	private void serve(InputStream in, OutputStream out) throws Exception
	{
		// Handshake: 121, version (clear), 152, project name (clear), 28; answered with our version
		code(in); DataExchange.readProtocol(in, false); code(in);
		DataExchange.readProperty(in, "UTF8", false); code(in);
		send(out, 14);
		int open = code(in);
		if (open == ProtocolTable.OPEN_CHANNEL)
		{
			broadcaster(prop(in), in, out);
			return;
		}
		if (open == ProtocolTable.OPEN_SESSION)
		{
			String user = prop(in);
			if (overloaded) { send(out, ProtocolTable.SERVER_IS_OVERLOADED); return; }
			Account account = account(user);
			send(out, account == null ? ProtocolTable.FAILED_TO_CREATE_SESSION : ProtocolTable.SUCCEED_TO_CREATE_SESSION);
			if (account == null) return;
			if (code(in) == ProtocolTable.REQUEST_TO_INIT_SESSION_MONITOR) session(user, account, in, out);
			else receiver(user, in, out);
			return;
		}
		int init = code(in);
		switch (init)
		{
		case ProtocolTable.REQUEST_TO_INIT_AUTHORIZER_PROC: login(in, out); break;
		case ProtocolTable.REQUEST_TO_INIT_LOGOUT_PROC: { Account account = account(prop(in)); if (account != null) account.online = false; send(out, ProtocolTable.SUCCEED_TO_LOGOUT); } break;
		case ProtocolTable.REQUEST_TO_INIT_IPDISPATCHER_PROC: syncCluster(in, out); dispatch(in, out); break;
		case ProtocolTable.REQUEST_TO_CHECK_USER_ACCOUNT_EXISTENCE: send(out, account(prop(in)) != null ? ProtocolTable.USER_ACCOUNT_EXIST : ProtocolTable.USER_ACCOUNT_NOT_EXIST); break;
		case ProtocolTable.REQUEST_TO_INIT_RESETACCOUNT_PROC: resetAccount(in, out); break;
		case ProtocolTable.REQUEST_TO_INIT_UPDATE_ACCOUNT_LANGUAGE_PROC: { Account account = account(prop(in)); int lang = DataExchange.readInteger(in, false);
			if (account != null) account.language = lang; send(out, account != null ? ProtocolTable.SUCCEED_TO_UPDATE_ACCOUNT_LANGUAGE : ProtocolTable.FAILED_TO_UPDATE_ACCOUNT_LANGUAGE); } break;
		case ProtocolTable.REQUEST_TO_INIT_CHKSUBSCRIPTIONS_PROC: { String user = prop(in); byte[] hash = DataExchange.readData(in, 16, true);
			send(out, MessageDigest.isEqual(hash, new MD5().getMD5ofBytes(join(list(subscriptions, user)).getBytes())) ? ProtocolTable.SUBSCRIPTION_TBL_TRUSTED : ProtocolTable.SUBSCRIPTION_TBL_CORRUPTED); } break;
		case ProtocolTable.REQUEST_TO_INIT_UPTSUBSCRIPTIONS_PROC: updateSubscriptions(in, out); break;
		case ProtocolTable.REQUEST_TO_INIT_ACTIVATION_PROC: case ProtocolTable.REQUEST_TO_INIT_DEACTIVATION_PROC: subscribe(init == ProtocolTable.REQUEST_TO_INIT_ACTIVATION_PROC, in, out); break;
		case ProtocolTable.REQUEST_TO_INIT_ADDCONTACT_PROC: case ProtocolTable.REQUEST_TO_INIT_DELCONTACT_PROC: case ProtocolTable.REQUEST_TO_INIT_UPTCONTACT_PROC: contact(init, in, out); break;
		case ProtocolTable.REQUEST_TO_INIT_ADDCATEGORY_PROC: case ProtocolTable.REQUEST_TO_INIT_ADDCHANNEL_PROC: case ProtocolTable.REQUEST_TO_INIT_REMOVECHANNEL_PROC: case ProtocolTable.REQUEST_TO_UPLOAD_CHANNEL_ICON: channel(init, in, out); break;
		case ProtocolTable.REQUEST_TO_INIT_MAILACTIVATION_PROC: mail(in, out); break;
		case ProtocolTable.REQUEST_TO_INIT_CALLROD_PROC: case ProtocolTable.REQUEST_TO_INIT_CALLSERVICE_PROC: remoteCall(init, in, out); break;
		case ProtocolTable.REQUEST_TO_INIT_SENDER_PROC: sender(in, out); return;
		default: return;
		}
		code(in); // 71
	}

	private void login(InputStream in, OutputStream out) throws Exception
	{
		String user = prop(in), password = prop(in);
		prop(in); DataExchange.readInteger(in, false); prop(in); // device id, language, version
		int license = code(in);
		DataExchange.readLong(in, false);
		int extra = DataExchange.readInteger(in, false);
		if (extra > 0) DataExchange.readData(in, extra, true);
		Account account = account(user);
		int ack = overloaded ? 73 : license == 177 ? 177
			: account == null || !account.password.equals(password) ? ProtocolTable.FAILED_TO_PASS_AUTHENTICATION
			: account.state == 1 ? ProtocolTable.USER_ACCOUNT_LOCKED : account.state == 2 ? ProtocolTable.USER_ACCOUNT_OUT_OF_SERVICE : ProtocolTable.SUCCEED_TO_PASS_AUTHENTICATION;
		send(out, ack);
		if (ack == ProtocolTable.FAILED_TO_PASS_AUTHENTICATION)
		{
			BinaryUtil.writeInteger(out, account == null ? 1 : 2);
			BinaryUtil.writeUniString(out, account == null ? "No such account" : "Wrong password");
		}
		if (ack != ProtocolTable.SUCCEED_TO_PASS_AUTHENTICATION) return;
		account.online = true;
		syncCluster(in, out);
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		for (Map.Entry<String, String[]> entry : map(contacts, user).entrySet())
		{
			Contact contact = new Contact();
			contact.setOwner(user);
			contact.setAccount(entry.getKey());
			String[] fields = entry.getValue();
			contact.setGroupName(encoded(fields[0])); contact.setFirstName(encoded(fields[1])); contact.setLastName(encoded(fields[2]));
			contact.setMail(encoded(fields[3])); contact.setMobile(encoded(fields[4])); contact.setDescription(encoded(fields[5]));
			contact.exportToBinary(table);
		}
		sendTable(in, out, table.toByteArray(), ProtocolTable.CONTACT_TBL_TRUSTED);
		byte[] name = UTF8StrCodec.encode(account.realName);
		send(out, name.length);
		data(out, name);
		dispatch(in, out);
	}

	// The client sends the hash of its table; an equal hash is trusted, else the table follows
	private void syncCluster(InputStream in, OutputStream out) throws Exception
	{
		sendTable(in, out, UTF8StrCodec.encode(clusterTable()), ProtocolTable.SERVER_TBL_TRUSTED);
	}

	private void sendTable(InputStream in, OutputStream out, byte[] aTable, int aTrusted) throws Exception
	{
		byte[] hash = new MD5().getMD5ofBytes(aTable);
		if (MessageDigest.isEqual(hash, DataExchange.readData(in, 16, true)))
		{
			send(out, aTrusted);
			return;
		}
		send(out, aTrusted + 1);
		DataExchange.sendLong(out, aTable.length, true);
		data(out, aTable);
		data(out, hash);
	}

	private void dispatch(InputStream in, OutputStream out) throws Exception
	{
		code(in); // 82 public or 83 private network
		byte[] uri = ("127.0.0.1:" + getPort()).getBytes();
		data(out, new byte[] { (byte)uri.length });
		data(out, uri);
	}

	private void resetAccount(InputStream in, OutputStream out) throws Exception
	{
		String user = prop(in);
		int method = code(in);
		Account account = account(user);
		send(out, account == null ? ProtocolTable.USER_ACCOUNT_NOT_EXIST : ProtocolTable.USER_ACCOUNT_EXIST);
		if (account == null) return;
		synchronized (this)
		{
			if (method == ProtocolTable.DELETE_ACCOUNT) accounts.remove(user);
			else account.state = method == ProtocolTable.REOPEN_ACCOUNT ? 0 : method == ProtocolTable.LOCK_ACCOUNT ? 1 : 2;
		}
		send(out, ProtocolTable.SUCCEED_TO_RESET_ACCOUNT);
	}

	private void updateSubscriptions(InputStream in, OutputStream out) throws Exception
	{
		String user = prop(in);
		long length = DataExchange.readLong(in, true);
		// an empty list still comes as one encrypted block
		String held = UTF8StrCodec.decode(DataExchange.readData(in, length > 0 ? (int)length : 1, true)).trim();
		// entries are "category:channel:status"; the client gets what it lacks and loses what it should not hold
		List<String> known = new ArrayList<String>();
		for (String sub : held.split(",")) if (!sub.equals("")) known.add(sub);
		List<byte[]> commands = new ArrayList<byte[]>();
		for (String sub : list(subscriptions, user))
		{
			if (known.remove(sub)) continue;
			String[] parts = sub.split(":");
			String[] channel = channels.get(parts[0] + ":" + parts[1]);
			commands.add(subscriptionCommand(ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND, parts[0], parts[1], channel[0], channel[1], icons.get(parts[0] + ":" + parts[1]), parts[2]));
		}
		for (String sub : known)
		{
			String[] parts = (sub + "::").split(":");
			commands.add(subscriptionCommand(ClientCommandTable.SUBSCRIPTION_DEACTIVATED_COMMAND, parts[0], parts[1], null, null, null, parts[2]));
		}
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		DataExchange.sendProtocol(block, commands.size(), true);
		for (byte[] command : commands)
		{
			DataExchange.sendLong(block, command.length, true);
			data(block, command);
		}
		DataExchange.sendLong(out, block.size(), false);
		out.write(block.toByteArray());
	}

	/** The wire form of a subscription (de)activated server command (ClientCommandTable 1 or 2). */
	public static byte[] subscriptionCommand(int aType, String aCategory, String aChannel, String aTitle,
			String aDescription, byte[] aIcon, String aStatus) throws IOException
	{
		ByteArrayOutputStream command = new ByteArrayOutputStream();
		BinaryUtil.writeShort(command, aType);
		block(command, UTF8StrCodec.encode(aCategory));
		block(command, UTF8StrCodec.encode(aChannel));
		if (aType == ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND)
		{
			block(command, UTF8StrCodec.encode(aTitle));
			block(command, UTF8StrCodec.encode(aDescription));
			block(command, aIcon == null ? new byte[0] : aIcon);
			block(command, new byte[0]);
		}
		block(command, UTF8StrCodec.encode(aStatus));
		if (aType == ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND)
		{
			block(command, UTF8StrCodec.encode("2026/01/01"));
			block(command, UTF8StrCodec.encode("00:00:00"));
			BinaryUtil.writeShort(command, 0);
		}
		return command.toByteArray();
	}

	private static void block(OutputStream aOut, byte[] aData) throws IOException
	{
		BinaryUtil.writeLong(aOut, aData.length);
		aOut.write(aData);
	}

	// Subscriptions are "category:channel[:push]" lists separated by commas
	private void subscribe(boolean aAdd, InputStream in, OutputStream out) throws Exception
	{
		String user = prop(in);
		String[] subs = prop(in).split(",");
		if (account(user) == null) { send(out, aAdd ? ProtocolTable.FAILED_TO_ACTIVATE_SUBSCRIPTION : ProtocolTable.FAILED_TO_DEACTIVATE_SUBSCRIPTION); return; }
		synchronized (this)
		{
			List<String> held = list(subscriptions, user);
			for (String sub : subs)
			{
				String[] parts = (sub + "::AUTO_PUSH").split(":");
				String key = parts[0] + ":" + parts[1];
				if (aAdd && !categories.containsKey(parts[0])) { send(out, ProtocolTable.CATEGORY_NOT_EXIST); return; }
				if (aAdd && !channels.containsKey(key)) { send(out, ProtocolTable.CHANNEL_NOT_EXIST); return; }
				for (int idx = held.size() - 1; idx >= 0; idx--)
					if (held.get(idx).startsWith(key + ":")) held.remove(idx);
				if (aAdd) held.add(key + ":" + (parts[2].equals("") ? "AUTO_PUSH" : parts[2]));
			}
		}
		send(out, aAdd ? ProtocolTable.SUCCEED_TO_ACTIVATE_SUBSCRIPTION : ProtocolTable.SUCCEED_TO_DEACTIVATE_SUBSCRIPTION);
	}

	// Add (84) and update (95) read the answer to the existence check first; delete (85) does not
	private void contact(int aInit, InputStream in, OutputStream out) throws Exception
	{
		String owner = prop(in), account = prop(in);
		Map<String, String[]> book = map(contacts, owner);
		if (aInit == ProtocolTable.REQUEST_TO_INIT_DELCONTACT_PROC)
		{
			send(out, book.remove(account) != null ? ProtocolTable.SUCCEED_TO_DEL_CONTACT : ProtocolTable.FAILED_TO_DEL_CONTACT);
			return;
		}
		int answer = book.containsKey(account) ? ProtocolTable.CONTACT_EXIST : account(owner) != null && account(account) != null ? ProtocolTable.CONTACT_NOT_EXIST : ProtocolTable.CONTACT_INVALID;
		send(out, answer);
		if (answer != (aInit == ProtocolTable.REQUEST_TO_INIT_ADDCONTACT_PROC ? ProtocolTable.CONTACT_NOT_EXIST : ProtocolTable.CONTACT_EXIST)) return;
		String[] fields = new String[6];
		for (int idx = 0; idx < 6; idx++) fields[idx] = UTF8StrCodec.decode(DataCodec.decode(prop(in).getBytes())); // DataCodec text
		book.put(account, fields);
		send(out, aInit == ProtocolTable.REQUEST_TO_INIT_ADDCONTACT_PROC ? ProtocolTable.SUCCEED_TO_ADD_CONTACT : ProtocolTable.SUCCEED_TO_UPT_CONTACT);
	}

	// Add category (131), add channel (63), remove channel (137), upload an icon (153)
	private void channel(int aInit, InputStream in, OutputStream out) throws Exception
	{
		String category = prop(in);
		boolean has_category = categories.containsKey(category);
		if (aInit == ProtocolTable.REQUEST_TO_INIT_ADDCATEGORY_PROC)
		{
			send(out, has_category ? ProtocolTable.CATEGORY_EXIST : ProtocolTable.CATEGORY_NOT_EXIST);
			if (has_category) return;
			String title = prop(in);
			byte[] icon = icon(in);
			icon(in);
			code(in); // priority
			synchronized (this) { categories.put(category, title); if (icon.length > 0) icons.put(category, icon); }
			send(out, ProtocolTable.SUCCEED_TO_ADD_CATEGORY);
			return;
		}
		String key = category + ":" + prop(in);
		boolean has_channel = channels.containsKey(key);
		if (aInit == ProtocolTable.REQUEST_TO_INIT_ADDCHANNEL_PROC)
		{
			send(out, !has_category ? ProtocolTable.CATEGORY_NOT_EXIST : has_channel ? ProtocolTable.CHANNEL_EXIST : ProtocolTable.CHANNEL_NOT_EXIST);
			if (!has_category || has_channel) return;
			String[] fields = { prop(in), prop(in) };
			byte[] icon = icon(in);
			icon(in);
			code(in);
			synchronized (this) { channels.put(key, fields); if (icon.length > 0) icons.put(key, icon); }
			send(out, ProtocolTable.SUCCEED_TO_ADD_CHANNEL);
		}
		else if (aInit == ProtocolTable.REQUEST_TO_INIT_REMOVECHANNEL_PROC)
		{
			send(out, has_channel ? ProtocolTable.CHANNEL_EXIST : ProtocolTable.CHANNEL_NOT_EXIST);
			if (!has_channel) return;
			synchronized (this) { channels.remove(key); icons.remove(key); }
			send(out, ProtocolTable.SUCCEED_TO_REMOVE_CHANNEL);
		}
		else
		{
			// a category icon names the category's own key, a channel icon its channel
			boolean channel_icon = !key.endsWith(":");
			boolean exists = channel_icon ? has_channel : has_category;
			send(out, channel_icon ? (exists ? ProtocolTable.CHANNEL_EXIST : ProtocolTable.CHANNEL_NOT_EXIST) : (exists ? ProtocolTable.CATEGORY_EXIST : ProtocolTable.CATEGORY_NOT_EXIST));
			if (!exists) return;
			prop(in); // project
			byte[] icon = icon(in);
			icon(in);
			synchronized (this) { icons.put(channel_icon ? key : category, icon); }
			send(out, ProtocolTable.SUCCEED_TO_UPLOAD_CHANNEL_ICON);
		}
	}

	// An icon is an encrypted length and then the file in clear
	private static byte[] icon(InputStream in) throws IOException
	{
		long length = DataExchange.readLong(in, true);
		return DataExchange.readData(in, (int)length, false);
	}

	private void mail(InputStream in, OutputStream out) throws Exception
	{
		Account account = account(prop(in));
		String[] fields = { prop(in), prop(in), prop(in), prop(in), prop(in), "" + code(in), "" + code(in) };
		if (account != null)
		{
			account.mail = fields;
			send(out, ProtocolTable.SUCCEED_TO_ACTIVATE_MAIL);
			return;
		}
		byte[] reason = UTF8StrCodec.encode("No such account");
		send(out, ProtocolTable.FAILED_TO_ACTIVATE_MAIL);
		send(out, reason.length);
		data(out, reason);
	}

	// ROD calls (156) name caller and agent; message service calls (104) also a destination and an
	// attached file. The request comes DataCodec-encoded, the response goes back as the agent gave it.
	private void remoteCall(int aInit, InputStream in, OutputStream out) throws Exception
	{
		String caller = prop(in);
		String destination = aInit == ProtocolTable.REQUEST_TO_INIT_CALLSERVICE_PROC ? prop(in) : "";
		Agent agent;
		synchronized (this) { agent = _agents.get(prop(in)); }
		if (aInit == ProtocolTable.REQUEST_TO_INIT_CALLSERVICE_PROC) send(out, ProtocolTable.SUCCEED_TO_CALL_SERVICE); // a server of version 14 acknowledges the agent first
		long length = DataExchange.readLong(in, true);
		byte[] request = DataCodec.decode(DataExchange.readData(in, (int)length, true));
		if (aInit == ProtocolTable.REQUEST_TO_INIT_CALLSERVICE_PROC)
		{
			long file_length = DataExchange.readLong(in, true);
			if (file_length > 0) files.put(destination + "/" + caller, DataExchange.readData(in, (int)file_length, false));
		}
		byte[] response = null;
		String error = "No such agent";
		try { if (agent != null) response = agent.call(caller, request); }
		catch (Exception e) { error = "" + e.getMessage(); }
		if (response != null)
		{
			send(out, ProtocolTable.SUCCEED_TO_CALL_ROD);
			DataExchange.sendLong(out, response.length, false);
			data(out, response);
		}
		else if (aInit == ProtocolTable.REQUEST_TO_INIT_CALLSERVICE_PROC)
		{
			byte[] text = UTF8StrCodec.encode(error);
			send(out, ProtocolTable.FAILED_TO_CALL_SERVICE);
			send(out, text.length);
			data(out, text);
		}
		else
		{
			send(out, ProtocolTable.FAILED_TO_CALL_ROD);
		}
	}

	// A sender connection names the receiver, then sends messages (20) and files (19) until it
	// closes (33). A file resumes after the bytes already held under its id.
	private void sender(InputStream in, OutputStream out) throws Exception
	{
		String receiver = prop(in);
		for (int cmd = code(in); cmd == ProtocolTable.REQUEST_TO_SEND_TEXT || cmd == ProtocolTable.REQUEST_TO_SEND_FILE; cmd = code(in))
		{
			String uuid = prop(in);
			Message held;
			byte[] part;
			synchronized (this) { held = messages.get(uuid); part = files.get(uuid); }
			if (held != null && (cmd == ProtocolTable.REQUEST_TO_SEND_FILE || held.content != null)) { send(out, ProtocolTable.COMMAND_DONE); continue; }
			if (overloaded) { send(out, ProtocolTable.SERVER_IS_OVERLOADED); continue; }
			if (account(receiver) == null) { send(out, ProtocolTable.USER_ACCOUNT_NOT_EXIST); continue; }
			send(out, ProtocolTable.SUCCEED_TO_PREPARE_STORAGE);
			String sender = prop(in), name = prop(in);
			DataExchange.readLong(in, true); // duration
			// a server of version 14 also gets the service id and the lengths
			prop(in); DataExchange.readLong(in, false);
			if (cmd == ProtocolTable.REQUEST_TO_SEND_TEXT) DataExchange.readLong(in, false);
			send(out, ProtocolTable.SUCCEED_TO_PREPARE_STORAGE);
			long offset = cmd == ProtocolTable.REQUEST_TO_SEND_FILE && part != null ? part.length : 0;
			DataExchange.sendLong(out, offset, true);
			long remained = DataExchange.readLong(in, true);
			send(out, ProtocolTable.COMMAND_IN_PROCSS);
			byte[] content = DataExchange.readData(in, (int)remained, false);
			if (cmd == ProtocolTable.REQUEST_TO_SEND_FILE)
			{
				byte[] whole = new byte[(int)offset + content.length];
				if (part != null) System.arraycopy(part, 0, whole, 0, part.length);
				System.arraycopy(content, 0, whole, (int)offset, content.length);
				synchronized (this) { files.put(uuid, whole); messages.put(uuid, new Message(uuid, sender, receiver, name, null)); }
				send(out, ProtocolTable.COMMAND_DONE);
				continue;
			}
			send(out, ProtocolTable.SUCCEED_TO_PREPARE_STORAGE);
			DataExchange.sendLong(out, 0, true);
			long file_length = DataExchange.readLong(in, true);
			if (file_length > 0)
			{
				send(out, ProtocolTable.COMMAND_IN_PROCSS);
				files.put(uuid, DataExchange.readData(in, (int)file_length, false));
			}
			queueMessage(uuid, sender, receiver, name, content);
			send(out, ProtocolTable.COMMAND_DONE);
		}
	}

	// A broadcaster connection names a channel ("category:channel"), then broadcasts (46) until it
	// closes (33); each subscriber's session gets a broadcasted command (ClientCommandTable 5)
	private void broadcaster(String aChannel, InputStream in, OutputStream out) throws Exception
	{
		boolean exists;
		synchronized (this) { exists = channels.containsKey(aChannel); }
		send(out, exists ? ProtocolTable.SUCCEED_TO_OPEN_CHANNEL : ProtocolTable.FAILED_TO_OPEN_CHANNEL);
		if (!exists || code(in) != ProtocolTable.REQUEST_TO_INIT_BROADCASTER_PROC) return;
		while (code(in) == ProtocolTable.REQUEST_TO_BROADCAST_TEXT)
		{
			String uuid = prop(in);
			if (overloaded) { send(out, ProtocolTable.SERVER_IS_OVERLOADED); continue; }
			send(out, ProtocolTable.SUCCEED_TO_PREPARE_STORAGE);
			String sender = prop(in), name = prop(in);
			DataExchange.readLong(in, true); // duration
			prop(in); DataExchange.readLong(in, false); // a server of version 14 also gets the service id and length
			send(out, ProtocolTable.SUCCEED_TO_PREPARE_STORAGE);
			DataExchange.sendLong(out, 0, true);
			long remained = DataExchange.readLong(in, true);
			send(out, ProtocolTable.COMMAND_IN_PROCSS);
			byte[] content = DataExchange.readData(in, (int)remained, false);
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			BinaryUtil.writeShort(command, ClientCommandTable.BROADCAST_COMMAND);
			for (String text : new String[] { uuid, aChannel, sender, name }) block(command, UTF8StrCodec.encode(text));
			block(command, content);
			BinaryUtil.writeInteger(command, 0);
			block(command, new byte[0]);
			BinaryUtil.writeLong(command, 0);
			BinaryUtil.writeLong(command, System.currentTimeMillis());
			synchronized (this)
			{
				for (Map.Entry<String, List<String>> subscriber : subscriptions.entrySet())
					for (String sub : subscriber.getValue())
						if (sub.startsWith(aChannel + ":")) queueServerCommand(subscriber.getKey(), command.toByteArray());
			}
			send(out, ProtocolTable.COMMAND_DONE);
		}
	}

	// A receiver connection fetches messages (36) and files (35) sent to its user, and downloads
	// files (51), until it closes (34)
	private void receiver(String aUser, InputStream in, OutputStream out) throws Exception
	{
		for (int cmd = code(in); cmd == ProtocolTable.REQUEST_TO_RECEIVE_TEXT || cmd == ProtocolTable.REQUEST_TO_RECEIVE_FILE || cmd == ProtocolTable.REQUEST_TO_DOWNLOAD_FILE; cmd = code(in))
		{
			String key = prop(in);
			byte[] content;
			synchronized (this)
			{
				Message message = messages.get(key);
				boolean own = message != null && message.receiver.equals(aUser);
				content = cmd == ProtocolTable.REQUEST_TO_DOWNLOAD_FILE ? files.get(key) : !own ? null : cmd == ProtocolTable.REQUEST_TO_RECEIVE_FILE ? files.get(key) : message.content;
			}
			if (content == null) { send(out, cmd == ProtocolTable.REQUEST_TO_DOWNLOAD_FILE ? ProtocolTable.DOWNLOAD_PATH_NOT_EXIST : ProtocolTable.MESSAGE_IS_INVALID); continue; }
			send(out, cmd == ProtocolTable.REQUEST_TO_DOWNLOAD_FILE ? ProtocolTable.DOWNLOAD_PATH_EXIST : ProtocolTable.MESSAGE_IS_VALID);
			code(in); // 24
			if (cmd == ProtocolTable.REQUEST_TO_RECEIVE_TEXT) data(out, new byte[] { 0 }); // no attached file
			long offset = DataExchange.readLong(in, true);
			long remained = Math.max(0, content.length - offset);
			DataExchange.sendLong(out, remained, true);
			if (remained > 0 && code(in) == ProtocolTable.COMMAND_IN_PROCSS)
			{
				out.write(content, (int)offset, (int)remained);
				sentBytes += remained;
			}
			if (code(in) == ProtocolTable.COMMAND_DONE && cmd != ProtocolTable.REQUEST_TO_DOWNLOAD_FILE) synchronized (this) { messages.remove(key); }
		}
	}

	// A session monitor: keep-alive (28), data notices (29) and server commands (60)
	private void session(String aUser, Account aAccount, InputStream in, OutputStream out) throws Exception
	{
		DataExchange.sendInteger(out, keepAliveMillis, true);
		code(in); // 75 mobile or 74 desktop
		DataExchange.readLong(in, false);
		send(out, ProtocolTable.SESSION_NOT_OCCUPIED);
		List<String> noticed = new ArrayList<String>();
		long next_keep_alive = System.currentTimeMillis() + keepAliveMillis;
		while (!_server.isClosed())
		{
			Message notice = null;
			byte[] command = null;
			synchronized (this)
			{
				for (Message message : messages.values())
					if (message.receiver.equals(aUser) && !noticed.contains(message.uuid)) { notice = message; break; }
				if (notice == null && !list(serverCommands, aUser).isEmpty()) command = list(serverCommands, aUser).remove(0);
			}
			if (notice != null)
			{
				noticed.add(notice.uuid);
				byte[] uuid = UTF8StrCodec.encode(notice.uuid), name = UTF8StrCodec.encode(notice.name);
				DataExchange.sendProtocol(out, ProtocolTable.DATA_RECEIVED_NOTIFICATION_BEGIN, 1, false);
				data(out, new byte[] { (byte)uuid.length });
				data(out, uuid);
				if (code(in) == ProtocolTable.NOTIFICATION_DONE) continue;
				data(out, new byte[] { (byte)name.length });
				data(out, name);
				byte[] file = files.get(notice.uuid);
				send(out, notice.content == null ? ProtocolTable.REQUEST_TO_RECEIVE_FILE : ProtocolTable.REQUEST_TO_RECEIVE_TEXT);
				DataExchange.sendLong(out, notice.content == null ? file.length : notice.content.length, true);
				send(out, 0);
				code(in);
			}
			else if (command != null)
			{
				DataExchange.sendProtocol(out, ProtocolTable.COMMAND_NOTIFICATION_BEGIN, 1, false);
				DataExchange.sendLong(out, command.length, true);
				data(out, command);
				code(in);
			}
			else if (System.currentTimeMillis() >= next_keep_alive)
			{
				next_keep_alive = System.currentTimeMillis() + keepAliveMillis;
				DataExchange.sendProtocol(out, ProtocolTable.VERIFY_CONNECTED, 1, false);
				if (DataExchange.readProtocol(in, 1, false) == ProtocolTable.UPDATE_GPS_LOCATION)
				{
					double latitude = (DataExchange.readInteger(in, false) - 90000000) / 1e6;
					double longitude = (DataExchange.readInteger(in, false) - 180000000) / 1e6;
					long time = DataExchange.readLong(in, false);
					int attached = DataExchange.readInteger(in, false);
					DataExchange.readData(in, attached, false);
					aAccount.location = new double[] { latitude, longitude, time };
				}
			}
			else
			{
				Thread.sleep(20);
			}
		}
	}

	private static String encoded(String aText) throws IOException { return new String(DataCodec.encode(UTF8StrCodec.encode(aText))); }

	private static String join(List<String> aList)
	{
		StringBuilder b = new StringBuilder();
		for (String s : aList) b.append(b.length() > 0 ? "," : "").append(s);
		return b.toString();
	}

	private synchronized Account account(String aUser) { return accounts.get(aUser); }

	private synchronized <T> List<T> list(Map<String, List<T>> aMap, String aKey)
	{
		if (!aMap.containsKey(aKey)) aMap.put(aKey, new ArrayList<T>());
		return aMap.get(aKey);
	}

	private synchronized Map<String, String[]> map(Map<String, Map<String, String[]>> aMap, String aKey)
	{
		if (!aMap.containsKey(aKey)) aMap.put(aKey, new LinkedHashMap<String, String[]>());
		return aMap.get(aKey);
	}

	private static int code(InputStream in) throws IOException { return DataExchange.readProtocol(in, true); }

	private static String prop(InputStream in) throws IOException { return DataExchange.readProperty(in, "UTF8", true); }

	private static void send(OutputStream out, int aCode) throws IOException { DataExchange.sendProtocol(out, aCode, true); }

	// An empty field is not sent: the client reads nothing for a zero length
	private static void data(OutputStream out, byte[] aData) throws IOException
	{
		if (aData.length > 0) DataExchange.sendData(out, aData, true);
	}
}
