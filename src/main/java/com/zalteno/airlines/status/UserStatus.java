/*
 * Holds the check-in session in static fields shared by the whole app: a logon flag, an
 * assigned-flight flag, the user, flight, PNR list and passenger objects, and a barcode image.
 * There is no synchronization, so each value is simply the last one set. clearAllStatus resets all
 * of these at once.
 */
package com.zalteno.airlines.status;

import android.graphics.Bitmap;

import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.checkinobjs.CAPnrListInfo;
import com.zalteno.airlines.checkinobjs.CAUserInfo;
import com.zalteno.airlines.ui.MisPageDefs;
import com.zalteno.airlines.util.Util;

public class UserStatus {
	
	private static boolean _logon = false;
	private static boolean _assighted_flight = false;
	private static String _language = "C";
	
	private static CAUserInfo _user_info = null;
	private static CAFlightInfo _flight_info = null;
	private static CAPnrListInfo _pnr_list_info = null;
	private static CAPaxInfo _pax_info = null;
	private static Bitmap _barcode = null;
	/**
	 * The page that the PNR confirmation (page 25) leads to: the check-in step (page 26) unless
	 * another is set. clearAllStatus leaves this unchanged, so the last target page survives a logout.
	 */
	private static int _target_page = MisPageDefs.PAGE_MOBILE_CHECK_IN_CHECK_IN;
	
	public static boolean isLogon() {
		return _logon;
	}
	
	/**
	 * This flag is set only here and by clearAllStatus; storing flight info does not change it.
	 */
	public static void setHasAssightedFlight(boolean assighted) {
		_assighted_flight = assighted;
	}
	
	public static boolean hasAssightedFlight() {
		return _assighted_flight;
	}
	
	public static void setLanguage(String aLanguage) {
		_language = aLanguage;
	}
	
	public static String getLanguage() {
		return Util.getCILanguageCode();
	}
	
	public static void setTargetPage(int aPage) {
		_target_page = aPage;
	}
	
	public static int getTargetPage() {
		return _target_page;
	}
	
	/**
	 * The logon flag follows this argument, so passing null logs the user out. Flight, PNR,
	 * passenger and barcode data are left in place.
	 */
	public static void setCAUserInfo(CAUserInfo aUserInfo) {
		if(aUserInfo != null) {
			_logon = true;
		} else {
			_logon = false;
		}
		_user_info = aUserInfo;
	}
	
	public static CAUserInfo getCAUserInfo() {
		return _user_info;
	}
	
	public static void setCAFlightInfo(CAFlightInfo aFlightInfo) {
		_flight_info = aFlightInfo;
	}
	
	public static CAFlightInfo getCAFlightInfo() {
		return _flight_info;
	}
	
	public static void setCAPnrListInfo(CAPnrListInfo aPnrListInfo) {
		_pnr_list_info = aPnrListInfo;
	}
	
	public static CAPnrListInfo getCAPnrListInfo() {
		return _pnr_list_info;
	}
	
	public static void setCAPaxInfo(CAPaxInfo aPaxInfo) {
		_pax_info = aPaxInfo;
	}
	
	public static CAPaxInfo getCAPaxInfo() {
		return _pax_info;
	}
	
	/**
	 * The bitmap stays referenced until it is replaced or clearAllStatus runs.
	 */
	public static void setBarcode(Bitmap aBarcord) {
		_barcode = aBarcord;
	}
	
	public static Bitmap getBarcode() {
		return _barcode;
	}
	
	/**
	 * The logon flag becomes false and every held object becomes null, so getters return null
	 * until new data is set.
	 */
	public static void clearAllStatus() {
		_logon = false;
		_assighted_flight = false;
		_language = "C";
		
		_user_info = null;
		_flight_info = null;
		_pnr_list_info = null;
		_pax_info = null;
		_barcode = null;
	}
	
}
