/*
 * Keeps the signed-in member's record up to date with the server. Nothing runs without a stored
 * member profile. Otherwise, when no device token is stored and Play services are available, it
 * fetches a GCM token for the configured sender id and stores it. Then, if AppService reports that
 * an update is needed, it calls MemberService.memberUpdate. On success AppService is told the
 * update succeeded, and error code 101 is forwarded to the shared service error handler.
 */
package com.zalteno.lib.tasks;

import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;
import com.zalteno.lib.service.MemberService;
import com.zalteno.lib.service.StreamsResponse;

import java.io.IOException;

import org.json.JSONException;

public class MemberUpdateLifeTask extends AppServiceLifeTask {

    public MemberUpdateLifeTask(){}



    @Override
    public void execute(AppService aService,ValueObject aParams) {


        ValueObject user_profile = AppService.getMemberProfileAdapter().loadMemberProfile();
        if(user_profile == null){
            return;
        }

        String device_token = AppService.getDeviceToken();
        // A failed token fetch is printed and leaves the stored token empty; the member update
        // below still runs.
        if (device_token.length() == 0 && aService.checkPlayServices()) {
            InstanceID instanceID;
            String gcm_sender_id = AppConfig.GCM_SENDER_ID;
            try {
                instanceID = InstanceID.getInstance(aService);
                String token = instanceID.getToken(gcm_sender_id,
                        "GCM", null);
                if (token != null && token.length() > 0) {
                    if (AppConfig.DEBUG){
                        Log.i("gcm", "gcm token:" + token);
                    }
                    AppService.setDeviceToken(token);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(AppService.needMemberUpdate()){
            ValueObject member_update_result = MemberService.memberUpdate();
            if(member_update_result.getBoolean("result")){
                AppService.memberUpdateSuccess();
            }else{
                String error_code = member_update_result.getString("error_code");
                // The code is compared as a string here but read again as an int below, so the
                // handler gets a numeric error_code wrapped in a StreamsResponse, the type
                // handleStreamsServiceErrorResponse takes; other error codes are ignored.
                if(error_code.equalsIgnoreCase("101")){
                    StreamsResponse response_obj = new StreamsResponse();
                    try {
                        response_obj.put("error_code",member_update_result.getInt("error_code"));
                        response_obj.put("error_message",member_update_result.getString("error_message"));
                        AppService.handleStreamsServiceErrorResponse(response_obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }
    }

}
