/*
 * Queries cps_service_category and resolves a category's icon and display name. The icon is read
 * from a file stored under the category's id, and both the icon and the name fall back to app
 * resources when the data is missing.
 */
package com.zalteno.lib.database.table;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.utils.AppDatabaseUtils;

import java.io.File;

public class CpsServiceCategory
{
    private static final String TABLE_NAME = "cps_service_category";

    public static ValueObject[] loadAll()
    {
        return (ValueObject[])AppDatabase.inDatabase(new AppDatabaseTask()
        {
            public Object execute(AppDatabaseOperator aDatabase)
            {
                ValueObject[] records = null;
                // Sorts category_sort as stored, while loadAllCategory casts it to INTEGER; if the
                // values are stored as text, "10" sorts before "2" here.
                String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY category_sort ASC";
                Cursor cursor = aDatabase.executeQuery(query);
                // A null cursor gives a null result rather than an empty array.
                if (cursor==null)
                    records = null;
                else
                {
                    records = AppDatabaseUtils.readAllCursor(cursor);
                    cursor.close();
                }

                return records;
            }
        });
    }

    public static ValueObject[] loadAllCategory(String aServiceId)
    {
        ValueObject[] datas;

        // The CAST makes the order numeric, e.g. 2 before 10, even when the sort values are stored
        // as text.
        String query = "SELECT * FROM "+TABLE_NAME+ " WHERE service_id=? ORDER BY CAST(category_sort AS INTEGER) ASC";

        datas = AppDatabase.inDatabaseQuery(query,aServiceId);

        return datas;
    }

    public static ValueObject loadCategory(String aCategoryCode)
    {
        ValueObject result;

        String query = "SELECT * FROM "+TABLE_NAME+ " WHERE category_code=?";

        result = AppDatabase.inDatabaseLoad(query,aCategoryCode);

        return result;
    }

    public static Drawable loadCategoryIcon(Context aContext,ValueObject aData,int aDefaultIconId)
    {
        Drawable bm = null;

        if (aData!=null)
        {
            String category_icon = aData.getString("category_icon", "");
            if (category_icon.length()>0)
            {
                String category_id = aData.getString("category_id", "");
                // The icon is expected at the storage path built from the table name, category_id
                // and the icon's file name.
                File save_path = AppStorage.getDataPath(TABLE_NAME, category_id, category_icon);
                if (save_path.exists())
                    bm = BitmapDrawable.createFromPath(save_path.getPath());
            }
        }

        // Covers all fallback cases: null aData, an empty icon name, a missing file, or a decode
        // failure.
        if (bm==null) bm = aContext.getResources().getDrawable(aDefaultIconId);

        return bm;
    }

    public static String loadCategoryName(Context aContext,ValueObject aData,int aDefaultTextId)
    {
        String name = "";

        if (aData!=null)
            name = aData.getString("category_name", "");

        // A missing or empty name, including a null aData, falls back to the given string
        // resource.
        if (name.length()==0) name = aContext.getString(aDefaultTextId);

        return name;
    }
}
