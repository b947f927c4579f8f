/*
 * Wraps one SQLiteDatabase, handed in at construction, with helpers for queries, writes,
 * transactions, savepoints and schema lookups. Most helpers catch the database exception, keep its
 * message for getLastErrorMessage, and return false or null instead of throwing. The begin, commit
 * and rollback methods keep the _inTransaction flag in step with the statements that succeed. Each
 * cursor from executeQuery is recorded so that clearCursors can close any left open. saveData
 * creates a missing table from a raw resource named after it, then writes inside an exclusive
 * transaction; dropTable and deleteData also remove cached folders under the app data path.
 */
package com.zalteno.lib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.app.StreamsApplication;
import com.zalteno.lib.app.StreamsExceptionHandler;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.utils.AppDatabaseUtils;
import com.zalteno.lib.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppDatabaseOperator {

	/**
	 * Set to true only after a begin statement succeeds and to false only after a commit or
	 * rollback succeeds, so a failed commit leaves it true.
	 */
	boolean _inTransaction = false;
	/**
	 * Every cursor returned by executeQuery is appended here and stays listed even after the
	 * caller closes it, until clearCursors empties the list.
	 */
	List<Cursor> _cursors = new ArrayList<Cursor>();
	SQLiteDatabase _database;
	/**
	 * Never cleared on success, so it keeps the most recent failure message even after later calls
	 * succeed.
	 */
	String _lastErrorMessage;

	public AppDatabaseOperator(SQLiteDatabase aDatabase) {
		this._database = aDatabase;
	}

	/**
	 * 获取最后一个错误信息
	 */
	public String getLastErrorMessage() {
		return _lastErrorMessage;
	}


	/**
	 * The data folder from AppStorage.getAppDataPath is deleted only after the DROP succeeds, so a
	 * failed drop leaves the cached files in place.
	 */
	public boolean dropTable(String aTableName) {
		boolean result = this.executeUpdate("DROP TABLE " + aTableName);
		if(result){
            File data_path = AppStorage.getAppDataPath(aTableName);
            if(data_path.exists()){
                FileUtil.deleteFolder(data_path);
            }
		}
		return result;
	}
	
	/**
	 * 判断数据表是否存在
	 * @param aTableName 表格名称
	 * @return 如果存在返回true，否则返回false
	 */
	public boolean tableExists(String aTableName) {
		boolean result = false;
		// A null database or name returns false without recording an error message.
		if (_database == null || aTableName == null) {
			return result;
		}

		try {
			// lower() on both sides makes the match case-insensitive, so "Users" finds a table
			// named "users"; only whether a row exists is used, and the sql column is never read.
			Cursor cursor = _database
					.rawQuery(
							"select [sql] from sqlite_master where [type] = 'table' and lower(name) = lower(?)",
							new String[] { aTableName });
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
			_lastErrorMessage = e.getLocalizedMessage();
		}

		return result;
	}

	/**
	 * 执行数据库更新操作
	 * 
	 * @param sql
	 *            要执行的SQL语句
	 * @param objs
	 *            要绑定到SQL的参数
	 * @return 如果执行成功返回true，否则返回false
	 */
	public Boolean executeUpdate(String sql, Object... objs) {
		boolean result = false;
		// A null database or a null or empty statement returns false without recording a message.
		if (_database != null && sql != null && sql.length() > 0) {
			try {
				// A call with no extra arguments passes an empty array, so this branch is taken;
				// the plain execSQL runs only when null is passed explicitly.
				if (objs != null) {
					_database.execSQL(sql, objs);
				} else {
					_database.execSQL(sql);
				}
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
				_lastErrorMessage = e.getLocalizedMessage();
                // Besides recording the message, the exception is saved through
                // StreamsExceptionHandler whenever an application context is available.
                Context context = StreamsApplication.getAppContext();
                if (context != null) {
                    StreamsExceptionHandler exception_handle = new StreamsExceptionHandler(context);
                    exception_handle.saveException(Thread.currentThread(), e);
                }
			}
		}
		return result;
	}

	/**
	 * 执行一个查询
	 * 
	 * @param sql
	 *            要执行的SQL
	 * @param objs
	 *            绑定到SQL语句的数据
	 * @return 返回一个查询对象
	 */
	public Cursor executeQuery(String sql, Object... objs) {
		// rawQuery accepts only String arguments, so each value is turned into text: 42 becomes
		// "42", and null becomes "null" through String.valueOf.
		String[] values = null;
		if (objs != null) {
			values = new String[objs.length];
			for (int i = 0; i < values.length; i++) {
				Object obj = objs[i];
				if (obj instanceof String) {
					values[i] = (String) obj;
				} else {
					values[i] = String.valueOf(obj);
				}
			}
		}
		Cursor cursor = null;
		try {
			// Only SQLException is caught; a successful cursor is recorded in _cursors before it
			// is returned.
			cursor = _database.rawQuery(sql, values);
			_cursors.add(cursor);
		} catch (SQLException e) {
			e.printStackTrace();
			_lastErrorMessage = e.getLocalizedMessage();
            Context context = StreamsApplication.getAppContext();
            if (context != null) {
                StreamsExceptionHandler exception_handle = new StreamsExceptionHandler(context);
                exception_handle.saveException(Thread.currentThread(), e);
            }
		}
		// The result is null on failure; the caller owns the cursor and must close it, or
		// clearCursors will close it later.
		return cursor;
	}

	/**
	 * 执行一个查询,并生成ValueObject数组返回
	 * 
	 * @param sql
	 *            要执行的SQL
	 * @param objs
	 *            绑定到SQL语句的数据
	 * @return 返回一个ValueObject的数组对象
	 */
	@Deprecated
	public ValueObject[] executeQueryObject(String sql, Object... objs) {
		// Works like queryData: the cursor is read fully and closed here, and an empty array
		// stands in for failure, so the result is never null.
		ValueObject[] result = null;
		Cursor cursor = this.executeQuery(sql, objs);
		if (cursor != null) {
			result = AppDatabaseUtils.readAllCursor(cursor);
			cursor.close();
		}
		if (result == null) {
			result = new ValueObject[0];
		}
		return result;
	}

	/**
	 * 执行一个查询,并生成ValueObject数组返回
	 * 
	 * @param sql
	 *            要执行的SQL
	 * @param objs
	 *            绑定到SQL语句的数据
	 * @return 返回一个ValueObject的数组对象
	 */
	public ValueObject[] queryData(String sql, Object... objs) {
		// The cursor is closed here after all rows are read; a failed query or a null read gives
		// an empty array, never null.
		ValueObject[] result = null;
		Cursor cursor = this.executeQuery(sql, objs);
		if (cursor != null) {
			result = AppDatabaseUtils.readAllCursor(cursor);
			cursor.close();
		}
		if (result == null) {
			result = new ValueObject[0];
		}
		return result;
	}

	/**
	 * 加载一个数据对象
	 * 
	 * @param sql
	 *            执行的SQL
	 * @param objs
	 *            绑定到SQL语句的数据
	 * @return 返回一个ValueObject对象，只返回第一行数据
	 */
	public ValueObject loadData(String sql, Object... objs) {
		// Only the first row is read; the result is null when the query fails or returns no rows.
		ValueObject result = null;
		Cursor cursor = this.executeQuery(sql, objs);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = AppDatabaseUtils.readCursor(cursor);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 插入或更新一个数据对象
	 * 
	 * @param aTableName
	 *            表格名称
	 * @param aObject
	 *            数据对象
	 * @return 如果更新或插入成功返回true，否则返回false
	 */
	public boolean insertOrReplaceInto(String aTableName, ValueObject aObject) {
		// Builds one column and one placeholder per key in the same loop, so names and binds stay
		// aligned: keys {id, name} give "INSERT OR REPLACE INTO t (id,name) VALUES (?,?)".
		boolean result = false;
		if (_database == null || aObject == null) {
			return result;
		}
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		Set<String> key_set = aObject.keySet();
		Object[] binds = new Object[key_set.size()];
		int index = 0;
		for (String key : key_set) {
			if (index > 0) {
				names.append(",");
				values.append(",");
			}
			names.append(key);
			values.append("?");
			// getString is used, so every value is bound as text, whereas the single-object
			// insertInto binds the raw value from get.
			binds[index] = aObject.getString(key);
			index++;
		}
		String sql = String.format(
				"INSERT OR REPLACE INTO %s (%s) VALUES (%s)", aTableName,
				names.toString(), values.toString());
		try {
			_database.execSQL(sql, binds);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			_lastErrorMessage = e.getLocalizedMessage();
		}
		return result;
	}

	/**
	 * 插入或更新一个数据对象数组
	 * 
	 * @param aTableName
	 *            表格名称
	 * @param aObject
	 *            数据对象
	 * @return 如果更新或插入成功返回true，否则返回false
	 */
	public boolean insertOrReplaceInto(String aTableName, ValueObject[] aObject) {
		// The column list comes from the first element alone; later objects are read by those keys
		// only, so any extra keys they carry are ignored.
		boolean result = false;
		if (_database == null || aObject == null || aObject.length <= 0) {
			return result;
		}
		// 规划SQL
		ValueObject first_obj = aObject[0];
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		Set<String> key_set = first_obj.keySet();
		int key_size = key_set.size();
		int index = 0;
		List<String> key_array = new ArrayList<String>();
		for (String key : key_set) {
			if (index > 0) {
				names.append(",");
				values.append(",");
			}
			names.append(key);
			values.append("?");
			key_array.add(key);
			index++;
		}
		String sql = String.format(
				"INSERT OR REPLACE INTO %s (%s) VALUES (%s)", aTableName,
				names.toString(), values.toString());
		// 执行SQL
		try {
			// Rows run one statement at a time; if row 3 of 5 fails, rows 1 and 2 remain unless
			// the caller rolls back, which saveData does by wrapping the call in a transaction.
			for (int i = 0; i < aObject.length; i++) {
				ValueObject obj = aObject[i];
				Object[] binds = new Object[key_size];
				// 获取数值
				for (int k = 0; k < key_array.size(); k++) {
					String key = key_array.get(k);
					String value = obj.getString(key);
					binds[k] = value;
				}
				// 执行数据
				_database.execSQL(sql, binds);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			_lastErrorMessage = e.getLocalizedMessage();
		}
		return result;
	}

	/**
	 * 插入数据对象
	 * 
	 * @param aTableName
	 *            表格名称
	 * @param aObject
	 *            数据对象
	 * @return 如果执行成功返回true，否则返回false
	 */
	public boolean insertInto(String aTableName, ValueObject aObject) {
		// Unlike the other overloads, aObject is not checked for null, and values keep their own
		// types through get; on failure the stack trace is printed and false is returned.
		boolean result = false;
		if (_database != null) {

			StringBuilder names = new StringBuilder();
			StringBuilder values = new StringBuilder();

			Set<String> key_set = aObject.keySet();
			Object[] binds = new Object[key_set.size()];
			int index = 0;
			for (String key : key_set) {
				if (index > 0) {
					names.append(",");
					values.append(",");
				}
				names.append(key);
				values.append("?");
				binds[index] = aObject.get(key);
				index++;
			}
			String sql = String.format("INSERT INTO %s (%s) VALUES (%s)",
					aTableName, names.toString(), values.toString());
			try {
				_database.execSQL(sql, binds);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 插入数据对象
	 * 
	 * @param aTableName
	 *            表格名称
	 * @param aObject
	 *            数据对象数组
	 * @return 如果执行成功返回true，否则返回false
	 */
	public boolean insertInto(String aTableName, ValueObject[] aObject) {
		// Same plan as the array form of insertOrReplaceInto, but a plain INSERT, so a row that
		// clashes with an existing key stops the loop at that row.
		boolean result = false;
		if (_database == null || aObject == null || aObject.length <= 0) {
			return result;
		}
		// 规划SQL
		ValueObject first_obj = aObject[0];
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		Set<String> key_set = first_obj.keySet();
		int key_size = key_set.size();
		int index = 0;
		List<String> key_array = new ArrayList<String>();
		for (String key : key_set) {
			if (index > 0) {
				names.append(",");
				values.append(",");
			}
			names.append(key);
			values.append("?");
			key_array.add(key);
			index++;
		}
		String sql = String.format("INSERT INTO %s (%s) VALUES (%s)",
				aTableName, names.toString(), values.toString());
		// 执行SQL
		try {
			for (int i = 0; i < aObject.length; i++) {
				ValueObject obj = aObject[i];
				Object[] binds = new Object[key_size];
				// 获取数值
				for (int k = 0; k < key_array.size(); k++) {
					String key = key_array.get(k);
					String value = obj.getString(key);
					binds[k] = value;
				}
				// 执行数据
				_database.execSQL(sql, binds);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			_lastErrorMessage = e.getLocalizedMessage();
		}
		return result;
	}

	/**
	 * 启动事务处理
	 * 
	 * @return 如果启动成功返回true，否则返回false
	 */
	public boolean beginTransation() {
		// An exclusive transaction takes the write lock at once; the flag is set only when the
		// statement succeeds.
		boolean result = this.executeUpdate("begin exclusive transaction");
		if (result) {
			_inTransaction = true;
		}
		return result;
	}

	/**
	 * 启动一个递延事务
	 * 
	 * @return 如果启动成功返回true，否则返回false
	 */
	public boolean beginDeferredTransaction() {
		// A deferred transaction takes its locks only at the first read or write, so other
		// connections are not blocked until then.
		boolean result = this.executeUpdate("begin deferred transaction");
		if (result) {
			_inTransaction = true;
		}
		return result;
	}

	/**
	 * 是否在一个事务流当中
	 * 
	 * @return 如果处于事务流当中返回true，否则返回false
	 */
	public boolean inTransaction() {
		return _inTransaction;
	}

	/**
	 * 提交事务流
	 * 
	 * @return 提交成功返回true，否则返回false
	 */
	public boolean commit() {
		// The flag is cleared only when the commit succeeds.
		boolean result = this.executeUpdate("commit transaction");
		if (result) {
			_inTransaction = false;
		}
		return result;
	}

	/**
	 * 回滚事务流
	 * 
	 * @return 回滚成功返回true，否则返回false
	 */
	public boolean rollback() {
		boolean result = this.executeUpdate("rollback transaction");
		if (result) {
			_inTransaction = false;
		}
		return result;
	}

	/**
	 * 保存点名称不能作为绑定参数，需转义后直接写入SQL
	 */
	private static String quoteSavePointName(String aName) {
		// Single quotes are doubled before wrapping, so it's becomes 'it''s'; a null name becomes
		// 'null'.
		return "'" + String.valueOf(aName).replace("'", "''") + "'";
	}

	/**
	 * 启动一个保存点
	 * 
	 * @param aName
	 *            保存点名称
	 * @return 启动成功返回true，否则返回false
	 */
	public boolean startSavePoint(String aName) {
		return this.executeUpdate("savepoint " + quoteSavePointName(aName) + ";");
	}

	/**
	 * 释放保存点
	 * 
	 * @param aName
	 *            保存点名称
	 * @return 释放成功返回true，否则返回false
	 */
	public boolean releaseSavePoint(String aName) {
		return this.executeUpdate("release savepoint " + quoteSavePointName(aName) + ";");
	}

	/**
	 * 回滚事务到保存点
	 * 
	 * @param aName
	 *            保存点名称
	 * @return 回滚成功返回true，否则返回false
	 */
	public boolean rollbackToSavePoint(String aName) {
		// Rolling back to a savepoint keeps the outer transaction open, so _inTransaction is left
		// unchanged.
		return this.executeUpdate("rollback transaction to savepoint "
				+ quoteSavePointName(aName) + ";");
	}

	/**
	 * 关闭所有的Cursor对象句柄
	 */
	public void clearCursors() {
		// Cursors still open are logged and closed; ones already closed are simply dropped when
		// the list is cleared.
		for (Cursor cursor : _cursors) {
			if (!cursor.isClosed()) {
				Log.i("AppDatabase",
						"cursor not closed on "
								+ Thread.getAllStackTraces());
                cursor.close();
			}
		}
		_cursors.clear();
	}

	/**
	 * 保存数据
	 * @param aTableName 数据表
	 * @param aObject 数据
	 * @return 如果保存成功返回为true，否则返回为false
	 */
	public boolean saveData(String aTableName, ValueObject aObject) {
		// A missing table is created by running the raw resource whose name is the lowercased
		// table name, so "Orders" uses raw resource orders; getIdentifier returns 0 when no such
		// resource exists.
		if (!this.tableExists(aTableName)) {
			Context context = StreamsApplication.getAppContext();
			int sql_id = context.getResources().getIdentifier(aTableName.toLowerCase(),"raw", context.getPackageName());
			AppDatabaseUtils.executeSqlInResource(context, sql_id, _database);
		}
		// in transaction
		this.beginTransation();
		boolean result = this.insertOrReplaceInto(aTableName, aObject);
		if (result) {
			this.commit();
		} else {
			this.rollback();
		}
		return result;
	}

	/**
	 * 保存数据
	 * @param aTableName 数据表
	 * @param aObject 数据
	 * @return 如果保存成功返回为true，否则返回为false
	 */
	public boolean saveData(String aTableName, ValueObject[] aObject) {
		// Same setup as the single-object form; with the transaction around the loop, a failed row
		// rolls back every row written earlier.
		if (!this.tableExists(aTableName)) {
            Context context = StreamsApplication.getAppContext();
            int sql_id = context.getResources().getIdentifier(aTableName.toLowerCase(),"raw", context.getPackageName());
            AppDatabaseUtils.executeSqlInResource(context, sql_id, _database);
		}
		// in transaction
		this.beginTransation();
		boolean result = this.insertOrReplaceInto(aTableName, aObject);
		if (result) {
			this.commit();
		} else {
			this.rollback();
		}
		return result;
	}

	/**
	 * 删除一行数据
	 * 
	 * @param aTableName
	 *            数据表名称
	 * @param aPkName
	 *            数据键名
	 * @return 如果删除操作成功就返回true,否则返回false
	 */
	public boolean deleteData(String aTableName, ValueObject aPkName) {
		// Each key of aPkName adds an equality test joined by AND, and the values joined by "_"
		// name the cached folder: {user_id:5, item_id:9} gives "DELETE FROM t WHERE user_id=? AND
		// item_id=?" and the folder "5_9", in keySet order.
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		StringBuilder pk_str = new StringBuilder();
		sql.append(String.format("DELETE FROM %s WHERE ", aTableName));
		// 构建SQL
		Set<String> pk_name_list = aPkName.keySet();
		int i = 0;
		for (String name : pk_name_list) {
			String value = aPkName.getString(name);
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append(String.format("%s=?", name));
			args.add(value);
			if (pk_str.length() > 0) {
				pk_str.append("_");
			}
			pk_str.append(value);
			i++;
		}
		// 删除数据
		boolean result;
		try {
			_database.execSQL(sql.toString(),
					args.toArray(new Object[args.size()]));
			result = true;
		} catch (SQLException e) {
			// _lastErrorMessage is not updated here; the exception goes only to the stack trace
			// and the handler.
			e.printStackTrace();
            Context context = StreamsApplication.getAppContext();
            if (context != null) {
                StreamsExceptionHandler exception_handle = new StreamsExceptionHandler(context);
                exception_handle.saveException(Thread.currentThread(), e);
            }
			result = false;
		}
		// 删除本地缓存的文件
		if (result && pk_str.length() > 0) {
            // The cached data folder named by the joined key values is removed only after the row delete
            // succeeds.
            File app_data_root = AppStorage.getAppDataPath(aTableName);
			File data_path = new File(app_data_root, pk_str.toString());
			if (data_path.exists()) {
				FileUtil.deleteFolder(data_path);
			}
		}
		return result;
	}
	
	/**
	 *  获取数据库下所有的表名
	 * @return 返回一个表名的字符串数组
	 */
	public String[] getTables() {
		// Every row of type table in sqlite_master is listed, including tables created by SQLite
		// or Android such as sqlite_sequence when present.
		List<String> tables = new ArrayList<String>();
		Cursor cursor = _database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'",
						null);
		if (cursor.moveToFirst()) {
			do {
				String name = cursor.getString(0);
				tables.add(name);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tables.toArray(new String[tables.size()]);
	}

	/**
	 * 获取数据表的列名的集合
	 * 
	 * @param aTableName
	 *            数据表名称
	 * @return 返回该表的列名集合，表不存在时返回空集合
	 */
	public Set<String> getTableColumnSet(String aTableName) {
		Set<String> buffer = new HashSet<String>();
		ValueObject[] infos = this.getTableInfo(aTableName);
		for (ValueObject object : infos) {
			String name = object.getString("name");
			buffer.add(name);
		}
		return buffer;
	}

	/**
	 * 获取数据库所有的主键列名
	 * 
	 * @param aTableName
	 *            数据表名称
	 * @return 返回所有主键的集合，表不存在时返回空集合
	 */
	public Set<String> getTablePkSet(String aTableName) {
		Set<String> buffer = new HashSet<String>();
		ValueObject[] infos = this.getTableInfo(aTableName);
		for (ValueObject info : infos) {
			// The pk column is 0 for ordinary columns and the 1-based position within the primary
			// key otherwise, so any value above 0 marks a key column.
			if (info.getInt("pk") > 0) {
				String name = info.getString("name");
				buffer.add(name);
			}
		}
		return buffer;
	}

	/**
	 * 获取数据表的列信息
	 * 
	 * @param aTableName
	 *            数据表名称
	 * @return 返回列信息数组，没有数据时返回空数组
	 */
	public ValueObject[] getTableInfo(String aTableName) {
		Cursor cursor = _database.rawQuery(
				"PRAGMA table_info('" + aTableName + "')", null);
		ValueObject[] result = AppDatabaseUtils.readAllCursor(cursor);
		cursor.close();
		if (result == null) {
			result = new ValueObject[] {};
		}
		return result;
	}

	/**
	 * 获取数据表的所有的键名
	 * 
	 * @param aTableName
	 *            数据表名
	 * @return 返回主键列表，没有主键时返回空数组
	 */
	public String[] getTablePks(String aTableName) {
		// Uses the same filter as getTablePkSet, but keeps table_info column order in an array.
		ValueObject[] infos = this.getTableInfo(aTableName);
		List<String> pks = new ArrayList<String>();
		for (ValueObject info : infos) {
			if (info.getInt("pk") > 0) {
				String name = info.getString("name");
				pks.add(name);
			}
		}
		return pks.toArray(new String[pks.size()]);
	}

	/**
	 * 获取上条SQL影响到的数据条数
	 * 
	 * @return 影响到的数据条数
	 */
	public int getEffectRows() {
		int count = 0;
		// changes() counts rows touched by the most recent INSERT, UPDATE or DELETE on this
		// connection, so it must be called directly after that statement.
		Cursor cursor = _database.rawQuery("SELECT changes()", null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 某个数据库表里是否存在指定的列名
	 * 
	 * @param aTableName
	 *            表格名称
	 * @param aColumnName
	 *            列表名称
	 * @return 存在返回true，否则返回false
	 */
	public boolean columnExists(String aTableName, String aColumnName) {
		// Both names are lowercased before comparison, so "Email" matches a column named "email".
		String search_name = aColumnName.toLowerCase();
		Boolean result = false;
		Cursor cursor = _database.rawQuery(
				"PRAGMA table_info(" + aTableName + ")", null);
		if (cursor.moveToFirst()) {
			do {
				final String name = cursor.getString(cursor
						.getColumnIndex("name"));
				if (name.toLowerCase().equals(search_name)) {
					result = true;
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * 重命名数据表
	 * @param aTableName 数据表名
	 * @param aNewTableName 新的数据表名
	 * @return 执行成功返回true,否则返回false
	 */
	public boolean renameTable(String aTableName, String aNewTableName) {
		// Unlike dropTable, the app data folder named after the old table is left as it is.
		return this.executeUpdate("ALTER TABLE " + aTableName + " RENAME TO "
				+ aNewTableName);
	}

	/**
	 * With nullable false, ("t", "age", "INTEGER", false) gives "ALTER TABLE t ADD COLUMN age
	 * INTEGER NOT NULL "; SQLite accepts a NOT NULL column here only when aColumnType also carries
	 * a non-null DEFAULT.
	 */
	public boolean addColumn(String aTableName, String aColumnName,
			String aColumnType, boolean nullable) {
		String column_constraint = "";
		if (!nullable) {
			column_constraint = "NOT NULL ";
		}
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s %s",
				aTableName, aColumnName, aColumnType, column_constraint);
		return this.executeUpdate(sql);
	}

}
