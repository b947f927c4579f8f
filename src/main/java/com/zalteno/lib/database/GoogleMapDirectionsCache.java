/*
 * Caches direction data as text in google_map_directions_cache, keyed by start and end
 * coordinates, through static AppDatabase helpers.
 */
package com.zalteno.lib.database;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;

public class GoogleMapDirectionsCache {

	/**
	 * 保存缓存数据
	 * @return 保存成功返回true，否则返回false
	 */
	public static boolean saveCache(Double fromLatitude, Double fromLongitude,
			Double toLatitude, Double toLongitude, String aData) {
		// A save with the same coordinates replaces the row only if a unique key covers them;
		// updated_date records AppConfig.now() at save time.
		String now = AppConfig.now();
		return AppDatabase
				.inDatabaseUpdate(
						"INSERT OR REPLACE INTO google_map_directions_cache (from_latitude,from_longitude,to_latitude,to_longitude,data,updated_date) VALUES (?,?,?,?,?,?)",
						fromLatitude, fromLongitude, toLatitude, toLongitude, aData,
						now);
	}

	/**
	 * 获取缓存数据
	 * @return 如果缓存数据存在返回该数据，否则返回null
	 */
	public static ValueObject getCache(Double fromLatitude, Double fromLongitude,
			Double toLatitude, Double toLongitude) {
		// Coordinates must match exactly, so 1.0 and 1.00001 are separate entries; the whole row
		// comes back, including updated_date, for any freshness check.
		return AppDatabase
				.inDatabaseLoad(
						"SELECT * FROM google_map_directions_cache WHERE from_latitude=? AND from_longitude=? AND to_latitude=? AND to_longitude=?",
						fromLatitude, fromLongitude, toLatitude, toLongitude);
	}
}
