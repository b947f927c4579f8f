/*
 * Logs the stored member in and reports its app version, device and token details to the Streams
 * service as JSON requests. memberLogin reads the profile from the configured
 * MemberProfileAdapter, runs the login on a shared queue and stores the returned session through
 * AppService.setUserSession. memberUpdate builds its request from AppService's version and device
 * token and sends it with callSession. Neither call contacts the server when no profile is loaded.
 */
package com.zalteno.lib.service;

import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.StreamsTaskQueue;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.util.AndroidUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberService implements MemberServiceAdapter
{
  /**
   * Static, so all MemberService instances share one queue created with a size of 1.
   */
  static StreamsTaskQueue _login_queue  = new StreamsTaskQueue(1);

  public void memberLogin()
  {
    final ValueObject member_profile = AppService.getMemberProfileAdapter().loadMemberProfile();

    if(member_profile != null)
    {
      // The uuid only tags the debug log lines so that a start and its end can be matched.
      final String uuid = UUID.randomUUID().toString();
      // A caller that finds a login already active queues nothing and goes straight to
      // waitUntilDone.
      if(_login_queue.getActiveCount() == 0)
      {
        _login_queue.execute(new Runnable()
        {
          @Override
          public void run()
          {
            if(AppConfig.DEBUG)
            {
              Log.i("Test", "login task start:" + uuid);
            }

            String service_url = AppConfig.getStreamsServiceUrl("member_login.php");
            String user_name = member_profile.getString("user_name", "");
            String user_password = member_profile.getString("user_password", "");
            String user_license = member_profile.getString("user_license", "");

            JSONObject request = new JSONObject();
            try
            {
              request.put("user_name", user_name);
              request.put("user_password", user_password);
              request.put("user_license", user_license);
            } catch (JSONException e)
            {
              e.printStackTrace();
            }

            StreamsService service = new StreamsService();
            JSONObject response = service.call(service_url, request);

            try
            {
              // The session is stored only when result is true; otherwise the earlier session
              // stays in place.
              if(response.getBoolean("result"))
              {
                String user_session = response.getString("user_session");
                AppService.setUserSession(user_session);
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }

            if(AppConfig.DEBUG)
            {
              Log.i("Test", "login task end:" + uuid);
            }
          }
        });
      }

      _login_queue.waitUntilDone();
    }


  }

  /**
   * Returns null when no profile is loaded, and otherwise wraps the service response in a
   * ValueObject; user_i18n is always sent empty.
   */
  public static ValueObject memberUpdate()
  {
    ValueObject result = null;
    ValueObject member_profile = AppService.getMemberProfileAdapter().loadMemberProfile();

    if(member_profile == null)
    {

    }
    else
    {
      String service_url = AppConfig.getStreamsServiceUrl("member_update.php");
      JSONObject request = new JSONObject();

      String user_name = member_profile.getString("user_name", "");
      String user_app_version = AppService.getUserAppVerison();
      // device_token is an empty string until GCM delivers one, because getDeviceToken never
      // returns null.
      String device_token = AppService.getDeviceToken();
      String device_os = AndroidUtil.getDeviceOsVersion();

      try
      {
        request.put("user_name", user_name);
        request.put("user_app_version", user_app_version);
        request.put("device_token", device_token);
        request.put("device_os", device_os);
        request.put("user_i18n", "");
      } catch (JSONException e)
      {
        e.printStackTrace();
      }

      StreamsService service = new StreamsService();
      JSONObject response = service.callSession(service_url, request);
      result = new ValueObject(response);
    }

    return result;
  }
}
