/*
 * Reads and writes promotion rows in cps_ad_promotion. Both list queries turn the current time and
 * each row's start and expire dates into epoch seconds, keep the rows whose window contains now,
 * and sort them newest start first. The instant-message variant also accepts a null expiry but
 * only returns ad_type 3. saveData keeps only the keys that match table columns, stamps
 * created_date, and buffers UPDATED_NOTIFICATION when the save succeeds.
 */
package com.zalteno.lib.database.table;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.model.ValueObject;

import java.util.Iterator;
import java.util.Set;

public class CpsAdPromotion
{
    public static final String TABLE_NAME = "cps_ad_promotion";
    public static final String UPDATED_NOTIFICATION = "UPDATED_NOTIFICATION";

    public static ValueObject[] loadAllData()
    {
        ValueObject[] datas;

        final String now = AppConfig.now();
        // now is placed into the SQL as a literal, and the computed aliases are compared in WHERE.
        // The start is inclusive and the expiry exclusive: start_value equal to now is kept,
        // expire_value equal to now is dropped. A null expire_date gives a null expire_value,
        // which drops the row here.
        String query = "SELECT *,strftime('%s','"+now+"','utc') AS now , " +
                       "strftime('%s' , start_date , 'utc') AS start_value , " +
                       "strftime('%s' , expire_date , 'utc') AS expire_value " +
                       "FROM " + TABLE_NAME + " WHERE expire_value>now AND start_value<=now ORDER BY start_value DESC";

        datas = AppDatabase.inDatabaseQuery(query);

        return datas;
    }

    public static ValueObject[] loadAllInstantMessageData()
    {
        String now = AppConfig.now();

        // Unlike loadAllData, this query keeps rows with a null expiry and uses a strict
        // now>start_value, so a promotion that starts exactly now is not yet returned.
        String query = "SELECT * , strftime('%s','"+now+"','utc') AS now , " +
                "strftime('%s' , start_date , 'utc') AS start_value , " +
                "strftime('%s' , expire_date , 'utc') AS expire_value " +
                "FROM " + TABLE_NAME + " WHERE (((expire_value IS NULL OR expire_value>now ) ) AND ad_type = 3 ) AND now>start_value ORDER BY start_value DESC";

        ValueObject[] datas = AppDatabase.inDatabaseQuery(query);

        return datas;
    }

    public static ValueObject loadData(String aPromotionId)
    {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE promotion_id=?";

        ValueObject result = AppDatabase.inDatabaseLoad(query,aPromotionId);

        return result;
    }

    public static void updatePushId(String promotion_id , String message_data_id)
    {
        String query = "UPDATE cps_ad_promotion SET push_id = ? WHERE promotion_id = ?";

        // The arguments follow the placeholder order: the push id fills push_id first, then
        // promotion_id selects the row.
        AppDatabase.inDatabaseUpdate(query,message_data_id,promotion_id);
    }

    public static boolean saveData(final ValueObject form_data)
    {
        boolean result;

        result = (boolean) AppDatabase.inDatabase(new AppDatabaseTask()
        {
            @Override
            public Object execute(AppDatabaseOperator aDatabase)
            {
                ValueObject data = new ValueObject();

                Iterator<String> keys;
                String column_name;

                keys = form_data.keySet().iterator();

                // Keys that are not columns of the table are dropped, so extra fields in form_data
                // never reach the insert.
                Set<String> table_column_set = aDatabase.getTableColumnSet(TABLE_NAME);

                while (keys.hasNext())
                {
                    column_name = keys.next();
                    if (table_column_set.contains(column_name))
                        data.put(column_name, form_data.get(column_name));
                }

                // created_date is always set to the current time, replacing any value form_data
                // carried.
                data.put("created_date", AppConfig.now());

                boolean result;

                result = aDatabase.saveData(TABLE_NAME,data);

                // The notification is buffered only when the save succeeds, and from inside the
                // database task.
                if (result)
                    AppNotificationCenter.getInstance().bufferNotification(UPDATED_NOTIFICATION);

                return result;
            }
        });

        return result;
    }
}
