/*
 * Stores the grouper notification switches (alert, ring, light) in the private "grouper"
 * preferences file. Each getter returns true when its key was never set, and each setter writes
 * its single key and commits synchronously, ignoring commit's result.
 */
package com.zalteno.grouper;

import android.content.Context;
import android.content.SharedPreferences;

public class GrouperSetting
{
	/**
	 * Preferences handle opened once in the constructor and shared by all the getters and setters.
	 */
	SharedPreferences _pref;

	// ------------------------------------------------------------------------
	public GrouperSetting(Context aContext)
	{
		_pref = aContext.getSharedPreferences("grouper", Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------------
	public boolean isNotificationAlert() {
		return _pref.getBoolean("notification_alert", true);
	}

	public void setNotificationAlert(boolean aValue) {
		SharedPreferences.Editor editor = _pref.edit();
		editor.putBoolean("notification_alert", aValue);
		editor.commit();
	}

	// ------------------------------------------------------------------------
	public boolean isNotificationRing() {
		return _pref.getBoolean("notification_ring", true);
	}
	
	public void setNotificationRing(boolean aValue) {
		SharedPreferences.Editor editor = _pref.edit();
		editor.putBoolean("notification_ring", aValue);
		editor.commit();
	}
	
	// ------------------------------------------------------------------------
	public boolean isNotificationLight() {
		return _pref.getBoolean("notification_light", true);
	}
	
	public void setNotificationLight(boolean aValue) {
		SharedPreferences.Editor editor = _pref.edit();
		editor.putBoolean("notification_light", aValue);
		editor.commit();
	}
}
