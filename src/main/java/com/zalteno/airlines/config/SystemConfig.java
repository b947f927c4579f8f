/*
 * Holds the app-wide configuration as a singleton. construct reads a properties raw resource once
 * and keeps defaults for any key that is missing or malformed, and instance hands the result to
 * the rest of the app. Static path helpers build file and folder locations under an app storage
 * folder, on external storage when it is available and otherwise under the app file root.
 * Supported languages are parsed from a string resource the first time they are asked for. The
 * logon profile and account settings are cached in memory and persisted as named records in the
 * "app_store" record store, where each write replaces or removes the record with that name.
 */
package com.zalteno.airlines.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.Buffer;
import com.norretix.util.LanguageTable;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;
import com.zalteno.airlines.defs.AccountSettings;
import com.zalteno.cone.IApplicationProcessor;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.tna.apps.R;

import imu.java.io.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import platform.depended.SystemStatusResolver;

public class SystemConfig
{
  /**
   * Fallback for the flight status MO number, used when the property is missing or blank, or when
   * the resource can't be read.
   */
  private static final String DEFAULT_MO_NUMBER = "+15555550100";
  
  private static final int DEFAULT_ROW_COUNT = 6;
  
  /**
   * Keys looked up in the properties resource by loadConfig; each is read in its own try block, so
   * one bad key does not affect the others.
   */
  private static final String APP_STORAGE_FOLDER = "mis.app.storage.folder";
  private static final String APP_LOG_ENABLE = "mis.app.log.enabled";
  private static final String FLIGHT_STATUS_MO_NUMBER = "flight.status.mo.number";
  private static final String MFP_REFRESH_AFTER_LAUNCH = "airlines.refresh.preload.mfp.after.launch";
  private static final String VERSION_PROMOTION_PACKAGE = "version.promotion.package";
  private static final String VERSION_MEMBER_SERVICE = "version.member.service";
  
  /**
   * Names joined onto getAppStoragePath(): the .dat files go inside the flight schedule folder,
   * while the .mfp update files sit directly in the storage folder.
   */
  private static final String FLIGHT_SCHEDULE_FOLDER_NAME = "FlightSchedule";
  private static final String FLIGHT_SCHEDULE_UPDATE_FILE = "flight_schedule.mfp";
  private static final String FLIGHT_STATUS_UPDATE_FILE = "flight_status.mfp";
  private static final String FLIGHT_STATUS_DATA = "flight_status.dat";
  private static final String TIMETABLE_UPDATE_FILE = "timetable.mfp";
  private static final String TIMETABLE_DATA = "timetable.dat";
  private static final String PROMOTION_PACKAGE_FOLDER_NAME = "PromotionPackage";
  private static final String PROMOTION_PACKAGE_UPDATE_FILE = "promotion_package.mfp";
  private static final String MEMBER_SERVICE_FOLDER_NAME = "MemberService";
  private static final String MEMBER_SERVICE_UPDATE_FILE = "member_service.mfp";
  /**
   * These two names are joined onto the activity's private files directory rather than the shared
   * storage folder.
   */
  private static final String MOBILE_CHECK_IN_LOG_IN_DATA = "mck.dat";
  private static final String MY_FLIGHT_LOG_IN_DATA = "my_flight_log_in_data.dat";
  private static final String NEWS_FOLDER_FOLDER_NAME = "news";
  
  /**
   * Record names passed to SystemStoreNameFilter when looking up entries in the "app_store" record
   * store.
   */
  private static final String APP_SETTINGS_CONFIG = "application_settings";
  private static final String LOGON_ACCOUNT_CONFIG = "logon_account";
  
  /**
   * Set once by construct; instance() returns null until then, and every static path helper
   * dereferences it.
   */
  private static SystemConfig _instance = null;

  /**
   * Stay 0 when the version keys are missing or not integers; callers read them through
   * getMfpVersion.
   */
  private int _version_promotion_package = 0;
  private int _version_member_service = 0;
  
  private String _app_storage_folder_name = "";
  private boolean _log_enabled = false;
  private boolean _refresh_mfp_after_launch = false;
  private String _mo_number = DEFAULT_MO_NUMBER;
  /**
   * Filled lazily from a string resource by the language accessors; it stays empty until one of
   * them parses at least one entry.
   */
  private Vector<SupportedLanguage> _language_list = null;
  private IApplicationProcessor _app_processor = null;
  /**
   * In-memory caches of the persisted records; null means not loaded yet, and the getters load
   * them on first use.
   */
  private AccountProfile _logon_user = null;
  private AccountSettings _account_settings = null;

