/*
 * Callbacks AppService invokes on its reflectively built delegate at the end of onCreate, on each
 * start command and in onDestroy.
 */
package com.zalteno.lib.service;

import android.content.Intent;

public interface AppServiceDelegate
{

  public void onAppServiceReceivedStartCommand(AppService aService, Intent aIntent);

  public void onAppServiceCreated(AppService aService);

  public void onAppServiceDestroied(AppService aService);

}
