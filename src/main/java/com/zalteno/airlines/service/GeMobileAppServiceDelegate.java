/*
 * Fulfils the app service lifecycle interface with created, start-command and destroyed hooks that
 * all do nothing.
 */
package com.zalteno.airlines.service;

import android.content.Intent;

import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceDelegate;

public class GeMobileAppServiceDelegate implements AppServiceDelegate {

	@Override
	public void onAppServiceCreated(AppService aService) {
		
	}

	@Override
	public void onAppServiceReceivedStartCommand(AppService aService, Intent intent) {
	}

	@Override
	public void onAppServiceDestroied(AppService aService) {
	}

}