  public static void construct(Context aContext, int aPropResource)
  {
    // Only the first call builds the instance; later calls with a different resource are ignored
    // and do not reload.
    if(_instance == null)
    {
      _instance = new SystemConfig(aContext, aPropResource);
    }
  }

  public static SystemConfig instance()
  {
    return _instance;
  }

  /**
   * Assigns the defaults before loading, so every field already holds a usable value if a key
   * later fails to load.
   */
  protected SystemConfig(Context aContext, int aPropResource)
  {
    _app_storage_folder_name = "";
    _log_enabled = false;
    _refresh_mfp_after_launch = false;
    _mo_number = DEFAULT_MO_NUMBER;
    _language_list = new Vector<SupportedLanguage>();
    _app_processor = null;

    loadConfig(aContext, aPropResource);
  }
  
  /**
   * Opens the raw resource and parses it as a PropertyResourceBundle. If one key fails, only that
   * key is logged and left at its default. If the resource can't be opened or parsed, the outer
   * catch resets the storage folder, log flag, refresh flag and MO number to defaults, but not the
   * two version numbers.
   */
  private void loadConfig(Context aContext, int aPropResource)
  {
    InputStream bin = null;
    
    Logger.instance().logOut("Try to load \"Context Resource: " + aPropResource + "\"");

    try
    {
      bin = aContext.getResources().openRawResource(aPropResource);
      if(bin == null)
      {
        Logger.instance().logWarning(getClass(),"You must provide a mis_application.properties to configure MIS Project");
        _app_storage_folder_name = "Airlines";
        _log_enabled = false;
        _refresh_mfp_after_launch = false;
        _mo_number = DEFAULT_MO_NUMBER;
        
        Logger.instance().logWarning(getClass(),"Assume (app_storage_folder_name = \"Airlines\")");
        Logger.instance().logWarning(getClass(),"Assume (log_enabled = false)");
        Logger.instance().logWarning(getClass(),"Assume (" + MFP_REFRESH_AFTER_LAUNCH + " = false)");
        Logger.instance().logWarning(getClass(),"Assume (mo_number = \"" + DEFAULT_MO_NUMBER + "\")");
      } else
      {
        PropertyResourceBundle props = new PropertyResourceBundle(bin);

        try
        {
          // getString throws when the key is absent; that lands in the catch, which selects
          // "Airlines".
          String app_storage_folder = props.getString(APP_STORAGE_FOLDER).trim();
          _app_storage_folder_name = app_storage_folder;
        } catch(Exception e)
        {
          _app_storage_folder_name = "Airlines";
          
          Logger.instance().logWarning(getClass(),"Failed to load \"" + APP_STORAGE_FOLDER + "\" in mis_application.properties");
          Logger.instance().logOut("MIS Project assumes the setting for \"" + APP_STORAGE_FOLDER + "\" is \"Airlines\"");
          Logger.instance().logOut("MIS Project will keep working without any influence");
        }

        try
        {
          String log_enabled = props.getString(APP_LOG_ENABLE).trim();
          // Only "T", "TRUE" or "1", in any letter case, mean true; "yes" or "on", for example,
          // gives false.
          _log_enabled =
              (log_enabled.equalsIgnoreCase("T") || log_enabled.equalsIgnoreCase("TRUE") ||
                  log_enabled.equalsIgnoreCase("1"));
        } catch(Exception e)
        {
          _log_enabled = false;
          
          Logger.instance().logWarning(getClass(),"Failed to load \"" + APP_LOG_ENABLE + "\" in mis_application.properties");
          Logger.instance().logOut("MIS Project assumes the setting for \"" + APP_LOG_ENABLE + "\" is \"false\"");
          Logger.instance().logOut("MIS Project will keep working without any influence");
        }
        
        try
        {
          String mo_number = props.getString(FLIGHT_STATUS_MO_NUMBER).trim();
          // A value of only spaces trims to "" and is rejected here, so "   " falls back to the
          // default number.
          if(mo_number == null || mo_number.equals(""))
          {
            throw (new Exception("Invalid MO Number: " + mo_number));
          }
          _mo_number = mo_number;
        } catch(Exception e)
        {
          _mo_number = DEFAULT_MO_NUMBER;
          
          Logger.instance().logWarning(getClass(),"Failed to load \"" + FLIGHT_STATUS_MO_NUMBER + "\" in mis_application.properties");
          Logger.instance().logOut("MIS Project assumes the setting for \"" + FLIGHT_STATUS_MO_NUMBER + "\" is \""
              + DEFAULT_MO_NUMBER + "\"");
          Logger.instance().logOut("MIS Project will keep working without any influence");
        }

        try
        {
          String refresh_after_launch =
              props.getString(MFP_REFRESH_AFTER_LAUNCH).trim();
          _refresh_mfp_after_launch =
              (refresh_after_launch.equalsIgnoreCase("T")
                  || refresh_after_launch.equalsIgnoreCase("TRUE") || refresh_after_launch
                  .equalsIgnoreCase("1"));
        } catch(Exception e)
        {
          _refresh_mfp_after_launch = false;
          
          Logger.instance().logWarning(getClass(),"Failed to load \"" + MFP_REFRESH_AFTER_LAUNCH + "\" in mis_application.properties");
          Logger.instance().logOut("MIS Project assumes the setting for \"" + MFP_REFRESH_AFTER_LAUNCH + "\" is \"false\"");
          Logger.instance().logOut("MIS Project will keep working without any influence");
        }

        // Both versions share one try. If the promotion package value fails to parse, the member
        // service line never runs and both stay 0. If only the member service value fails, the
        // promotion package version is kept: "3" and "x" give 3 and 0.
        try
        {
          _version_promotion_package = Integer.parseInt(props.getString(VERSION_PROMOTION_PACKAGE).trim());
          _version_member_service = Integer.parseInt(props.getString(VERSION_MEMBER_SERVICE).trim());
        } catch(Exception e)
        {
          Logger.instance().logWarning(getClass(),"Failed to load \"" + VERSION_PROMOTION_PACKAGE + "\" in mis_application.properties");
          Logger.instance().logOut("MIS Project assumes the setting for \"" + VERSION_PROMOTION_PACKAGE + "\" is \"0\"");
          Logger.instance().logOut("MIS Project will keep working without any influence");
        }
      }
      
      Logger.instance().logOut("Succeed to load \"Context Resource: " + aPropResource + "\"\n");
    } catch(Exception e)
    {
      try
      {
        QcHelp.safeCloseInputStream(bin);
      } catch(Exception e1)
      {
      }
      
      Logger.instance().logErr(getClass(),"Failed to load \"Context Resource: " + aPropResource + "\"");
      
      _app_storage_folder_name = "Airlines";
      _log_enabled = false;
      _refresh_mfp_after_launch = false;
      _mo_number = DEFAULT_MO_NUMBER;
      
      Logger.instance().logWarning(getClass(),"Assume (app_storage_folder_name = \"Airlines\")");
      Logger.instance().logWarning(getClass(),"Assume (log_enabled = false)");
      Logger.instance().logWarning(getClass(),"Assume (" + MFP_REFRESH_AFTER_LAUNCH + " = false)");
      Logger.instance().logWarning(getClass(),"Assume (mo_number = \"" + DEFAULT_MO_NUMBER + "\")");
    }
    try
    {
      // Runs on both the success and the failure path; on failure the stream was already handed to
      // the close helper in the catch above.
      QcHelp.safeCloseInputStream(bin);
    } catch(Exception e)
    {
    }
  }

