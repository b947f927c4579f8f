package com.zalteno.lib.service;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalteno.lib.app.AppConfig;

public class GCMListenerService extends GcmListenerService
{

  /**
   * Called when message is received.
   *
   * @param from SenderID of the sender.
   * @param data Data bundle containing message data as key/value pairs.
   *             For Set of keys use data.keySet().
   */
  @Override
  public void onMessageReceived(String from, Bundle data)
  {

    String message = data.getString("message");
    if(AppConfig.DEBUG)
    {
      Log.i("gcm", "received gcm notification from:" + from + "    message:" + message);
      Log.i("gcm", "received gcm notification bundle:" + data);
    }

    // Every message, whatever its content, only restarts the configured message life task; the
    // text itself is not passed on.
    sendNotification(message);
  }

  /**
   * Restarts the configured message life task.
   *
   * @param message GCM message received.
   */
  private void sendNotification(String message)
  {
    String message_life_task_class_name = AppConfig.MESSAGE_LIFE_TASK_CLASS_NAME;
    AppService.restartLifeTask(this, message_life_task_class_name);
  }
}
