/*
 * Stores one user profile in a local table and exposes it through the MemberProfileAdapter
 * interface, whose methods hand off to the static methods here. Each static method wraps its SQL
 * in an AppDatabaseTask and runs it through AppDatabase.inDatabase, which supplies the operator. A
 * load reads only the first row. A save first clears the table and then inserts the profile inside
 * one transaction, so a successful save leaves a single row. Column updates have no WHERE clause,
 * so they apply to every stored row.
 */
package com.zalteno.airlines.database;

import android.database.Cursor;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.MemberProfileAdapter;
import com.zalteno.lib.utils.AppDatabaseUtils;

/**
 * CLASS
 * 
 * A database table that stores the personal profile of the user.
 */
public class UserProfile implements MemberProfileAdapter {
	/**
	 * Every statement in this class uses this table name, and getTableName returns it.
	 */
	public final static String TABLE_NAME = "gemobile_user_profile";

	public UserProfile() {
		// nothing to do
	}

	@Override
	public String getMemberName() {
		// Stays null when no profile row is stored.
		String member_name = null;

		ValueObject member_profile = loadMemberProfile();
		if (member_profile != null) {
			member_name = member_profile.getString("user_name");
		}
		return member_name;
	}

	@Override
	public ValueObject loadMemberProfile() {
		return loadUserProfile();
	}

	@Override
	public boolean saveMemberProfile(ValueObject aMemberProfile) {
		return saveUserProfile(aMemberProfile);
	}

	@Override
	public boolean updateMemberProfile(String aColumnName, Object aNewValue) {
		return updateUserProfile(aColumnName, aNewValue);
	}

	public static ValueObject loadUserProfile() {
		// The cast holds because the task returns either a ValueObject or null.
		return (ValueObject) AppDatabase.inDatabase(new AppDatabaseTask() {
			public Object execute(AppDatabaseOperator aDatabase) {
				ValueObject user_profile = null;

				String sql = "SELECT * FROM " + TABLE_NAME;
				Cursor cursor = aDatabase.executeQuery(sql);
				// On an empty table moveToFirst is false and null is returned; only the first row
				// is ever read.
				if (cursor.moveToFirst()) {
					user_profile = AppDatabaseUtils.readCursor(cursor);
				}
				// Closes the cursor before the task returns, whether or not a row was found.
				cursor.close();

				return user_profile;
			}
		});
	}

	public static boolean updateUserProfile(final String aColumnName, final Object aValue) {
		// Boolean.TRUE.equals maps a null or non-Boolean task result to false.
		return Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask() {
			public Object execute(AppDatabaseOperator aDatabase) {
				// The value is bound as a parameter, but aColumnName goes into the statement text,
				// so it must name an existing column. With no WHERE clause, every row receives the
				// value.
				return aDatabase.executeUpdate("UPDATE " + TABLE_NAME + " SET " + aColumnName + "=?", aValue);
			}
		}));
	}

	public static boolean saveUserProfile(final ValueObject aProfile) {
		return Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask() {
			public Object execute(AppDatabaseOperator aDatabase) {
				// The delete and insert are grouped in one transaction so they commit or roll back
				// together.
				aDatabase.beginTransation();

				// Clears the old row so the table keeps only the newly saved profile.
				aDatabase.executeUpdate("DELETE FROM " + TABLE_NAME);

				Boolean result = aDatabase.insertOrReplaceInto(TABLE_NAME, aProfile);

				// A failed insert rolls back, which also undoes the delete, so the earlier profile
				// survives.
				if (result.booleanValue()) {
					aDatabase.commit();
				} else {
					aDatabase.rollback();
				}

				return result;
			}
		}));
	}

	public static boolean updateUserStatus(final String aUsername, final String aUserStatus) {
		return Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask() {
			public Object execute(AppDatabaseOperator aDatabase) {
				// Only rows whose user_name equals aUsername change. The arguments follow
				// placeholder order: status first, then username.
				Boolean result = aDatabase.executeUpdate("UPDATE " + TABLE_NAME + " SET user_status"
						+ "=? WHERE user_name" + "=?", aUserStatus, aUsername);
				return result;
			}
		}));
	}

	public static boolean setUserPassword(final String aNewUserPassword) {
		// The column receives the encrypted form from CPSUtil, not aNewUserPassword itself.
		String enc_user_password = CPSUtil.encryptDataBase(aNewUserPassword);
		// Has no WHERE clause, so every stored row gets the new password value.
		return AppDatabase.inDatabaseUpdate("UPDATE " + TABLE_NAME + " SET user_password" + "=?", enc_user_password);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
