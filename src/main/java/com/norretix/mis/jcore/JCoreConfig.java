/*
 * Holds MIS core settings in a lazily created singleton. Construction reads /mis_jcore.properties
 * from the classpath to choose a platform and a storage type, falling back to ANDROID with file
 * storage when the resource is missing or unreadable. It then fills the remaining fields with
 * defaults and probes system properties for a device ID. Three runtime values, the last marquee
 * time, last broadcast time and last received record UUID, live in record store "runtime_store":
 * they are read on the first getter or update call, and each update writes all three back as one
 * record.
 */
package com.norretix.mis.jcore;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.model.MisStoreNameFilter;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;

import imu.java.io.File;
import imu.java.util.PropertyResourceBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * MIS配置存储类，负责MIS配置的加载和存储
 *
 */
public class JCoreConfig
{

   /**
    * {@code J2ME}标准平台
    */
   public final static int J2ME = 0;

   /**
    * {@code J2SE}标准平台
    */
   public final static int J2SE = 1;

   /**
    * {@code ANDROID}标准平台
    */
   public final static int ANDROID = 2;

   /**
    * 未知平台类型
    */
   public final static int UNKNOWN_PLATFORM = -1;

   /**
    * 未知存储类型
    */
   public final static int UNKNOWN_STORAGE = -1;

   /**
    * 数据存放于JSR 75的文件
    */
   public final static int FILE_BASE = 0;

   /**
    * 数据存放于RDS文件
    */
   public final static int RDS_BASE = 1;

   /**
    * 服务端通知最大客户端数
    */
   public final static int MAX_CLIENT_NOTICED_COUNT = 5;

   /**
    * String forms of the platform and storage choices; _platform and _storageType hold one of
    * these, and getPlatformType and getStorageType map them back to the int constants above.
    */
   private final static String STR_J2ME = "J2ME";
   private final static String STR_J2SE = "J2SE";
   private final static String STR_ANDROID = "ANDROID";
   private final static String STR_FILE_BASE = "FILE_BASE";
   private final static String STR_RDS_BASE = "RDS_BASE";

   /**
    * Set by the constructor to "INTEGRATOR" or to the first non-blank vendor property; getImei
    * substitutes zeros only while it is null.
    */
   private String _imei = null;

   private String _platform = STR_J2ME;

   private String _storageType = STR_RDS_BASE;

   private boolean _fileSendSupported = false;

   /**
    * 0 means not yet generated; getProcessId fills it on first use.
    */
   private long _processId = 0;

   /**
    * The next three fields are runtime values mirrored in the record store; they hold stored data
    * only once _runtime_store_loaded is true.
    */
   private long _lastMarqueeTime = 0;

   private long _lastBroadcastedTime = 0;

   private String _lastReceivedRecord = null;

   /**
    * Single shared instance, created by instance().
    */
   private static JCoreConfig _config = null;

   private String _appPath = null;

   private String _storagePath = null;

   private String _projectName = null;

   /**
    * Stays Integer.MAX_VALUE until setLicenseResourceId is called.
    */
   private int _licenseId = java.lang.Integer.MAX_VALUE;

   /**
    * Set only after loadConfigFromStore succeeds, so a failed load is retried on the next runtime
    * getter or update call.
    */
   private boolean _runtime_store_loaded = false;

   // ////////////////////////////////
   // Android上下文环境，需要外部提供 //
   // ////////////////////////////////
   public static Context ANDROID_CONTEXT = null;


