/*
 * Fetches a GCM registration token for AppConfig.GCM_SENDER_ID on the IntentService's worker
 * thread and passes it to AppService.setDeviceToken. That call stores the token, posts it to
 * listeners and marks the member record for update. Any exception ends the call without a token.
 */
package com.zalteno.lib.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalteno.lib.app.AppConfig;

public class GCMIntentService  extends IntentService
{
  private static final String TAG = "gcm";
  private static final String[] TOPICS = {"global"};

  public GCMIntentService()
  {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    Log.i(TAG, "GCM intent started.");

    try
    {
      InstanceID instanceID = InstanceID.getInstance(this);
      String token = instanceID.getToken(AppConfig.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
      Log.i(TAG, "GCM Registration Token received.");

      sendRegistrationToServer(token);
    }
    catch (Exception e)
    {

    }
  }

  private void sendRegistrationToServer(String token)
  {
    AppService.setDeviceToken(token);
  }

}
