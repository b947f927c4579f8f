/*
 * Reads gemobile_tour_package rows: the packages of a tour that have already taken effect, or a
 * single package by its id.
 */
package com.zalteno.airlines.database;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;

public class TourPackage
{
	public final static String TABLE_NAME = "gemobile_tour_package";
	public static ValueObject[] loadTourPackage(String tour_id)
	{
		// Rebuilds a date from characters 1–4, 6–7 and 9–10 of package_effective, whatever the
		// separators are, and takes it as UTC seconds. now is the current UTC time plus eight
		// hours. Only packages whose start has passed are returned, newest start first.
		return AppDatabase.inDatabaseQuery("SELECT *, strftime('%s','now','utc','+8 hours') AS now , strftime('%s' , substr(package_effective, 1, 4) || '-' || substr(package_effective, 6, 2) || '-' || substr(package_effective, 9, 2) , 'utc') AS start_value FROM gemobile_tour_package WHERE now>start_value AND tour_id = ? ORDER BY start_value DESC" , tour_id);
	}
	
	public static ValueObject loadTourPackageInfo(String package_id)
	{
		return AppDatabase.inDatabaseLoad("SELECT * FROM "+TABLE_NAME + " WHERE package_id=?", package_id);
	}
}