  /**
   * Resolves the app storage folder and tries to create it on every call. It starts from the
   * internal app file root and switches to the external storage directory when external memory is
   * reported available. If creating the folder there fails, it returns the internal-root path
   * without trying to create it. Needs construct to have run, because it reads the folder name
   * through instance().
   */
  public static String getAppStoragePath()
  {
    String app_root = File.ANDROID_APP_FILE_ROOT;
    if(SystemStatusResolver.isExternalMemoryAvailable())
    {
      java.io.File path = Environment.getExternalStorageDirectory();
      if(path != null)
      {
        app_root = FileAccess.verifyFolderPath(path.getPath());
      }
    }
    // The configured folder name is appended with a trailing separator, so callers can concatenate
    // file or folder names directly.
    String app_storage = app_root + instance().getAppStorageFolderName() + java.io.File.separator;
    
    if(!FileAccess.createFolder(app_storage,true))
    {
      app_storage = File.ANDROID_APP_FILE_ROOT + instance().getAppStorageFolderName() + java.io.File.separator;
    }
    return app_storage;
  }
  
  /**
   * getAppStoragePath creates only the storage folder itself; this subfolder is named here but not
   * created.
   */
  public static String getFlightScheduleStoragePath()
  {
    return (getAppStoragePath() + FLIGHT_SCHEDULE_FOLDER_NAME + java.io.File.separator);
  }
  
