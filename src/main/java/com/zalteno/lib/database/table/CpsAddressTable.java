/*
 * Read-only lookups over cps_address_master and cps_address_detail: the list of cities, the master
 * rows of one city, a single master row by address code, and the detail rows of a code. Apart from
 * the city list, each query runs through the AppDatabase query helpers.
 */
package com.zalteno.lib.database.table;

import android.database.Cursor;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.model.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class CpsAddressTable
{
    public static String[] loadAddressCity()
    {
        return (String[]) AppDatabase.inDatabase(new AppDatabaseTask()
        {
            public Object execute(AppDatabaseOperator aDatabase)
            {
                List<String> buffer = new ArrayList<>();
                // GROUP BY yields one row per city; in SQLite, the address_code and address_county
                // used for ordering come from an arbitrary row within each group.
                String query = "SELECT address_city FROM cps_address_master GROUP BY address_city ORDER BY address_code, address_county";

                Cursor cursor = aDatabase.executeQuery(query);
                // An empty result gives an empty array, not null.
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String address_city = cursor.getString(0);
                        buffer.add(address_city);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();

                return buffer.toArray(new String[buffer.size()]);
            }
        });
    }

    public static ValueObject[] loadAddressMaster(String aAddressCity)
    {
        ValueObject[] datas;

        String query = "SELECT * FROM cps_address_master WHERE address_city=? ORDER BY address_county";

        datas = AppDatabase.inDatabaseQuery(query,aAddressCity);

        return datas;
    }

    public static ValueObject loadAddressMasterByAddressCode(String aAddressCode)
    {
        ValueObject result = null;

        String query = "SELECT * FROM cps_address_master WHERE address_code=?";

        ValueObject[] datas;
        datas = AppDatabase.inDatabaseQuery(query,aAddressCode);

        // Returns null when the query returns null or no rows; when several rows share the code,
        // only the first is used.
        if ((datas!=null)&&(datas.length>0))
            result = datas[0];

        return result;
    }

    public static ValueObject[] loadAddressDetail(String aAddressCode)
    {
        ValueObject[] datas;

        String query = "SELECT * FROM cps_address_detail WHERE address_code=? ORDER BY address_road , address_zip";

        datas = AppDatabase.inDatabaseQuery(query,aAddressCode);

        return datas;
    }

    public static ValueObject[] loadAddressMaster()
    {
        ValueObject[] datas;

        // Returns full rows, one per city, under the same grouping and ordering as
        // loadAddressCity.
        String query = "SELECT * FROM cps_address_master GROUP BY address_city ORDER BY address_code, address_county";

        datas = AppDatabase.inDatabaseQuery(query);

        return datas;
    }
}
