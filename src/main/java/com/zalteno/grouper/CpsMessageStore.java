/*
 * Reads and writes message rows in the SQLite table cps_message_store, keyed by message_uuid, and
 * keeps a side table, cps_message_store_date, that pairs a day with a participant name so
 * per-contact day lists can be read without scanning every message. Each method sends its SQL
 * through AppDatabase, either as a one-shot query or as an AppDatabaseTask run against an
 * AppDatabaseOperator. saveMessage, deleteMessage and updateMessage buffer UPDATED_NOTIFICATION
 * when they succeed; setTempMessage and updateMessageStatus change rows without notifying. Many
 * queries take the current member name from AppService and keep only rows that member sent or
 * received.
 */
package com.zalteno.grouper;

import android.database.Cursor;
import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.utils.AppDatabaseUtils;
import com.zalteno.lib.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
 * When notified with CpsMessageStore.UPDATED_NOTIFICATION,the view
 * should reload all messages
 */
@SuppressWarnings("unused")
public class CpsMessageStore
{
	/**
	 * Key built from the class name. It is buffered, not posted at once, after a successful save,
	 * delete or update.
	 */
	public static final String UPDATED_NOTIFICATION = CpsMessageStore.class.getName() + "_UPDATED_NOTIFICATION";

	public static ValueObject[] loadAllMessages()
	{
		// strftime('%s', ..., 'utc') turns each sent_date into epoch seconds, so rows sort by time
		// rather than as text. A date SQLite cannot parse becomes NULL, and SQLite sorts NULLs
		// last under DESC.
		String sql = "SELECT * FROM cps_message_store ORDER BY strftime('%s' , sent_date , 'utc') DESC";

		return AppDatabase.inDatabaseQuery(sql);
	}

	public static ValueObject[] loadAllMessageDates()
	{
		String sql = "SELECT * FROM cps_message_store_date ORDER BY strftime('%s' , sent_date , 'utc') DESC";

		return AppDatabase.inDatabaseQuery(sql);
	}

	public static ValueObject[] loadFileMessages(String aTargetName, String aFileTypeId)
	{
		// compare_date_1 is sent_date for rows the target sent and received_date for the rest.
		// compare_date_2 breaks ties with sent_date for received rows. For sent rows it is
		// strftime of '', which is NULL.
		String sql = "SELECT * , " +
		"strftime('%s',(CASE WHEN sender_name=? THEN sent_date ELSE received_date END),'utc') AS compare_date_1 , " +
		"strftime('%s',(CASE WHEN sender_name=? THEN '' ELSE sent_date END),'utc') AS compare_date_2  " +
		"FROM cps_message_store " +
		"WHERE (sender_name=? OR receiver_name=?) AND message_type=? AND file_type_id=? " +
		"ORDER BY compare_date_1 ASC , compare_date_2 ASC";

		// The target name fills four placeholders in order: the two CASE tests, then the sender
		// and receiver filters. The file message type is bound as its decimal text.
		return AppDatabase.inDatabaseQuery(sql, aTargetName, aTargetName, aTargetName, aTargetName, String.valueOf(MessageDefs.MESSAGE_TYPE_FILE), aFileTypeId);
	}

	public static ValueObject loadMessage(final String aMessageUuid)
	{
		// Returns null when no row has this uuid. When several rows match, only the first one is
		// read.
		ValueObject obj = (ValueObject) AppDatabase.inDatabase(new AppDatabaseTask()
		{
			public Object execute(AppDatabaseOperator aDatabase)
			{
				String sql = "SELECT * FROM " + "cps_message_store" + " WHERE " + "message_uuid" + "=?";
				Cursor cursor = aDatabase.executeQuery(sql, aMessageUuid);

				ValueObject obj = null;
				if (cursor.moveToFirst())
				{
					obj = AppDatabaseUtils.readCursor(cursor);
				}

				// The cursor is closed whether or not a row was found.
				cursor.close();

				return obj;
			}
		});

		return obj;
	}

