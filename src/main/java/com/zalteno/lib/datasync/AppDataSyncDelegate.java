/*
 * Callback contract a host app implements for data sync: an enable switch, per-table data ids,
 * received commands, a check before sending, and per-table result handling.
 */
package com.zalteno.lib.datasync;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AppDataSyncDelegate {
    public boolean appDataSyncEnable();
    public String appDataSyncDataIdOfTable(String aTableName);
    public void appDataSyncReceivedCommands(String aTableName, String aCommand,JSONArray aCommands);
    public boolean appDataSyncWillSendSyncData(JSONObject aSyncData);
    public boolean appDataSyncProcessResult(String aTableName);
}