   /**
    * 构造方法：加载配置
    */
   protected JCoreConfig()
   {
      // loadConfig runs first and sets _platform and _storageType, which none of the assignments
      // below touch, so the platform and storage choice survives these defaults.
      loadConfig( "/mis_jcore.properties" );
      _appPath = "";
      _storagePath = "";
      _projectName = "";
      _licenseId = java.lang.Integer.MAX_VALUE;
      _imei = "INTEGRATOR";
      _fileSendSupported = false;
      _processId = 0;
      _lastMarqueeTime = 0;
      _lastBroadcastedTime = 0;
      _lastReceivedRecord = "";

      // 初始化Unique Device ID
      final String[] imei_props = new String[]
      { "phone.imei", "com.nokia.IMEI", "com.sonyericsson.imei", "IMEI", "com.motorola.IMEI", "com.samsung.imei",
            "com.siemens.imei" };

      // Probes the vendor properties in array order; the first non-blank value wins and ends the
      // loop, otherwise _imei stays "INTEGRATOR".
      int loop_count = imei_props.length;
      for( int idx = 0; idx < loop_count; idx++ )
      {
         String imei_value = null;
         // System.getProperty can throw, for example SecurityException under a security manager;
         // any Throwable counts as a missing value and the probe moves on.
         try
         {
            imei_value = System.getProperty( imei_props[idx] );
         }
         catch( Throwable thr )
         {
            imei_value = null;
         }
         if( imei_value != null )
         {
            // Trimmed so that a value made only of spaces counts as blank.
            imei_value = imei_value.trim();
            if( !imei_value.equals( "" ) )
            {
               _imei = imei_value;
               break;
            }
         }
      }
   }


   /**
    * 获取<code>JCoreConfig</code>的实例，单例模式
    * 
    * @return <code>JCoreConfig</code>当前的实例
    */
   public static JCoreConfig instance()
   {
      // Created on the first call; later calls return the same object, so the properties file is
      // read only once.
      if( _config == null )
      {
         _config = new JCoreConfig();
      }
      return _config;
   }


