/*
 * Holds an error message together with a count of affected rows.
 */
package com.zalteno.lib.database;

/**
 * 数据库操作结果
 */
public class AppDatabaseResult {

	public String errorMessage;
	public int effectRows;

}