	public static boolean saveMessage(final ValueObject object)
	{
		boolean result = Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask()
		{
			public Object execute(AppDatabaseOperator aDatabase)
			{
				Boolean result = aDatabase.saveData("cps_message_store", object);

				// The side date table is touched only after the message row itself was saved.
				if (result)
				{
					String sent_date = object.getString("sent_date");
					String sender_name = object.getString("sender_name");
					String receiver_name = object.getString("receiver_name");

					// Only a sent_date of at least 10 characters feeds the date table, and its
					// first 10 characters become the day key. A 19-character value gives its first
					// 10 characters. A 9-character value skips the date table.
					if (sent_date.length() > 9)
					{
						String date = sent_date.substring(0, 10);

						// One row is written under the sender and one under the receiver, so
						// loadMessageDate finds the day from either side. INSERT OR REPLACE only
						// replaces an existing row when the table has a uniqueness constraint that
						// the new row hits.
						String insert_or_replace_sql = "INSERT OR REPLACE INTO cps_message_store_date ('sent_date','target_name') VALUES (?,?)";
						// The results of these two updates are ignored. The method's result
						// reflects saveData alone.
						aDatabase.executeUpdate(insert_or_replace_sql, date, sender_name);
						aDatabase.executeUpdate(insert_or_replace_sql, date, receiver_name);
					}
				}
				return result;
			}
		}));

		// After saving the message. Send the notification to other objects.
		if (result)
		{
			AppNotificationCenter.getInstance().bufferNotification(UPDATED_NOTIFICATION);
		}

		return result;
	}

	public static boolean deleteMessage(final String aMessageUuid)
	{
		// Boolean.TRUE.equals maps a null or non-Boolean return from inDatabase to false.
		boolean result = Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask()
		{
			public Object execute(AppDatabaseOperator aDatabase)
			{
				String sql = "DELETE FROM " + "cps_message_store" + " WHERE " + "message_uuid" + "=?";

				return aDatabase.executeUpdate(sql, aMessageUuid);
			}
		}));

		// After deleting the message. delete the message folder
		if (result)
		{
			// Once the row is deleted, its data folder under "cps_message_store"/uuid is removed
			// too. This is the same folder layout that setTempMessage copies into.
			File save_path = AppStorage.getDataPath("cps_message_store", aMessageUuid);
			if (save_path.exists())
			{
				FileUtil.deleteFolder(save_path);
			}

			AppNotificationCenter.getInstance().bufferNotification(UPDATED_NOTIFICATION);
		}

		return result;
	}

	/**
	 * keyAndValues holds column and value pairs: an even index has the column name and the next
	 * index its value. For example, ("message_status", "3", "received_date", d) runs two UPDATEs
	 * followed by an updated_time stamp.
	 */
	public static boolean updateMessage(final String aMessageUuid, final Object... keyAndValues)
	{
		boolean result = Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask()
		{
			public Object execute(AppDatabaseOperator aDatabase)
			{
				// The real column set acts as a whitelist, so only existing column names are
				// joined into the UPDATE text.
				Set<String> table_column_set = aDatabase.getTableColumnSet("cps_message_store");

				boolean result = true;
				boolean updated_date_saved = false;

				aDatabase.beginTransation();

				for (int i = 0, len = keyAndValues.length; i < len; i += 2)
				{
					String column_name = (String) keyAndValues[i];

					Object value = keyAndValues[i + 1];

					// Pairs naming unknown columns, or message_uuid, are skipped without error.
					// This means the key can never be changed here.
					if (table_column_set.contains(column_name) && !column_name.equals("message_uuid"))
					{
						if (column_name.equals("updated_time"))
						{
							updated_date_saved = true;
						}

						// Each pair runs its own UPDATE. The first failure stops the loop, and the
						// transaction is rolled back below.
						result = aDatabase.executeUpdate("UPDATE cps_message_store SET " + column_name + "=? WHERE message_uuid=?", value, aMessageUuid);
						if (result == false)
						{
							break;
						}
					}
				}

				// If the caller did not pass updated_time, it is stamped with AppConfig.now(). A
				// caller-supplied value is kept.
				if (result && updated_date_saved == false)// Every save action may update the updated_time
				{
					String now = AppConfig.now();
					result = aDatabase.executeUpdate("UPDATE cps_message_store SET updated_time=? WHERE message_uuid=?", now, aMessageUuid);
				}

				// Commit or rollback makes the pairs and the timestamp all-or-nothing.
				if (result)
				{
					aDatabase.commit();
				}
				else
				{
					aDatabase.rollback();
				}

				return result;
			}
		}));

		// After updating the message. Send the notification to other objects.
		if (result)
		{
			AppNotificationCenter.getInstance().bufferNotification(UPDATED_NOTIFICATION);
		}

		return result;
	}

	public static boolean messageExists(final String aMessageUuid)
	{
		return Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask()
		{
			public Object execute(AppDatabaseOperator aDatabase)
			{
				Boolean result = false;

				String sql = "SELECT COUNT(*) FROM cps_message_store WHERE message_uuid=?";
				Cursor cursor = aDatabase.executeQuery(sql, aMessageUuid);
				// COUNT(*) always returns one row, so the result is true exactly when at least one
				// row has the uuid.
				if (cursor.moveToFirst() && cursor.getInt(0) > 0)
				{
					result = true;
				}

				cursor.close();

				return result;
			}
		}));
	}

	/* ************************************************************ */
	public static ValueObject[] loadReceivedTextAndFormMessage()
	{
		// The loadReceived methods all keep rows whose receiver is the current member. They sort
		// by sent_date and then updated_time, both ascending.
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		// Status '2' rows are split by received_date. Rows with a non-empty one come back here,
		// while rows with an empty one come back from loadDownloadMessageByMessageStatus.
		String sql = "SELECT * FROM cps_message_store WHERE receiver_name=? AND message_status='2' AND LENGTH(received_date)>0 ORDER BY strftime('%s' , sent_date , 'utc') ASC,strftime('%s' , updated_time , 'utc') ASC";

		return AppDatabase.inDatabaseQuery(sql, login_name);
	}

	public static ValueObject[] loadReceivedFileMessage()
	{
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		// Status '3' rows whose received_date is empty.
		String sql = "SELECT * FROM cps_message_store WHERE receiver_name=? AND message_status='3' AND LENGTH(received_date)=0 ORDER BY strftime('%s' , sent_date , 'utc') ASC,strftime('%s' , updated_time , 'utc') ASC";

		return AppDatabase.inDatabaseQuery(sql, login_name);
	}

	public static ValueObject[] loadReceivedDownloadingMessage()
	{
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		// Status '8' rows whose received_date is empty.
		String sql = "SELECT * FROM cps_message_store WHERE receiver_name=? AND message_status='8' AND LENGTH(received_date)=0 ORDER BY strftime('%s' , sent_date , 'utc') ASC,strftime('%s' , updated_time , 'utc') ASC";

		return AppDatabase.inDatabaseQuery(sql, login_name);
	}

	public static ValueObject[] loadReceivedErrorMessage()
	{
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		// Status '9' rows whose received_date is empty.
		String sql = "SELECT * FROM cps_message_store WHERE receiver_name=? AND message_status='9' AND LENGTH(received_date)=0 ORDER BY strftime('%s' , sent_date , 'utc') ASC,strftime('%s' , updated_time , 'utc') ASC";

		return AppDatabase.inDatabaseQuery(sql, login_name);
	}

	/**
	 * The base method to query messages of the logging-in member's received
	 * messages filtering by message status
	 */
	public static ValueObject[] loadReceivedMessageByMessageStatus(String aMessageStatus)
	{
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		String sql = "SELECT * FROM cps_message_store WHERE receiver_name=? AND message_status=? ORDER BY strftime('%s' , sent_date , 'utc') ASC,strftime('%s' , updated_time , 'utc') ASC";

		return AppDatabase.inDatabaseQuery(sql, login_name, aMessageStatus);
	}

	/**
	 * The base method to query messages of the logging-in member's sent
	 * messages filtering by message status
	 */
	public static ValueObject[] loadSendMessageByMessageStatus(String aMessageStatus)
	{
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		String sql = "SELECT * FROM cps_message_store WHERE sender_name=? AND message_status=? ORDER BY strftime('%s' , sent_date , 'utc') ASC,strftime('%s' , updated_time , 'utc') ASC";

		return AppDatabase.inDatabaseQuery(sql, login_name, aMessageStatus);
	}

	public static String[] loadMessageDate(final String aTargetName)
	{
		return (String[]) AppDatabase.inDatabase(new AppDatabaseTask()
		{
			public Object execute(AppDatabaseOperator aDatabase)
			{
				String[] result = null;

				List<String> buffer = new ArrayList<String>();

				// Returns day keys for one participant, oldest first. When no rows match, the
				// result is an empty array, not null.
				String sql = "SELECT sent_date FROM cps_message_store_date WHERE target_name=? ORDER BY strftime('%s' , sent_date , 'utc') ASC";
				Cursor cursor = aDatabase.executeQuery(sql, aTargetName);
				if (cursor.moveToFirst())
				{
					do
					{
						String sent_date = cursor.getString(0);
						buffer.add(sent_date);
					}
					while (cursor.moveToNext());
				}

				cursor.close();

				result = buffer.toArray(new String[buffer.size()]);

				return result;
			}
		});
	}

	public static ValueObject[] loadDownloadMessageByMessageStatus()
	{
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		// Returns the union of status '1', status '8', and status '2' rows that still lack a
		// received_date, all for the current member as receiver.
		String sql = "SELECT * FROM cps_message_store WHERE receiver_name=? AND (message_status='1' OR (message_status='2' AND LENGTH(received_date)=0) OR message_status='8') ORDER BY strftime('%s' , sent_date , 'utc') ASC,strftime('%s' , updated_time , 'utc') ASC";

		return AppDatabase.inDatabaseQuery(sql, login_name);
	}

	/* ************************************************************ */
	public static ValueObject[] loadMessageBySentDate(String aFilterDate, String aLoginName, String aTargetName)
	{
		return loadMessageBySentDate(aFilterDate, aLoginName, aTargetName, null);
	}

	/**
	 * A non-empty aMessageId adds a message_id filter; null or "" takes the second branch.
	 * aLoginName drives the CASE ordering, while aTargetName selects rows where the target is on
	 * either side.
	 */
	public static ValueObject[] loadMessageBySentDate(final String aFilterDate, final String aLoginName, final String aTargetName, final String aMessageId)
	{
		if (aMessageId != null && aMessageId.length() != 0)
		{
			return (ValueObject[]) AppDatabase.inDatabase(new AppDatabaseTask()
			{
				public Object execute(AppDatabaseOperator aDatabase)
				{
					// filter_date is the first 10 characters of sent_date. That matches the day
					// keys saveMessage writes, so a value from loadMessageDate can be passed as
					// aFilterDate. SQLite lets the WHERE clause refer to this alias.
					String sql = "SELECT * , " + "SUBSTR(sent_date , 1 , 10) AS filter_date , " +
							"strftime('%s',(CASE WHEN sender_name=? THEN sent_date ELSE received_date END),'utc') AS compare_date_1 , " +
							"strftime('%s',(CASE WHEN sender_name=? THEN '' ELSE sent_date END),'utc') AS compare_date_2 " +
							"FROM cps_message_store " + "WHERE (sender_name=? OR receiver_name=?) AND filter_date=? AND message_id=? " +
							"ORDER BY compare_date_1 ASC , compare_date_2 ASC";
					ValueObject[] result = aDatabase.executeQueryObject(sql, aLoginName, aLoginName, aTargetName, aTargetName, aFilterDate, aMessageId);

					return result;
				}
			});
		}
		else
		{
			return (ValueObject[]) AppDatabase.inDatabase(new AppDatabaseTask()
			{
				public Object execute(AppDatabaseOperator aDatabase)
				{
					String sql = "SELECT * , " + "SUBSTR(sent_date , 1 , 10) AS filter_date , " +
							"strftime('%s',(CASE WHEN sender_name=? THEN sent_date ELSE received_date END),'utc') AS compare_date_1 , " +
							"strftime('%s',(CASE WHEN sender_name=? THEN '' ELSE sent_date END),'utc') AS compare_date_2 " +
							"FROM cps_message_store " + "WHERE (sender_name=? OR receiver_name=?) AND filter_date=? " +
							"ORDER BY compare_date_1 ASC , compare_date_2 ASC";
					ValueObject[] result = aDatabase.executeQueryObject(sql, aLoginName, aLoginName, aTargetName, aTargetName, aFilterDate);

					return result;
				}
			});
		}

	}

	/**
	 * Same ordering as loadMessageBySentDate but with no day filter. A null or empty aMessageId
	 * returns every message exchanged with the target.
	 */
	public static ValueObject[] loadMessageByMessageId(final String aLoginName, final String aTargetName, final String aMessageId)
	{
		// first: query by message id
		if (aMessageId != null && aMessageId.length() != 0)
		{
			return (ValueObject[]) AppDatabase.inDatabase(new AppDatabaseTask()
			{
				public Object execute(AppDatabaseOperator aDatabase)
				{
					String sql = "SELECT * , " + "strftime('%s',(CASE WHEN sender_name=? THEN sent_date ELSE received_date END),'utc') AS compare_date_1 , " +
							"strftime('%s',(CASE WHEN sender_name=? THEN '' ELSE sent_date END),'utc') AS compare_date_2 " +
							"FROM cps_message_store " + "WHERE (sender_name=? OR receiver_name=?) AND message_id=? " +
							"ORDER BY compare_date_1 ASC , compare_date_2 ASC";
					ValueObject[] result = aDatabase.executeQueryObject(sql, aLoginName, aLoginName, aTargetName, aTargetName, aMessageId);
					return result;
				}
			});
		}
		else
		{
			// second: query without message id
			return (ValueObject[]) AppDatabase.inDatabase(new AppDatabaseTask()
			{
				public Object execute(AppDatabaseOperator aDatabase)
				{
					String sql = "SELECT * , " + "strftime('%s',(CASE WHEN sender_name=? THEN sent_date ELSE received_date END),'utc') AS compare_date_1 , " +
							"strftime('%s',(CASE WHEN sender_name=? THEN '' ELSE sent_date END),'utc') AS compare_date_2 " +
							"FROM cps_message_store " + "WHERE (sender_name=? OR receiver_name=?) " +
							"ORDER BY compare_date_1 ASC , compare_date_2 ASC";
					ValueObject[] result = aDatabase.executeQueryObject(sql, aLoginName, aLoginName, aTargetName, aTargetName);
					return result;
				}
			});
		}

	}

	public static int loadMessageCountBySentDate(String aFilterDate, String aLoginName, String aTargetName)
	{
		return loadMessageCountBySentDate(aFilterDate, aLoginName, aTargetName, null);
	}

	/**
	 * The branches mirror loadMessageBySentDate: a null or empty aMessageId skips the message_id
	 * filter. Because an aggregate always returns one row, the count is 0 when nothing matches.
	 */
	public static int loadMessageCountBySentDate(final String aFilterDate, final String aLoginName, final String aTargetName, final String aMessageId)
	{
		if (aMessageId == null || aMessageId.length() == 0)
		{
			return (Integer) AppDatabase.inDatabase(new AppDatabaseTask()
			{
				public Object execute(AppDatabaseOperator aDatabase)
				{
					Integer result = 0;

					// The filter_date column is selected so the WHERE clause can use its alias.
					// Only column 0, the count, is read.
					String sql = "SELECT COUNT(*) , SUBSTR(sent_date , 1 , 10) AS filter_date FROM cps_message_store WHERE (sender_name=? OR receiver_name=?) AND filter_date=? ";
					Cursor cursor = aDatabase.executeQuery(sql, aTargetName, aTargetName, aFilterDate);
					if (cursor.moveToFirst())
					{
						result = cursor.getInt(0);
					}
					cursor.close();

					return result;
				}
			});
		}
		else
		{
			return (Integer) AppDatabase.inDatabase(new AppDatabaseTask()
			{
				public Object execute(AppDatabaseOperator aDatabase)
				{
					Integer result = 0;

					String sql = "SELECT COUNT(*) , SUBSTR(sent_date , 1 , 10) AS filter_date FROM cps_message_store WHERE (sender_name=? OR receiver_name=?) AND filter_date=? AND message_id=? ";
					Cursor cursor = aDatabase.executeQuery(sql, aTargetName, aTargetName, aFilterDate, aMessageId);
					if (cursor.moveToFirst())
					{
						result = cursor.getInt(0);
					}
					cursor.close();

					return result;
				}
			});
		}
	}

	public static ValueObject[] loadGrouperSendMessages()
	{
		String login_name = AppService.getMemberProfileAdapter().getMemberName();

		// Messages the current member sent with status '2', ordered by updated_time only.
		String sql = "SELECT * FROM cps_message_store " + "WHERE sender_name=? AND message_status='2' " + "ORDER BY strftime('%s',updated_time,'utc') ASC";

		return AppDatabase.inDatabaseQuery(sql, login_name);
	}

	/**
	 * Replaces the row with aTempMessageUUid by the rows in aNewMessageList in one transaction. If
	 * the temp message has a data folder, it is copied into each new message's folder. The temp
	 * folder itself is left in place.
	 */
	public static boolean setTempMessage(final String aTempMessageUUid, final ValueObject[] aNewMessageList)
	{
		{
			// Each new message is logged before any database work.
			for (ValueObject message : aNewMessageList)
			{
				Log.i("Message", "save message:" + message);
			}
		}

		return Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask()
		{
			public Object execute(AppDatabaseOperator aDatabase)
			{
				Boolean result = false;

				aDatabase.beginTransation();

				String sql = "DELETE FROM " + "cps_message_store" + " WHERE " + "message_uuid" + "=?";
				// The insert runs only if the delete succeeded. Either failure leaves result
				// false, so the transaction is rolled back.
				if (aDatabase.executeUpdate(sql, aTempMessageUUid))
				{
					if (aDatabase.insertInto("cps_message_store", aNewMessageList))
					{
						File temp_save_path = AppStorage.getDataPath("cps_message_store", aTempMessageUUid);
						if (temp_save_path.exists())
						{
							for (ValueObject message : aNewMessageList)
							{
								String message_uuid = message.getString("message_uuid");

								File message_save_path = AppStorage.getDataPath("cps_message_store", message_uuid);
								// The destination folder is created first, so copyFolder always
								// has a target.
								if (!message_save_path.exists())
								{
									message_save_path.mkdirs();
								}

								FileUtil.copyFolder(temp_save_path, message_save_path);
							}
						}

						result = true;
					}
				}

				if (result)
				{
					aDatabase.commit();
				}
				else
				{
					aDatabase.rollback();
				}

				return result;
			}
		}));
	}

	public static int getTotalUnreadCount()
	{
		final String user_name = AppService.getMemberProfileAdapter().getMemberName();

		return (Integer) AppDatabase.inDatabase(new AppDatabaseTask()
		{
			@Override
			public Object execute(AppDatabaseOperator aDatabase)
			{
				Integer count = 0;

				// message_status is text, so it is cast to an integer before comparing. Statuses 0
				// to 3 count as unread: '3' counts, while '8' and '9' do not.
				String sql = "SELECT COUNT(*) FROM cps_message_store " + "WHERE receiver_name=? AND CAST (message_status AS INTEGER)<4";
				Cursor cursor = aDatabase.executeQuery(sql, user_name);
				if (cursor.moveToFirst())
				{
					count = cursor.getInt(0);
				}
				cursor.close();

				return count;
			}
		});
	}

	public static int getTotalUnreadCount(final String aSenderName)
	{
		return (Integer) AppDatabase.inDatabase(new AppDatabaseTask()
		{
			@Override
			public Object execute(AppDatabaseOperator aDatabase)
			{
				Integer count = 0;

				// This overload counts by sender only and does not check who the receiver is.
				String sql = "SELECT COUNT(*) FROM cps_message_store " + "WHERE sender_name=? AND CAST (message_status AS INTEGER)<4";
				Cursor cursor = aDatabase.executeQuery(sql, aSenderName);
				if (cursor.moveToFirst())
				{
					count = cursor.getInt(0);
				}
				cursor.close();

				return count;
			}
		});

	}

	public static int getTotalUnreadCount(final String aSenderName, final String aMessageId)
	{
		return (Integer) AppDatabase.inDatabase(new AppDatabaseTask()
		{
			@Override
			public Object execute(AppDatabaseOperator aDatabase)
			{
				Integer count = 0;

				String sql = "SELECT COUNT(*) FROM cps_message_store WHERE sender_name=? AND message_id=? AND CAST (message_status AS INTEGER)<4";
				Cursor cursor = aDatabase.executeQuery(sql, aSenderName, aMessageId);
				if (cursor.moveToFirst())
				{
					count = cursor.getInt(0);
				}
				cursor.close();

				return count;
			}
		});

	}

	/**
	 * Compare-and-set on status and received date. The row is read, its stored values are checked
	 * against the expected old ones, and both are updated only on an exact match. A missing row or
	 * a mismatch returns false. No notification is buffered.
	 */
	public static boolean updateMessageStatus(final String aMessageUuid, final String oldMessageStatus, final String oldReceivedDate, final String newMessageStatus, final String newReceivedDate)
	{
		return Boolean.TRUE.equals(AppDatabase.inDatabase(new AppDatabaseTask()
		{
			@Override
			public Object execute(AppDatabaseOperator aDatabase)
			{
				Boolean result = false;

				ValueObject message = aDatabase.loadData("SELECT * FROM cps_message_store WHERE message_uuid=?", aMessageUuid);
				if (message != null)
				{
					// Missing values read as "". A stored empty received_date therefore matches an
					// oldReceivedDate of "", but never matches null.
					String db_message_status = message.getString("message_status", "");
					String db_received_date = message.getString("received_date", "");

					// Only update when the stored status and received date are still the expected old values
					if (db_message_status.equals(oldMessageStatus) && db_received_date.equals(oldReceivedDate))
					{
						String sql = "UPDATE cps_message_store SET message_status=?,received_date=? WHERE message_uuid=?";
						result = aDatabase.executeUpdate(sql, newMessageStatus, newReceivedDate, aMessageUuid);
					}
				}

				return result;
			}
		}));
	}
}