  public static String getFlightScheduleUpdateFilePath()
  {
    return (getAppStoragePath() + FLIGHT_SCHEDULE_UPDATE_FILE);
  }
  
  public static String getFlightStatusUpdateFilePath()
  {
    return (getAppStoragePath() + FLIGHT_STATUS_UPDATE_FILE);
  }
  
  /**
   * Data files live inside the flight schedule subfolder, whereas the matching .mfp update files
   * are placed directly in the storage folder.
   */
  public static String getFlightStatusDataPath()
  {
    return (getFlightScheduleStoragePath() + FLIGHT_STATUS_DATA);
  }
  
  public static String getTimetableUpdateFilePath()
  {
    return (getAppStoragePath() + TIMETABLE_UPDATE_FILE);
  }
  
  public static String getTimetableDataPath()
  {
    return (getFlightScheduleStoragePath() + TIMETABLE_DATA);
  }
  
  public static String getPromotionPackageStoragePath()
  {
    return (getAppStoragePath() + PROMOTION_PACKAGE_FOLDER_NAME + java.io.File.separator);
  }

  public static String getPromotionPackageUpdateFilePath()
  {
    return (getAppStoragePath() + PROMOTION_PACKAGE_UPDATE_FILE);
  }

  /**
   * The version file sits beside the folder rather than inside it, giving
   * <storage>PromotionPackage_version.txt.
   */
  public static String getPromotionPackageVersionFilePath()
  {
    return (getAppStoragePath() + PROMOTION_PACKAGE_FOLDER_NAME + "_version.txt");
  }
  
  public static String getMemberServiceStoragePath()
  {
    return (getAppStoragePath() + MEMBER_SERVICE_FOLDER_NAME + java.io.File.separator);
  }

  public static String getMemberServiceUpdateFilePath()
  {
    return (getAppStoragePath() + MEMBER_SERVICE_UPDATE_FILE);
  }

  public static String getMemberServiceVersionFilePath()
  {
    return (getAppStoragePath() + MEMBER_SERVICE_FOLDER_NAME + "_version.txt");
  }
  
  /**
   * Uses the activity's private files directory, so MisPageDisplay must already hold a native
   * activity; nothing is created here.
   */
  public static String getMobileCheckInLogInDataPath()
  {
    java.io.File dir = MisPageDisplay.instance().getNativeActivity().getFilesDir();
    return (dir.getAbsolutePath() + java.io.File.separator + MOBILE_CHECK_IN_LOG_IN_DATA);
  }
  
  public static String getMyFlightLogInDataPath()
  {
    java.io.File dir = MisPageDisplay.instance().getNativeActivity().getFilesDir();
    return (dir.getAbsolutePath() + java.io.File.separator + MY_FLIGHT_LOG_IN_DATA);
  }
  
  public static String getNewsFolderPath()
  {
    return (getAppStoragePath() + NEWS_FOLDER_FOLDER_NAME + java.io.File.separator);
  }

  public boolean isLogEnabled()
  {
    return _log_enabled;
  }

  public boolean isAlwaysNeededToRefreshMfpAfterLaunch()
  {
    return _refresh_mfp_after_launch;
  }

  public String getAppStorageFolderName()
  {
    return _app_storage_folder_name;
  }

  public String getMoNumber()
  {
    return _mo_number;
  }

  /**
   * Returns the first parsed language once the list is filled, and otherwise a fallback built from
   * LanguageTable entry 33 and "Chinese". This method does not parse the resource itself, so it
   * returns the fallback until a language accessor has filled the list.
   */
  public SupportedLanguage getDefaultLanguage()
  {
    return (_language_list.size() > 0) ?
        _language_list.elementAt(0) :
        new SupportedLanguage(LanguageTable.getLanguageName(33), "Chinese");
  }