   /**
    * 加载配置
    * 
    * @param resource
    *           资源文件
    */
   private void loadConfig( String resource )
   {
      Logger.instance().logOut( "Try to load mis_jcore.properties from \"" + resource + "\"" );

      InputStream bin = null;
      try
      {
         // The leading slash makes the path absolute on the classpath instead of relative to this
         // class's package.
         bin = this.getClass().getResourceAsStream( resource );
         // Missing resource: assume ANDROID with FILE_BASE and no file sending, and return without
         // reading keys; the finally block still runs with bin null.
         if( bin == null )
         {
            Logger.instance().logWarning( this.getClass(),
                  "You must provide a mis_jcore.properties to configure MIS JCore" );
            _platform = STR_ANDROID;
            _storageType = STR_FILE_BASE;
            _fileSendSupported = false;
            Logger.instance().logWarning( this.getClass(),
                  "Assume (Platform = " + _platform + ", Storage Type = " + _storageType + ")" );
            Logger.instance().logOut( "Succeed to load \"" + resource + "\"\n" );
            return;
         }
         PropertyResourceBundle props = new PropertyResourceBundle( bin );
         try
         {
            // A missing key and an unsupported value both land in the catch below, which falls
            // back to ANDROID; the validity check ignores case.
            _platform = props.getString( "mis.jcore.platform" );
            if( (_platform.equalsIgnoreCase( STR_J2ME ) || _platform.equalsIgnoreCase( STR_J2SE ) || _platform
                  .equalsIgnoreCase( STR_ANDROID )) == false )
            {
               Logger.instance().logErr(
                     this.getClass(),
                     "You must set \"mis.jcore.platform\" in mis_jcore.properties correctly "
                           + "(only J2ME | J2SE | ANDROID are supported)" );
               throw new Exception();
            }
            Logger.instance().logOut( "mis.jcore.platform=" + _platform );
         }
         catch( Exception e )
         {
            this._platform = STR_ANDROID;
            Logger.instance().logWarning( this.getClass(), "Failed to load \"mis.jcore.platform\" in mis_jcore.properties" );
            Logger.instance().logOut( "MIS JCore assumes the setting for \"mis.jcore.platform\" is " + _platform );
            Logger.instance().logOut( "MIS JCore will keep working without any influence" );
         }

         // Only J2ME reads mis.jcore.storage; every other platform value is forced to FILE_BASE in
         // the else branch.
         if( _platform.equals( STR_J2ME ) )
         {
            String jsrVersion = "";
            // An empty jsrVersion means the device reports no JSR 75 FileConnection API, which
            // drives the storage fallbacks below.
            jsrVersion = System.getProperty( "microedition.io.file.FileConnection.version" );
            jsrVersion = (jsrVersion == null ? "" : jsrVersion.trim());

            try
            {
               _storageType = props.getString( "mis.jcore.storage" );
               // An empty setting is accepted here and resolved further down by the JSR 75 check.
               if( (_storageType.equals( "" ) || _storageType.equalsIgnoreCase( STR_RDS_BASE ) || _storageType
                     .equalsIgnoreCase( STR_FILE_BASE )) == false )
               {
                  Logger.instance().logErr(
                        this.getClass(),
                        "You must set \"mis.jcore.storage\" in mis_jcore.properties correctly "
                              + "(only RDS_BASE | FILE_BASE are supported)" );
                  throw new Exception();
               }

               // Example: FILE_BASE is requested but the FileConnection version property is
               // absent, so storage drops to RDS_BASE.
               if( _storageType.equals( STR_FILE_BASE ) && jsrVersion.equals( "" ) )
               {
                  Logger.instance().logWarning( this.getClass(),
                        "JSR 75 is not supported, MIS JCore will switch to use RDS File Storage" );
                  _storageType = STR_RDS_BASE;
               }

               // Example: an empty setting with version property "1.0" present gives FILE_BASE;
               // with the property absent it gives RDS_BASE.
               if( _storageType.equals( "" ) )
               {
                  _storageType = jsrVersion.equals( "" ) ? STR_RDS_BASE : STR_FILE_BASE;
               }

               Logger.instance().logOut( "mis.jcore.storage=" + _storageType );
            }
            catch( Exception e )
            {
               // A missing key gets the same JSR 75-based choice as an empty setting.
               _storageType = jsrVersion.equals( "" ) ? STR_RDS_BASE : STR_FILE_BASE;
               Logger.instance().logWarning( this.getClass(),
                     "Failed to load \"mis.jcore.storage\" in mis_jcore.properties" );
               Logger.instance().logOut( "MIS JCore assumes the setting for \"mis.jcore.storage\" is " + _storageType );
               Logger.instance().logOut( "MIS JCore will keep working without any influence" );
            }
         }
         else
         {
            _storageType = STR_FILE_BASE;
            Logger.instance().logOut( "mis.jcore.storage=" + _storageType );
         }

         // File sending is enabled only when storage ended up as FILE_BASE.
         this._fileSendSupported = _storageType.equals( STR_FILE_BASE );
         Logger.instance().logOut( "Succeed to load \"" + resource + "\"\n" );
      }
      catch( Exception e )
      {
         // Reached for failures outside the two key-level catches, such as a properties stream
         // that cannot be parsed.
         Logger.instance().logErr( this.getClass(), "Failed to load \"" + resource + "\"" );
         String jsrVersion = "";

         jsrVersion = System.getProperty( "microedition.io.file.FileConnection.version" );
         jsrVersion = (jsrVersion == null ? "" : jsrVersion.trim());

         this._platform = STR_ANDROID;
         // With _platform just set to ANDROID the condition is false, so storage becomes FILE_BASE
         // whatever jsrVersion holds.
         this._storageType = (jsrVersion.equals( "" ) && (!_platform.equals( STR_J2SE ) && !_platform.equals( STR_ANDROID ))
               ? STR_RDS_BASE : STR_FILE_BASE);
         this._fileSendSupported = false;
         Logger.instance().logWarning( this.getClass(),
               "Assume (Platform = " + _platform + ", Storage Type = " + _storageType + ")" );
      }
      finally
      {
         try
         {
            // Close failures are swallowed so they cannot escape loadConfig and abort
            // construction.
            QcHelp.safeCloseInputStream( bin );
         }
         catch( Exception e )
         {
         }
      }
   }


