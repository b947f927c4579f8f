/*
 * Posts a sync message to the app_datasync.php service and returns the server's JSON reply. The
 * request carries the corp_id read from the stored licence together with the message array. A
 * session call is used whenever a member profile is stored locally, and a plain call otherwise.
 */
package com.zalteno.lib.datasync;

import android.content.Context;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsLicense;
import com.zalteno.lib.service.StreamsService;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataSyncService {
    public static final String APP_DATASYNC_UPDATED_NOTIFICATION = "AppDataSyncUpdatedNotification";

    public static JSONObject syncData(Context aContext, JSONArray aSyncMessage){
        JSONObject request = new JSONObject();
        String corp_id;
        corp_id = StreamsLicense.readLicense(aContext).getString("corp_id");
        try {
            request.put("corp_id",corp_id);
            request.put("sync_message",aSyncMessage);
        }catch (Exception e){
            e.printStackTrace();
        }

        String service_url = AppConfig.getStreamsServiceUrl("app_datasync.php");
        StreamsService service = new StreamsService();
        ValueObject member_profile = AppService.getMemberProfileAdapter().loadMemberProfile();
        JSONObject response;
        if(member_profile == null) {
            response = service.call(service_url, request);
        }else{
            response = service.callSession(service_url, request);
        }

        // May be whatever StreamsService returns for a failed call, so callers should be ready for
        // a null or an error reply.
        return response;
    }
}
