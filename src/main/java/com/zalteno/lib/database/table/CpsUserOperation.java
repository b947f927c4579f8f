/*
 * Records each visit to a service and category in cps_user_operation. saveOperation inserts a row
 * with enter_time set and exit_time empty, and returns a random counter_uuid, or null if the
 * insert fails. updateOperationExit later sets the exit time and refreshes the location for that
 * uuid. loadSendOperations returns only rows with a non-empty exit_time, so visits still open are
 * held back, while saveExitTime closes every row whose exit_time is not 19 characters long.
 */
package com.zalteno.lib.database.table;

import android.content.Context;
import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsLicense;
import com.zalteno.util.AndroidUtil;

import java.util.UUID;

public class CpsUserOperation
{
    public static ValueObject[] loadSendOperations()
    {
        ValueObject[] datas;

        // LENGTH('') is 0 and LENGTH(NULL) is NULL, so both empty and null exit times are
        // excluded.
        final String query = "SELECT * FROM cps_user_operation WHERE LENGTH(exit_time)>0";

        datas = AppDatabase.inDatabaseQuery(query);

        return datas;
    }

    public static String saveOperation(Context aContext,String aServiceId,String aCategoryId,String aUseri18n)
    {
        // The license and the profile must both be non-null, because their fields are read below
        // without a check.
        ValueObject license = StreamsLicense.readLicense(aContext);
        ValueObject user_profile = AppService.getMemberProfileAdapter().loadMemberProfile();

        String now = AppConfig.now();
        String counter_uuid = UUID.randomUUID().toString();

        String corp_id = license.getString("corp_id");
        String user_name = user_profile.getString("user_name");
        String user_identity = user_profile.getString("user_identity");
        String device_os = AndroidUtil.getDeviceOsVersion();
        String user_i18n = aUseri18n;
        String enter_time = now;
        // An empty exit_time marks the visit as still open until updateOperationExit or
        // saveExitTime fills it.
        String exit_time = "";
        String user_location = AppService.getUserLocationString();
        String created_date = now;

        ValueObject save_data = new ValueObject();
        save_data.put("service_id",aServiceId);
        save_data.put("category_id",aCategoryId);
        save_data.put("counter_uuid",counter_uuid);
        save_data.put("corp_id",corp_id);
        save_data.put("user_name",user_name);
        save_data.put("user_identity",user_identity);
        save_data.put("device_os",device_os);
        save_data.put("user_i18n",user_i18n);
        save_data.put("enter_time",enter_time);
        save_data.put("exit_time",exit_time);
        save_data.put("user_location",user_location);
        save_data.put("created_date",created_date);

        if (AppConfig.DEBUG)
            Log.i("user operation","saveOperation:"+save_data);

        // On failure the caller gets null, and updateOperationExit ignores null, so a later exit
        // call for this visit does nothing.
        if (!AppDatabase.inDatabaseSave("cps_user_operation",save_data))
            counter_uuid = null;

        return counter_uuid;
    }

    public static void updateOperationExit(String aCounterUuid)
    {
        if (AppConfig.DEBUG)
            Log.i("user operation","updateOperationExit:"+aCounterUuid);

        // A null or empty uuid is ignored, so no update runs.
        if ((aCounterUuid!=null)&&(!(aCounterUuid.length()==0)))
        {
            String now = AppConfig.now();

            String exit_time = now;
            String user_location = AppService.getUserLocationString();

            String query = "UPDATE cps_user_operation SET exit_time=? , user_location=? WHERE counter_uuid=?";

            // The location is taken again at exit, replacing the one recorded at entry.
            AppDatabase.inDatabaseUpdate(query,exit_time,user_location,aCounterUuid);
        }
    }

    public static boolean deleteOperation(String aCounterUuid)
    {
        String query = "DELETE FROM cps_user_operation WHERE counter_uuid=?";

        return AppDatabase.inDatabaseUpdate(query,aCounterUuid);
    }

    public static boolean saveExitTime(String aExitTime)
    {
        // Every row whose exit_time is not exactly 19 characters long, including the empty value
        // saveOperation writes, gets aExitTime; a NULL exit_time has a NULL length and is left
        // unchanged.
        String query = "UPDATE cps_user_operation SET exit_time=? WHERE LENGTH(exit_time)!=19";

        return AppDatabase.inDatabaseUpdate(query,aExitTime);
    }
}
