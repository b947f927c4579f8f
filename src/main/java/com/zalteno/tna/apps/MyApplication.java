package com.zalteno.tna.apps;

import com.zalteno.lib.app.StreamsApplication;

public class MyApplication extends StreamsApplication
{

	public MyApplication()
	{
		super();
	}

	@Override
	public void onCreate()
	{
		// Installed before super.onCreate, where the rest of startup runs; crashes there are
		// logged and end the process.
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReport(this));
		super.onCreate();
	}

}
