/*
 * Logs the member in and updates the member's profile against the streams service, using the
 * stored member profile. memberLogin queues a login task on a shared queue only when the queue
 * reports no active task, then waits on the queue; a successful login stores the returned session
 * through AppService. memberUpdate runs on the caller's thread and sends app and device details
 * through a session call. Both return early when no profile is stored.
 */
package com.zalteno.airlines.service;

import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.StreamsTaskQueue;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.MemberServiceAdapter;
import com.zalteno.lib.service.StreamsService;
import com.zalteno.util.AndroidUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberService implements MemberServiceAdapter
{
    /**
     * Static, so all instances share one queue, which memberLogin later waits on.
     */
    static StreamsTaskQueue _login_queue = new StreamsTaskQueue(1);

    @Override
    public void memberLogin() {
        final ValueObject member_profile = AppService.getMemberProfileAdapter().loadMemberProfile();

        if(member_profile == null) return;

        // Used only to pair the start and end log lines of one task.
        final String uuid = UUID.randomUUID().toString();
        // When a task is already active, nothing new is queued and the caller goes straight to
        // waitUntilDone.
        if(_login_queue.getActiveCount() == 0) {
            _login_queue.execute(new Runnable() {

            @Override public void run() {
                if(AppConfig.DEBUG) Log.i("Test","login task start:" + uuid);
                // Service cgi path
                String service_url = AppConfig.getStreamsServiceUrl("member_login.php");
                String user_name = member_profile.getString("user_name", "");
                String user_password = member_profile.getString("user_password", "");
                String user_license = member_profile.getString("user_license", "");
                // Required Params
                JSONObject request = new JSONObject();
                try {
                    request.put("user_name", user_name);
                    request.put("user_password", user_password);
                    request.put("user_license", user_license);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                StreamsService service = new StreamsService();
                JSONObject jsonobj = service.call(service_url, request);


                try {
                    // The session is stored only when result is true. A false result or a missing
                    // key leaves the current session unchanged.
                    boolean result = jsonobj.getBoolean("result");
                    if(result) {
                        String user_session = jsonobj.getString("user_session");
                        AppService.setUserSession(user_session);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(AppConfig.DEBUG) Log.i("Test", "login task end:" + uuid);
            }
        });
        }

        // Reached whether or not a task was queued, so memberLogin returns only after
        // waitUntilDone does.
        _login_queue.waitUntilDone();
    }


    /**
     * Returns null when no profile is stored; otherwise returns the service reply wrapped in a
     * ValueObject. A missing user_name in the profile is sent as an empty string.
     */
    public static ValueObject memberUpdate() {
        ValueObject member_profile = AppService.getMemberProfileAdapter().loadMemberProfile();

        if(member_profile == null) return null;

        // Service cgi path
        String service_url = AppConfig.getStreamsServiceUrl("member_update.php");
        // Required Params
        JSONObject request = new JSONObject();
        String user_name = member_profile.getString("user_name", "");
        String user_app_version = AppService.getUserAppVerison();
        String device_token = AppService.getDeviceToken();
        String device_os = AndroidUtil.getDeviceOsVersion();
        try {
            request.put("user_name", user_name);
            request.put("user_app_version", user_app_version);
            request.put("device_token", device_token);
            request.put("device_os", device_os);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StreamsService service = new StreamsService();
        JSONObject jsonobj = service.callSession(service_url, request);
        ValueObject result = new ValueObject(jsonobj);
        return result;
    }
}