   /**
    * 设置是否支持文件发送
    * 
    * @param fileSendSupported
    *           <code>true</code>表示支持，否则表示不支持
    */
   public void setFileSendSupported( boolean fileSendSupported )
   {
      _fileSendSupported = fileSendSupported;
   }


   /**
    * 获取文件发送是否被支持
    * 
    * @return <code>true</code>表示支持，否则表示不支持
    */
   public boolean isFileSendSupported()
   {
      return _fileSendSupported;
   }


   /**
    * 获取应答超时时间。
    * 
    * <p>
    * 默认为5 * 60 * 1000
    * </p>
    * 
    * @return 超时时间
    */
   public int getAcknowledgementTimeout()
   {
      // 5 * 60 * 1000 = 300000 milliseconds, five minutes; fixed, not read from the properties.
      return 5 * 60 * 1000;
   }


   /**
    * 获取进程ID，首次调用时以当前时间（秒）生成
    * 
    * @return 一个时间戳
    */
   public long getProcessId()
   {
      // 0 marks "not set"; the value is whole seconds since the epoch, e.g. 12,345 ms gives 12,
      // and stays fixed for this instance afterwards.
      if( _processId == 0 )
      {
         _processId = (new Date()).getTime() / 1000;
      }
      return _processId;
   }


   /**
    * 获取设备的IMEI
    * 
    * 
    * @return 设备IMEI，无法获取时返回全0
    */
   public String getImei()
   {
      // Queries the Android telephony service only while no ID is known and a Context has been
      // supplied through ANDROID_CONTEXT.
      if( _imei == null && ANDROID_CONTEXT != null )
      {
         TelephonyManager myTelManager = (TelephonyManager)ANDROID_CONTEXT.getSystemService( Context.TELEPHONY_SERVICE );
         if( myTelManager != null )
         {
            String imei = myTelManager.getDeviceId();

            if( imei != null && !TextUtils.isEmpty( imei ) )
            {
               _imei = imei;
            }
         }
      }
      // Never returns null: a missing ID becomes fifteen zeros.
      return _imei == null ? "000000000000000" : _imei;

   }


   /**
    * 获取当前使用的平台
    * 
    * @return 返回当前使用的平台， 包括<code>J2ME</code>， <code>J2SE</code>和<code>ANDROID</code>.
    * @see #J2ME
    * @see #J2SE
    * @see #ANDROID
    */
   public int getPlatformType()
   {
      // Starts at 0, which equals J2ME, so a string matching none of the case-sensitive checks
      // reports J2ME; e.g. "ANDROID" gives 2.
      int type = 0;
      if( _platform.equals( STR_J2ME ) )
         type = J2ME;
      else if( _platform.equals( STR_J2SE ) )
         type = J2SE;
      else if( _platform.equals( STR_ANDROID ) )
         type = ANDROID;
      return type;
   }


   /**
    * 获取当前使用的存储机制。根据平台和配置不同， MIS对数据的存储有两种方式，即：
    * 
    * <ul>
    * <li><code>RDS_BASE</code>，存储到RDS文件</li>
    * <li><code>FILE_BASE</code>，存储到文件</li>
    * </ul>
    * 
    * @return 返回当前使用的存储机制
    * @see #RDS_BASE
    * @see #FILE_BASE
    */
   public int getStorageType()
   {
      // Unrecognised values fall back to RDS_BASE; e.g. "FILE_BASE" gives 0.
      int type = RDS_BASE;
      if( _storageType.equals( STR_FILE_BASE ) )
         type = FILE_BASE;
      else if( _storageType.equals( STR_RDS_BASE ) )
         type = RDS_BASE;
      return type;
   }