  public int getSupportedLanguageCount()
  {
    // Parses only while the list is empty, so a resource that yields no entries is read again on
    // every call.
    if(_language_list.size() == 0)
    {
      try
      {
        String language_list =
            MisPageDisplay.instance().getI18nResourceString(R.string.app_supported_language_list).trim();

        // Entries are comma-separated, and each is split at its first colon with the part after it
        // passed first. "xx:Name" yields SupportedLanguage("Name", "xx"), and an entry without a
        // colon is skipped.
        StringTokenizer st = new StringTokenizer(language_list, ",");
        while(st.hasMoreTokens())
        {
          String language = st.nextToken().trim();
          int split_idx = language.indexOf(":");
          if(split_idx >= 0)
          {
            _language_list.addElement(new SupportedLanguage(language.substring(split_idx + 1), language
              .substring(0, split_idx)));
          }
        }
      } catch(Throwable e)
      {
      }
    }
    // Any parse failure is swallowed, and entries already added stay in the list. The result is
    // never 0, which matches the getDefaultLanguage fallback, so callers can always use index 0.
    return (_language_list.size() > 0) ? _language_list.size() : 1;
  }

  public SupportedLanguage getSupportedLanguage(int aIndex)
  {
    // Same lazy parsing as getSupportedLanguageCount; either method may be the one that fills the
    // shared list.
    if(_language_list.size() == 0)
    {
      try
      {
        String language_list =
            MisPageDisplay.instance().getI18nResourceString(R.string.app_supported_language_list).trim();

        StringTokenizer st = new StringTokenizer(language_list, ",");
        while(st.hasMoreTokens())
        {
          String language = st.nextToken().trim();
          int split_idx = language.indexOf(":");
          if(split_idx >= 0)
          {
            _language_list.addElement(new SupportedLanguage(language.substring(split_idx + 1), language
                .substring(0, split_idx)));
          }
        }
      } catch(Throwable e)
      {
      }
    }

    // Out-of-range indexes are clamped: with 3 languages, -1 becomes 0 and 5 becomes 2.
    if(aIndex < 0)
    {
      aIndex = 0;
    } else if(aIndex >= _language_list.size())
    {
      // An empty list falls back to the default language at index 0
      aIndex = Math.max(_language_list.size() - 1, 0);
    }

    // Index 0 goes through getDefaultLanguage, which gives element 0 when it exists and the
    // fallback otherwise.
    return (aIndex == 0) ? getDefaultLanguage() : _language_list.elementAt(aIndex);
  }

  public String getProjectName()
  {
    return "airlines-android";
  }
  
  public String getProjectVersion()
  {
    return (getProjectName() + "-1.0.0.0");
  }

  public int getAndroidApiVersion()
  {
    return Build.VERSION.SDK_INT;
  }

  public void setApplicationProcessor(IApplicationProcessor aProcessor)
  {
    _app_processor = aProcessor;
  }

  public IApplicationProcessor getApplicationProcessor()
  {
    return _app_processor;
  }
  
  public int getDefaultRowCount()
  {
    return DEFAULT_ROW_COUNT;
  }
  
  /**
   * Replaces the cache before storing, so the in-memory user changes even when persisting fails
   * and false is returned. A non-null profile is written with Java serialization into the
   * "logon_account" record. The result is true only when both the record write and its read-back
   * complete.
   */
  public boolean updateLogonUser(AccountProfile aUserInfo)
  {
    boolean result = false;
    _logon_user = aUserInfo;
    
    if(_logon_user == null)
    {
      try
      {
        // A null user removes any stored record (see updateConfigToStore) and always
        // returns false.
        updateConfigToStore(LOGON_ACCOUNT_CONFIG, null);
      } catch(Exception e)
      {
      }
      result = false;
    } else
    {
      ObjectOutputStream oout = null;
      ByteArrayOutputStream bout = null;
      try
      {
        bout = new ByteArrayOutputStream();
        oout = new ObjectOutputStream(bout);
        // writeObject needs AccountProfile and everything it references to be serializable;
        // otherwise it throws and the method returns false.
        oout.writeObject(_logon_user);
        oout.flush();
        bout.flush();
        oout.close();
        bout.close();
        updateConfigToStore(LOGON_ACCOUNT_CONFIG, bout.toByteArray());
        // Clearing the references marks the streams as done; after a failure they stay set and are
        // passed to the close helpers below.
        oout = null;
        bout = null;
        result = true;
      } catch(Exception e)
      {
        Logger.instance().logWarning(getClass(),"Failed to store Logon User. (" + e.getMessage() + ")");
      }
      try
      {
        QcHelp.safeCloseOutputStream(oout);
      } catch(Exception e)
      {
      }
      try
      {
        QcHelp.safeCloseOutputStream(bout);
      } catch(Exception e)
      {
      }
    }
    return result;
  }
  
