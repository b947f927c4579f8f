/*
 * Background task that does nothing unless a member profile is stored. If no device token is saved
 * and Google Play services are available, it first fetches a push-messaging token and saves it. It
 * then sends a pending member update to the back end. On success it marks the update done; on
 * error code 101 it forwards the code and message to the shared error handler.
 */
package com.zalteno.airlines.service;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;
import com.zalteno.lib.service.StreamsResponse;

import java.io.IOException;

import org.json.JSONException;

public class MemberUpdateLifeTask extends AppServiceLifeTask
{
	@Override
	public void execute(AppService aService, ValueObject params)
	{
		ValueObject user_profile = AppService.getMemberProfileAdapter().loadMemberProfile();
		if (user_profile != null)
		{
			String device_token = AppService.getDeviceToken();
			// A token is fetched only when the stored one is empty.
			if(device_token.length() == 0
				&& aService.checkPlayServices()
			)
			{
				//GooglePlay 服務安裝了，好，那我就用 Google 的
				InstanceID instanceID;
				try
				{
					instanceID = InstanceID.getInstance(aService);
					String token = instanceID.getToken(AppConfig.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					// A null or empty token leaves the stored token unchanged.
					if(token != null
						&& token.length() > 0
					)
					{
						if(AppConfig.DEBUG)
							Log.i("gcm", "gcm token:" + token);

						AppService.setDeviceToken(token);
					}
				}
				catch (IOException e)
				{
					// A failed token request is only logged, and the member update below still
					// runs.
					e.printStackTrace();
				}
			}

			if (AppService.needMemberUpdate())
			{
				ValueObject result = com.zalteno.lib.service.MemberService.memberUpdate();
				if (result.getBoolean("result"))
				{
					//後端服務更新成功
					AppService.memberUpdateSuccess();
				}
				else if (result.getString("error_code").equalsIgnoreCase("101"))
				{
					StreamsResponse response = new StreamsResponse();
					try
					{
						// The code is re-read as an int here, even though it was compared as a
						// string above.
						response.put("error_code", result.getInt("error_code"));
						response.put("error_message", result.getString("error_message"));

						//處理錯誤回應
						AppService.handleStreamsServiceErrorResponse(response);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

}
