/*
 * Reads the Wi-Fi adapter's hardware address from Android's WifiManager.
 */
package com.norretix.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {
	/** 获得无线网卡物理地址 */
    public static String getWifiMacAddress(Context aContext) {
    	String mac_address = "";
    	
        WifiManager wifi_mgr = (WifiManager)aContext.getSystemService(Context.WIFI_SERVICE);  
        // If the Wi-Fi service or its connection info is missing, the empty string set above is
        // returned.
        if (wifi_mgr != null) {  
        	WifiInfo info = wifi_mgr.getConnectionInfo();  
        	if (info == null) {  
        		mac_address = "";
            } else {  
            	mac_address = info.getMacAddress();  
            }
        }
        return mac_address;
    }
    
}
