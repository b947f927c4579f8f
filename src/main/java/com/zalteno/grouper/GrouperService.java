/*
 * Performs the server call for one queued message and brings local storage in line with the
 * result. grouperSend builds a JSON request from the message fields and posts it with any files to
 * grouper_send.php through StreamsService, broadcasting upload progress as
 * GROUPER_SEND_NOTIFICATION. On success it turns the local row into one row per entry in the
 * server's message_result, copying the attached file to each new data id. The response is returned
 * unchanged for the caller to inspect.
 */
package com.zalteno.grouper;

import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrouperService
{
	// ------------------------------------------------------------------------
	public static class GrouperSendNotification
	{
		/**
		 * One instance is created per send and mutated on every progress callback, so an observer
		 * that keeps the reference sees later values.
		 */
		public String messageUuid = "";
		public long sendLength = 0L;
		public long contentLength = 0L;
	}

	// ------------------------------------------------------------------------
	public static final String GROUPER_SEND_NOTIFICATION = "GrouperSendNotification";

	// ------------------------------------------------------------------------
	public static JSONObject grouperSend(
			String aDeviceAppName,
			String aMessageUuid,
			String aMessageId,
			int aMessageType, // 1:text 2:form 3:file
			String[] aReceiverList, 
			String aGroupId, 
			String aMessageTitle,
			String aMessagePushPayload,
			String aMessageContent,
			File[] aFileList)
	{
		// 请求定义
		String user_name  = AppService.getMemberProfileAdapter().getMemberName();
		// Fixed request values sent with every message; only the fields taken from the arguments
		// differ between calls.
		Integer message_command = 1;
		String message_id = aMessageId;
		Integer message_priority = 0;
		String message_content = aMessageContent;
		Integer message_process = 2;
		Integer message_notification_count = 2;
		Integer message_type = aMessageType;
		String message_title = aMessageTitle;
		String message_push_payload = aMessagePushPayload;
		String device_app_name = aDeviceAppName;

		JSONObject request = new JSONObject();
		try {
			request.put("user_name", user_name);
			request.put("message_command", message_command);
			request.put("message_id", message_id);
			request.put("message_priority", message_priority);
			request.put("message_content", message_content);
			request.put("message_process", message_process);
			request.put("message_notification_count", message_notification_count);
			request.put("message_type", message_type);
			request.put("message_title", message_title);
			request.put("message_push_payload", message_push_payload);
			request.put("device_app_name", device_app_name);
			// With no receivers the request addresses the group: message_receiver is empty and
			// group_id is set. Otherwise receivers go as an array with empty names dropped and
			// group_id blanked, so a request never carries both. For ["a", "", "b"] the array is
			// ["a", "b"].
			if(aReceiverList == null || aReceiverList.length == 0) {
				request.put("message_receiver", "");
				request.put("group_id", aGroupId);
			}
			else {
				JSONArray receiver_name = new JSONArray();
				for(String name : aReceiverList) {
					if(name.length() > 0) { 
						receiver_name.put(name);
					}
				}
				request.put("message_receiver", receiver_name);
				request.put("group_id", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 请求结果
		String service_url = AppConfig.getStreamsServiceUrl("grouper_send.php");
		StreamsService service = new StreamsService();
		final GrouperSendNotification notification = new GrouperSendNotification();
		notification.messageUuid = aMessageUuid;
		// Each upload callback records the uploaded and total byte counts on the shared
		// notification and posts it, so UI observers can show progress for this message uuid.
		service.setUploadListener(new StreamsService.StreamsServiceListenerUploadListener() {
			@Override
			public void onSreamsServiceUploadData(StreamsService aService,
					long aUploadedLength, long aContentLength) 
			{
				notification.sendLength = aUploadedLength;
				notification.contentLength = aContentLength;
					
				AppNotificationCenter.getInstance().postNotification(
					GrouperService.GROUPER_SEND_NOTIFICATION,
					notification);
			}
		});
		JSONObject response = service.callSession(service_url, request, aFileList);
		if(AppConfig.DEBUG) {
			Log.i("grouper_send", "grouper send result:" + response);
		}
		
		// 返回结果
		try {
			// The local row is replaced only when the server reports success; a failed response is
			// returned without touching storage.
			if(response.getBoolean("result")) {
				JSONArray message_result = response.getJSONArray("message_result");
				ValueObject temp_message = CpsMessageStore.loadMessage(aMessageUuid);
				int temp_message_type = temp_message.getInt("message_type");
				String temp_message_data_id = temp_message.getString("message_data_id");
				
				String now = AppConfig.now();
				// Status "3" and the update time are set before the loop so every clone below
				// carries them.
				temp_message.put("message_status", String.valueOf(3));
				temp_message.put("updated_time", now);
				List<ValueObject> buffer = new ArrayList<ValueObject>();
				boolean contains_error = false;
				int len = message_result.length();
				// Each server entry becomes one local row: two receivers yield two clones, each
				// with the server's uuid, data id, message id and one receiver name.
				for(int i = 0; i < len; ++i) {
					JSONObject message = message_result.getJSONObject(i);
					String new_message_uuid = message.getString("message_uuid");
					String new_message_data_id = message.getString("message_data_id");
					String new_message_id = message.getString("message_id");
					String new_receiver_name = message.getString("receiver_name");
					temp_message.put("message_uuid", new_message_uuid);
					temp_message.put("message_data_id", new_message_data_id);
					temp_message.put("message_id", new_message_id);
					temp_message.put("receiver_name", new_receiver_name);
					// Cloning is required because temp_message is overwritten on the next pass.
					buffer.add((ValueObject)temp_message.clone());

					// 一条消息多个接收者有多条，复制可能会被覆盖，文件复制前先判断一下新UUID是存在
					if(temp_message_type == MessageDefs.MESSAGE_TYPE_FILE) {
						// A file message's content is copied from the original data id to each new
						// one; a failed copy marks the whole result as bad.
						if(GrouperFileManager.loadFile(new_message_data_id) == null) {
							if(!GrouperFileManager.copyFile(temp_message_data_id, new_message_data_id)) {
								contains_error = true;
							}
						}
					}
				}
				// send message success and copy file success
				if(!contains_error) {
					// The per-receiver rows replace the original local row only when every file
					// copy succeeded; otherwise the edits to temp_message are not written here.
					CpsMessageStore.setTempMessage(aMessageUuid, buffer.toArray(new ValueObject[buffer.size()]));
					AppNotificationCenter.getInstance().sendBufferedNotifications();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
}
