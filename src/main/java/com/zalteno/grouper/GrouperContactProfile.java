/*
 * Static reads and writes on the grouper_contact_profile table through AppDatabase: load every
 * row, save one or many profiles, fetch the row for a member_name, or fetch the rows sharing a
 * member_identity.
 */
package com.zalteno.grouper;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;

public class GrouperContactProfile
{
	public static final String TABLE_NAME = "grouper_contact_profile";

	public static ValueObject[] loadAllContactProfile()
	{
		String sql = "SELECT * FROM " + TABLE_NAME;

		return AppDatabase.inDatabaseQuery(sql);
	}

	public static boolean saveContactProfile(final ValueObject aContactProfile)
	{
		return AppDatabase.inDatabaseSave(TABLE_NAME, aContactProfile);
	}

	public static boolean saveAllContactProfile(final ValueObject[] aContactProfile)
	{
		return AppDatabase.inDatabaseSave(TABLE_NAME, aContactProfile);
	}
	
	public static ValueObject loadContactProfile(String aMemberName)
	{
		ValueObject result = null;

		String sql = "SELECT * FROM "+TABLE_NAME+" WHERE member_name=?";

		// Returns only the single row inDatabaseLoad produces for this member_name.
		result = AppDatabase.inDatabaseLoad(sql, aMemberName);

		return result;
	}
	
	public static ValueObject[] loadContactProfileByMemberIdentity(String aMemberIdentity)
	{
		String sql = "SELECT * FROM "+TABLE_NAME+" WHERE member_identity=?";
		
		// Returns an array because one identity can match several profiles.
		return AppDatabase.inDatabaseQuery(sql, aMemberIdentity);
	}
}
