/*
 * Gathers device facts as static, stateless calls. It builds identifier strings from the telephony
 * device id and the ANDROID_ID setting, and returns OS, model and vendor strings from the build.
 * It delegates the network check to NetworkUtil and tests whether one explicit activity can be
 * resolved.
 */
package com.zalteno.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class AndroidUtil {
	public static String getUniqueDeviceId (Context aContext) {
		String device_id = "";
		String android_id = android.provider.Settings.Secure.getString(aContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE); 
		if (tm != null) {
			if (tm.getDeviceId() != null) {
				device_id = tm.getDeviceId(); 
			}
		}
		
		// When there is no TelephonyManager or it reports no device id, the result is the
		// ANDROID_ID value alone.
		String id = device_id + android_id;
		
		return id;
	}
	
	public static String getFormat32UniqueDeviceId (Context aContext) {
		String device_id = "";
		String android_id = android.provider.Settings.Secure.getString(aContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getDeviceId() != null) {
				device_id = tm.getDeviceId(); 
			}
		}

		String id = device_id + android_id;
		
		// Forces exactly 32 characters: a 20-character id gets 12 leading zeros, and a
		// 40-character id keeps only its first 32.
		if (id.length() <= 32) {
			int length = id.length ();
			for (int index = length; index < 32; index++) {
				id = "0" + id;
			}
		}
		else {
			id = id.substring(0, 32);
		}
				
		return id;
	}
	
	public static String getDeviceOsVersion () {
		return "Android " + android.os.Build.VERSION.RELEASE;
	}
	
	public static String getDeviceModel () {
        return android.os.Build.MODEL;
	}
	
	public static String getDeviceVendor () {
        return android.os.Build.MANUFACTURER;
	}
	
	public static String getDeviceType () {
		return "Android";
	}
	
	/**
	 * True when the active network reports itself connected.
	 */
	public static boolean isNetworkAvailable (Context aContext) {
		return com.zalteno.airlines.util.NetworkUtil.checkInternetConnection(aContext);
	}
	
	public static boolean isIntentAvailable (Context aContext, String aPackageName, String action) {
		final PackageManager pm = aContext.getPackageManager();
		Intent intent = new Intent ();
		// The second argument is used as the class name, so this targets one explicit component;
		// any activity matching it under MATCH_DEFAULT_ONLY makes the method return true.
		intent.setClassName(aPackageName, action);
		
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return infos.size() > 0;
	}
}
