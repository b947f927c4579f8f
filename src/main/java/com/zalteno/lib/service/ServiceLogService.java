/*
 * Sends one service-call log entry to the remote service_log.php endpoint. It gathers the session,
 * device details, optional member-profile credentials and license identifiers, and adds the
 * caller's call details to them in one JSONObject. StreamsService posts that object, and the raw
 * call result is wrapped in a ValueObject. The member profile may be absent, but the license
 * lookup result is used directly, so a readable license is a precondition.
 */
package com.zalteno.lib.service;

import android.content.Context;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.util.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLogService {
	/**
	 * Parameter order differs from ServiceLog.serviceLog: here both times come before the integer
	 * response level.
	 */
	public static ValueObject serviceLog(Context aContext,
			String aServiceName,
			String aServiceUrl,
			String aRequestTime,
			String aResponseTime,
			int aResponseLevel,
			String aServiceResponse) {
		
		String user_session = AppService.getUserSession();
		String device_vendor = AndroidUtil.getDeviceVendor();
		String device_model = AndroidUtil.getDeviceModel();
		String device_os = AndroidUtil.getDeviceOsVersion();

		JSONObject request = new JSONObject();
		ValueObject user_profile = AppService.getMemberProfileAdapter().loadMemberProfile();
		// These empty-string defaults mean the request carries blank credential fields when no
		// member profile is stored.
		String user_name = "";
		String user_password = "";
		String user_license = "";
		if (user_profile != null) {
			user_name = user_profile.getString("user_name", "");
			user_password = user_profile.getString("user_password", "");
			user_license = user_profile.getString("user_license", "");
		}
		ValueObject license = StreamsLicense.readLicense();
		String app_name_id = license.getString("app_name_id", "");
		String app_package_id = license.getString("app_package_id", "");
		// device_app_name is the running package name, while app_package_id comes from the license
		// entry that readLicense matched to that same package name.
		String device_app_name = aContext.getPackageName();
		String user_app_version = AppService.getUserAppVerison();
		String corp_id = license.getString("corp_id", "");
		
		// If a put throws JSONException, the trace is printed, later keys are skipped, and the
		// partly filled request is still sent.
		try {
			request.put("app_name_id", app_name_id);
			request.put("app_package_id", app_package_id);
			request.put("user_session", user_session);
			request.put("user_license", user_license);
			request.put("user_name", user_name);
			request.put("user_password", user_password);
			request.put("corp_id", corp_id);
			request.put("device_app_name", device_app_name);
			request.put("user_app_version", user_app_version);
			request.put("device_vendor", device_vendor);
			request.put("device_model", device_model);
			request.put("device_os", device_os);
			request.put("service_name", aServiceName);
			request.put("service_url", aServiceUrl);
			request.put("request_datetime", aRequestTime);
			// Only the response text is defaulted to ""; a null string passed for the other
			// arguments leaves its key out, because JSONObject.put removes a key mapped to null.
			request.put("service_response", (aServiceResponse == null ? "" : aServiceResponse));
			request.put("response_datetime", aResponseTime);
			request.put("response_level", aResponseLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		String service_url = AppConfig.getStreamsServiceUrl("service_log.php");
		
		StreamsService service = new StreamsService();
		ValueObject response = new ValueObject(service.call(service_url, request));
		return response;
	}
}
