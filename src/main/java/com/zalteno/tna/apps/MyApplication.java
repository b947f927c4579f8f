package com.zalteno.tna.apps;

import android.app.Application;

public class MyApplication extends Application
{

	public MyApplication()
	{
		super();
	}

	@Override
	public void onCreate()
	{
		// Installed before super.onCreate so that crashes during the rest of startup are logged
		// and end the process.
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReport(this));
		super.onCreate();
	}

}
