/*
 * Yes/no dialog on the shared display's native activity, showing the localized network hint with
 * setup and cancel commands; choosing yes opens the system wireless settings screen.
 */
package com.zalteno.airlines.ui;

import android.content.Intent;

import com.zalteno.cone.DialogYesOrNo;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.tna.apps.R;

public class NetworkErrorDialog extends DialogYesOrNo {

	public NetworkErrorDialog() {
		super(
				MisPageDisplay.instance().getNativeActivity(),
				MisPageDisplay.instance().getI18nResourceString(
						R.string.alert_network_hint), null,
				MisPageDisplay.instance().getI18nResourceString(
						R.string.command_setup),
				MisPageDisplay.instance().getI18nResourceString(
						R.string.command_cancel),Integer.MAX_VALUE);
	}

	@Override
	protected void doYesCommand() {
		// The platform action string for the wireless settings screen.
		Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
		MisPageDisplay.instance().getNativeActivity()
				.startActivity(intent);
	}

}
