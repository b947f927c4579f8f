/*
 * Callback that receives an AppDatabaseOperator, runs its work and returns any result.
 */
package com.zalteno.lib.database;

public interface AppDatabaseTask {

	Object execute(AppDatabaseOperator operator);
}
