/*
 * Static helpers that read device state: a language id from the default locale, limited to three
 * accepted values, and whether the SIM card is ready.
 */
package com.zalteno.airlines.defs;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norretix.util.LanguageTable;

import java.util.Locale;

public class SystemStatus {

	public final static int getCurrentLanguage() {
		int lang = 33;
		String lang_str = Locale.getDefault().getLanguage();
		
		// For example, an id of 22 is returned as 22, while an id of 47 falls to default and
		// yields 33.
		int lang_id = LanguageTable.getLanguageId(lang_str);
		// Supported languages are kept, all others fall back to 33
		switch (lang_id) {
		case 22:
		case 33:
		case 133:
			lang = lang_id;
			break;
		default:
			lang = 33;
			break;
		}
		
		return lang;
	}

	public final static boolean isSimCardReady(Context aContext) {
		boolean result = false;
		// A null context gives false without touching the telephony service.
		if (aContext == null) {
			result = false;
		} else {
			TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts; any other SIM state leaves the result false.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				result = true;
			}
		}
		return result;
	}

}
