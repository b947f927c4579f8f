/*
 * Loads the app's shared settings once, when the class is first used, from a raw JSON resource
 * named app_config, and exposes them as static constants alongside fixed service script names.
 * Service URLs are built from those constants plus the license returned by
 * StreamsLicense.readLicense, with the base header cached after its first build. Table-sync
 * entries can be found by table name through a lazily built map, or by service URL through a
 * linear scan. The date helpers create a new formatter on each call, all pinned to one fixed time
 * zone so results do not depend on the device setting.
 */
package com.zalteno.lib.app;

import android.content.Context;
import android.util.Log;

import com.zalteno.lib.model.ArrayObject;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.StreamsLicense;
import com.zalteno.lib.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 包含該APP所有共用的參數及設定
 * */
public class AppConfig {
	final public static String STRING_UNKNOWN_MSG = "unknown_msg";

	final public static boolean INTERNAL_SOTRAGE = true;

	final public static String LICENSE_FILE = "streams.cps";
	/**
	 * Every formatter and calendar produced by this class uses this zone instead of the device
	 * default.
	 */
	static TimeZone _default_time_zone = TimeZone.getTimeZone("Asia/Taipei");
	final public static String SERVICE_MEMBER_LOGIN = "member_login.php";
	final public static String SERVICE_MEMBER_UPDATE = "member_update.php";
	final public static String SERVICE_SERVICE_LOG = "service_log.php";
	final public static String SERVICE_MESSAGE_ACK = "message_ack.php";
	final public static String SERVICE_MESSAGE_POLLING = "message_polling.php";
	final public static String SERVICE_USER_OPERATION = "user_operation.php";
	final public static String SERVICE_APP_DATASYNC = "app_datasync.php";

	/**
	 * Filled only in the static block below; each stays null, or 0 for the numbers, when no
	 * app_config resource is found.
	 */
	final public static String APP_NAME;
	final public static String DATABASE_FILE;
	final public static String DATABASE_SOURCE;

	final private static String LIVE_LICENSE_SOURCE;

	final private static String TEST_LICENSE_SOURCE;

	final public static int ALERT_ICON_ERROR;
	final public static int ALERT_ICON_WARNNING;
	final public static int ALERT_ICON_INFO;

	final public static long SERVICE_TIMEOUT;


	final public static long PROGRESS_TIMEOUT;
	final public static long POLLING_TIME;

	final public static String HTTP_HEADER;

	final public static ArrayObject APP_DATASYNC;

	final public static String MEMBER_PROFILE_ADAPTER;

	final public static String MEMBER_SERVICE_ADAPTER;

	final public static String APP_DATASYNC_DELEGATE;
	final public static String APP_DATABASE_DELEGATE;
	final public static String APP_SERVICE_DELEGATE;

	public final static ArrayObject LIFE_TASKS;

	final public static String PACKAGE_FILE;

	final public static String GCM_SENDER_ID;

	final public static String MESSAGE_LIFE_TASK_CLASS_NAME;

	/**
	 * Not final, so it can be switched at run time; licenseSource reads it on each call to pick
	 * the test or live source, and it also gates download logging.
	 */
	public static boolean DEBUG = false;
	public static long SERVER_TIME = 0;
	/**
	 * Cache for getStreamsServiceHeader; once set it is returned for the rest of the process.
	 */
	static String _service_header = null;

	/**
	 * Lookup by table_name built from APP_DATASYNC on first use; stays null while APP_DATASYNC is
	 * null.
	 */
	static Map<String, ValueObject> _data_sync_config;

