/*
 * Reads gemobile_tour_category rows inside AppDatabase tasks. Each task turns its cursor into a
 * ValueObject array with AppDatabaseUtils and closes the cursor after reading. loadTourCategory
 * returns every row, and loadData returns one row for a tour id. Both return null when the query
 * yields no cursor.
 */
package com.zalteno.airlines.database;

import android.database.Cursor;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.utils.AppDatabaseUtils;

public class TourCategory
{
	public final static String TABLE_NAME = "gemobile_tour_category";
	
	public static ValueObject[] loadTourCategory()
	{
		return (ValueObject[]) AppDatabase.inDatabase(new AppDatabaseTask()
		{
			@Override
			public Object execute(AppDatabaseOperator aDatabase)
			{
				// tour_sort is cast to INTEGER so it sorts numerically: "10" comes after "9"
				// instead of between "1" and "2" as it would in a text sort.
				Cursor cursor =  aDatabase.executeQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY CAST(tour_sort AS INTEGER) ASC");
				
				if (cursor == null)
				{
					return null;
				}
				else
				{
					ValueObject[] tour_category = AppDatabaseUtils.readAllCursor(cursor);
					cursor.close();
					return tour_category;					
				}
			}
		});
	}
	
	public static ValueObject loadData(final String aTourId)
	{
		return (ValueObject) AppDatabase.inDatabase(new AppDatabaseTask()
		{
			@Override
			public Object execute(AppDatabaseOperator aDatabase)
			{
				// quotes are doubled so the id stays a single SQL string literal
				Cursor cursor =  aDatabase.executeQuery("SELECT * FROM " + TABLE_NAME + " WHERE tour_id = '" + String.valueOf(aTourId).replace("'", "''") + "'");
				
				if (cursor == null)
				{
					return null;
				}
				else
				{
					ValueObject[] datas = AppDatabaseUtils.readAllCursor(cursor);
					cursor.close();

					// Only the first matching row is returned, or null when there is none.
					ValueObject data = (datas != null && datas.length > 0) ? datas[0] : null;
					return data;					
				}
			}
		});
	}
}
