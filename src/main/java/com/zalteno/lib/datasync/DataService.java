/*
 * Fetches table rows from the configured sync services and downloads the files those rows point
 * to. loadLaunchData and loadAllData walk AppConfig.APP_DATASYNC and call loadData for each table
 * that is absent locally or has no recorded updated date. loadLaunchData also saves the rows and
 * then records the server's updated_date in CpsMobileSyncTable. loadData builds the request, uses
 * a session call when the table's need_login is set, and stores the files of configured columns in
 * a folder per table and primary key. If any file fails, loadData turns the reply's result to
 * false.
 */
package com.zalteno.lib.datasync;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppDownload;
import com.zalteno.lib.app.AppResources;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.table.CpsMobileSyncTable;
import com.zalteno.lib.model.ArrayObject;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsService;
import com.zalteno.lib.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService {

    public static final String TAG = "DataService";

    /**
     * load sync data of the tables marked load_on_launch
     * @param aIsLogin whether to load the tables that need login
     * @return false if any table failed to load
     */
    public static boolean loadLaunchData(boolean aIsLogin){
        // Starts true and is only ever set to false, so one failing table marks the whole run as
        // failed while the loop still tries the remaining tables.
        boolean bln_result = true;
        if(AppConfig.APP_DATASYNC != null) {
            ArrayObject app_datasync_config_list = AppConfig.APP_DATASYNC;
            for (int i = 0; i < app_datasync_config_list.size(); i++) {
                try {
                    ValueObject app_datasync_config = app_datasync_config_list.getObject(i);
                    boolean load_on_launch = app_datasync_config.getBoolean("load_on_launch");
                    if (load_on_launch) {
                        boolean need_login = app_datasync_config.getBoolean("need_login");
                        // Only tables whose need_login equals aIsLogin are handled on this pass;
                        // for example, a call with false skips every table that needs login.
                        if(need_login == aIsLogin) {
                            String table_name = app_datasync_config.getString("table_name");
                            String updated_date = CpsMobileSyncTable.loadUpdatedDate(table_name);
                            // A table is fetched only when it is absent or has no stored sync
                            // date; tables already synced are left alone and count as success.
                            if (!AppDatabase.getInstance().tableExists(table_name) || updated_date == null || updated_date.length() == 0) {
                                // Null URL and sync data make loadData use the table's configured
                                // service_url and send an empty sync_data.
                                JSONObject response = loadData(table_name, null, null);
                                if (response != null) {
                                    if (response.getBoolean("result")) {
                                        JSONArray service_result = response.getJSONArray("service_result");

                                        //collect the received rows
                                        List<ValueObject> buffer = new ArrayList<ValueObject>();
                                        int result_count = service_result.length();
                                        for (int j = 0; j < result_count; j++) {
                                            ValueObject obj = new ValueObject(service_result.getJSONObject(j));
                                            buffer.add(obj);
                                        }
                                        ValueObject[] save_datas = buffer.toArray(new ValueObject[buffer.size()]);
                                        // The sync date is written only after the rows are saved,
                                        // so a failed save leaves the table to be fetched again on
                                        // the next launch.
                                        if (AppDatabase.inDatabaseSave(table_name, save_datas)) {
                                            updated_date = response.getString("updated_date");
                                            CpsMobileSyncTable.saveMobileSync(table_name, updated_date);
                                        } else {
                                            bln_result = false;
                                        }
                                    } else {
                                        bln_result = false;
                                    }
                                }else{
                                    bln_result = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing config key, fails only this table; the loop
                    // goes on with the next one.
                    e.printStackTrace();
                    bln_result = false;
                }
            }
        }
        return bln_result;
    }

    /**
     * load sync data of all configured tables, stopping at the first failure
     * @return the last service response
     */
    public static JSONObject loadAllData(){
        // Holds the latest loadData reply and stays null when no table needed fetching or none are
        // configured.
        JSONObject response = null;
        if(AppConfig.APP_DATASYNC != null) {
            ArrayObject app_datasync_config_list = AppConfig.APP_DATASYNC;
            for (int i = 0; i < app_datasync_config_list.size(); i++) {
                // Reset for each table; an exception before it is set leaves it false, which ends
                // the loop.
                boolean result = false;
                try {
                    ValueObject app_datasync_config = app_datasync_config_list.getObject(i);
                    String table_name = app_datasync_config.getString("table_name");
                    String updated_date = CpsMobileSyncTable.loadUpdatedDate(table_name);
                    if (!AppDatabase.getInstance().tableExists(table_name) || updated_date == null || updated_date.length() == 0) {
                        response = loadData(table_name, null, null);
                        if (response != null) {
                            result = response.getBoolean("result");
                        }
                    } else {
                        // An already synced table counts as success without a service call.
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!result){
                    // Stops at the first failing table. The returned value may be null, or an
                    // earlier table's reply if the exception came before loadData ran for this
                    // one.
                    return response;
                }
            }
        }
        return response;
    }

    /**
     * Calls the table's sync service and, on a successful reply, downloads the files its rows
     * reference. It returns null when the table has no sync config, and otherwise the reply, which
     * is null if the call threw. aServiceUrl overrides the configured service_url, and a null
     * aSyncData is sent as an empty string.
     */
    public static JSONObject loadData(String aTableName, String aServiceUrl, JSONArray aSyncData) {

        ValueObject table_config = AppConfig.getAppDataSyncConfig(aTableName);
        if(table_config == null){
            return null;
        }
        boolean need_login = table_config.getBoolean("need_login");
        String service_url;
        JSONObject response = null;

        try {

            if(aServiceUrl == null){
                service_url = table_config.getString("service_url");
            }else{
                service_url = aServiceUrl;
            }

            JSONObject request = new JSONObject();

            if (aSyncData == null) {
                request.put("sync_data", "");
            } else {
                request.put("sync_data", aSyncData);
            }

            String user_name = AppService.getMemberProfileAdapter().getMemberName();
            // A missing member name is sent as an empty string, so the request always has a
            // user_name key.
            if(user_name == null){
                user_name = "";
            }

            request.put("user_name", user_name);

            StreamsService service = new StreamsService();
            if (need_login) {
                response = service.callSession(service_url, request);
            } else {
                response = service.call(service_url, request);
            }
        }catch (Exception e){
           // A failure building or sending the request is only printed; response stays null and is
           // returned as such.
           e.printStackTrace();
        }

        try {
            // File handling runs only when the reply's result is true.
            if (response != null && response.getBoolean("result")) {

                boolean download_result = true;
                JSONArray service_result = response.getJSONArray("service_result");
                String table_name = table_config.getString("table_name").toLowerCase();

                ArrayObject files = table_config.getArray("files");
                ArrayObject pk = table_config.getArray("pk_name");

                if (files != null && files.size() > 0) {

                    // Maps each column name to its file setting so that row keys can be looked up
                    // directly; if a column_name appears twice, the later setting wins.
                    Map<String,ValueObject> file_setting_map = new HashMap<String,ValueObject>();
                    int len = files.size();
                    for(int i=0;i<len;i++){
                        ValueObject file_setting = files.getObject(i);
                        String column_name = file_setting.getString("column_name");
                        file_setting_map.put(column_name,file_setting);
                    }

                    for(int i=0;i<service_result.length();i++) {
                        JSONObject service_result_obj = service_result.getJSONObject(i);
                        Iterator<String> service_result_key_i = service_result_obj.keys();
                        while(service_result_key_i.hasNext()){
                            String obj_key = service_result_key_i.next();
                            ValueObject file_setting = file_setting_map.get(obj_key);
                            if(file_setting != null){
                                String obj_url;
                                // Null or empty values are skipped, so a row without a file is not
                                // an error.
                                if(service_result_obj.isNull(obj_key)){
                                    obj_url = "";
                                }else{
                                    obj_url = service_result_obj.getString(obj_key);
                                }
                                if(obj_url.length() > 0){
                                    // When hash_name is set, that column's value from the same row
                                    // is passed to the download; otherwise the hash is empty.
                                    String hash_name = file_setting.getString("hash_name", "");
                                    String hash_value = "";
                                    if(hash_name.length() > 0){
                                        if(service_result_obj.isNull(hash_name)){
                                            hash_value = "";
                                        }else{
                                            hash_value = service_result_obj.getString(hash_name);
                                        }
                                    }
                                    // The stored file keeps the URL's last path component as its
                                    // name; for example, a URL ending in /img/a.png is saved as
                                    // a.png.
                                    String file_name = StringUtils.getLastPathComponent(obj_url);
                                    File app_data_root = AppStorage.getAppRootPath();
                                    String pk_str = loadPkString(pk,service_result_obj);
                                    // Files land in app root / lowercased table name / joined pk
                                    // values / file name; for example, pk values 12 and 3 give the
                                    // folder 12_3.
                                    File folder_path = new File(app_data_root, table_name.toLowerCase());
                                    if(folder_path.exists() == false){
                                        folder_path.mkdir();
                                    }

                                    File pk_folder_path = new File(folder_path, pk_str);
                                    File save_path = new File(pk_folder_path,file_name);
                                    // The pk folder must resolve inside the table folder and the
                                    // file inside the pk folder. Otherwise this file is skipped
                                    // and the whole reply is marked failed, so row values such as
                                    // ../x cannot place files outside the table folder.
                                    if(!isWithinFolder(folder_path, pk_folder_path) || !isWithinFolder(pk_folder_path, save_path)){
                                        download_result = false;
                                        continue;
                                    }

                                    if(pk_folder_path.exists() == false){
                                        // mkdir creates a single level, which works because the
                                        // table folder was made just above.
                                        pk_folder_path.mkdir();
                                    }

                                    // With test_exists true, the default, a file already on disk
                                    // is kept; false forces a new download on every sync.
                                    if(!file_setting.getBoolean("test_exists",true) || !save_path.exists()) {
                                        if(AppDownload.downloadFile(obj_url, save_path.getPath(),hash_value) == false){
                                            download_result = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A failed or skipped file turns result to false with a generic message while
                    // the rows stay in the reply, so loadLaunchData will not save them.
                    if(download_result == false){
                        response.put("result",false);
                        response.put("error_message",AppResources.getString("unknown_msg"));
                    }
                }
            }

        } catch (JSONException e) {
            // A JSON error during file handling is only printed, and the reply is returned in
            // whatever state it reached.
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. The added separator keeps /data/abc from counting as inside /data/ab, and equal paths
     * pass. Returns false when a path cannot be resolved.
     */
    private static boolean isWithinFolder(File aBase, File aTarget){
        try {
            String base_path = aBase.getCanonicalPath();
            String target_path = aTarget.getCanonicalPath();
            return target_path.equals(base_path) || target_path.startsWith(base_path + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Joins the row's values for the key columns with underscores, in aPkArr order; for example,
     * [id, seq] with 12 and 3 gives 12_3. The separator is appended before each value is read, so
     * if seq is missing the JSONException ends the loop and 12_ is returned.
     */
    public static String loadPkString(ArrayObject aPkArr,JSONObject aServiceResultObj){
        String pk_value;
        StringBuilder buffer = new StringBuilder();
        try {
            for (int i = 0; i < aPkArr.size(); i++) {
                String pk_name = aPkArr.getString(i);
                if(buffer.length() >0){
                    buffer.append("_");
                }
                pk_value = aServiceResultObj.getString(pk_name);
                buffer.append(pk_value);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
