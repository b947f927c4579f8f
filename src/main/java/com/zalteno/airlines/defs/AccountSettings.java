/*
 * Holds one account's preferences and address fields: location update duration, search range, POI
 * result limit, GPS and memo-alert flags, names and address strings. Numeric and flag fields start
 * at the public defaults, and strings start empty rather than null. The no-argument constructor
 * takes the account from the logged-on user in SystemConfig. clone copies every field through the
 * getters and setters. exportToBinary and importFromBinary write and read one fixed field
 * sequence, so both must change together.
 */
package com.zalteno.airlines.defs;

import com.norretix.util.BinaryUtil;
import com.zalteno.airlines.config.SystemConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccountSettings {
	// Default GPS working status
	public final static boolean DEFAULT_GPS_WORKING_STATUS = true;

	// Default memo alert status
	public final static boolean DEFAULT_MEMO_ALERT_STATUS = false;

	// Default duration for an automatic location information update
	public final static int DEFAULT_LOC_UPDATE_DURATION = 60;

	// Default lbs data search range
	public static final int DEFAULT_LBS_DATA_SEARCH_RANGE = 1000;

	// Default maximum number of results in a POI search
	public final static int DEFAULT_POI_SEARCH_MAX_COUNT = 60;

	/**
	 * importFromBinary overwrites this field and every other field, replacing the defaults.
	 */
	private int _loc_update_duration = DEFAULT_LOC_UPDATE_DURATION;

	private int _lbs_data_search_range = DEFAULT_LBS_DATA_SEARCH_RANGE;

	private int _poi_search_max_count = DEFAULT_POI_SEARCH_MAX_COUNT;

	private boolean _gps_working_status = DEFAULT_GPS_WORKING_STATUS;

	private boolean _memo_alert_status = DEFAULT_MEMO_ALERT_STATUS;

	private String _account = "";

	private String _first_name = "";

	private String _last_name = "";

	private String _city = "";

	private String _zone = "";

	private String _zip_code = "";

	private String _street = "";

	private String _house_no = "";

	/**
	 * Kept as one opaque string; nothing here parses it.
	 */
	private String _customized_poi_categories = "";

	public AccountSettings() {
		// Requires SystemConfig to already have a logged-on user, because getUserName is called on
		// it.
		this(SystemConfig.instance().getLogonUser().getUserName());
	}

	public AccountSettings(String aAccount) {
		_account = aAccount;
	}

	public void setLocationUpdateDuration(int aDuration) {
		_loc_update_duration = aDuration;
	}

	public int getLocationUpdateDuration() {
		return _loc_update_duration;
	}

	public void setLbsDataSearchRange(int aRange) {
		_lbs_data_search_range = aRange;
	}

	public int getLbsDataSearchRange() {
		return _lbs_data_search_range;
	}

	public void setPOISearchMaxCount(int aMaxCount) {
		_poi_search_max_count = aMaxCount;
	}

	public int getPOISearchMaxCount() {
		return _poi_search_max_count;
	}

	public void setGpsWorking(boolean aWorkingFlag) {
		_gps_working_status = aWorkingFlag;
	}

	public boolean isGpsWorking() {
		return _gps_working_status;
	}

	public void setMemoAlertEnabled(boolean aEnabledFlag) {
		_memo_alert_status = aEnabledFlag;
	}

	public boolean isMemoAlertEnabled() {
		return _memo_alert_status;
	}

	public void setAccount(String aAccount) {
		_account = aAccount;
	}

	public String getAccount() {
		return _account;
	}

	public void setFirstName(String aFirstName) {
		_first_name = aFirstName;
	}

	public String getFirstName() {
		return _first_name;
	}

	public void setLastName(String aLastName) {
		_last_name = aLastName;
	}

	public String getLastName() {
		return _last_name;
	}

	public void setCity(String aCity) {
		_city = aCity;
	}

	public String getCity() {
		return _city;
	}

	public void setZone(String aZone) {
		_zone = aZone;
	}

	public String getZone() {
		return _zone;
	}

	public void setZipCode(String aZipCode) {
		_zip_code = aZipCode;
	}

	public String getZipCode() {
		return _zip_code;
	}

	public void setStreet(String aStreet) {
		_street = aStreet;
	}

	public String getStreet() {
		return _street;
	}

	public void setHouseNo(String aHouseNo) {
		_house_no = aHouseNo;
	}

	public String getHouseNo() {
		return _house_no;
	}

	public void setCustomizedPoiCategories(String aCatIds) {
		_customized_poi_categories = aCatIds;
	}

	public String getCustomizedPoiCategories() {
		return _customized_poi_categories;
	}

	@Override
	public Object clone() {
		// Uses the account constructor so SystemConfig is not consulted. All fourteen fields are
		// copied, and the copied strings share the same immutable instances.
		AccountSettings setting = new AccountSettings(getAccount());
		setting.setFirstName(getFirstName());
		setting.setLastName(getLastName());
		setting.setLocationUpdateDuration(getLocationUpdateDuration());
		setting.setLbsDataSearchRange(getLbsDataSearchRange());
		setting.setPOISearchMaxCount(getPOISearchMaxCount());
		setting.setGpsWorking(isGpsWorking());
		setting.setCity(getCity());
		setting.setZone(getZone());
		setting.setZipCode(getZipCode());
		setting.setStreet(getStreet());
		setting.setHouseNo(getHouseNo());
		setting.setCustomizedPoiCategories(getCustomizedPoiCategories());
		setting.setMemoAlertEnabled(isMemoAlertEnabled());
		return setting;
	}

	/**
	 * Field order is account, first and last name, duration, range, GPS flag, the five address
	 * strings, categories, memo flag, then POI count. importFromBinary depends on exactly this
	 * order.
	 */
	public void exportToBinary(OutputStream bout) {
		try {
			BinaryUtil.writeUniString(bout, _account);
			BinaryUtil.writeUniString(bout, _first_name);
			BinaryUtil.writeUniString(bout, _last_name);
			BinaryUtil.writeInteger(bout, _loc_update_duration);
			BinaryUtil.writeInteger(bout, _lbs_data_search_range);
			// Booleans are written as a short, 1 for true and 0 for false.
			BinaryUtil.writeShort(bout, _gps_working_status ? 1 : 0);
			BinaryUtil.writeUniString(bout, _city);
			BinaryUtil.writeUniString(bout, _zone);
			BinaryUtil.writeUniString(bout, _zip_code);
			BinaryUtil.writeUniString(bout, _street);
			BinaryUtil.writeUniString(bout, _house_no);
			BinaryUtil.writeUniString(bout, _customized_poi_categories);
			BinaryUtil.writeShort(bout, _memo_alert_status ? 1 : 0);
			BinaryUtil.writeInteger(bout, _poi_search_max_count);
		} catch (Throwable t) {
			DebugLogger.println("Failed to export AccountSettings! (" + t.getMessage() + ")");
			throw new RuntimeException("Failed to export AccountSettings", t);
		}
	}

	/**
	 * Reads in the same order exportToBinary writes. Unlike export, it declares IOException
	 * instead of wrapping failures.
	 */
	public void importFromBinary(InputStream aIn) throws IOException {
		_account = BinaryUtil.readUniString(aIn);
		_first_name = BinaryUtil.readUniString(aIn);
		_last_name = BinaryUtil.readUniString(aIn);
		_loc_update_duration = BinaryUtil.readInteger(aIn);
		_lbs_data_search_range = BinaryUtil.readInteger(aIn);
		// Any non-zero short reads as true; for example 1 gives true and 0 gives false.
		_gps_working_status = BinaryUtil.readShort(aIn) != 0;
		_city = BinaryUtil.readUniString(aIn);
		_zone = BinaryUtil.readUniString(aIn);
		_zip_code = BinaryUtil.readUniString(aIn);
		_street = BinaryUtil.readUniString(aIn);
		_house_no = BinaryUtil.readUniString(aIn);
		_customized_poi_categories = BinaryUtil.readUniString(aIn);
		_memo_alert_status = BinaryUtil.readShort(aIn) == 0 ? false : true;
		// The POI count is the last field, written after the memo flag, so it is read last.
		_poi_search_max_count = BinaryUtil.readInteger(aIn);
	}
}