  /**
   * Loads the settings record once and caches it. A missing record, or any load failure (which is
   * logged), gives a new AccountSettings. The caller receives a clone of the cached object, so
   * changes persist only through updateAccountSettings.
   */
  public AccountSettings getAccountSettings()
  {
    if(_account_settings == null)
    {
      try
      {
        byte[] data = loadConfigFromStore(APP_SETTINGS_CONFIG);
        if(data != null)
        {
          ByteArrayInputStream bin = null;
          Exception except = null;
          try
          {
            bin = new ByteArrayInputStream(data);
            _account_settings = new AccountSettings();
            // The new object is cached before importFromBinary reads the record bytes into it.
            _account_settings.importFromBinary(bin);
            bin.close();
          } catch(Exception e)
          {
            except = e;
          }
          try
          {
            QcHelp.safeCloseInputStream(bin);
          } catch(Exception e)
          {
          }
          
          // IOException and ClassNotFoundException are rethrown to the outer catch, which logs
          // them and swaps in default settings. Other exceptions are not rethrown, so the object
          // created above stays cached.
          if(except != null)
          {
            if(except instanceof IOException)
            {
              throw((IOException)except);
            } else if(except instanceof ClassNotFoundException)
            {
              throw((ClassNotFoundException)except);
            }
          }
        } else
        {
          _account_settings = new AccountSettings();
        }
      } catch(Exception e)
      {
        Logger.instance().logWarning(getClass(),"Failed to load Account Settings. (" + e.getMessage() + ")");
        _account_settings = new AccountSettings();
      }
    }
    return (AccountSettings)_account_settings.clone();
  }
  
  /**
   * Loads the logon user once from its serialized record and caches it. After
   * updateLogonUser(null) deletes the record, the next call finds no data and caches a new empty
   * AccountProfile. A read or deserialization failure does the same after logging. Returns a clone
   * of the cache.
   */
  public AccountProfile getLogonUser()
  {
    if(_logon_user == null)
    {
      try
      {
        byte[] data = loadConfigFromStore(LOGON_ACCOUNT_CONFIG);
        if(data != null)
        {
          ByteArrayInputStream bin = null;
          ObjectInputStream b2o = null;
          Object obj = null;
          Exception except = null;
          try
          {
            bin = new ByteArrayInputStream(data);
            b2o = new ObjectInputStream(bin);
            obj = b2o.readObject();
            b2o.close();
            bin.close();
          } catch(Exception e)
          {
            except = e;
          }
          try
          {
            QcHelp.safeCloseInputStream(b2o);
          } catch(Exception e)
          {
          }
          try
          {
            QcHelp.safeCloseInputStream(bin);
          } catch(Exception e)
          {
          }
          
          if(except != null)
          {
            if(except instanceof IOException)
            {
              throw((IOException)except);
            } else if(except instanceof ClassNotFoundException)
            {
              throw((ClassNotFoundException)except);
            }
          }
          // A record holding some other class fails this cast; the ClassCastException reaches the
          // outer catch, and a new profile is used.
          _logon_user = (AccountProfile)obj;
        } else
        {
          _logon_user = new AccountProfile();
        }
      } catch(Exception e)
      {
        Logger.instance().logWarning(getClass(),"Failed to load Logon User. (" + e.getMessage() + ")");
        _logon_user = new AccountProfile();
      }
    }
    return (AccountProfile)_logon_user.clone();
  }
  
  public boolean updateAccountSettings(AccountSettings aAccountSettings)
  {
    boolean result = false;
    // As with the logon user, the cache is replaced first. A null value removes the stored record
    // and returns false.
    _account_settings = aAccountSettings;
    
    if(_account_settings == null)
    {
      try
      {
        updateConfigToStore(APP_SETTINGS_CONFIG, null);
      } catch(Exception e)
      {
      }
      result = false;
    } else
    {
      ByteArrayOutputStream bout = null;
      try
      {
        bout = new ByteArrayOutputStream();
        // exportToBinary writes the settings into the byte buffer that becomes the record body; it
        // is the counterpart of importFromBinary in getAccountSettings.
        _account_settings.exportToBinary(bout);
        bout.flush();
        bout.close();
        updateConfigToStore(APP_SETTINGS_CONFIG, bout.toByteArray());
        bout = null;
        result = true;
      } catch(Exception e)
      {
        Logger.instance().logWarning(getClass(),"Failed to store Account Settings. (" + e.getMessage() + ")");
      }
      try
      {
        QcHelp.safeCloseOutputStream(bout);
      } catch(Exception e)
      {
      }
    }
    return result;
  }

