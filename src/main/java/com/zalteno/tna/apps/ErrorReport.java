/*
 * Writes error reports to a log file in the app storage directory, each with device details and a
 * timestamp. Installed as the uncaught exception handler, it logs the stack trace and then kills
 * the process; as a dialog click listener it kills the process on any click. An optional tag
 * prefixes the log file name.
 */
package com.zalteno.tna.apps;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class ErrorReport
		implements Thread.UncaughtExceptionHandler,
					DialogInterface.OnClickListener 
{
	private Application mApplication = null;

	/**
	 * An empty or blank tag keeps the file name error.log.
	 */
	private String mTag = "";
	
	public ErrorReport(Application myApplication) 
	{
		mApplication = myApplication;
	}

	public ErrorReport(String aTag,Application myApplication)
	{
		mTag = aTag;
		mApplication = myApplication;
	}
	
	/**
	 * log exception error
	 * 
	 * @param throwable
	 */
	public void log(Throwable throwable) 
	{
		// The stack trace is turned into text and written through log(String).
		String log = Util.getStackTrace(throwable);
		log(log);
	}

	/**
	 * log error message
	 * 
	 * @param aLog
	 */
	public void log(String aLog)
	{
		DebugLogger.println("ErrorReport", aLog);
		String log_path = null;
		// The storage path is read only when the application context is non-null.
		Context context = mApplication.getApplicationContext();
		if ( context != null ){
			log_path = SystemConfig.getAppStoragePath();
		}
		DebugLogger.println("ErrorReport", "log_path: " + log_path);
		File file = new File(log_path);
		try {
			String filename = "error.log";
			// With tag "net" the file becomes net_error.log.
			if ( mTag.trim().length() != 0 ){
				filename = mTag+"_"+filename;
			}
			// The name is joined with no separator, so it lands inside the directory only when the
			// storage path ends with one.
			log_path = log_path + filename;
			if (!file.exists()) {
				// mkdir creates only the last directory level of the path.
				file.mkdir();
			}
			// Opened in append mode, so earlier reports stay in the file.
			FileWriter fileWriter = new FileWriter(log_path, true);
			File logFile = new File(log_path);
			if(logFile.exists()){
				fileWriter.write("\n" + "==================================" + "\n");
			}
			
			DebugLogger.println("ErrorReport", "start write log...");
			String deviceInfo = getDeviceInfo();
			// Each entry is the device lines, then the date in brackets, then the message directly
			// after it.
			fileWriter.write( deviceInfo + "\n[" + new Date() + "]"
					+ aLog);
			DebugLogger.println("ErrorReport", "write finish");
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备信息
	 */
	private String getDeviceInfo()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("MANUFACTURER: " + Build.MANUFACTURER + "\n");
		buffer.append("MODEL: " + Build.MODEL + "\n");
		buffer.append("VERSION.SDK_INT: " + Build.VERSION.SDK_INT
				+ "\n");
		return buffer.toString();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) 
	{
		log(throwable);
		// The process is killed right after the report is written, so the crash does not reach any
		// other handler.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);

	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Any button of the dialog ends the process.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

}
