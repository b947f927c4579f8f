/*
 * Wraps one lazily opened Android SQLite database behind a shared instance and a single lock, and
 * routes every operation through inDatabase as an AppDatabaseTask. executeTask opens the database
 * on first use. Then, while holding the lock, it hands the task an AppDatabaseOperator over the
 * open handle and clears that operator's cursors afterwards. Opening an existing file also loads a
 * delegate class named in the configuration and notifies it. Without a file, debug builds fall
 * back to an in-memory database. The table, column, schema and row helpers all build on this path
 * and turn its untyped result into booleans, strings or value objects.
 */
package com.zalteno.lib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.app.StreamsApplication;
import com.zalteno.lib.model.ValueObject;

import java.io.File;
import java.util.Set;

public class AppDatabase {
	/**
	 * Instance used by getInstance and inDatabase; it is created and cleared only while holding
	 * _db_lock.
	 */
	static AppDatabase _instance = null;
	/**
	 * Has no file path, so openDatabase can give it only the debug-only in-memory database.
	 */
	static AppDatabase _runtime_instance = null;
	/**
	 * One lock shared by every instance; it guards both instance creation and the open handles.
	 */
	static Object _db_lock = new Object();
	

	
	/**
	 * Replaced on each successful file open; stays null when no delegate class is configured or
	 * loading it fails.
	 */
	AppDatabaseDelegate _delegate = null;
	
	/**
	 * Null until openDatabase succeeds, and null again after closeDatabase.
	 */
	SQLiteDatabase _database = null;
	File _database_path = null;
	
	private AppDatabase(File aFile) {
		_database_path = aFile;
	}
	
	/**
	 * Creating the instance under the lock means concurrent first callers all get the same
	 * instance, bound to the storage path.
	 */
	public static AppDatabase getInstance() {
		synchronized(_db_lock) {
			if(_instance==null) {
				_instance = new AppDatabase(AppStorage.getDatabasePath());
			}
			return _instance;
		}
	}
	
	public static AppDatabase runtimeInstance() {
		if(_runtime_instance==null) {
			_runtime_instance = new AppDatabase(null);
		}
		return _runtime_instance;
	}
	
	/**
	 * After this call, the next getInstance builds a fresh instance, which reopens the file lazily
	 * on its first task.
	 */
	public static void releaseInstance() {
		synchronized(_db_lock) {
			if(_instance!=null) {
				_instance.closeDatabase();
				_instance = null;
			}
		}
	}
	
	/**
	 * Returns null when no database could be opened; the wrappers read that as false or as a
	 * missing result.
	 */
	public static Object inDatabase(AppDatabaseTask aTask) {
		Object result = null;
		AppDatabase db = getInstance();
		if(db!=null) {
			result = db.executeTask(aTask);
		}
		return result;
	}

	void closeDatabase() {
		synchronized(_db_lock) {
			if(_database!=null) {
				_database.close();
				_database=null;
			}
		}
	}
	
