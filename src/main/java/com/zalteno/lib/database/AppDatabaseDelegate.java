/*
 * Receives the wrapper and raw SQLite handle right after each file open.
 */
package com.zalteno.lib.database;

import android.database.sqlite.SQLiteDatabase;

public interface AppDatabaseDelegate {
	public void onAppDatabaseLaunched(AppDatabase aAppDatabase, SQLiteDatabase aSqliteDatabase);
}