  /**
   * Opens "app_store", enumerates the records that match config_name through
   * SystemStoreNameFilter, and returns the data of the first match, or null when there is none.
   * The enumeration and store are released before any failure is rethrown wrapped in
   * CheckedExceptionBox.
   */
  private byte[] loadConfigFromStore(String config_name) throws CheckedExceptionBox
  {
    RecordStore rs = null;
    byte[] data = null;
    RecordEnumeration iter = null;
    SystemStoreNameFilter filter = null;
    CheckedExceptionBox except = null;
    try
    {
      filter = new SystemStoreNameFilter(config_name);
      rs = RdsAccess.openRecordStore("app_store");
      iter = RdsAccess.enumerateRecords(rs, filter, null);
      if(iter.hasNextElement())
      {
        data = RdsAccess.nextRecord(iter);
      }
    } catch(Exception e)
    {
      except = new CheckedExceptionBox(e);
      Logger.instance().logWarning(getClass(),"Failed to load runtime configuration. (" + e.getMessage() + ")");
    }

    // iter stays null when opening or enumerating failed, so destroy runs only on an enumeration
    // that was actually created.
    if(iter != null)
    {
      iter.destroy();
    }
    try
    {
      RdsAccess.safeCloseRecordStore(rs);
    } catch(Exception e)
    {
    }
    
    if(except != null)
    {
      throw(except);
    }  

    return (data);
  }

  /**
   * Writes, replaces or deletes the record named config_name in "app_store". Only the first
   * matching record is touched. Failures are logged and printed, and are rethrown wrapped once the
   * enumeration and store have been released.
   */
  private void updateConfigToStore(String config_name, byte[] config_data) throws CheckedExceptionBox
  {
    RecordStore rs = null;
    Buffer meta_info = null;
    RecordEnumeration iter = null;
    SystemStoreNameFilter filter = null;
    CheckedExceptionBox except = null;
    try
    {
      filter = new SystemStoreNameFilter(config_name);
      rs = RdsAccess.openRecordStore("app_store");
      iter = RdsAccess.enumerateRecords(rs, filter, null);

      if(config_data == null) // Removes the existing record, if any
      {
        if(iter.hasNextElement()) // Records is existed
        {
          rs.deleteRecord(RdsAccess.nextRecordId(iter));
        }
      } else // Updates the existing record or appends a new one
      {
        // The meta_info buffer holds just the config name as a uni string, the same value the
        // lookup filter is built from; it is positioned at its head before being passed on.
        meta_info = new Buffer();
        meta_info.writeUniString(config_name);
        meta_info.seekToHead();
  
        if(iter.hasNextElement()) // Records is existed
        {
          int record_id = RdsAccess.nextRecordId(iter);
          RdsAccess.updateRecord(rs, record_id, meta_info, config_data, 0, config_data.length);
        } else
        {
          RdsAccess.addRecord(rs, meta_info, config_data, 0, config_data.length);
        }
      }
      
      // Reads the record back and discards the result; if this read throws, the whole call is
      // reported as a store failure even though the write itself completed.
      loadConfigFromStore(config_name);
    } catch(Exception e)
    {
      e.printStackTrace();
      except = new CheckedExceptionBox(e);
      Logger.instance().logWarning(getClass(),"Failed to store runtime configuration.");
    }

    if(iter != null)
    {
      iter.destroy();
    }
    try
    {
      RdsAccess.safeCloseRecordStore(rs);
    } catch(Exception e)
    {
    }
    
    if(except != null)
    {
      throw(except);
    }  
  }
  
  /**
   * Type 1 gives the promotion package version and type 2 the member service version, both read
   * from the properties; any other type gives 0.
   */
  public int getMfpVersion(int aType)
  {
    int version = 0;
    
    switch(aType)
    {
    case 1: 
      version = _version_promotion_package;
      break;
      
    case 2: 
      version = _version_member_service;
      break;
    }
    
    return version;
  }
}
