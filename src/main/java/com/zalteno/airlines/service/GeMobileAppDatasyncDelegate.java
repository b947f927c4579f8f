/*
 * Supplies the data-sync hooks: sync is enabled, and appDataSyncDataIdOfTable gives no table a
 * data id. Outgoing sync records are tagged or rejected by table name before sending. Received
 * commands are ignored, and every result is accepted.
 */
package com.zalteno.airlines.service;

import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.datasync.AppDataSyncDelegate;
import com.zalteno.lib.service.AppService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeMobileAppDatasyncDelegate implements AppDataSyncDelegate {
	@Override
	public boolean appDataSyncEnable() {		
		return true;
	}
	
	@Override
	public String appDataSyncDataIdOfTable(String aTableName) {
	    return null;
	}
	
	@Override
	public boolean appDataSyncWillSendSyncData(JSONObject aSyncData) {
        if(AppConfig.DEBUG) Log.i("DataSync","sync data:" + aSyncData);

        try {
            // Records for cps_ad_promotion are keyed by the member name, and false is returned
            // when no name is available. grouper_contact_profile always returns false. Any other
            // table gets an empty data_id.
            String table_name = aSyncData.getString("table_name");
            if(table_name.equals("cps_ad_promotion"))
            {
                String user_name = AppService.getMemberProfileAdapter().getMemberName();
                if(user_name == null || user_name.length()==0) return false;
                aSyncData.put("data_id", user_name);
            }
            else if(table_name.equals("grouper_contact_profile"))
            {
                return false;
            }
            else
                aSyncData.put("data_id", "");
        }
        catch (JSONException e) {
            // A record without table_name ends up here, and the method still returns true.
            e.printStackTrace();
        }

		return true;
	}

	@Override
	public void appDataSyncReceivedCommands(String aTableName, String aSyncUrl, JSONArray aSyncData) {
		
	}

    @Override
    public boolean appDataSyncProcessResult(String aTableName) {
        return true;
    }


}
