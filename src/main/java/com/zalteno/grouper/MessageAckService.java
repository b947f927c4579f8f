/*
 * Collects delivery acknowledgements for locally stored messages plus any queued in a shared
 * static buffer, posts them in one JSON request to the message_ack.php streams service, and on a
 * true result rewrites the stored statuses. saveMessageAck fills the buffer, messageAck takes and
 * empties it under the class lock, and restoreMessageAck puts it back when the request does not
 * succeed, so queued acks are kept until a request confirms them. messageAckBasic and
 * messageAckGrouper differ only in the ack_type they pass. Statuses in the response's
 * message_result are written back per uuid, and uuids not found locally are queued as new acks.
 */
package com.zalteno.grouper;

import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.ServiceLog;
import com.zalteno.lib.service.StreamsService;
import com.zalteno.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAckService {

	private static final String TAG = MessageAckService.class.getSimpleName();

	// ------------------------------------------------------------------------------------------
	// buffer
	// ------------------------------------------------------------------------------------------
	static Map<String,String> _ack_buffer = null;

	// *********************************************************************
	// buffer an ack to be sent with the next request
	// *********************************************************************
	public static void saveMessageAck(String aMessageUuid ,String aMessageStatus) {
		// The class lock guards every read and write of _ack_buffer, here, in restoreMessageAck
		// and in messageAck's take step, so an ack saved from another thread cannot be lost while
		// the buffer is being swapped out.
		synchronized (MessageAckService.class) {
			// The map is created lazily because messageAck sets the field back to null each time
			// it takes the buffer.
			if (_ack_buffer == null) {
				_ack_buffer = new HashMap<>();
			}
			// One entry per uuid: a second ack for the same uuid replaces the earlier status, e.g.
			// put(u, "4") then put(u, "5") leaves only "5".
			_ack_buffer.put(aMessageUuid, aMessageStatus);
		}
	}

	// put taken acks back into the buffer; an ack saved since then for the same uuid is kept
	private static void restoreMessageAck(Map<String,String> aAckBuffer) {
		// Null means messageAck found nothing buffered, so there is nothing to put back.
		if (aAckBuffer == null) {
			return;
		}
		synchronized (MessageAckService.class) {
			if (_ack_buffer == null) {
				_ack_buffer = new HashMap<>();
			}
			for (Map.Entry<String,String> entry : aAckBuffer.entrySet()) {
				if (!_ack_buffer.containsKey(entry.getKey())) {
					_ack_buffer.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	// *********************************************************************
	// api
	// *********************************************************************
	public static void messageAckBasic() {
		// Basic acks skip the server call when no ack entries were gathered, while grouper acks
		// send the request even with an empty message_ack array.
		messageAck(MessageDefs.ACK_TYPE_BASIC);
	}

	// *********************************************************************
	// api
	// *********************************************************************
	public static void messageAckGrouper() {
		messageAck(MessageDefs.ACK_TYPE_GROUPER);
	}

	// *********************************************************************
	// save message ack
	// *********************************************************************
	public static void messageAck(String aAckType) {

		// The six snapshots loaded here are reused after a true response, so only messages
		// reported in this request get their stored status changed; messages stored in between are
		// left for the next call.
		ValueObject[] received_text_and_form_messages = CpsMessageStore.loadReceivedTextAndFormMessage();
		ValueObject[] received_file_messages = CpsMessageStore.loadReceivedFileMessage();
		ValueObject[] received_downloading_messages = CpsMessageStore.loadReceivedDownloadingMessage();
		ValueObject[] received_error_messages = CpsMessageStore.loadReceivedErrorMessage();

		ValueObject[] ack_received_messages_4 = CpsMessageStore.loadReceivedMessageByMessageStatus("4");
		ValueObject[] ack_send_messages_4 = CpsMessageStore.loadSendMessageByMessageStatus("4");

		JSONArray message_ack = new JSONArray();
		Map<String,String> ack_buffer = null;

		try {
			if (received_text_and_form_messages != null) {
				for (ValueObject message : received_text_and_form_messages) {
					String message_uuid = message.getString("message_uuid");

					// Text and form acks carry the stored received_date, defaulting to an empty
					// string; file acks below send an empty date, and downloading or error acks
					// send their updated_time instead.
					String received_date = message.getString("received_date", "");

					JSONObject ack = new JSONObject();
					ack.put("message_uuid", message_uuid);
					ack.put("message_status", MessageDefs.MESSAGE_STATUS_DOWNLOADED);
					ack.put("received_date", received_date);
					message_ack.put(ack);
				}
			}

			if (received_file_messages != null) {
				for (ValueObject message : received_file_messages) {
					String message_uuid = message.getString("message_uuid");

					JSONObject ack = new JSONObject();
					ack.put("message_uuid", message_uuid);
					ack.put("message_status", MessageDefs.MESSAGE_STATUS_DOWNLOADED);
					ack.put("received_date", "");
					message_ack.put(ack);
				}
			}

			if (received_downloading_messages != null) {
				for (ValueObject message : received_downloading_messages) {
					String message_uuid = message.getString("message_uuid");

					String updated_time = message.getString("updated_time", "");

					JSONObject ack = new JSONObject();

					ack.put("message_uuid", message_uuid);
					ack.put("message_status", MessageDefs.MESSAGE_STATUS_DOWNLOADING);
					ack.put("received_date", updated_time);
					message_ack.put(ack);
				}
			}

			if (received_error_messages != null) {
				for (ValueObject message : received_error_messages) {
					String message_uuid = message.getString("message_uuid");

					String updated_time = message.getString("updated_time", "");

					JSONObject ack = new JSONObject();
					ack.put("message_uuid", message_uuid);
					ack.put("message_status", MessageDefs.MESSAGE_STATUS_ERROR);
					ack.put("received_date", updated_time);
					message_ack.put(ack);
				}
			}

			// Received messages in status "4" are acked as "4", while sent messages in status "4"
			// are acked as "5" below; both are set to "5" locally once the server answers true.
			if (ack_received_messages_4 != null) {
				for (ValueObject message : ack_received_messages_4) {
					String message_uuid = message.getString("message_uuid");

					JSONObject ack = new JSONObject();
					ack.put("message_uuid", message_uuid);
					ack.put("message_status", "4");

					message_ack.put(ack);
				}
			}

			if (ack_send_messages_4 != null) {
				for (ValueObject message : ack_send_messages_4) {
					String message_uuid = message.getString("message_uuid");

					JSONObject ack = new JSONObject();
					ack.put("message_uuid", message_uuid);

					ack.put("message_status", "5");

					message_ack.put(ack);
				}
			}

			// The buffer is taken and cleared before the request; these entries are put back
			// unless the server answers true.
			synchronized (MessageAckService.class) {
				ack_buffer  = _ack_buffer;
				_ack_buffer = null;
			}
			if (ack_buffer != null) {
				for(String message_uuid: ack_buffer.keySet()) {
					String message_status = ack_buffer.get(message_uuid);

					JSONObject ack = new JSONObject();
					ack.put("message_uuid", message_uuid);
					ack.put("message_status", message_status);

					message_ack.put(ack);
				}
			}

		} catch (JSONException e) {
			// A JSON error stops gathering at that point and the entries already added are still
			// sent; if it happens before the buffer is taken, the buffer stays in place for the
			// next call.
			e.printStackTrace();
			ServiceLog.serviceLog(TAG, "", 6, AppConfig.now(),
					AppConfig.now(), StringUtils.getThrowableString(e));
		}

		// An empty array means nothing local and nothing buffered, so a basic ack makes no
		// request; ack_buffer is then null or an empty map, so nothing needs restoring.
		if (aAckType.equals(MessageDefs.ACK_TYPE_BASIC) && (message_ack.length() == 0) ) {
			return;
		}

		String user_name = AppService.getMemberProfileAdapter().getMemberName();
		String service_url = AppConfig.getStreamsServiceUrl("message_ack.php");

		JSONObject request = new JSONObject();
		StreamsService service = new StreamsService();

		try {
			request.put("user_name", user_name);
			request.put("ack_type", aAckType);
			request.put("message_ack", message_ack);
		} catch (JSONException e) {
			e.printStackTrace();
			ServiceLog.serviceLog(TAG, "", 6, AppConfig.now(),
					AppConfig.now(), StringUtils.getThrowableString(e));
		}

		JSONObject response = service.callSession(service_url, request);

		if (AppConfig.DEBUG) {
			Log.i("message_ack", "ack request:" + request);
			Log.i("message_ack", "ack response:" + response);
		}

		// acked starts false so that every exit other than a true result, including a thrown
		// exception, restores the taken buffer in the finally block.
		boolean acked = false;
		try {
			boolean result = response.getBoolean("result");

			if (result == true) {
				// acked is set as soon as the result is true, so from here on the taken buffer is
				// not restored even if a later step throws.
				acked = true;
				// message_updated_date is required once result is true; if it is absent, getString
				// throws and no local statuses are updated.
				String message_updated_date = response.getString("message_updated_date");

				if (received_text_and_form_messages != null) {
					for (ValueObject message : received_text_and_form_messages) {
						String message_uuid = message.getString("message_uuid");

						String received_date = message.getString("received_date");
						// "2" and "3" equal MESSAGE_STATUS_SAVED and MESSAGE_STATUS_DOWNLOADED,
						// and the message's own received_date fills both date positions; file
						// messages below pass "3" twice with the server's message_updated_date.
						CpsMessageStore.updateMessageStatus(message_uuid, "2",
								received_date, "3", received_date);

					}
				}

				if (received_file_messages != null) {
					for (ValueObject message : received_file_messages) {
						String message_uuid = message.getString("message_uuid");

						CpsMessageStore.updateMessageStatus(message_uuid, "3",
								"", "3", message_updated_date);

					}
				}

				if (received_downloading_messages != null) {
					for (ValueObject message : received_downloading_messages) {
						String message_uuid = message.getString("message_uuid");

						String updated_time = message.getString("updated_time", "");

						// Downloading and error messages are passed "8" or "9" in both status
						// positions, together with their own updated_time rather than the server's
						// date.
						CpsMessageStore.updateMessageStatus(message_uuid,
								"8", "",
								"8", updated_time);

					}
				}

				if (received_error_messages != null) {
					for (ValueObject message : received_error_messages) {
						String message_uuid = message.getString("message_uuid");

						String updated_time = message.getString("updated_time", "");

						CpsMessageStore.updateMessageStatus(message_uuid, "9",
								"", "9", updated_time);

					}
				}

				if (ack_received_messages_4 != null) {
					for (ValueObject message : ack_received_messages_4) {
						String message_uuid = message.getString("message_uuid");

						// Both received and sent status-"4" messages become "5"
						// (MESSAGE_STATUS_CALLBACKED), stamped with the server's
						// message_updated_date.
						CpsMessageStore.updateMessage(message_uuid, "message_status", "5",
								"updated_time", message_updated_date);
					}
				}

				if (ack_send_messages_4 != null) {
					for (ValueObject message : ack_send_messages_4) {
						String message_uuid = message.getString("message_uuid");

						CpsMessageStore.updateMessage(message_uuid, "message_status", "5",
								"updated_time", message_updated_date);
					}
				}

				// save message ack status
				JSONArray message_result_list;

				// A message_result that is missing or JSON null leaves the list null, which skips
				// the per-uuid write-back.
				if (response.isNull("message_result")) {
					message_result_list = null;
				} else {
					message_result_list = response.getJSONArray("message_result");
				}

				if (message_result_list != null) {
					int len = message_result_list.length();

					for (int i = 0; i < len; i++) {
						JSONObject message_result = message_result_list.getJSONObject(i);

						String message_uuid = message_result.getString("uuid");

						// Only uuids already stored are updated, taking the server's status and
						// received date together with the shared message_updated_date.
						ValueObject exists_message = CpsMessageStore.loadMessage(message_uuid);

						if (exists_message != null) {
							String message_status = message_result.getString("message_status");
							String message_received_date = message_result
									.getString("message_received_date");

							if (AppConfig.DEBUG) {
								Log.i("message_ack", "save message ack result message_status : "
										+ message_status + "    message_updated_date : "+ message_updated_date);
							}

							CpsMessageStore.updateMessage(message_uuid, "message_status",
									message_status, "received_date",
									message_received_date, "updated_time",
									message_updated_date);
						} else {
							// unknown locally: queue a callback ack for the next request
							saveMessageAck(message_uuid, "5");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ServiceLog.serviceLog(TAG, "", 6, AppConfig.now(),
					AppConfig.now(), StringUtils.getThrowableString(e));
		} finally {
			// Because it sits in finally, this runs alike on false results, JSON errors and
			// unchecked exceptions.
			if (!acked) {
				restoreMessageAck(ack_buffer);
			}
		}

	}

}
