/*
 * Uploads locally queued outgoing messages. Once a member profile loads, it reads pending rows
 * from CpsMessageStore and passes each one in turn to GrouperService.grouperSend, with the stored
 * file attached for file messages, then logs the server's verdict. Status changes and the
 * per-receiver rows are written inside grouperSend; this task only drives the loop and logs.
 */
package com.zalteno.grouper;

import android.util.Log;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.model.StreamsFile;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouperSendLifeTask extends AppServiceLifeTask
{
	@Override
	public void execute(AppService aService, ValueObject params) 
	{
		ValueObject member_profile = AppService.getMemberProfileAdapter().loadMemberProfile();
		if(member_profile != null) {
			ValueObject[] send_messages = CpsMessageStore.loadGrouperSendMessages();
			if(send_messages != null && send_messages.length != 0) {
				for(ValueObject message : send_messages) {
					String message_uuid = message.getString("message_uuid");
					Log.i("Message", "Send message:" + message_uuid + " start.");

					String message_id = message.getString("message_id");
					int message_type = message.getInt("message_type");
					
					String receiver_name = message.getString("receiver_name", "");
					// An empty receiver string yields no receivers, which grouperSend treats as a
					// group message; "a,,b" yields ["a", "", "b"], and grouperSend drops the empty
					// name.
					String[] receiver_list = receiver_name.isEmpty() ? new String[0] : receiver_name.split(",");
					String groupe_id = message.getString("group_id");
					String message_title = message.getString("message_title");
					String message_content = message.getString("message_content");
					
					String device_app_name = message.getString("device_app_name", "");
					// The push payload sent to the server is the message title itself.
					String message_push_payload = message_title;
					List<File> file_buffer = new ArrayList<File>();
					// file message: attach the stored file for upload
					if(message_type == MessageDefs.MESSAGE_TYPE_FILE) {
						// message_data_id holds the file uuid set by GrouperSend.sendFile; that
						// uuid and the stored file_name give the path, which is attached as a
						// StreamsFile with key name "upload".
						String file_uuid = message.getString("message_data_id");
						ValueObject file = GrouperFileManager.loadFile(file_uuid);
						String file_name = file.getString("file_name");
						File save_path = AppStorage.getDataPath("grouper_file_manager", file_uuid, file_name);
						StreamsFile streams_file = new StreamsFile(save_path.getPath());
						streams_file.setKeyName("upload");
						file_buffer.add(streams_file);
					}
					// The array is empty for text and form messages, so the call uploads no files
					// for them.
					File[] file_list = file_buffer.toArray(new File[file_buffer.size()]);
					
					JSONObject response = GrouperService.grouperSend(
						device_app_name,
						message_uuid, 
						message_id,
						message_type,
						receiver_list, 
						groupe_id,
						message_title,
						message_push_payload,
						message_content,
						file_list);
					try {
						// A failed send is only logged here; the row is left as it was, and
						// nothing in this method retries it.
						if(response.getBoolean("result")) {
							Log.i("Message", "Send message:" + message_uuid + " succeed.");
						}
						else {
							String error_message = response.getString("error_message");
							String error_code = response.getString("error_code");
							Log.i("Message", "Send message:" + message_uuid + " failed:(" + error_code + ") " + error_message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
