/*
 * Uploads queued user operation records to the streams service while the app is in the foreground
 * and a member profile is loaded. execute marks an exit time once per task instance and loads the
 * records to send. It packs each complete record into a JSON array under the signed-in member name
 * and posts the batch through StreamsService.callSession to user_operation.php. It then deletes
 * only the records the response lists as succeeded. Records that are skipped or not confirmed stay
 * in CpsUserOperation for a later run.
 */
package com.zalteno.lib.tasks;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.database.table.CpsUserOperation;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;
import com.zalteno.lib.service.StreamsService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOperationLifeTask extends AppServiceLifeTask {

    /**
     * Per-instance flag. saveExitTime is called on the first run that gets past the background and
     * profile checks, and never again for this instance.
     */
    boolean _initialed = false;

    @Override
    public void execute(AppService aService, ValueObject aParams) {
        // Nothing is sent or marked while the app is in the background, and the flag stays unset
        // until a foreground run.
        if(aService.isInBackground())
            return;
        ValueObject user_profile = AppService.getMemberProfileAdapter().loadMemberProfile();
        if(user_profile == null) {
            return;
        }
        if(!_initialed) {
            CpsUserOperation.saveExitTime(AppConfig.now());
            _initialed = true;
        }
        ValueObject[] user_operation_list = CpsUserOperation.loadSendOperations();
        if(user_operation_list == null || user_operation_list.length == 0)
            return;
        JSONArray user_data_list = new JSONArray();
        String counter_uuid, corp_id, user_name, user_identity, device_os, user_i18n, enter_time, service_id, category_id, exit_time, user_location, created_date;
        String login_user_name = AppService.getMemberProfileAdapter().getMemberName();
        for(ValueObject user_operation : user_operation_list) {
            counter_uuid = user_operation.getString("counter_uuid");
            corp_id = user_operation.getString("corp_id");
            user_name = user_operation.getString("user_name");
            user_identity = user_operation.getString("user_identity");
            device_os = user_operation.getString("device_os");
            user_i18n = user_operation.getString("user_i18n");
            enter_time = user_operation.getString("enter_time");
            service_id = user_operation.getString("service_id");
            category_id = user_operation.getString("category_id");
            exit_time = user_operation.getString("exit_time");
            user_location = user_operation.getString("user_location");
            created_date = user_operation.getString("created_date");
            // Only records whose exit time is exactly 19 characters long are sent. Others, such as
            // one with an empty exit time, are left in the table and retried on a later run.
            if(exit_time.length() != 19)
                continue;
            JSONObject user_data = new JSONObject();
            try {
                user_data.put("counter_uuid", counter_uuid);
                user_data.put("corp_id", corp_id);
                user_data.put("user_name", user_name);
                user_data.put("user_identity", user_identity);
                user_data.put("device_os", device_os);
                user_data.put("user_i18n", user_i18n);
                user_data.put("enter_time", enter_time);
                user_data.put("service_id", service_id);
                user_data.put("category_id", category_id);
                user_data.put("exit_time", exit_time);
                user_data.put("user_location", user_location);
                user_data.put("created_date", created_date);
                user_data_list.put(user_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Avoids a network call when no record qualified.
        if(user_data_list.length() == 0)
            return;
        JSONObject request = new JSONObject();
        try {
            request.put("user_name", login_user_name);
            request.put("user_data", user_data_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String service_url = AppConfig.getStreamsServiceUrl("user_operation.php");
        StreamsService service = new StreamsService();
        JSONObject response = service.callSession(service_url, request);
        try {
            // Deletion follows the success_result list, not the batch sent, so a record that was
            // sent but is not listed there stays queued. A missing result or list raises
            // JSONException, which is caught, and then nothing is deleted.
            if(response.getBoolean("result")) {
                JSONObject result_data;
                JSONArray result_data_list = response.getJSONArray("success_result");
                for(int i=0; i<result_data_list.length(); i++) {
                    result_data = result_data_list.getJSONObject(i);
                    counter_uuid = result_data.getString("counter_uuid");
                    CpsUserOperation.deleteOperation(counter_uuid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