   /**
    * 设置当前应用的路径，去掉末尾的路径分隔符
    * 
    * @param aAppPath
    *           应用路径
    */
   public void setAppPath( String aAppPath )
   {
      // Strips at most one trailing separator: if the separator is "/", "/a/b/" becomes "/a/b" but
      // "/a//" becomes "/a/". A null argument throws NullPointerException.
      if( aAppPath.endsWith( File.separator ) )
      {
         aAppPath = aAppPath.substring( 0, aAppPath.length() - 1 );
      }
      _appPath = aAppPath;
   }


   /**
    * 获取当前应用的路径
    * 
    * @return 应用路径
    */
   public String getAppPath()
   {
      return _appPath;
   }


   /**
    * 设置当前存储的路径，去掉末尾的路径分隔符
    * 
    * @param aStoragePath
    *           存储路径
    */
   public void setStoragePath( String aStoragePath )
   {
      // Same single-separator trimming and null behaviour as setAppPath.
      if( aStoragePath.endsWith( File.separator ) )
      {
         aStoragePath = aStoragePath.substring( 0, aStoragePath.length() - 1 );
      }
      _storagePath = aStoragePath;
   }


   /**
    * 获取当前存储的路径
    * 
    * @return 存储路径
    */
   public String getStoragePath()
   {
      return _storagePath;
   }


   /**
    * 设置当前License的资源ID
    * 
    * @param aLicenseResourceId
    *           当前License使用的的资源ID
    */
   public void setLicenseResourceId( int aLicenseResourceId )
   {
      _licenseId = aLicenseResourceId;
   }


   /**
    * 获取当前License的资源ID。
    * 
    * <li>默认是Integer所能表示的最大值</li>
    * 
    * @return License的资源ID
    */
   public int getLicenseResourceId()
   {
      return _licenseId;
   }


   /**
    * 设置当前工程名称
    * 
    * @param aProjectName
    *           工程名称
    */
   public void setProjectName( String aProjectName )
   {
      _projectName = aProjectName;
   }


   /**
    * 获取当前工程名称
    * 
    * @return 工程名称
    */
   public String getProjectName()
   {
      return _projectName;
   }


   /**
    * 设置最近一次收到跑马灯消息的时间，并存储
    * 
    * @param time
    *           最近一次收到跑马灯消息的时间
    */
   public void updateLastMarqueeTime( long time )
   {
      try
      {
         // Stored values are loaded before the first change because the write below saves all
         // three runtime fields; skipping it would overwrite them with constructor defaults.
         if( !_runtime_store_loaded )
         {
            loadConfigFromStore();
            _runtime_store_loaded = true;
         }
      }
      catch( Exception e )
      {
         // A load failure surfaces as a RuntimeException with no message or cause; the logged line
         // is the only detail.
         Logger.instance().logErr( this.getClass(), "Failed to load runtime config from [" + "record_store: "
               + "\"jcore_config\"" + "]" );
         throw new RuntimeException();
      }
      // Memory is updated before the write, so the new value stays in effect even when storing
      // fails.
      _lastMarqueeTime = time;
      try
      {
         // Store failures are swallowed here; updateConfigToStore has already logged a warning.
         updateConfigToStore();
      }
      catch( Exception e )
      {
      }

   }


   /**
    * 获取最近一次收到跑马灯消息的时间
    * 
    * @return 最近一次收到跑马灯消息的时间
    */
   public long getLastMarqueeTime()
   {
      try
      {
         // Same lazy load as the update methods; on failure this throws rather than returning a
         // value that was never loaded.
         if( !_runtime_store_loaded )
         {
            loadConfigFromStore();
            _runtime_store_loaded = true;
         }
      }
      catch( Exception e )
      {
         Logger.instance().logErr( this.getClass(), "Failed to load runtime config from [" + "record_store: "
               + "\"jcore_config\"" + "]" );
         throw new RuntimeException();
      }
      return _lastMarqueeTime;
   }


