/*
 * Static access to the flight subscription table and to the stored notifications linked to it
 * through AppDatabase. Subscriptions are looked up by subscriber id or by flight date and
 * stations, and the lookups return the first matching row, null, or a boolean. Notifications are
 * read from cps_message_store, where a message_id equal to a subscriber_id links a message to a
 * subscription. loadNotification decrypts and parses the newest linked message.
 */
package com.zalteno.airlines.database;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightSubscriberTable
{
	public static final String TABLE_NAME = "gemobile_flight_subscriber";
	
	/**
	 * Holds the class's simple name, "FlightSubscriberTable".
	 */
	public final static String NOTIFICATION = FlightSubscriberTable.class.getSimpleName();
	
	public static ValueObject[] loadAllData()
	{
		return AppDatabase.inDatabaseQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY subscribed_date DESC");
	}
	
	/**
	 * When several rows share the id, the one with the latest subscribed_date is returned; the
	 * method returns null when there is none.
	 */
	public static ValueObject loadData(String aSubscriberId)
	{
		ValueObject[] records = AppDatabase.inDatabaseQuery("SELECT * FROM "+TABLE_NAME+" WHERE subscriber_id = ? ORDER BY subscribed_date DESC" , aSubscriberId);
		return (records != null && records.length > 0) ? records[0] : null;
	}	
	
	/**
	 * Matches on date, flight number and both stations, and returns the first matching row or
	 * null.
	 */
	public static ValueObject isSubScribed(String aFlightDate,String aFlightNo,String aDepartureStation,String aArrivalStation)
	{
		ValueObject[] records = AppDatabase.inDatabaseQuery("SELECT * FROM "+TABLE_NAME+" WHERE flight_date = ? AND flight_no = ? AND departure_station = ? AND arrival_station = ?" , aFlightDate , aFlightNo , aDepartureStation , aArrivalStation);
		return (records != null && records.length > 0) ? records[0] : null;
		
	}

	/**
	 * Ignores the flight number, so it returns true when any flight on that date and route is
	 * subscribed.
	 */
	public static boolean isSubScribed(String aFlightDate,String aDepartureStation,String aArrivalStation)
	{
		ValueObject[] records = AppDatabase.inDatabaseQuery("SELECT * FROM "+TABLE_NAME+" WHERE flight_date = ? AND departure_station = ? AND arrival_station = ?" , aFlightDate , aDepartureStation , aArrivalStation);
		return (records != null && records.length > 0);
		
	}
	
	public static int unreadCount()
	{
		// Counts subscriptions whose subscriber_id appears as a message_id in cps_message_store.
		// The count is read back through the COUNT alias, and 0 is returned when the query yields
		// no rows.
		ValueObject[] valueObjects = AppDatabase.inDatabaseQuery("SELECT COUNT(*) COUNT FROM "+TABLE_NAME+" WHERE subscriber_id IN (SELECT message_id FROM cps_message_store )");
		if(valueObjects == null || 1 > valueObjects.length)
		{
			return 0;
		}
		else
		{
			return valueObjects[0].getInt("COUNT");
		}
	}
	
	public static ValueObject loadNotification(String subscriber_id)
	{
		// Only the newest message by sent_date is used.
		ValueObject[] valueObjects = AppDatabase.inDatabaseQuery("SELECT message_content FROM cps_message_store WHERE message_id = ? order by sent_date DESC", subscriber_id);
		if(valueObjects == null || 1 > valueObjects.length)
		{
			return null;
		}
		else
		{
			String json = valueObjects[0].getString("message_content");
			
			try
			{
				// The stored content is decrypted before parsing. A missing or non-numeric
				// form_type makes getInt throw JSONException, which is caught below.
				JSONObject message_content = new JSONObject(CPSUtil.decryptDataBase(json));
				int form_type = message_content.getInt("form_type");
				// Only form_type 71 yields a result, built from the form_data string. Any other
				// type returns null, as do parse errors.
				if(71 == form_type)
				{
					return new ValueObject(message_content.getString("form_data"));
				}
				else
				{
					return null;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}
	
	public static boolean deleteData(String subscriber_id) 
	{
		return AppDatabase.inDatabaseUpdate("DELETE FROM "+TABLE_NAME+" WHERE subscriber_id = ?", subscriber_id); 
	}

	public static boolean saveData(ValueObject subscribed_data)
	{
		return AppDatabase.inDatabaseSave(TABLE_NAME, subscribed_data);
	}
}