	static {
		Log.i("AppConfig","initial");
		// Values are gathered in locals first because each static final must be assigned exactly
		// once, and an assignment inside the try could be skipped by the exception path.
		String app_name = null;
		String database_file = null;
		String database_source = null;
		String package_file = null;
		int icon_error_id = 0;
		int icon_warnning_id = 0;
		int icon_info_id = 0;

		long service_timeout = 0;


		// The only non-zero default, so it survives when the config resource is absent.
		long progress_timeout = 10000;
		long polling_time = 0;
		String http_header = null;
		// The application context must already exist when AppConfig is first touched, because the
		// initializer calls methods on it immediately.
		Context context = StreamsApplication.getAppContext();
		// getIdentifier returns 0 when no raw resource has that name, which skips all parsing
		// below.
		int resource = context.getResources().getIdentifier("app_config", "raw", context.getPackageName());
		ArrayObject data_sync_config = null;
		ArrayObject life_tasks = null;

		String member_profile_adapter_java = null;
		String member_service_adapter_java = null;
		String app_datasync_delegate_java = null;
		String app_database_delegate_java = null;
		String app_service_delegate_java = null;
		String live_license_source = null;
		String test_license_source = null;
		String message_life_task_class_name = null;
		String gcm_sender_id = null;

		if (resource > 0) {
			InputStream resource_is;
			try {
				resource_is = context.getResources().openRawResource(resource);

				String config_str = StringUtils.readString(resource_is);
				ValueObject config_json = new ValueObject(config_str);
				app_name = config_json.getString("app_name");
				database_file = config_json.getString("database_file");
				database_source = config_json.getString("database_source");
				String icon_error = config_json.getString("icon_error");
				String icon_warnning = config_json.getString("icon_warnning");
				String icon_info = config_json.getString("icon_info");

				// The config names drawables by resource name; each is turned into an id here,
				// with 0 when no drawable matches.
				icon_error_id = context.getResources().getIdentifier(icon_error, "drawable", context.getPackageName());
				icon_warnning_id = context.getResources().getIdentifier(icon_warnning, "drawable", context.getPackageName());
				icon_info_id = context.getResources().getIdentifier(icon_info, "drawable", context.getPackageName());

				service_timeout = config_json.getInt("service_timeout");
				progress_timeout = config_json.getInt("progress_timeout");
				polling_time = config_json.getInt("polling_time");
                gcm_sender_id = config_json.getString("gcm_sender_id");
				member_profile_adapter_java = config_json.getString("member_profile_adapter_java");
				member_service_adapter_java = config_json.getString("member_service_adapter_java");
				app_datasync_delegate_java = config_json.getString("app_datasync_delegate_java");
				app_database_delegate_java = config_json.getString("app_database_delegate_java");
				app_service_delegate_java = config_json.getString("app_service_delegate_java");
				test_license_source = config_json.getString("license_source_test");
				live_license_source = config_json.getString("license_source_live");
				message_life_task_class_name = config_json.getString("message_life_task_class_name_java");
				package_file = config_json.getString("package_file");
				http_header = config_json.getString("http_header");
				data_sync_config = config_json.getArray("app_datasync");
				life_tasks = config_json.getArray("app_service_tasks");

				// If reading throws before this point, the IOException is printed and every value
				// not yet read keeps its default.
				resource_is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		APP_NAME = app_name;
		DATABASE_FILE = database_file;
		DATABASE_SOURCE = database_source;
		LIVE_LICENSE_SOURCE = live_license_source;
		TEST_LICENSE_SOURCE = test_license_source;

		ALERT_ICON_ERROR = icon_error_id;
		ALERT_ICON_WARNNING = icon_warnning_id;
		ALERT_ICON_INFO = icon_info_id;

		SERVICE_TIMEOUT = service_timeout;

		PROGRESS_TIMEOUT = progress_timeout;
		POLLING_TIME = polling_time;
		HTTP_HEADER = http_header;

		APP_DATASYNC = data_sync_config;

		MEMBER_PROFILE_ADAPTER = member_profile_adapter_java;
		MEMBER_SERVICE_ADAPTER = member_service_adapter_java;

		APP_DATASYNC_DELEGATE = app_datasync_delegate_java;
		APP_DATABASE_DELEGATE = app_database_delegate_java;
		APP_SERVICE_DELEGATE = app_service_delegate_java;
		LIFE_TASKS = life_tasks;

		PACKAGE_FILE = package_file;

		GCM_SENDER_ID = gcm_sender_id;

		MESSAGE_LIFE_TASK_CLASS_NAME = message_life_task_class_name;
	}


	/**
	 * Reads the license on every call, unlike getStreamsServiceHeader.
	 */
	public static String getServiceDomain() {
		ValueObject license = StreamsLicense.readLicense();
		return getServiceDomain(license);
	}

	/**
	 * Prefers the license's server_domain and falls back to server_ip when the domain is missing
	 * or empty, returning an empty result when neither is set.
	 */
	private static String getServiceDomain(ValueObject aLicense) {
		ValueObject license = aLicense;
		String server_domain = license.getString("server_domain", "");
		if (server_domain.length() <= 0) {
			String server_ip = license.getString("server_ip", "");
			server_domain = server_ip;
		}
		return server_domain;
	}

	public static String getStreamsServiceHeader() {
		if (_service_header == null) {
			ValueObject license = StreamsLicense.readLicense();
			String server_port = license.getString("server_port");
			String server_header = getServiceDomain(license);
			if (server_port != null && server_port.length() > 0)
				server_header = String.format(HTTP_HEADER + "://%s:%s/", server_header, server_port);
			else
				server_header = String.format(HTTP_HEADER + "://%s/", server_header, AppConfig.APP_NAME);
			_service_header = server_header;
		}
		return _service_header;
	}

	public static String getStreamsServiceUrl(String aServiceName) {
		ValueObject license = StreamsLicense.readLicense();
		String server_port = license.getString("server_port");
		String server_url = getServiceDomain(license);
		if (server_port != null && server_port.length() > 0)
			server_url = String.format(HTTP_HEADER + "://%s:%s/service/%s/%s", server_url, server_port, AppConfig.APP_NAME, aServiceName);
		else
			server_url = String.format(HTTP_HEADER + "://%s/service/%s/%s", server_url, AppConfig.APP_NAME, aServiceName);

		return server_url;
	}


	/**
	 * Runs only while the map is unset, so it is built once; if two entries share a table_name,
	 * the later one stays in the map.
	 */
	static void buildDataSyncMap() {
		if (_data_sync_config == null && APP_DATASYNC != null) {
			_data_sync_config = new HashMap<String, ValueObject>();
			for (int i = 0, len = APP_DATASYNC.size(); i < len; i++) {
				ValueObject config = APP_DATASYNC.getObject(i);
				String table_name = config.getString("table_name");
				_data_sync_config.put(table_name, config);
			}
		}
	}

	/**
	 * Returns null both when no sync config exists at all and when the table has no entry.
	 */
	public static ValueObject getAppDataSyncConfig(String aTableName) {
		buildDataSyncMap();
		ValueObject config = null;
		if (_data_sync_config != null) {
			config = _data_sync_config.get(aTableName);
		}
		return config;
	}

	/**
	 * Scans the raw array on every call with an exact, case-sensitive match and returns the first
	 * entry whose service_url equals the argument, or null.
	 */
	public static ValueObject getAppDataSyncConfigFromServiceUrl(String aServiceUrl) {
		ValueObject config = null;
		if (APP_DATASYNC != null) {
			for (int i = 0; i < APP_DATASYNC.size(); i++) {
				ValueObject search_config = APP_DATASYNC.getObject(i);
				String service_url = search_config.getString("service_url");
				if (service_url.equals(aServiceUrl)) {
					config = search_config;
					break;
				}
			}
		}
		return config;
	}

	public static SimpleDateFormat formatter(String aFormat) {
		return formatter(aFormat, null);
	}

	/**
	 * A new instance per call because SimpleDateFormat keeps mutable state; the shared time zone
	 * is applied so both parsing and formatting use it.
	 */
	public static SimpleDateFormat formatter(String aFormat, Locale aLocale) {
		SimpleDateFormat format = null;
		if (aLocale == null)
			format = new SimpleDateFormat(aFormat);
		else
			format = new SimpleDateFormat(aFormat, aLocale);

		format.setTimeZone(_default_time_zone);

		return format;
	}

	public static SimpleDateFormat datetimeFormatter() {
		return formatter("yyyy-MM-dd HH:mm:ss");
	}

	public static SimpleDateFormat dateFormatter() {
		return formatter("yyyy-MM-dd");
	}

	public static SimpleDateFormat timeFormatter() {
		return formatter("HH:mm:ss");
	}

	public static SimpleDateFormat filenameFormatter() {
		return formatter("yyyyMMddHHmmss");
	}

	/**
	 * 12-hour clock with an English AM/PM marker, so the text does not follow the device language.
	 */
	public static SimpleDateFormat showFormatter() {
		return formatter("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
	}

	public static TimeZone defaultTimeZone() {
		return _default_time_zone;
	}

	public static String now() {
		return datetimeFormatter().format(new Date());
	}

	public static String today() {
		return dateFormatter().format(new Date());
	}

	/**
	 * The name is 14 digits from year down to second in the fixed zone, then a dot and the given
	 * extension.
	 */
	public static String timeFileName(String aPathExtension) {
		String name = filenameFormatter().format(new Date()) + "." + aPathExtension;
		return name;
	}

	/**
	 * Follows DEBUG at the moment of the call, so changing DEBUG switches the source immediately.
	 */
	public static String licenseSource() {
		return DEBUG ? TEST_LICENSE_SOURCE : LIVE_LICENSE_SOURCE;
	}

	/**
	 * Uses the same fixed zone as the formatters, so calendar fields match formatted strings.
	 */
	public static Calendar getCalendar() {
		return Calendar.getInstance(defaultTimeZone());
	}
}
