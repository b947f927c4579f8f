/*
 * Queues outgoing messages locally instead of sending them directly. Each method builds one
 * message row with status "2", a fresh upper-case UUID, the current member as sender and content
 * passed through CPSUtil.encryptDataBase, and saves it with CpsMessageStore.saveMessage. It then
 * flushes buffered notifications and restarts GrouperSendLifeTask, which reads pending rows and
 * uploads them. Text longer than MessageDefs.FORM_TEXT_LIMIT is rerouted through sendForm, and
 * sendFile only refers to a file already stored by GrouperFileManager.
 */
package com.zalteno.grouper;

import android.content.Context;
import android.util.Log;

import com.zalteno.lib.R;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouperSend
{
	// ------------------------------------------------------------------------
	public static void sendText(
			Context aContext,
			String aDeviceAppName, 
			String aTargetName,
			String aGroupId,
			String aMessageId, 
			String aMessage)
	{
		// long text is sent as a form
		if(aMessage.length() > MessageDefs.FORM_TEXT_LIMIT) {
			// Long text is wrapped as {"text": message} under FORM_TYPE_TEXT, so its JSON goes
			// through sendForm's envelope rather than straight into message_content.
			JSONObject form_data = new JSONObject();
			try {
				form_data.put("text", aMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendForm(aContext, aDeviceAppName, aTargetName, aGroupId, aMessageId,
					MessageDefs.FORM_TYPE_TEXT,
					form_data.toString());
		}
		else {
			// 定义参数
			String now = AppConfig.now();
			String login_name = AppService.getMemberProfileAdapter().getMemberName();

			// A fresh UUID per call gives each queued row its own key, which GrouperService later
			// uses to reload it by message_uuid.
			String message_uuid = UUID.randomUUID().toString().toUpperCase();
			// Text and form rows carry no data id; only sendFile fills it, with the file uuid.
			String message_data_id = "";
			// Null ids become empty strings so the row and the later request always carry a value.
			String message_id = (aMessageId == null) ? "" : aMessageId;
			String group_id = (aGroupId == null) ? "" : aGroupId;
			String sender_name = login_name;
			String sent_date = now;
			// Stored as one string; GrouperSendLifeTask splits it on commas, and an empty value
			// makes the send address the group by group_id instead.
			String receiver_name = aTargetName;
			String received_date = "";
			// Rows start at "2" here; GrouperService replaces it with "3" once the server accepts
			// the message.
			String message_status = "2";
			String message_type = String.valueOf(MessageDefs.MESSAGE_TYPE_TEXT);
			String file_type_id = "";
			String message_title = aContext.getString(R.string.grouper_send_text);
			String message_content = CPSUtil.encryptDataBase(aMessage);
			String updated_time = now;

			ValueObject message = new ValueObject();
			message.put("message_uuid", message_uuid);
			message.put("message_data_id", message_data_id);
			message.put("message_id", message_id);
			message.put("group_id", group_id);
			message.put("sender_name", sender_name);
			message.put("sent_date", sent_date);
			message.put("receiver_name", receiver_name);
			message.put("received_date", received_date);
			message.put("message_status", message_status);
			message.put("message_type", message_type);
			message.put("file_type_id", file_type_id);
			message.put("message_title", message_title);			
			message.put("message_content", message_content);
			message.put("updated_time", updated_time);
			message.put("device_app_name", aDeviceAppName);
			
			CpsMessageStore.saveMessage(message);
		}
		
		// Runs on both paths; restarting GrouperSendLifeTask is what gets the queued row uploaded,
		// since that task reads pending rows from CpsMessageStore.
		AppNotificationCenter.getInstance().sendBufferedNotifications();
		AppService.restartLifeTask(GrouperSendLifeTask.class.getName());
	}

	// ------------------------------------------------------------------------
	public static void sendForm(
			Context aContext,
			String aDeviceAppName,
			String aTargetName,
			String aGroupId,
			String aMessageId, 
			Integer aFormType,
			String aFormData)
	{
		// 定义参数
		JSONObject message_content_obj = new JSONObject();
		// Wraps a form type and its data string in a JSON envelope and queues it as a form
		// message.
		if(AppConfig.DEBUG) {
			Log.i("grouper_send", "send form:" + aFormData);
		}
		try {
			// form_data is kept as a string value inside the envelope (for example sendMap's JSON
			// text), which is the layout GrouperReader.getFormInfo parses back out.
			message_content_obj.put("form_type", aFormType);
			message_content_obj.put("form_data", aFormData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String now = AppConfig.now();
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		String message_uuid = UUID.randomUUID().toString().toUpperCase();
		String message_data_id = "";
		String message_id = (aMessageId == null) ? "" : aMessageId;
		String group_id = (aGroupId == null) ? "" : aGroupId;
		String sender_name = login_name;
		String sent_date = now;
		String receiver_name = aTargetName;
		String received_date = "";
		String message_status = "2";
		String message_type = String.valueOf(MessageDefs.MESSAGE_TYPE_FORM);
		String file_type_id = "";
		String message_title = aContext.getString(R.string.grouper_send_form);
		String message_content = CPSUtil.encryptDataBase(message_content_obj.toString());
		String updated_time = now;

		ValueObject message = new ValueObject();
		message.put("message_uuid", message_uuid);
		message.put("message_data_id", message_data_id);
		message.put("message_id", message_id);
		message.put("group_id", group_id);
		message.put("sender_name", sender_name);
		message.put("sent_date", sent_date);
		message.put("receiver_name", receiver_name);
		message.put("received_date", received_date);
		message.put("message_status", message_status);
		message.put("message_type", message_type);
		message.put("file_type_id", file_type_id);
		message.put("message_title", message_title);			
		message.put("message_content", message_content);
		message.put("updated_time", updated_time);
		message.put("device_app_name", aDeviceAppName);
		
		CpsMessageStore.saveMessage(message);
		
		AppNotificationCenter.getInstance().sendBufferedNotifications();
		AppService.restartLifeTask(GrouperSendLifeTask.class.getName());
	}

	// ------------------------------------------------------------------------
	public static void sendFile(
			Context aContext,
			String aDeviceAppName,
			String aTargetName, 
			String aGroupId,
			String aMessageId,
			String aFileUuid)
	{
		// When no stored file row exists for the uuid, nothing is saved and the send task is not
		// restarted.
		ValueObject file = GrouperFileManager.loadFile(aFileUuid);
		if(file != null) {
			int type_id = file.getInt("type_id");
			String file_type_name = MessageDefs.getFileTypeName(aContext, type_id);
			String file_name = file.getString("file_name");
			// 定义参数
			JSONObject message_content_obj = new JSONObject();
			if(AppConfig.DEBUG) {
				Log.i("grouper_send", "send file:" + aFileUuid);
			}
			try {
				message_content_obj.put("file_name", file_name);
				message_content_obj.put("file_uuid", aFileUuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			String now = AppConfig.now();
			String login_name = AppService.getMemberProfileAdapter().getMemberName();
	
			String message_uuid = UUID.randomUUID().toString().toUpperCase();
			// message_data_id carries the file uuid so GrouperSendLifeTask can find the stored
			// file to upload.
			String message_data_id = aFileUuid;
			String message_id = (aMessageId == null) ? "" : aMessageId;
			String group_id = (aGroupId == null) ? "" : aGroupId;
			String sender_name = login_name;
			String sent_date = now;
			String receiver_name = aTargetName;
			String received_date = "";
			String message_status = "2";
			String message_type = String.valueOf(MessageDefs.MESSAGE_TYPE_FILE);
			String file_type_id = String.valueOf(type_id);
			// The title is the grouper_send string followed by the type name that MessageDefs
			// gives for the stored type id.
			String message_title = aContext.getString(R.string.grouper_send) + file_type_name;
			String message_content = CPSUtil.encryptDataBase(message_content_obj.toString());
			String updated_time = now;
	
			ValueObject message = new ValueObject();
			message.put("message_uuid", message_uuid);
			message.put("message_data_id", message_data_id);
			message.put("message_id", message_id);
			message.put("group_id", group_id);
			message.put("sender_name", sender_name);
			message.put("sent_date", sent_date);
			message.put("receiver_name", receiver_name);
			message.put("received_date", received_date);
			message.put("message_status", message_status);
			message.put("message_type", message_type);
			message.put("file_type_id", file_type_id);
			message.put("message_title", message_title);			
			message.put("message_content", message_content);
			message.put("updated_time", updated_time);
			message.put("device_app_name", aDeviceAppName);
			
			CpsMessageStore.saveMessage(message);
			
			AppNotificationCenter.getInstance().sendBufferedNotifications();
			AppService.restartLifeTask(GrouperSendLifeTask.class.getName());
		}
	}
}
