/*
 * Reads the app's license file, decrypts it with CPSUtil and parses it as JSON. It then flattens
 * the server fields and the app entry matching the running Android package into one ValueObject. A
 * successful result is cached in a static field and returned by every later call. A missing file
 * or any decoding failure returns null and leaves the cache empty, so the next call tries again.
 */
package com.zalteno.lib.service;

import android.content.Context;
import android.util.Log;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.app.StreamsApplication;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.utils.JSONUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamsLicense {
	
	/**
	 * Once set, every readLicense overload returns this same object, even when given a different
	 * context or file.
	 */
	private static ValueObject _license_cache;
	
	/**
	 * Joins lines with '\n' and drops the final line break, so "a\nb\n" yields "a\nb"; on an IO
	 * error it returns whatever was read so far.
	 */
	private static String readString(InputStream aInputStream) {
		StringBuffer sb = new StringBuffer();
		try {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(aInputStream));
	        String input = reader.readLine();
	        while (input != null) {
	            if (sb.length() > 0) {
	            	sb.append('\n');
				}
	        	sb.append(input);
	        	input = reader.readLine();
	        }
	        reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**
	 * Uses the application context and the license path from AppStorage.
	 */
	public static ValueObject readLicense() {
		Context context = StreamsApplication.getAppContext();
		File license_file = AppStorage.getLicensePath();
		return readLicense(context, license_file);
	}
	public static ValueObject readLicense(Context aContext) {
		File license_file = AppStorage.getLicensePath();
		return readLicense(aContext, license_file);
	}
	public static ValueObject readLicense(Context aContext, File aFile) {
		ValueObject license = null;
		if (_license_cache != null) {
			license = _license_cache;
		} else {
			if (aContext == null) {
				Log.e("StreamsService", "aContext == null");
			}
			// The running package name is the key that selects this app's entry in app_info below.
			String bundle_package_name = aContext.getPackageName();			
			File license_file = aFile;
			// An absent file raises no error; license stays null and the null is stored below.
			if (license_file.exists()) {
				InputStream license_is;
				try {
					license_is = new FileInputStream(license_file);
					String streams_cps = readString(license_is);
					license_is.close();
	
					// The file holds ciphertext; only the decrypted text is valid JSON.
					streams_cps = CPSUtil.decryptDataBase(streams_cps);
	
					JSONObject obj = new JSONObject(streams_cps);
					// isNull is true for an absent key or JSON null, so each top-level field falls
					// back to "".
					String server_id = (obj.isNull("server_id")) ? "" : obj.getString("server_id");
					String corp_id = (obj.isNull("corp_id")) ? "" : obj.getString("corp_id");
					String corp_name = (obj.isNull("corp_name")) ? "" : obj.getString("corp_name");
					String server_expire_date = (obj.isNull("server_expire_date")) ? "" : obj.getString("server_expire_date");
					String server_ip = (obj.isNull("server_ip")) ? "" : obj.getString("server_ip");
					String server_port = (obj.isNull("server_port")) ? "" : obj.getString("server_port");
					String server_domain = (obj.isNull("server_domain")) ? "" : obj.getString("server_domain");
					String server_mac1 = (obj.isNull("server_mac1")) ? "" : obj.getString("server_mac1");
					String server_mac2 = (obj.isNull("server_mac2")) ? "" : obj.getString("server_mac2");
					JSONArray app_info = JSONUtils.getJSONArray(obj, "app_info");
					
					// android app license
					String app_name_id = "";
					String app_package_id = "";
					String app_package_name = "";
					String app_platform_id = "";
					String app_package_version = "";
					
					String device_app_name = "";
					String app_service_date = "";
					String device_app_id = "";
					JSONObject app_platform = null;
					int info_index = 0;
					// Walks app_info in order and, within each entry, scans app_platform for the
					// first object with type "Android" and a package name equal to the running
					// one. The first match ends both loops, so if entries 0 and 2 both list this
					// package, only entry 0 is used.
					for (info_index = 0; info_index < app_info.length(); info_index++) {
						JSONObject android_app_info = app_info.getJSONObject(info_index);
						JSONArray app_platform_list = JSONUtils.getJSONArray(android_app_info, "app_platform");
						int len = app_platform_list.length();
						for (int i = 0; i < len; i++) {
							JSONObject platform_obj = app_platform_list.getJSONObject(i);
							String platform_app_package_type = (platform_obj.isNull("app_package_type")) ? "" : platform_obj.getString("app_package_type");
							String platform_app_package_name = (platform_obj.isNull("app_package_name")) ? "" : platform_obj.getString("app_package_name");
							if (platform_app_package_type != null && platform_app_package_type.equals("Android")
									&& platform_app_package_name != null && platform_app_package_name.equals(bundle_package_name)) {
								app_platform = platform_obj;
								break;
							}
						}
						if (app_platform != null) {
							app_name_id = (android_app_info.isNull("app_name_id")) ? "" : android_app_info.getString("app_name_id");
							// Unlike app_name_id, these three keys are read without an isNull
							// check; if one is missing, getString throws JSONException, which the
							// catch below turns into a null license.
							device_app_name = android_app_info.getString("device_app_name");
							app_service_date = android_app_info.getString("app_service_date");
							device_app_id = android_app_info.getString("device_app_id");
							break;
						}
					}
					
					// Package fields come from the matched platform object and the identity fields
					// from its parent entry; without a match all eight app fields stay "".
					if (app_platform != null) {
						app_package_id = (app_platform.isNull("app_package_id")) ? "" : app_platform.getString("app_package_id");
						app_package_name = (app_platform.isNull("app_package_name")) ? "" : app_platform.getString("app_package_name");
						app_platform_id = (app_platform.isNull("app_platform_id")) ? "" : app_platform.getString("app_platform_id");
						app_package_version = (app_platform.isNull("app_package_version")) ? "" : app_platform.getString("app_package_version");
					}
					
					// The result always carries the same 17 keys, with "" for anything the license
					// lacks.
					license = new ValueObject();
					license.put("server_id", server_id);
					license.put("corp_id", corp_id);
					license.put("corp_name", corp_name);
					license.put("server_expire_date", server_expire_date);
					license.put("server_ip", server_ip);
					license.put("server_port", server_port);
					license.put("server_domain", server_domain);
					license.put("server_mac1", server_mac1);
					license.put("server_mac2", server_mac2);
					license.put("app_name_id", app_name_id);
					license.put("app_package_id", app_package_id);
					license.put("app_package_name", app_package_name);
					license.put("app_platform_id", app_platform_id);
					license.put("app_package_version", app_package_version);
					license.put("device_app_name", device_app_name);
					license.put("app_service_date", app_service_date);
					license.put("device_app_id", device_app_id);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					license = null;
				} catch (JSONException e) {
					e.printStackTrace();
					license = null;
				} catch (Throwable e) {
					e.printStackTrace();
					license = null;
				}
			}
			// Also runs when the file is absent, storing null, which the check above treats as not
			// yet cached.
			_license_cache = license;
		}
		return license;
	}
}
