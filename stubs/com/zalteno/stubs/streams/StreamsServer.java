/*
 * Stand-in for the Streams JSON backend (the *.php services under /service/{app_name}/ that
 * com.zalteno.lib.service.StreamsService calls), which can't be had here: a small HTTP server on a
 * free 127.0.0.1 port. The licence record names its address (server_ip 127.0.0.1, server_port).
 *
 * Requests come as StreamsService sends them: a POST whose body is "content=<E>", or
 * multipart/form-data with a "content" part and one part per file. E is the envelope, read and
 * written with the project's own CPSUtil (encryptData/decryptData); answers go back as
 * "content=<E>". Nothing else is decoded: message contents are kept and handed on as sent.
 *
 * The server keeps its own data and computes each answer from it: members (registration creates
 * one with its credentials; a member's error code, set by setMemberError, answers every call of
 * that member), sessions (login opens one; an expired or unknown one gets 4002), synced tables
 * (rows with their change times; app_datasync.php answers what changed since the date sent, the
 * table's service answers the rows), flight subscriptions, messages (polling returns those not yet
 * acknowledged), uploaded and offered files (GET /files/<uuid>/<name>), and the logs it receives.
 */
package com.zalteno.stubs.streams;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.norretix.util.cryptology.MD5;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.utils.FileUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamsServer {

	/** A synced table: its service, its primary key, and its rows with their change times. */
	static class Table {
		String service;
		String[] pk;
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		Map<String, String> created = new LinkedHashMap<String, String>();
		Map<String, String> changed = new LinkedHashMap<String, String>();
	}

	private HttpServer _server;
	private long _clock = 0;
	static final long SESSION_LIFETIME = 30 * 60 * 1000L;
	private int _next_device_app_id = 1;
	private int _next_subscriber_id = 1;
	final Map<String, JSONObject> members = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> sessions = new LinkedHashMap<String, JSONObject>();
	final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	final Map<String, JSONObject> subscriptions = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> messages = new ArrayList<JSONObject>();
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Everything the log services received: service_log.php entries (with the names of files sent along), user operations. */
	final List<JSONObject> logs = new ArrayList<JSONObject>();

	/** Starts on a free 127.0.0.1 port; returns it. */
	public synchronized int start() throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", this::exchange);
		_server.start();
		return port();
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	/** Not synchronized: HttpServer.stop waits for an exchange in flight, and that exchange waits for this lock. */
	public void stop() {
		if (_server != null) {
			_server.stop(0);
			_server = null;
		}
	}

	// ---------------------------------------------------------------- data

	/** A table the backend syncs, answered by aService ("tour_category.php"). */
	public synchronized void defineTable(String aTableName, String aService, String... aPk) {
		Table table = new Table();
		table.service = aService;
		table.pk = aPk;
		tables.put(aTableName, table);
	}

	/** Inserts or updates a row, stamping its change time. */
	public synchronized void putRow(String aTableName, JSONObject aRow) throws JSONException {
		Table table = tables.get(aTableName);
		String key = pkOf(table, aRow).toString();
		String now = tick();
		if (!table.rows.containsKey(key) || table.rows.get(key) == null) {
			table.created.put(key, now);
		}
		table.rows.put(key, aRow);
		table.changed.put(key, now);
	}

	/** Deletes a row; its deletion stays known to later syncs. */
	public synchronized void deleteRow(String aTableName, JSONObject aPk) {
		Table table = tables.get(aTableName);
		String key = aPk.toString();
		table.rows.put(key, null);
		table.changed.put(key, tick());
	}

	/** Offers a file for download; returns its URL. */
	public synchronized String putFile(String aName, byte[] aData) {
		String path = "/files/" + UUID.randomUUID() + "/" + aName;
		files.put(path, aData);
		return "http://127.0.0.1:" + port() + path;
	}

	/** Sets the error code (and message) that every later call of this member gets; 0 clears it. */
	public synchronized void setMemberError(String aUserName, int aErrorCode, String aMessage) throws JSONException {
		members.get(aUserName).put("error_code", aErrorCode).put("error_message", aMessage);
	}

	public synchronized JSONObject member(String aUserName) {
		return members.get(aUserName);
	}

	/** Ends every open session, as the backend's session timeout does. */
	public synchronized void expireSessions() throws JSONException {
		for (JSONObject session : sessions.values()) {
			session.put("expires", 0L);
		}
	}

	public synchronized JSONObject subscription(String aSubscriberId) {
		return subscriptions.get(aSubscriberId);
	}

	/**
	 * Queues a message for aReceiver, as the backend's senders do. The content is kept as given
	 * (the app reads it with the database key, see sealContent).
	 */
	public synchronized JSONObject sendMessage(String aSender, String aReceiver, int aType, String aMessageId,
			String aTitle, String aContent, String aDataId) throws JSONException {
		JSONObject message = new JSONObject()
				.put("message_uuid", UUID.randomUUID().toString().toUpperCase())
				.put("message_data_id", aDataId).put("group_id", "").put("message_id", aMessageId)
				.put("sender_name", aSender).put("sent_date", tick()).put("receiver_name", aReceiver)
				.put("message_type", aType).put("message_title", aTitle).put("message_content", aContent)
				.put("message_status", 1);
		messages.add(message);
		return message;
	}

	/** A file message (type 3): the file is offered under a new uuid, the content names it with its md5. */
	public synchronized JSONObject sendFile(String aSender, String aReceiver, String aMessageId, String aTitle,
			String aFileName, byte[] aData) throws Exception {
		String url = putFile(aFileName, aData);
		String file_uuid = url.split("/")[4];
		String content = new JSONObject().put("file_name", aFileName).put("file_extension", aFileName.substring(aFileName.lastIndexOf('.') + 1))
				.put("file_uuid", file_uuid).put("file_url", url).put("file_hash", FileUtil.byteArray2Hex(new MD5().getMD5ofBytes(aData))).toString();
		return sendMessage(aSender, aReceiver, 3, aMessageId, aTitle, sealContent(content), file_uuid);
	}

	/**
	 * A flight notice (form 71) to the member that holds the subscription: its type (TIM, CNL, ...),
	 * the subscribed flight and the description.
	 */
	public synchronized JSONObject notifyFlight(String aSubscriberId, String aNotificationType, String aDescription) throws JSONException {
		JSONObject subscription = subscriptions.get(aSubscriberId);
		JSONObject form_data = new JSONObject().put("notification_type", aNotificationType).put("description", aDescription);
		for (String name : new String[] { "flight_no", "flight_date", "departure_station", "arrival_station", "arrival_date" }) {
			form_data.put(name, subscription.getString(name));
		}
		String form = new JSONObject().put("form_type", "71").put("form_data", form_data.toString()).toString();
		return sendMessage("flight_notice", subscription.getString("user_name"), 2, aSubscriberId,
				subscription.getString("flight_no"), sealContent(form), "");
	}

	/** The entries that aService ("service_log.php", "user_operation.php") received. */
	public synchronized List<JSONObject> logs(String aService) {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (JSONObject entry : logs) {
			if (entry.optString("service").equals(aService)) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/** The messages of aReceiver that have not been acknowledged (status below 3). */
	public synchronized List<JSONObject> pendingMessages(String aReceiver) {
		List<JSONObject> pending = new ArrayList<JSONObject>();
		for (JSONObject message : messages) {
			if (message.optString("receiver_name").equals(aReceiver) && message.optInt("message_status") < 3) {
				pending.add(message);
			}
		}
		return pending;
	}

	/** Message content as the app stores it: encoded with the project's CPSUtil database key. */
	public static String sealContent(String aText) {
		return CPSUtil.encryptDataBase(aText);
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange aExchange) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			String path = aExchange.getRequestURI().getPath();
			if ("GET".equals(aExchange.getRequestMethod())) {
				synchronized (this) {
					reply = files.get(path);
				}
				if (reply == null) {
					status = 404;
					reply = new byte[0];
				}
			} else {
				byte[] body = aExchange.getRequestBody().readAllBytes();
				String content_type = aExchange.getRequestHeaders().getFirst("Content-Type");
				Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
				String content = content_type != null && content_type.startsWith("multipart/form-data")
						? readMultipart(body, content_type.substring(content_type.indexOf("boundary=") + 9), uploads)
						: new String(body, StandardCharsets.UTF_8);
				content = content.substring(content.indexOf("content=") < 0 ? 0 : content.indexOf("content=") + 8);
				JSONObject request = new JSONObject(CPSUtil.decryptData(content));
				JSONObject response;
				synchronized (this) {
					response = answer(path.substring(path.lastIndexOf('/') + 1), request, uploads);
				}
				reply = ("content=" + CPSUtil.encryptData(response.toString())).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		aExchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream out = aExchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** Parts framed by "\r\n--boundary\r\n"; returns the "content" part, puts file parts in aFiles by file name. */
	private static String readMultipart(byte[] aBody, String aBoundary, Map<String, byte[]> aFiles) {
		String text = new String(aBody, StandardCharsets.ISO_8859_1);
		String content = "";
		for (String part : text.split("\r\n--" + java.util.regex.Pattern.quote(aBoundary) + "\r\n")) {
			int header_end = part.indexOf("\r\n\r\n");
			if (header_end < 0) {
				continue;
			}
			String header = part.substring(0, header_end);
			String value = part.substring(header_end + 4);
			if (header.contains("filename=")) {
				aFiles.put(header.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"), value.getBytes(StandardCharsets.ISO_8859_1));
			} else if (header.contains("name=\"content\"")) {
				content = value;
			}
		}
		return content;
	}

	// ---------------------------------------------------------------- services

	JSONObject answer(String aService, JSONObject aRequest, Map<String, byte[]> aFiles) throws Exception {
		if (aService.equals("member_register.php")) {
			return register(aRequest);
		}
		if (aService.equals("member_login.php")) {
			return login(aRequest);
		}
		if (aService.equals("service_log.php")) {
			logs.add(aRequest.put("service", aService).put("files", new JSONArray(aFiles.keySet())));
			return ok();
		}
		JSONObject member = null;
		String session_id = aRequest.optString("user_session", "");
		if (!aService.equals("app_datasync.php") || session_id.length() > 0) {
			JSONObject session = sessions.get(session_id);
			if (session == null || session.getLong("expires") < System.currentTimeMillis()) {
				return error(4002, "Session expired");
			}
			member = members.get(session.getString("user_name"));
			if (member.optInt("error_code") != 0) {
				return error(member.getInt("error_code"), member.optString("error_message"));
			}
		}
		if (aService.equals("member_update.php")) {
			member.put("device_token", aRequest.optString("device_token")).put("user_app_version", aRequest.optString("user_app_version"))
					.put("device_os", aRequest.optString("device_os"));
			return ok();
		}
		if (aService.equals("app_datasync.php")) {
			return dataSync(aRequest.getJSONArray("sync_message"));
		}
		if (aService.equals("flight_subscriber.php")) {
			return flightSubscriber(member, aRequest);
		}
		if (aService.equals("message_polling.php")) {
			JSONArray result = new JSONArray();
			for (JSONObject message : pendingMessages(member.getString("user_name"))) {
				result.put(message);
			}
			return ok().put("message_updated_date", tick()).put("message_result", result);
		}
		if (aService.equals("message_ack.php")) {
			return messageAck(member, aRequest.getJSONArray("message_ack"));
		}
		if (aService.equals("grouper_send.php")) {
			return grouperSend(member, aRequest, aFiles);
		}
		if (aService.equals("user_operation.php")) {
			JSONArray user_data = aRequest.getJSONArray("user_data");
			JSONArray success = new JSONArray();
			for (int i = 0; i < user_data.length(); i++) {
				logs.add(user_data.getJSONObject(i).put("service", aService));
				success.put(new JSONObject().put("counter_uuid", user_data.getJSONObject(i).getString("counter_uuid")));
			}
			return ok().put("success_result", success);
		}
		for (Map.Entry<String, Table> entry : tables.entrySet()) {
			if (entry.getValue().service.equals(aService)) {
				return tableRows(entry.getValue(), aRequest);
			}
		}
		return error(404, "Unknown service " + aService);
	}

	/** member_register.php: a new member with fresh credentials. */
	public synchronized JSONObject register(JSONObject aRequest) throws JSONException {
		String user_name = aRequest.getString("user_name");
		JSONObject member = new JSONObject().put("user_name", user_name)
				.put("user_password", UUID.randomUUID().toString().replace("-", ""))
				.put("user_license", UUID.randomUUID().toString().replace("-", ""))
				.put("device_app_id", _next_device_app_id++).put("registration_date", tick())
				.put("device_id", aRequest.optString("device_id")).put("device_model", aRequest.optString("device_model"))
				.put("device_token", aRequest.optString("device_token")).put("i18n", aRequest.optString("i18n"));
		members.put(user_name, member);
		return ok().put("user_name", user_name).put("user_password", member.getString("user_password"))
				.put("user_license", member.getString("user_license")).put("device_app_id", member.getInt("device_app_id"))
				.put("registration_date", member.getString("registration_date"));
	}

	JSONObject login(JSONObject aRequest) throws JSONException {
		JSONObject member = members.get(aRequest.optString("user_name"));
		if (member == null || !member.getString("user_password").equals(aRequest.optString("user_password"))
				|| !member.getString("user_license").equals(aRequest.optString("user_license"))) {
			return error(1001, "Wrong user name, password or licence");
		}
		if (member.optInt("error_code") != 0) {
			return error(member.getInt("error_code"), member.optString("error_message"));
		}
		String session_id = UUID.randomUUID().toString();
		sessions.put(session_id, new JSONObject().put("user_name", member.getString("user_name"))
				.put("expires", System.currentTimeMillis() + SESSION_LIFETIME));
		return ok().put("user_session", session_id);
	}

	/** For each table sent: the rows changed after its updated_date, as I/U/D commands. */
	JSONObject dataSync(JSONArray aSyncMessage) throws JSONException {
		JSONArray sync_result = new JSONArray();
		for (int i = 0; i < aSyncMessage.length(); i++) {
			String table_name = aSyncMessage.getJSONObject(i).getString("table_name");
			String since = aSyncMessage.getJSONObject(i).optString("updated_date");
			Table table = tables.get(table_name);
			if (table == null) {
				continue;
			}
			JSONArray sync_data = new JSONArray();
			for (Map.Entry<String, String> change : table.changed.entrySet()) {
				if (change.getValue().compareTo(since) > 0) {
					JSONObject row = table.rows.get(change.getKey());
					String command = row == null ? "D" : table.created.get(change.getKey()).compareTo(since) > 0 ? "I" : "U";
					sync_data.put(new JSONObject().put("command", command).put("pk_name", row == null
							? new JSONObject(change.getKey()) : pkOf(table, row)).put("updated_time", change.getValue()));
				}
			}
			sync_result.put(new JSONObject().put("table_name", table_name).put("sync_url", table.service).put("sync_data", sync_data));
		}
		return ok().put("sync_result", sync_result);
	}

	/** A table's service: all rows (sync_data ""), the rows named by their keys, or (ad_type) one type changed since updated_date. */
	JSONObject tableRows(Table aTable, JSONObject aRequest) throws JSONException {
		JSONArray keys = aRequest.optJSONArray("sync_data");
		JSONArray result = new JSONArray();
		String latest = "";
		for (Map.Entry<String, JSONObject> entry : aTable.rows.entrySet()) {
			JSONObject row = entry.getValue();
			String changed = aTable.changed.get(entry.getKey());
			latest = changed.compareTo(latest) > 0 ? changed : latest;
			boolean wanted = row != null;
			if (wanted && keys != null) {
				wanted = false;
				for (int i = 0; i < keys.length(); i++) {
					wanted |= keys.getJSONObject(i).toString().equals(entry.getKey());
				}
			}
			if (wanted && aRequest.has("ad_type")) {
				wanted = row.optString("ad_type").equals(aRequest.getString("ad_type"))
						&& changed.compareTo(aRequest.optString("updated_date", "")) > 0;
			}
			if (wanted) {
				result.put(row);
			}
		}
		return ok().put("service_result", result).put("updated_date", latest.length() > 0 ? latest : tick());
	}

	JSONObject flightSubscriber(JSONObject aMember, JSONObject aRequest) throws JSONException {
		if (aRequest.getString("command").equals("remove")) {
			String subscriber_id = aRequest.getString("subscriber_id");
			if (subscriptions.remove(subscriber_id) == null) {
				return error(3001, "No subscription " + subscriber_id);
			}
			return ok().put("subscriber_id", subscriber_id);
		}
		String subscriber_id = String.valueOf(_next_subscriber_id++);
		JSONObject subscription = new JSONObject(aRequest.toString()).put("user_name", aMember.getString("user_name"))
				.put("subscriber_id", subscriber_id).put("subscribed_date", tick());
		subscriptions.put(subscriber_id, subscription);
		return ok().put("subscriber_id", subscriber_id).put("subscribed_date", subscription.getString("subscribed_date"));
	}

	JSONObject messageAck(JSONObject aMember, JSONArray aAcks) throws JSONException {
		for (int i = 0; i < aAcks.length(); i++) {
			JSONObject ack = aAcks.getJSONObject(i);
			for (JSONObject message : messages) {
				if (message.getString("message_uuid").equals(ack.getString("message_uuid"))) {
					message.put("message_status", ack.getInt("message_status")).put("received_date", ack.optString("received_date"));
				}
			}
		}
		return ok().put("message_updated_date", tick());
	}

	/** One copy per receiver (or per member of the group); a file is offered to each under a new uuid. */
	JSONObject grouperSend(JSONObject aMember, JSONObject aRequest, Map<String, byte[]> aFiles) throws Exception {
		List<String> receivers = new ArrayList<String>();
		JSONArray receiver_list = aRequest.optJSONArray("message_receiver");
		for (int i = 0; receiver_list != null && i < receiver_list.length(); i++) {
			receivers.add(receiver_list.getString(i));
		}
		if (receiver_list == null) {
			receivers.addAll(members.keySet());
			receivers.remove(aMember.getString("user_name"));
		}
		int type = aRequest.getInt("message_type");
		JSONArray result = new JSONArray();
		for (String receiver : receivers) {
			if (!members.containsKey(receiver)) {
				return error(5001, "Unknown receiver " + receiver);
			}
			JSONObject message;
			if (type == 3) {
				if (aFiles.isEmpty()) {
					return error(5002, "No file sent");
				}
				Map.Entry<String, byte[]> file = aFiles.entrySet().iterator().next();
				message = sendFile(aMember.getString("user_name"), receiver, aRequest.optString("message_id"),
						aRequest.optString("message_title"), file.getKey(), file.getValue());
			} else {
				message = sendMessage(aMember.getString("user_name"), receiver, type, aRequest.optString("message_id"),
						aRequest.optString("message_title"), aRequest.optString("message_content"), "");
			}
			message.put("group_id", aRequest.optString("group_id"));
			result.put(new JSONObject().put("message_uuid", message.getString("message_uuid")).put("message_data_id", message.getString("message_data_id"))
					.put("message_id", message.getString("message_id")).put("receiver_name", receiver));
		}
		return ok().put("message_result", result);
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject pkOf(Table aTable, JSONObject aRow) throws JSONException {
		JSONObject pk = new JSONObject();
		for (String name : aTable.pk) {
			pk.put(name, aRow.get(name));
		}
		return pk;
	}

	/** The server's clock: "yyyy-MM-dd HH:mm:ss" in the app's zone, one second on at least per change, so changes keep their order. */
	String tick() {
		_clock = Math.max(_clock + 1000, System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(AppConfig.defaultTimeZone());
		return format.format(new Date(_clock));
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", true);
	}

	static JSONObject error(int aCode, String aMessage) throws JSONException {
		return new JSONObject().put("result", false).put("error_code", aCode).put("error_message", aMessage);
	}
}
