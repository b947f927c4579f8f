/*
 * Replays locally logged requests while the app is in the foreground. For each log row it reads a
 * saved JSON file holding "request" and "file_info", rebuilds the attachments from the row's
 * "files" folder, and sends them through StreamsService, using callSession when the request
 * carries user_session. Requests that succeed are deleted from the log; failed ones are saved back
 * with status "2", the service's response level and the current time.
 */
package com.zalteno.lib.tasks;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.table.AppRequestLogTable;
import com.zalteno.lib.model.StreamsFile;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;
import com.zalteno.lib.service.StreamsService;
import com.zalteno.lib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRequestLogLifeTask extends AppServiceLifeTask {

	public void execute(AppService aService, ValueObject aParams) {
		if (aService.isInBackground()){
			return;
		}
		
		ValueObject[] request_log_list = AppRequestLogTable.loadAllAppRequestLog();
		
		if(request_log_list == null || request_log_list.length == 0){
			return;
		}
		
		// Each row has its own try, so an unreadable file or a bad response skips only that row
		// and leaves it in the log unchanged.
		for(ValueObject request_log : request_log_list){
			try{
				String request_id = request_log.getString("request_id");
				String request_file_url = request_log.getString("request_file_url");
				String service_url = request_log.getString("service_url");
				
				File save_folder = AppStorage.getDataPath("app_request_log",request_id);
				File file_folder = new File(save_folder,"files");
				File content_path = new File(save_folder,request_file_url);
				
				String content_string = StringUtils.readStringFromFile(content_path);
				JSONObject content = new JSONObject(content_string);
				
				JSONObject request = content.getJSONObject("request");
				JSONArray file_info = content.getJSONArray("file_info");
				
				List<File> file_buffer = new ArrayList<File>();
				for(int i=0,len=file_info.length();i<len;i++){
					JSONObject info = file_info.getJSONObject(i);
					String key_name = info.getString("key_name");
					String file_name = info.getString("file_name");
					// Each attachment keeps its form key name alongside the file in the files
					// subfolder.
					StreamsFile file_path = new StreamsFile(file_folder,file_name);
					file_path.setKeyName(key_name);
					
					file_buffer.add(file_path);
				}
				File[] file_list = file_buffer.toArray(new File[file_buffer.size()]);
				
				StreamsService service = new StreamsService();
				JSONObject response;
				if(request.has("user_session")){
					response = service.callSession(service_url, request, file_list);
				}else{
					response = service.call(service_url, request, file_list);
				}
				boolean result = response.getBoolean("result");
				// Error code 9 counts as done, so that request is removed instead of kept; an
				// error code that is not numeric throws, and the row is left as it was.
				if(  result == false){
					int error_code = Integer.valueOf(response.getString("error_code")).intValue();
					if(  error_code == 9){
						result = true;
					}
				}
			
				if(result){
					AppRequestLogTable.deleteRequest(request_id);
				}else{
					String dt = AppConfig.now();
					request_log.put("response_level", String.valueOf(service.responseLevel));
					request_log.put("request_status", "2");
					request_log.put("last_updated_date", dt);
					
					AppRequestLogTable.saveRequest(request_log);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

}
