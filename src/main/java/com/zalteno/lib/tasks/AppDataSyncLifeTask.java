/*
 * Runs one round of table synchronisation with the server while the app is in the foreground.
 * execute reads each table's last-sync timestamp, sends the timestamps to
 * AppDataSyncService.syncData and fully reloads tables that have none. processResponse then
 * fetches the rows named by insert and update commands, applies inserts, updates and deletes
 * locally in order, and stores each applied command's updated_time. An optional
 * AppDataSyncDelegate can veto tables, attach a data id, receive the commands and skip local
 * processing.
 */
package com.zalteno.lib.tasks;

import android.util.Log;

import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.table.CpsMobileSyncTable;
import com.zalteno.lib.datasync.AppDataSyncDelegate;
import com.zalteno.lib.datasync.AppDataSyncService;
import com.zalteno.lib.datasync.DataService;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;
import com.zalteno.lib.utils.FileUtil;
import com.zalteno.lib.utils.JSONUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataSyncLifeTask extends AppServiceLifeTask {
	private final static String TAG = AppDataSyncLifeTask.class.getSimpleName();

	public void execute(AppService aService,ValueObject aParams){
		if (aService.isInBackground()){
			return;
		}
		
		Date now = new Date();
		Log.i(TAG, "data sync life task run:" + now);
		
		AppDataSyncDelegate sync_delegate = AppService.getAppDataSyncDelegate();
		ValueObject[] sync_data_db = CpsMobileSyncTable.getSyncData();
		// Sync defaults to on when no delegate is registered.
		boolean sync_enable = true;
		if(sync_delegate != null){
			sync_enable = sync_delegate.appDataSyncEnable();
		}
		if(sync_enable && sync_data_db != null && sync_data_db.length > 0){
			JSONArray sync_data = new JSONArray();
			List<String> reset_table = new ArrayList<String>();
			// The try wraps the whole loop, so a JSON error stops collection at that row, yet the
			// rows collected before it are still sent and the reset tables still reloaded.
			try {
				for(ValueObject sync_data_db_obj : sync_data_db){
					String table_name = sync_data_db_obj.getString("table_name");
					String updated_date = sync_data_db_obj.getString("updated_date","");
					// A table with no stored updated_date skips incremental sync and is reloaded
					// in full after the request.
					if(updated_date.length() > 0){
						JSONObject sync_data_obj = new JSONObject();
						sync_data_obj.put("table_name", table_name);
						sync_data_obj.put("updated_date", updated_date);
						boolean add_data_sync = true;
						if(sync_delegate != null){
							String data_id = sync_delegate.appDataSyncDataIdOfTable(table_name);
							if(data_id != null){
								sync_data_obj.put("data_id", data_id);
							}
							// The delegate sees the object after data_id is added and can return
							// false to leave this table out of the request.
							add_data_sync = sync_delegate.appDataSyncWillSendSyncData(sync_data_obj);
						}
						if(add_data_sync){
							sync_data.put(sync_data_obj);
						}
					}else{
						reset_table.add(table_name);
					}
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If no table qualifies, no request is made.
			if(sync_data.length() > 0){
				JSONObject response = AppDataSyncService.syncData(aService,sync_data);
				processResponse(response);
			}
			for(String table_name : reset_table){
				DataService.loadData(table_name,null,null);
			}
		}
		
	}
	
	void processResponse(JSONObject aResponse){
		AppDataSyncDelegate sync_delegate = AppService.getAppDataSyncDelegate();
		
		try {
			boolean result = aResponse.getBoolean("result");
			if(result){
				JSONArray sync_result_list = aResponse.getJSONArray("sync_result");
				findData:
				for(int i =0,len=sync_result_list.length();i<len;i++){
					JSONObject sync_result = sync_result_list.getJSONObject(i);
					String table_name = sync_result.getString("table_name");
					String sync_url = sync_result.getString("sync_url");
					JSONArray sync_data_list = sync_result.getJSONArray("sync_data");
					
					boolean process_result = true;
					// Returning false from appDataSyncProcessResult leaves local storage untouched
					// for this table, while the delegate still receives the commands.
					if(sync_delegate != null){
						process_result = sync_delegate.appDataSyncProcessResult(table_name);
						sync_delegate.appDataSyncReceivedCommands(table_name, sync_url, sync_data_list);
					}
					if(process_result){
						JSONArray pk_name_buffer = new JSONArray();
						for(int j = 0,jlen = sync_data_list.length();j<jlen;j++){
							JSONObject sync_data = sync_data_list.getJSONObject(j);
							String command = sync_data.getString("command");
							if(command.equals("I") || command.equals("U")){
								JSONObject pk_name = sync_data.getJSONObject("pk_name");
								pk_name_buffer.put(pk_name);
							}
						}
						
						JSONArray data_service_result = null;
						if(pk_name_buffer.length() > 0){
							JSONObject load_data_response = DataService.loadData(table_name, sync_url, pk_name_buffer);
							// A failed row load stops processing of this table and of every
							// remaining table in the response.
							if(!load_data_response.getBoolean("result")){
								break findData;
							}
							data_service_result = load_data_response.getJSONArray("service_result");
						}
						
						
						AppDatabase db = AppDatabase.getInstance();
						int succeed_count = 0;
						
						forLoop:
						for(int j = 0,jlen = sync_data_list.length();j<jlen;j++){
							JSONObject sync_data = sync_data_list.getJSONObject(j);
							JSONObject pk_name = sync_data.getJSONObject("pk_name");
							String updated_time = sync_data.getString("updated_time");
							String command = sync_data.getString("command");
							
							if(command.equals("I")){
								JSONObject service_result_obj = loadServiceResult(data_service_result, pk_name);
								ValueObject save_data = JSONUtils.convertToValueObject(service_result_obj);
								Log.i(TAG,"[] command I: save_data"+save_data);
								// A row missing from the loaded results gives null save_data,
								// which is counted as a success and still advances the stored
								// updated_time.
								if(save_data == null || db.saveData(table_name, save_data)){
									succeed_count ++;
								}else{
									break forLoop;
								}
							}else if(command.equals("U")){
								JSONObject service_result_obj = loadServiceResult(data_service_result, pk_name);
								ValueObject save_data = JSONUtils.convertToValueObject(service_result_obj);
								if(save_data == null || db.saveData(table_name, save_data)){
									succeed_count ++;
								}else{
									break forLoop;
								}
							}else if(command.equals("D")){
								ValueObject delete_pk_name = JSONUtils.convertToValueObject(pk_name);
								if(db.deleteData(table_name, delete_pk_name)){
									//delete files
									try {
										// Files are only removed when the primary key has exactly
										// one column, whose value names the data folder; a failure
										// here is printed and neither undoes the delete nor stops
										// the loop.
										if(delete_pk_name.size() == 1){
											for(Object pk_key : delete_pk_name.keySet()){
												String pk_value = delete_pk_name.getString((String)pk_key);
												File save_path = AppStorage.getDataPath(table_name,pk_value);
												if(save_path.exists()){
													FileUtil.deleteFolder(save_path);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									succeed_count ++;
								}else{
									break forLoop;
								}
							}else{
								break forLoop;
							}
							CpsMobileSyncTable.saveMobileSync(table_name, updated_time);
						}

						// Listeners are notified once per table, with the table name, only if at
						// least one command was applied.
						if(succeed_count > 0){
							AppNotificationCenter.getInstance().postNotification("AppDataSyncUpdatedNotification",table_name);
						}
						
					}
					
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Every key of aPkName must equal the same key in the row, and JSON null and absent keys both
	 * compare as "". Values are compared with equals, so {"id":5} does not match a row holding
	 * {"id":"5"}. A pk object with no keys matches any row.
	 */
	static boolean matchServiceResult(JSONObject aServiceResultObj,JSONObject aPkName){
		boolean is_matched = false;
		JSONArray names = aPkName.names();
		for(int i = 0,len=(names == null ? 0 : names.length());i<len;i++){
			try {
				String name = names.getString(i);
				
				Object result_value = aServiceResultObj.isNull(name) ? "" : aServiceResultObj.get(name);
				Object pk_value = aPkName.isNull(name) ? "" : aPkName.get(name);
				if(!result_value.equals(pk_value)){
					return is_matched;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return is_matched;
			}
		}

		is_matched =true;
		return is_matched;
	}
	
	/**
	 * A linear search that returns the first matching row, or null when either input is null or
	 * nothing matches; malformed entries are skipped.
	 */
	static JSONObject loadServiceResult(JSONArray aServiceResult,JSONObject aPkName){
		JSONObject obj = null;
		if(  aServiceResult != null && aPkName != null){
			for(int i = 0,len=aServiceResult.length();i<len;i++){
				try {
					JSONObject jobj = aServiceResult.getJSONObject(i);
					boolean matched = matchServiceResult(jobj,aPkName);
					if(matched){
						obj = jobj;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

}
