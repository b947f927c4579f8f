/*
 * Queries cps_service_info: all rows, or one row by service_code. It also resolves a service's
 * icon from the file stored under its service_id and its display name, each falling back to a
 * given resource.
 */
package com.zalteno.lib.database.table;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;

import java.io.File;

public class CpsServiceInfo
{
    public static ValueObject[] loadAll()
    {
        ValueObject[] datas;

        String query = "SELECT * FROM cps_service_info";

        datas = AppDatabase.inDatabaseQuery(query);

        return datas;
    }

    public static ValueObject loadInfo(String aServiceCode)
    {
        ValueObject result;

        String query = "SELECT * FROM cps_service_info WHERE service_code=?";

        result = AppDatabase.inDatabaseLoad(query,aServiceCode);

        return result;
    }

    public static Drawable loadServiceIcon(Context aContext,ValueObject aData,int aDefaultIconId)
    {
        Drawable bm = null;

        if (aData!=null)
        {
            String service_icon = aData.getString("service_icon", "");
            if (service_icon.length()>0)
            {
                String service_id = aData.getString("service_id", "");
                // The folder name is written as a literal and must match the path under which
                // service icons are stored.
                File save_path = AppStorage.getDataPath("cps_service_info", service_id, service_icon);
                if (save_path.exists()) bm = BitmapDrawable.createFromPath(save_path.getPath());
            }
        }

        // The default drawable is used when aData is null, the icon name is empty, the file is
        // missing, or it cannot be decoded.
        if (bm==null) bm = aContext.getResources().getDrawable(aDefaultIconId);

        return bm;
    }

    public static String loadServiceName(Context aContext,ValueObject aData,int aDefaultTextId)
    {
        String name = "";

        if (aData!=null)
        {
            name = aData.getString("service_name", "");
        }

        // An empty or missing service_name, or a null aData, falls back to the string resource.
        if (name.length()==0) name = aContext.getString(aDefaultTextId);

        return name;
    }
}
