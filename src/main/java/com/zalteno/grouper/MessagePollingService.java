/*
 * Fetches messages for the current member from the message_polling.php streams service and stores
 * each one whose uuid is not already saved locally. Each stored record gets status "2"
 * (MESSAGE_STATUS_SAVED), the response's message_updated_date as updated_time, and fixed empty or
 * zero values for fields the response does not supply. The raw response is returned whatever its
 * result, so callers can inspect it themselves.
 */
package com.zalteno.grouper;

import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePollingService {

	// *********************************************************************
	// message polling
	// *********************************************************************
	public static JSONObject messagePolling() {

		String user_name = AppService.getMemberProfileAdapter().getMemberName();
		String service_url = AppConfig.getStreamsServiceUrl("message_polling.php");
		StreamsService service = new StreamsService();
		JSONObject request = new JSONObject();

		try {
			request.put("user_name", user_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject response = service.callSession(service_url, request);

		if (AppConfig.DEBUG) {
			Log.i("message_polling", "polling response:" + response);
		}

		// A false result skips storing; a missing key throws and ends the loop, while messages
		// stored before that point stay saved.
		try {
			boolean result = response.getBoolean("result");

			if (result == true) {

				String message_updated_date = response.getString("message_updated_date");

				JSONArray message_result = response.getJSONArray("message_result");

				if (message_result.length() > 0) {

					int len = message_result.length();

					for (int i = 0; i < len; i++) {

						JSONObject message = message_result.getJSONObject(i);

						// Null or missing fields become empty strings, so the saved record holds
						// no nulls for them.
						String message_uuid = message.isNull("message_uuid") ? "" : message.getString("message_uuid");

						ValueObject saved = CpsMessageStore.loadMessage(message_uuid);
						// A uuid already in the store is skipped, so repeated polls neither
						// duplicate nor overwrite messages.
						if (saved != null) {
							continue;
						}

						String message_data_id = message.isNull("message_data_id") ? ""
								: message.getString("message_data_id");

						String group_id = message.isNull("group_id") ? "" : message.getString("group_id");
						String message_id = message.isNull("message_id") ? "" : message.getString("message_id");

						String sender_name = message.isNull("sender_name") ? "" : message.getString("sender_name");
						String sent_date = message.isNull("sent_date") ? "" : message.getString("sent_date");
						String receiver_name = message.isNull("receiver_name") ? ""
								: message.getString("receiver_name");
						// received_date, file_type_id and device_app_name are not taken from the
						// response; they start empty or as "0".
						String received_date = "";

						String message_type = message.isNull("message_type") ? "" : message.getString("message_type");

						String file_type_id = "0";

						String message_title = message.isNull("message_title") ? "" : message.getString("message_title");
						String message_content = message.isNull("message_content") ? "" : message.getString("message_content");

						String device_app_name = "";

						// sent_date is cut to at most 19 characters: a 23-character value keeps
						// its first 19, and a shorter one is unchanged.
						if (sent_date.length() > 19) {
							sent_date = sent_date.substring(0, 19);
						}

						String message_status = String.valueOf(MessageDefs.MESSAGE_STATUS_SAVED);


						ValueObject save_message = new ValueObject();

						save_message.put("message_uuid", message_uuid);
						save_message.put("message_data_id", message_data_id);
						save_message.put("group_id", group_id);
						save_message.put("message_id", message_id);
						save_message.put("sender_name", sender_name);
						save_message.put("sent_date", sent_date);
						save_message.put("receiver_name", receiver_name);
						save_message.put("received_date", received_date);

						save_message.put("message_status", message_status);

						save_message.put("message_type", message_type);

						save_message.put("file_type_id", file_type_id);
						save_message.put("message_title", message_title);
						save_message.put("message_content", message_content);

						save_message.put("updated_time", message_updated_date);

						save_message.put("device_app_name", device_app_name);

						CpsMessageStore.saveMessage(save_message);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returned even when result is false or parsing failed, exactly as callSession gave it.
		return response;
	}

}