   /**
    * 设置最近一次收到广播消息的时间，并存储
    * 
    * @param time
    *           最近一次收到广播消息的时间
    */
   public void updateLastBroadcastedTime( long time )
   {
      try
      {
         if( !_runtime_store_loaded )
         {
            loadConfigFromStore();
            _runtime_store_loaded = true;
         }
      }
      catch( Exception e )
      {
         Logger.instance().logErr( this.getClass(), "Failed to load runtime config from [" + "record_store: "
               + "\"jcore_config\"" + "]" );
         throw new RuntimeException();
      }
      // Written to memory first; the store write below persists all three runtime values, not only
      // this one.
      _lastBroadcastedTime = time;
      try
      {
         updateConfigToStore();
      }
      catch( Exception e )
      {
      }

   }


   /**
    * 获取最近一次收到广播消息的时间
    * 
    * @return 最近一次收到广播消息的时间
    */
   public long getLastBroadcastedTime()
   {
      try
      {
         if( !_runtime_store_loaded )
         {
            loadConfigFromStore();
            _runtime_store_loaded = true;
         }
      }
      catch( Exception e )
      {
         Logger.instance().logErr( this.getClass(), "Failed to load runtime config from [" + "record_store: "
               + "\"jcore_config\"" + "]" );
         // Unchecked and without cause, so callers of this getter see no declared exception.
         throw new RuntimeException();
      }
      return _lastBroadcastedTime;
   }


   /**
    * 设置最后收到的记录UUID
    * 
    * @param uuid
    *           记录的UUID
    */
   public void updateLastReceivedRecord( String uuid )
   {
      try
      {
         if( !_runtime_store_loaded )
         {
            loadConfigFromStore();
            _runtime_store_loaded = true;
         }
      }
      catch( Exception e )
      {
         Logger.instance().logErr( this.getClass(), "Failed to load runtime config from [" + "record_store: "
               + "\"jcore_config\"" + "]" );
         throw new RuntimeException();
      }
      // Persisted together with both timestamps in a single record.
      _lastReceivedRecord = uuid;
      try
      {
         updateConfigToStore();
      }
      catch( Exception e )
      {
      }

   }


   /**
    * 获取最后的收到记录的UUID
    * 
    * @return 最后的收到记录的UUID
    */
   public String getLastReceivedRecord()
   {
      try
      {
         if( !_runtime_store_loaded )
         {
            loadConfigFromStore();
            _runtime_store_loaded = true;
         }
      }
      catch( Exception e )
      {
         Logger.instance().logErr( this.getClass(), "Failed to load runtime config from [" + "record_store: "
               + "\"jcore_config\"" + "]" );
         throw new RuntimeException();
      }
      return _lastReceivedRecord;
   }


   /**
    * 从存储加载系统运行时配置记录
    * 
    * @throws CheckedExceptionBox
    *            当装载错误时抛出
    */
   private void loadConfigFromStore() throws CheckedExceptionBox
   {
      // The record lives in record store "runtime_store" and is recognised by its name property
      // "jcore_config".
      String rds_name = "runtime_store";
      String store_name = "jcore_config";

      ByteArrayInputStream bin = null;
      RecordStore rs = null;
      RecordEnumeration iter = null;
      CheckedExceptionBox except = null;
      try
      {
         rs = RdsAccess.openRecordStore( rds_name );
         iter = RdsAccess.enumerateRecords( rs, new MisStoreNameFilter( store_name ), null );
         // Only the first matching record is read; with none, the fields keep their current values
         // and the load still counts as successful.
         if( iter.hasNextElement() )
         {
            byte[] data = RdsAccess.nextRecord( iter );
            bin = new ByteArrayInputStream( data );
            // Read order, name then UUID then marquee time then broadcast time, must match the
            // write order in updateConfigToStore.
            String name = DataExchange.readProperty( bin, "UTF8", true );
            // A record whose name property differs is treated as an error, not skipped.
            if( store_name.equals( name ) == false )
            {
               throw new Exception( "Loaded a incorrect record" );
            }
            _lastReceivedRecord = BinaryUtil.readUniString( bin );
            _lastMarqueeTime = BinaryUtil.readLong( bin );
            _lastBroadcastedTime = BinaryUtil.readLong( bin );
         }
      }
      catch( Exception e )
      {
         // The error is held rather than thrown so the finally block can release the enumeration,
         // stream and record store first; it is rethrown afterwards.
         except = new CheckedExceptionBox( e );
         Logger.instance().logWarning( this.getClass(),
               "Failed to load runtime jcore_config info. (" + e.getMessage() + ")" );
      }
      finally
      {
         if( iter != null )
         {
            iter.destroy();
         }
         try
         {
            // Close failures are ignored so they cannot replace the held exception.
            QcHelp.safeCloseInputStream( bin );
         }
         catch( Exception ee )
         {
         }
         try
         {
            RdsAccess.safeCloseRecordStore( rs );
         }
         catch( Exception ee )
         {
         }
      }
      // Raised only after all resources have been released.
      if( except != null )
      {
         throw except;
      }

   }