	/**
	 * Does nothing if the database is already open or there is no application context; in that
	 * case _database stays null and tasks are skipped.
	 */
	void openDatabase() {
		synchronized(_db_lock) {
			if(_database==null) {
				Context app_context = StreamsApplication.getAppContext();
				if (app_context!=null) {
					File app_database_path = _database_path;
					// A missing file is not created here; the debug-only in-memory branch below
					// runs instead.
					if(app_database_path!=null && app_database_path.exists()) {
						if(AppConfig.DEBUG) {
							Log.i("AppDatabase", "open app_database:"+app_database_path);
						}
						_database = SQLiteDatabase.openDatabase(app_database_path.getPath() , null, SQLiteDatabase.OPEN_READWRITE);
						if(_database!=null) {
							// launch delegate after open the database
							_delegate = AppDatabase.getAppDatabaseDelegate();
							if (_delegate != null) {
								_delegate.onAppDatabaseLaunched(this, _database);
							}
						}
						// Runs while this thread already holds _db_lock; Java monitors are
						// reentrant, so the nested inDatabase call does not block.
						cleanTempData();
					}
					else {
						// the runtime database is only opened in debug builds
						if(AppConfig.DEBUG) {
							Log.i("AppDatabase", "open runtime app_database");
							// Passing null creates an in-memory database whose contents are lost
							// when it is closed.
							_database = SQLiteDatabase.create(null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * openDatabase releases the lock before this method takes it again, so the null check inside
	 * the lock catches a close that happens in between.
	 */
	Object executeTask(AppDatabaseTask aTask) {
		Object result = null;
		openDatabase();
		synchronized(_db_lock) {
			if(_database!=null) {
				AppDatabaseOperator db = new AppDatabaseOperator(_database);
				result = aTask.execute(db);
				// Releases cursors the task left open; if the task throws, this step is skipped.
				db.clearCursors();
			}
		}
		return result;
	}
	
	
	public boolean dropTable(String aTableName) {
		// Boolean.TRUE.equals turns both null (no database) and any non-Boolean result into false.
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				return aDatabase.dropTable(aTableName);
			}
		}));
	}
	
	public boolean tableExists(String aTableName) {
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				return aDatabase.tableExists(aTableName);
			}
		}));
	}
	
	public boolean saveData(String aTableName, ValueObject aObj) {
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				return aDatabase.saveData(aTableName, aObj);
			}
		}));
	}
	
	public boolean deleteData(String aTableName, ValueObject aPkName) {
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				return aDatabase.deleteData(aTableName, aPkName);
			}
		}));
	}

	public ValueObject objectOfTable(String aTableName) {
		return (ValueObject) inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				ValueObject obj = null;
				Cursor cursor = aDatabase.executeQuery("PRAGMA table_info('"+aTableName+"')");
				if(cursor.moveToFirst()) {
					obj = new ValueObject();
					do {
						String name = cursor.getString(cursor.getColumnIndex("name"));
						String type = cursor.getString(cursor.getColumnIndex("type"));
						cursor.getString(cursor.getColumnIndex("pk"));
						int value_index = cursor.getColumnIndex("dflt_value");
						// Strips a size suffix, so "INTEGER(11)" compares as "integer" and
						// "VARCHAR(255)" as "varchar".
						int index = type.indexOf('(');
						if(index!=-1) {
							type = type.substring(0, index);
						}
						type = type.toLowerCase();
						// Only the exact names integer, real and blob get typed values; names such
						// as "int" or "text" take the string branch.
						if (type.equals("integer")) {
							// Integer
							if(cursor.isNull(value_index)) {
								obj.put(name, 0L);
							}
							else {
								long dflt_value = cursor.getLong(value_index);
								obj.put(name, dflt_value);
							}
						}
						else if (type.equals("real")) {
							// Float
							if(cursor.isNull(value_index)) {
								obj.put(name, 0.0);
							}
							else {
								double dflt_value = cursor.getDouble(value_index);
								obj.put(name, dflt_value);
							}
						}
						else if (type.equals("blob")) {
							// Blob
							if(cursor.isNull(value_index)) {
								obj.put(name, new byte[0]);
							}
							else {
								byte[] dflt_value = cursor.getBlob(value_index);
								obj.put(name, dflt_value);
							}
						}
						else {
							// String
							if(cursor.isNull(value_index)) {
								obj.put(name, "");
							}
							else {
								String dflt_value = cursor.getString(value_index);
								// Unwraps a quoted SQL literal and collapses doubled quotes, so
								// 'it''s' becomes it's.
								if(dflt_value.length()>=2 && dflt_value.startsWith("'") && dflt_value.endsWith("'")) {
									dflt_value = dflt_value.substring(1, dflt_value.length()-1).replace("''", "'");
								}
								obj.put(name, dflt_value);
							}
						}
					}while(cursor.moveToNext());
				}
				cursor.close();
				return obj;
			}
		});
	}
	
	/**
	 * For each table, assembles a DELETE statement matching rows whose primary key columns are
	 * zero-length; with keys id and code, the text reads WHERE length(id)=0 OR length(code)=0.
	 */
	public void cleanTempData() {
		// Checks this instance's handle, but the task itself runs on the instance returned by
		// getInstance.
		if(_database!=null) {
			inDatabase(new AppDatabaseTask() {
				@Override
				public Object execute(AppDatabaseOperator aDatabase) {
					String[] tables = aDatabase.getTables();
					for (String table_name : tables) {
						String sql;
						String[] pks = aDatabase.getTablePks(table_name);
						sql = "DELETE FROM "+table_name+" WHERE ";
						for(int i=0; i<pks.length; i++) {
							String pk = pks[i];
							if(i>0) {
								sql += "OR ";
							}
							sql += "length("+pk+")=0 ";
						}
					}
					return null;
				}
			});
		}
	}
	
	public static boolean inDatabaseUpdate(final String aSql, final Object... objs) {
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				return aDatabase.executeUpdate(aSql, objs);
			}
		}));
	}
	
	/**
	 * Returns null when no database is open.
	 */
	public static ValueObject[] inDatabaseQuery(final String aSql, final Object... objs) {
		return (ValueObject[]) inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				return aDatabase.executeQueryObject(aSql, objs);
			}
		});
	}
	
	public static boolean inDatabaseSave(final String aTableName, final ValueObject[] aObject) {
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				return aDatabase.saveData(aTableName, aObject);
			}
		}));
	}
	
	public static boolean inDatabaseSave(final String aTableName, final ValueObject aObject) {
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				return aDatabase.saveData(aTableName, aObject);
			}
		}));
	}
	
	/**
	 * Returns only the first row, or null when there are no rows or no open database.
	 */
	public static ValueObject inDatabaseLoad(final String aSql, final Object... objs) {
		return (ValueObject) inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				ValueObject result = null;
				ValueObject[] array = aDatabase.executeQueryObject(aSql, objs);
				if(array!=null && array.length>0) {
					result = array[0];
				}
				return result;
			}
		});
	}
	
	/**
	 * keyAndValues must alternate column name and value, so its length must be even; for example
	 * "title","A","count",3 issues one UPDATE for each pair inside one transaction.
	 */
	public static boolean updateTableValues(final String aTableName, final String aPkName, final String aPkValue, final Object... keyAndValues) {
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				boolean result = true;
				Set<String> table_column_set = aDatabase.getTableColumnSet(aTableName);
				aDatabase.beginTransation();
				boolean updated_date_saved = false;
				for(int i=0,len=keyAndValues.length;i<len;i+=2) {
					String column_name = (String)keyAndValues[i];
					Object value = keyAndValues[i+1];
					// Unknown columns and the primary key itself are skipped, so the key column is
					// never rewritten here.
					if(!table_column_set.contains(column_name) || column_name.equals(aPkName)) {
						continue;
					}
					// Records an explicit updated_date, so the automatic timestamp below does not
					// overwrite it.
					if(table_column_set.contains("updated_date") && column_name.equals("updated_date")) {
						updated_date_saved = true;
					}
					result = aDatabase.executeUpdate("UPDATE "+aTableName
							+" SET "+column_name+"=? WHERE "+aPkName+"=?", value, aPkValue);
					// The first failed update stops the loop, and the rollback below undoes the
					// earlier updates.
					if(!result) {
						break;
					}
				}
				if(result) {
					// Tables that have an updated_date column get AppConfig.now() when the caller
					// supplied no value for it.
					if(table_column_set.contains("updated_date") && !updated_date_saved) {
						String now = AppConfig.now();
						result = aDatabase.executeUpdate("UPDATE "+aTableName
								+" SET updated_date=? WHERE "+aPkName+"=?", now, aPkValue);
					}
				}
				if(result) {
					aDatabase.commit();
				}
				else {
					aDatabase.rollback();
				}
				return result;
			}
		}));
	}
	
	/**
	 * Logs the column names, then each row's values read as strings, with four spaces between
	 * fields.
	 */
	public void showTableContent(final String aTableName) {
		Log.i("AppDatabase", "list table "+aTableName+":");
		inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				Cursor cursor = aDatabase.executeQuery("SELECT * FROM "+aTableName);
				if(cursor.moveToFirst()) {
					String colume_name_str = "";
					for(int i=0;i<cursor.getColumnCount();i++) {
						String column_name = cursor.getColumnName(i);
						colume_name_str += column_name+"    ";
					}
					Log.i("AppDatabase", colume_name_str);
					do {
						String column_value_str = "";
						for(int i=0;i<cursor.getColumnCount();i++) {
							String column_value = cursor.getString(i);
							column_value_str += column_value+"    ";
						}
						Log.i("AppDatabase", column_value_str);
					}while(cursor.moveToNext());
				}
				cursor.close();
				return null;
			}
		});
	}
	
	/**
	 * Each call creates a new object through the no-argument constructor; a missing class, a wrong
	 * type or an inaccessible constructor is printed and yields null.
	 */
	public static AppDatabaseDelegate getAppDatabaseDelegate() {
		AppDatabaseDelegate delegate = null;
		String _app_database_delegate_class = AppConfig.APP_DATABASE_DELEGATE;
		if (_app_database_delegate_class != null && _app_database_delegate_class.length() > 0) {
			try {
				@SuppressWarnings("rawtypes")
				Class adapter_class = Class.forName(_app_database_delegate_class);
				delegate = (AppDatabaseDelegate) adapter_class.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return delegate;
	}
	
	
	/**
	 * Matches the column name case-insensitively and returns the declared type text unchanged,
	 * such as "VARCHAR(255)", or null when there is no match.
	 */
	public String getColumnTypeInTable(String aTableName, String aColumnName) {
		String search_name = aColumnName.toLowerCase();
		return (String) inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				String type = null;
				Cursor cursor = aDatabase.executeQuery("PRAGMA table_info("+aTableName+")");
				if(cursor.moveToFirst()) {
					do {
						String name = cursor.getString(cursor.getColumnIndex("name"));
						if(name.toLowerCase().equals(search_name)) {
							type = cursor.getString(cursor.getColumnIndex("type"));
							break;
						} 
					}while(cursor.moveToNext());
				}
				cursor.close();
				return type;
			}
		});
	}
	
	public boolean addColumn(String aTableName, String aColumnName, String aColumnType, boolean isNullable) {
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				String column_constraint  = "";
				if(!isNullable) {
					column_constraint = "NOT NULL ";
				}
				// For example, addColumn("t","c","TEXT",false) runs "ALTER TABLE t ADD COLUMN c
				// TEXT NOT NULL ".
				String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s %s", aTableName, aColumnName, aColumnType, column_constraint);
				return aDatabase.executeUpdate(sql);
			}
		}));
	}
	
	public boolean columnExists(String aTableName, String aColumnName) {
		String search_name = aColumnName.toLowerCase();
		return Boolean.TRUE.equals(inDatabase(new AppDatabaseTask() {
			@Override
			public Object execute(AppDatabaseOperator aDatabase) {
				Boolean result = false;
				Cursor cursor = aDatabase.executeQuery("PRAGMA table_info("+aTableName+")");
				if(cursor.moveToFirst()) {
					do {
						String name = cursor.getString(cursor.getColumnIndex("name"));
						if(name.toLowerCase().equals(search_name)) {
							result = true;
							break;
						}
					}while(cursor.moveToNext());
				}
				cursor.close();
				return result;
			}
		}));
	}
	
	public boolean renameTable(String aTableName, String aNewTableName) {
		// Goes through the static update path with no bound parameters.
		return inDatabaseUpdate("ALTER TABLE "+aTableName+" RENAME TO "+aNewTableName);
	}
	
	/**
	 * Null for the runtime instance, which has no file.
	 */
	public String getDatabasePath() {
		if(_database_path!=null) {
			return _database_path.getPath();
		}
		return null;
	}
}
