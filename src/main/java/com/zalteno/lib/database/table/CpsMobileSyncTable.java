/*
 * Tracks, for each table name, the updated_date of its last sync in cps_mobilesync. Names are
 * lower-cased on both write and read, so callers may pass any case. Saving uses INSERT OR REPLACE
 * with table_name and updated_date.
 */
package com.zalteno.lib.database.table;

import android.database.Cursor;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.utils.AppDatabaseUtils;

public class CpsMobileSyncTable
{
    static final String TABLE_NAME = "cps_mobilesync";

    public static boolean saveMobileSync(String aTableName,final String aUpdatedDate)
    {
        // Lower-casing matches loadUpdatedDate, so "Cps_Service_Info" and "cps_service_info" refer
        // to the same row.
        final String table_name = aTableName.toLowerCase();

        return (boolean)AppDatabase.inDatabase(new AppDatabaseTask()
        {
            public Object execute(AppDatabaseOperator aDatabase)
            {
                String query = "INSERT OR REPLACE INTO "+TABLE_NAME+" (table_name,updated_date) VALUES (?,?)";

                boolean result = aDatabase.executeUpdate(query,table_name,aUpdatedDate);

                return result;
            }
        });
    }

    public static String loadUpdatedDate(String aTableName)
    {
        final String table_name = aTableName.toLowerCase();

        return (String)AppDatabase.inDatabase(new AppDatabaseTask()
        {
            public Object execute(AppDatabaseOperator aDatabase)
            {
                String updated_date = null;
                String query = "SELECT updated_date FROM "+TABLE_NAME+" WHERE table_name=?";

                Cursor cursor = aDatabase.executeQuery(query, table_name);
                // Stays null when no sync has been recorded for this table.
                if (cursor.moveToFirst())
                    updated_date = cursor.getString(0);
                cursor.close();

                return updated_date;
            }
        });
    }

    public static ValueObject[] getSyncData()
    {
        return (ValueObject[])AppDatabase.inDatabase(new AppDatabaseTask()
        {
            public Object execute(AppDatabaseOperator aDatabase)
            {
                ValueObject[] result;
                // Returns every sync row, in no set order.
                String query = "SELECT * FROM "+TABLE_NAME;

                Cursor cursor = aDatabase.executeQuery(query);
                result = AppDatabaseUtils.readAllCursor(cursor);
                cursor.close();

                return result;
            }
        });
    }
}
