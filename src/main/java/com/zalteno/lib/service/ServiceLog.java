/*
 * Records one service call as a row in the local service_log table, returns all stored rows
 * ordered by request time, and deletes a row by its log_uuid. Each insert runs as an AppDatabase
 * task. After every insert attempt, successful or not, ServiceLogLifeTask is restarted through
 * AppService.
 */
package com.zalteno.lib.service;

import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.tasks.ServiceLogLifeTask;

import java.util.UUID;

public class ServiceLog {
	/**
	 * Returns true only when the database task yields Boolean.TRUE; any exception, including
	 * unboxing a null task result, is printed and leaves result false.
	 */
	public static boolean serviceLog(final String aServiceName,
			final String aServiceUrl,
			final Integer aResponseLevel,
			final String aRequestTime,
			final String aResponseTime,
			final String aServiceResponse) {
		if (AppConfig.DEBUG) {
			Log.i("service_log", "service_name:" + aServiceName 
					+ "  service_url:" + aServiceUrl
					+ "  response_level:" + aResponseLevel 
					+ "  request_time:" + aRequestTime 
					+ "  response_time:" + aResponseTime 
					+ "  service_response:" + aServiceResponse);
		}
		boolean result = false;
		try {
			result = (Boolean) AppDatabase.inDatabase(new AppDatabaseTask() {
				@Override
				public Object execute(AppDatabaseOperator aDatabase) {
					// A fresh random UUID per row is the key that deleteServiceLog later matches.
					String log_uuid = UUID.randomUUID().toString();
					ValueObject save_data = new ValueObject("log_uuid", log_uuid,
							"service_name", aServiceName,
							"service_url", aServiceUrl,
							"response_level", aResponseLevel,
							"request_datetime", aRequestTime,
							"response_datetime", aResponseTime,
							"service_response", aServiceResponse);
					
					return aDatabase.insertInto("service_log", save_data);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try block, so the life task is restarted even when the insert threw.
		AppService.restartLifeTask(ServiceLogLifeTask.class.getName());
		return result;
	}
	
	public static ValueObject[] loadAllServiceLog() {
		// Orders by request_datetime after strftime('%s', ..., 'utc') converts it to seconds,
		// instead of sorting the stored text directly.
		return AppDatabase.inDatabaseQuery("SELECT * FROM service_log ORDER BY strftime('%s' , request_datetime , 'utc') ASC");
	}
	
	public static boolean deleteServiceLog(String aLogUuid) {
		return AppDatabase.inDatabaseUpdate("DELETE FROM service_log WHERE log_uuid=?", aLogUuid);
	}
}
