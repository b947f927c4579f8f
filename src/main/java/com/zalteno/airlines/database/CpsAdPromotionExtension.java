/*
 * Static SQL helpers over the cps_ad_promotion table, keyed by ad type and built on AppDatabase's
 * update, query and load calls. Each query computes the same two values: expt, which is
 * expire_date in Unix seconds shifted back eight hours, and now, which is the current UTC seconds.
 * A row counts as live only while expt is greater than now. loadAdPromotionByAdType first deletes
 * the type's expired rows and then queries the live ones.
 */
package com.zalteno.airlines.database;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.lib.model.ValueObject;

public class CpsAdPromotionExtension extends CpsAdPromotion
{
	public static boolean deleteData(int subscriber_id)
	{
		return AppDatabase.inDatabaseUpdate("DELETE FROM cps_ad_promotion WHERE subscriber_id = ?", subscriber_id); 
	}
	
	public static void deleteExpiredData(int aAdType)
	{
		// The 'utc' modifier treats expire_date as local time and converts it to UTC, and '-8
		// hours' then subtracts eight more hours before the comparison with the current UTC
		// seconds. Only rows of the given ad type are removed.
		AppDatabase.inDatabaseUpdate("DELETE FROM cps_ad_promotion WHERE ad_type=? AND strftime('%s',expire_date,'utc' , '-8 hours')<strftime( '%s' , 'now' , 'utc')",aAdType); 
	}
	
	public static ValueObject[] loadAdPromotionByAdType(int aAdType)
	{
		deleteExpiredData(aAdType);
		// Orders by ad_priority from lowest to highest, and within equal priority by updated_date
		// from newest to oldest. The expt>now test repeats the expiry rule for rows that expired
		// after the delete above.
		return AppDatabase.inDatabaseQuery("SELECT * , strftime('%s',expire_date,'utc' , '-8 hours') AS expt , strftime( '%s' , 'now' , 'utc') AS now FROM cps_ad_promotion WHERE ad_type=? AND expt>now ORDER BY ad_priority ASC , strftime('%s' , updated_date , 'utc' ) DESC",aAdType);
	}
	
	/**
	 * Counts live rows of the type whose click_check is not 'Y'. A row whose click_check is NULL
	 * fails the != test in SQL and is not counted. The method returns 0 when the load gives no
	 * result.
	 */
	public static int getAdPromotionUnreadCount(Integer aAdType)
	{
		ValueObject result = AppDatabase.inDatabaseLoad("SELECT COUNT(*) , strftime('%s',expire_date,'utc' , '-8 hours') AS expt , strftime( '%s' , 'now' , 'utc') AS now FROM cps_ad_promotion WHERE ad_type=? AND expt>now AND click_check!='Y'", aAdType);
		int count =0;
		if (result!=null)
		{
			count = result.getInt("COUNT(*)");
		}
		return count;
	}
	
	/**
	 * Loads against live rows of the type ordered by created_date from newest to oldest and
	 * returns that row's updated_date, or "" when the load gives no result.
	 */
	public static String getAdPromotionUpdatedDate(int aAdType)
	{
		ValueObject result = AppDatabase.inDatabaseLoad("SELECT * , strftime('%s',expire_date,'utc' , '-8 hours') AS expt , strftime( '%s' , 'now' , 'utc') AS now FROM cps_ad_promotion WHERE ad_type=? AND expt>now ORDER BY strftime('%s' , created_date , 'utc' ) DESC",String.format("%d", aAdType));
		String updated_date = "";
		if (result!=null)
		{
			updated_date = result.getString("updated_date");
		}
		return updated_date;
	}
	
	/**
	 * Same live-row filter as above, but ordered by updated_date from newest to oldest, returning
	 * the whole row or null.
	 */
	public static ValueObject getLastAdPromotion(int aAdType)
	{
		ValueObject result = AppDatabase.inDatabaseLoad("SELECT * , strftime('%s',expire_date,'utc' , '-8 hours') AS expt , strftime( '%s' , 'now' , 'utc') AS now FROM cps_ad_promotion WHERE ad_type=? AND expt>now ORDER BY strftime('%s' , updated_date , 'utc' ) DESC",String.format("%d", aAdType));
		return result;
	}
	
	/**
	 * Setting click_check to 'Y' removes the promotion from getAdPromotionUnreadCount.
	 */
	public static void updateClickCheck(String promotion_id)
	{
		AppDatabase.inDatabaseUpdate("update cps_ad_promotion set click_check = 'Y' where promotion_id = ?",promotion_id); 
	}
	
	/**
	 * Returns the rows whose shifted expiry has already passed, for every ad type, without
	 * deleting them.
	 */
	public ValueObject[] loadExpiredAdPromotions()
	{
		return AppDatabase.inDatabaseQuery("SELECT * , strftime('%s',expire_date,'utc' , '-8 hours') AS expt , strftime( '%s' , 'now' , 'utc') AS now FROM cps_ad_promotion WHERE expt < now");
	}
}