   /**
    * 将当前的系统运行时配置存储
    * 
    * @throws CheckedExceptionBox
    *            当存入过程出现错误时抛出
    */
   private void updateConfigToStore() throws CheckedExceptionBox
   {
      String rds_name = "runtime_store";
      String store_name = "jcore_config";

      ByteArrayOutputStream bout = null;
      RecordStore rs = null;
      RecordEnumeration iter = null;
      CheckedExceptionBox except = null;
      try
      {
         bout = new ByteArrayOutputStream();
         rs = RdsAccess.openRecordStore( rds_name );
         iter = RdsAccess.enumerateRecords( rs, new MisStoreNameFilter( store_name ), null );
         // meta_info carries the store name as record metadata and is rewound to its head before
         // addRecord or updateRecord reads it.
         Buffer meta_info = new Buffer();
         meta_info.writeUniString( store_name );
         meta_info.seekToHead();

         // Payload layout mirrors loadConfigFromStore: name property, UUID, marquee time,
         // broadcast time.
         DataExchange.sendProperty( bout, store_name, "UTF8", true );

         // These getters only read fields here, because every caller sets _runtime_store_loaded
         // before calling this method.
         BinaryUtil.writeUniString( bout, getLastReceivedRecord() );
         BinaryUtil.writeLong( bout, getLastMarqueeTime() );
         BinaryUtil.writeLong( bout, getLastBroadcastedTime() );
         bout.flush();

         byte[] data = bout.toByteArray();
         int record_id;
         // An existing matching record is overwritten in place rather than duplicated; otherwise a
         // new record is added.
         if( iter.hasNextElement() )
         {
            record_id = RdsAccess.nextRecordId( iter );
            RdsAccess.updateRecord( rs, record_id, meta_info, data, 0, data.length );
         }
         else
         {
            RdsAccess.addRecord( rs, meta_info, data, 0, data.length );
         }
         // Reads the saved record back into the fields; a failure there is also reported as a
         // store failure.
         loadConfigFromStore();
      }
      catch( Exception e )
      {
         // Held, like in loadConfigFromStore, so the enumeration, stream and record store are
         // released before it is rethrown.
         except = new CheckedExceptionBox( e );
         Logger.instance().logWarning( this.getClass(), "Failed to store runtime jcore_config info." );
      }
      finally
      {
         if( iter != null )
         {
            iter.destroy();
         }
         try
         {
            QcHelp.safeCloseOutputStream( bout );
         }
         catch( Exception ee )
         {
         }
         try
         {
            RdsAccess.safeCloseRecordStore( rs );
         }
         catch( Exception ee )
         {
         }
      }
      // Raised only after cleanup, letting the update methods swallow it without leaking
      // resources.
      if( except != null )
      {
         throw except;
      }

   }
}
