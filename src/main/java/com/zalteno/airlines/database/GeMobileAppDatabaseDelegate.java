/*
 * Database launch hook that migrates cps_message_store. When the device_app_name column is absent,
 * it adds the column and sets the app's package name on rows where that column is NULL or empty.
 * Because the column check comes first, the work runs on the first launch that finds the column
 * missing, and later launches skip it.
 */
package com.zalteno.airlines.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.lib.app.StreamsApplication;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseDelegate;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;

public class GeMobileAppDatabaseDelegate implements AppDatabaseDelegate
{
	@Override
	public void onAppDatabaseLaunched(AppDatabase aDatabase, SQLiteDatabase aSqlDatabase)
	{
		AppDatabase.inDatabase(new AppDatabaseTask()
		{	
			@Override
			public Object execute(AppDatabaseOperator aDatabase)
			{
				if (!aDatabase.columnExists("cps_message_store", "device_app_name"))
				{
					aDatabase.addColumn("cps_message_store", "device_app_name", "TEXT(50,0)", true);
					Context context = StreamsApplication.getAppContext();
					if (context!=null)
					{
						String device_app_name = context.getPackageName();
						aDatabase.executeUpdate("UPDATE cps_message_store SET device_app_name=? WHERE device_app_name IS NULL OR device_app_name=''",device_app_name);
					}

				}
				
				return null;	
			}
		});
	}
}
