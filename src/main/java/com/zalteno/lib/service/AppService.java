/*
 * Runs as a sticky Android service that holds the app's process-wide state and a timer of
 * configured life tasks. Static fields keep the user session, device token, location,
 * member-update flag and last service error, and they can be read without a service instance.
 * Adapters and delegates named in AppConfig are built by reflection on first use. onCreate and
 * each plain start command rebuild one java.util.Timer from AppConfig.LIFE_TASKS, a restart intent
 * replaces a single task, and onDestroy cancels them all. Server error codes become lock or
 * disable notifications, which this instance handles by recording the error, wiping license and
 * data in the disable case, and posting CLOSE_APP_PAGE.
 */
package com.zalteno.lib.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppNotification;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.app.StreamsApplication;
import com.zalteno.lib.app.StreamsExceptionHandler;
import com.zalteno.lib.datasync.AppDataSyncDelegate;
import com.zalteno.lib.model.ArrayObject;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AppService extends Service {
  /**
   * Posted by handleStreamsServiceErrorResponse with the response as payload, and the handlers
   * registered in onCreate read error_code and error_message from it.
   */
  public static final String SERVICE_DISABLE_NOTIFICATION = "ServiceDisableNotification";
  public static final String SERVICE_LOCK_NOTIFICATION = "ServiceLockNotification";
  public static final String RECEIVD_DEVICE_TOKEN_NOTIFICATION = "ReceivedDeviceTokenNotification";
  /**
   * Posted with no payload once either handler has recorded the error.
   */
  public static final String CLOSE_APP_PAGE = "StreamsAppServiceCloseAppPage";

  public static final int LAUNCH_MODE_BIND = 0;
  public static final int LAUNCH_MODE_START = 1;
  /**
   * Starts as LAUNCH_MODE_BIND and becomes LAUNCH_MODE_START on the first onStartCommand;
   * setLaunchMode can overwrite it.
   */
  int _launch_mode = LAUNCH_MODE_BIND;

  public static final String START_ACTION_NORMAL = "";
  /**
   * Sent in the action extra by restartLifeTask(Context, String), so onStartCommand restarts one
   * task instead of rebuilding all of them.
   */
  public static final String START_ACTION_RESTART_LIFE_TASK = "restart_life_task";

  /**
   * These static fields outlive any single service instance and are shared by all code in the
   * process.
   */
  static String _user_session;
  static String _device_token;
  static MemberProfileAdapter _member_profile_adapter = null;
  static MemberServiceAdapter _member_service_adapter = null;
  static AppDataSyncDelegate _app_datasync_delegate = null;
  static Timer _timer = null;
  /**
   * Holds the task instances built by the last scheduleLifeTasks, and is null after
   * unscheduleLifeTasks.
   */
  static AppServiceLifeTask[] _life_tasks = null;
  /**
   * Maps a life task's class name to its latest scheduled timer task; the entry is replaced
   * whenever a repeat re-arms or a restart happens, and access goes through this map's own lock.
   */
  static Map<String, AppServiceTimerTask> _timer_tasks = new HashMap<String, AppService.AppServiceTimerTask>();
  /**
   * True at start and after each new device token, and false once memberUpdateSuccess is called.
   */
  static boolean _need_update = true;
  static String _device_id = null;
  static LatLng _user_location = null;
  /**
   * A new random value for each AppService instance, so a recreated service reports a different
   * id.
   */
  String _service_uuid = UUID.randomUUID().toString();
  static int _service_error_code = 0;
  static String _service_error_message = "";
  AppServiceDelegate _delegate = null;

  /**
   * Asks the system to start the service; any Throwable from startService is printed and saved
   * through StreamsExceptionHandler instead of reaching the caller.
   */
  public static void start(Context aContext)
  {
    try
    {
      Intent intent = new Intent(aContext, AppService.class);
      aContext.startService(intent);
    }
    catch(Throwable e)
    {
      e.printStackTrace();
      StreamsExceptionHandler exception_handler = new StreamsExceptionHandler(aContext);
      exception_handler.saveException(Thread.currentThread(), e);
    }
  }

  /**
   * Sends the restart as an intent so it runs in onStartCommand of the current or newly created
   * service instance; the target is a life task's fully qualified class name, as used for keys in
   * _timer_tasks.
   */
  public static void restartLifeTask(Context aContext, String aLifeTaskClassName)
  {
    try
    {
      Intent intent = new Intent(aContext, AppService.class);
      intent.putExtra("action", START_ACTION_RESTART_LIFE_TASK);
      intent.putExtra("target", aLifeTaskClassName);
      aContext.startService(intent);
    }
    catch(Throwable e)
    {
      e.printStackTrace();
      StreamsExceptionHandler exception_handler = new StreamsExceptionHandler(aContext);
      exception_handler.saveException(Thread.currentThread(), e);
    }
  }

  /**
   * Returns an empty string instead of null until a session is set; MemberService sets it after a
   * successful login.
   */
  public static String getUserSession()
  {
    if(_user_session == null)
    {
      _user_session = "";
    }
    return _user_session;
  }

  public static void setUserSession(String aUserSession)
  {
    _user_session = aUserSession;
  }
  
  /**
   * Generated once per process and kept only in memory, so each new process gets a new id.
   */
  public static String getDeviceId_2()
  {
    if(_device_id == null)
    {
      _device_id = UUID.randomUUID().toString();
    }
    return _device_id;
  }

  public static String getDeviceToken()
  {
    if(_device_token == null)
    {
      _device_token = "";
    }
    return _device_token;
  }

  /**
   * Besides storing the token, this posts it to listeners and marks the member record stale so
   * that the next update sends it.
   */
  public static void setDeviceToken(String aDeviceToken)
  {
    _device_token = aDeviceToken;

    AppNotificationCenter.getInstance().postNotification(RECEIVD_DEVICE_TOKEN_NOTIFICATION, aDeviceToken);

    setNeedMemberUpdate();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent aIntent)
  {
    // Each bind gets a new binder that declares no members of its own.
    return new AppServiceBinder();
  }


  public class AppServiceBinder extends Binder
  {

  }

  public String getServiceUUID()
  {
    return _service_uuid;
  }

  public void onCreate()
  {
    super.onCreate();

    if(AppConfig.DEBUG)
    {
      Log.i("AppService", "AppService onCreate");
    }

    // Registers this instance with the application; onDestroy clears it again.
    StreamsApplication.setAppService(this);

    AppNotificationCenter.getInstance().registerNotification(SERVICE_LOCK_NOTIFICATION, _lock_notification);
    AppNotificationCenter.getInstance().registerNotification(SERVICE_DISABLE_NOTIFICATION, _disable_notification);

    // Tasks are scheduled before the delegate exists, so repeat tasks, which run at once, may
    // start before onAppServiceCreated.
    scheduleLifeTasks();

    // An empty or missing class name, or a class that fails to load, leaves _delegate null, and
    // every delegate callback is then skipped.
    String delegate_class_name = AppConfig.APP_SERVICE_DELEGATE;
    if(delegate_class_name != null && delegate_class_name.length() > 0)
    {
      try
      {
        Class<?> delegate_class = Class.forName(delegate_class_name);
        _delegate = (AppServiceDelegate)delegate_class.newInstance();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    if(_delegate != null)
    {
      _delegate.onAppServiceCreated(this);
    }
  }

  public int onStartCommand(Intent aIntent, int flags, int aStartId)
  {
    if(AppConfig.DEBUG)
    {
      Log.i("AppService", "AppService onStartCommand");
    }


    _launch_mode = LAUNCH_MODE_START;

    // a sticky restart delivers a null intent
    String action = aIntent != null ? aIntent.getStringExtra("action") : null;
    if(action == null)
    {
      action = START_ACTION_NORMAL;
    }

    // action can equal the restart value only when it was read from a non-null intent, so aIntent
    // is non-null in this branch.
    if(action.equals(START_ACTION_RESTART_LIFE_TASK))
    {
      String target = aIntent.getStringExtra("target");
      // A missing or unknown target matches no entry in _timer_tasks, so nothing is restarted.
      restartLifeTask(target);
    }
    else
    {
      // Any other start, including a sticky restart with a null intent, cancels the current Timer
      // and rebuilds every task, so repeat tasks run again at once.
      scheduleLifeTasks();
    }


    if(_delegate != null)
    {
      _delegate.onAppServiceReceivedStartCommand(this, aIntent);
    }

    // START_STICKY asks the system to recreate the service after it is killed, which leads to the
    // null-intent case above.
    return START_STICKY;
  }

  public int getLaunchMode()
  {
    return _launch_mode;
  }

  public void setLaunchMode(int aMode)
  {
    _launch_mode = aMode;
  }


  //<editor-fold desc="Resource">
  public void onDestroy()
  {
    super.onDestroy();

    StreamsApplication.setAppService(null);

    if(AppConfig.DEBUG)
    {
      Log.i("AppService", "AppService onDestroy");
    }


    AppNotificationCenter.getInstance().unregisterNotification(SERVICE_LOCK_NOTIFICATION, _lock_notification);
    AppNotificationCenter.getInstance().unregisterNotification(SERVICE_DISABLE_NOTIFICATION, _disable_notification);

    // Cancelling the Timer also stops re-arming, because each repeat task checks that _timer still
    // equals its owner timer.
    unscheduleLifeTasks();

    if(_delegate != null)
    {
      _delegate.onAppServiceDestroied(this);
    }
  }


  /**
   * Built on the first call from AppConfig.APP_DATASYNC_DELEGATE. It returns null when the name is
   * empty or loading fails, and a later call tries again because the field is still null.
   */
  public static AppDataSyncDelegate getAppDataSyncDelegate()
  {
    if (_app_datasync_delegate == null)
    {
      String app_datasync_delegate_class = AppConfig.APP_DATASYNC_DELEGATE;
      if (app_datasync_delegate_class != null && app_datasync_delegate_class.length() > 0)
      {
        try
        {
          Class<?> adapter_class = Class.forName(app_datasync_delegate_class);
          _app_datasync_delegate = (AppDataSyncDelegate)adapter_class.newInstance();
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    return _app_datasync_delegate;
  }

  /**
   * Follows the same lazy reflective pattern as getAppDataSyncDelegate, using
   * AppConfig.MEMBER_PROFILE_ADAPTER.
   */
  public static MemberProfileAdapter getMemberProfileAdapter()
  {
    if(_member_profile_adapter == null)
    {
      String member_profile_adapter_class = AppConfig.MEMBER_PROFILE_ADAPTER;
      if(member_profile_adapter_class != null && member_profile_adapter_class.length() > 0)
      {
        try
        {
          Class<?> adapter_class = Class.forName(member_profile_adapter_class);
          _member_profile_adapter = (MemberProfileAdapter)adapter_class.newInstance();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    return _member_profile_adapter;
  }

  /**
   * Follows the same lazy reflective pattern, using AppConfig.MEMBER_SERVICE_ADAPTER.
   */
  public static MemberServiceAdapter getMemberServiceAdapter()
  {
    if(_member_service_adapter == null)
    {
      String member_service_adapter_class = AppConfig.MEMBER_SERVICE_ADAPTER;
      if(member_service_adapter_class != null && member_service_adapter_class.length() > 0)
      {
        try
        {
          Class<?> adapter_class = Class.forName(member_service_adapter_class);
          _member_service_adapter = (MemberServiceAdapter)adapter_class.newInstance();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    return _member_service_adapter;
  }

  //</editor-fold>

  //<editor-fold desc="Life Task">
  void unscheduleLifeTasks()
  {
    // Shares the class lock with scheduleLifeTasks and AppServiceTimerTask.run, so a run in
    // progress cannot re-arm onto a Timer while it is being cancelled.
    synchronized (AppService.class)
    {
      if(_timer != null)
      {
        _timer.cancel();
        _timer = null;
      }
      _life_tasks = null;
    }
  }

  void scheduleLifeTasks()
  {
    synchronized (AppService.class)
    {
      // The old Timer is cancelled first, which drops its pending tasks; tasks already running
      // finish but do not re-arm, because _timer no longer equals their owner.
      if(_timer != null)
      {
        _timer.cancel();
        _timer = null;
      }
      // The new Timer is assigned before any task is built because each AppServiceTimerTask copies
      // _timer into _owner_timer when it is constructed.
      _timer = new Timer();

      List<AppServiceLifeTask> buffer = new ArrayList<AppServiceLifeTask>();
      ArrayObject life_tasks_config_list = AppConfig.LIFE_TASKS;
      _timer_tasks.clear();
      if(life_tasks_config_list != null)
      {
        int len = life_tasks_config_list.size();
        for(int i = 0;i < len;i++)
        {
          ValueObject life_task_config = life_tasks_config_list.getObject(i);
          String class_name = life_task_config.getString("java_class_name");
          // Entries without java_class_name are skipped, and a class that fails to load or
          // instantiate is printed and skipped without stopping the rest.
          if(class_name != null && class_name.length() != 0)
          {
            long schedule_time = life_task_config.getLong("schedule_time");
            boolean repeat = life_task_config.getBoolean("repeat");
            ValueObject params_obj = life_task_config.getObject("params");
            try
            {
              Class<?> task_class = Class.forName(class_name);
              AppServiceLifeTask task = (AppServiceLifeTask)task_class.newInstance();
              AppServiceTimerTask timer_task = new AppServiceTimerTask(this, task, repeat, schedule_time, params_obj);
              // A repeat task runs at once and re-arms itself after each run, while a one-shot
              // task runs once after schedule_time milliseconds. For example, schedule_time 60000
              // with repeat true runs now and then 60 s after each run ends.
              if(repeat)
              {
                _timer.schedule(timer_task, 0);
              }
              else
              {
                _timer.schedule(timer_task, schedule_time);
              }
              synchronized (_timer_tasks)
              {
                // Keys are class names, so two entries for one class both run, but restartLifeTask
                // can reach only the later one.
                _timer_tasks.put(task.getClass().getName(), timer_task);
              }
              buffer.add(task);
            }
            catch (ClassNotFoundException e)
            {
              e.printStackTrace();
            }
            catch (InstantiationException e)
            {
              e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
              e.printStackTrace();
            }
          }
        }
      }

      _life_tasks = buffer.toArray(new AppServiceLifeTask[buffer.size()]);
    }
  }

//</editor-fold>

  public static String getUserAppVerison()
  {
    Context context = StreamsApplication.getAppContext();
    String user_app_version = "";
    PackageInfo info = null;

    PackageManager manager = context.getPackageManager();
    try
    {
      // If the lookup fails, info stays null and the method returns an empty string.
      info = manager.getPackageInfo(context.getPackageName(), 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if(info != null)
    {
      user_app_version = info.versionName;
    }

    return user_app_version;
  }

  public static int getUserAppVerisonCode()
  {
    Context context = StreamsApplication.getAppContext();
    int user_app_version = 0;
    PackageInfo info = null;

    PackageManager manager = context.getPackageManager();
    try
    {
      // If the lookup fails, info stays null and the method returns 0.
      info = manager.getPackageInfo(context.getPackageName(), 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if(info != null)
    {
      user_app_version = info.versionCode;
    }

    return user_app_version;
  }

  /**
   * Swaps the named task for a fresh copy that runs at once, and does nothing when no Timer exists
   * or the name has no entry.
   */
  public static void restartLifeTask(String aClassName)
  {
    Timer timer = _timer;
    if(timer != null)
    {
      synchronized (_timer_tasks)
      {
        // Because both this swap and the run's re-arm step hold _timer_tasks, either this code
        // sees the re-armed task and cancels it, or that run sees the cancel and does not re-arm.
        AppServiceTimerTask timer_task = _timer_tasks.get(aClassName);
        if(timer_task != null)
        {
          // A TimerTask cannot be scheduled twice, so a copy is made; cancelling the old one sets
          // its _cancelled flag, which keeps its run from starting a second chain.
          AppServiceTimerTask new_task = timer_task.createTask();
          timer_task.cancel();
          timer.schedule(new_task, 0);
          _timer_tasks.put(new_task._task.getClass().getName(), new_task);
        }
      }
    }
  }

  public boolean checkPlayServices()
  {
    boolean result = false;

    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    // Returns true only for ConnectionResult.SUCCESS; every other code gives false, whether it is
    // resolvable or not.
    if (resultCode != ConnectionResult.SUCCESS) {
      if (apiAvailability.isUserResolvableError(resultCode))
      {

      }
    } else {
      result = true;
    }

    return result;
  }

  public static void setNeedMemberUpdate()
  {
    _need_update=true;
  }

  public static boolean needMemberUpdate()
  {
    return _need_update;
  }

  public static void memberUpdateSuccess()
  {
    _need_update=false;
  }

  public static void updateUserLocation(LatLng aLocation)
  {
    _user_location = aLocation;
  }

  public static LatLng getUserLocation()
  {
    return _user_location;
  }

  public static String getUserLocationString()
  {
    LatLng loc = _user_location;

    // Locale.US keeps the decimal point a dot in any device locale: 25.033, 121.5654 gives
    // "25.033000,121.565400", and no location gives an empty string.
    return loc != null?String.format(Locale.US, "%.6f,%.6f", loc.latitude, loc.longitude):"";
  }

  public static  void logException(Throwable aE)
  {

  }

  public void onLowMemory()
  {
    super.onLowMemory();

    if(AppConfig.DEBUG)
    {
      Log.i("AppService", "AppService onLowMemory");
      System.gc();
    }
  }


  void deleteAppData()
  {
    File app_db_path = AppStorage.getDatabasePath();
    File app_data_folder_path = AppStorage.getAppRootPath();

    // Each path is handled only when it exists.
    if(app_db_path.exists())
    {
      app_db_path.delete();
    }

    if(app_data_folder_path.exists())
    {
      FileUtil.cleanFolder(app_data_folder_path.getPath());
    }

  }

  void deleteAppLicense()
  {
    File license_path = AppStorage.getLicensePath();
    if(license_path.exists())
    {
      license_path.delete();
    }
  }

  public static void  handleStreamsServiceErrorResponse(StreamsResponse aResponse)
  {
    // Codes outside the two groups below post nothing.
    int error_code = aResponse.getInt("error_code");
    switch(error_code)
    {
      // codes that lock the service
      case 2003:
      case 2005:
      case 101:
      {
        AppNotificationCenter.getInstance().postNotification(SERVICE_LOCK_NOTIFICATION, aResponse);
      }
      break;

      // codes that disable the service and wipe local data
      case 2001:
      case 2004:
      case 2006:
      case 2010:
      {
        AppNotificationCenter.getInstance().postNotification(SERVICE_DISABLE_NOTIFICATION, aResponse);
      }
      break;
    }

  }

  public static int getServiceErrorCode()
  {
    return _service_error_code;
  }

  public static String getServiceErrorMessage()
  {
    return _service_error_message;
  }

  /**
   * Reports true when the application is not a StreamsApplication.
   */
  public boolean isInBackground()
  {
    boolean result = true;

    Application app = getApplication();
    if(app != null && app instanceof StreamsApplication)
    {
      StreamsApplication streams_app = (StreamsApplication)app;
      result = streams_app.isInBackground();
    }
    return result;
  }

  /**
   * Registered in onCreate and unregistered in onDestroy; it stores the error in the static fields
   * behind getServiceErrorCode and getServiceErrorMessage.
   */
  AppNotification _lock_notification = new AppNotification()
  {
    @Override
    public void onNotification(String aName, Object aBindObject)
    {
      // The payload must be a StreamsResponse, which is what handleStreamsServiceErrorResponse
      // posts.
      StreamsResponse response = (StreamsResponse)aBindObject;

      _service_error_code = response.getInt("error_code");
      _service_error_message = response.getString("error_message");

      AppNotificationCenter.getInstance().postNotification(CLOSE_APP_PAGE);
    }
  };

  /**
   * Records the error like the lock handler, then removes the license file and the database and
   * passes the data folder to FileUtil.cleanFolder before posting CLOSE_APP_PAGE.
   */
  AppNotification _disable_notification = new AppNotification()
  {
    @Override
    public void onNotification(String aName, Object aBindObject)
    {
      StreamsResponse response = (StreamsResponse)aBindObject;

      _service_error_code = response.getInt("error_code");
      _service_error_message = response.getString("error_message");


      deleteAppLicense();
      deleteAppData();

      AppNotificationCenter.getInstance().postNotification(CLOSE_APP_PAGE);
    }
  };


  //<editor-fold desc="Inner Class">
  class AppServiceTimerTask extends TimerTask
  {
    AppServiceLifeTask _task;
    boolean _repeat = true;
    long _schedule_time = 0;
    ValueObject _params = null;
    AppService _app_service;
    /**
     * Copies the static _timer at construction to name the Timer this task belongs to, and run
     * compares it with the current _timer before re-arming.
     */
    Timer _owner_timer = _timer;
    /**
     * TimerTask has no public way to ask whether it was cancelled, so cancel records that here for
     * run.
     */
    boolean _cancelled = false;

    public AppServiceTimerTask(AppService aAppService, AppServiceLifeTask aTask, boolean aRepeat, long aScheduleTime, ValueObject aParams)
    {
      _app_service = aAppService;
      _task = aTask;
      _repeat = aRepeat;
      _schedule_time = aScheduleTime;
      _params = aParams;
    }

    @Override
    public boolean cancel()
    {
      _cancelled = true;
      return super.cancel();
    }

    public void run()
    {
      try
      {
        // Exceptions from the life task are caught here because an exception escaping a TimerTask
        // ends the Timer's thread, and every other task with it.
        _task.scheduleExecute(_app_service, _params);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      synchronized (AppService.class)
      {
        // A null _timer means the tasks were unscheduled, so nothing is re-armed. A task from a
        // replaced timer or a cancelled task is not re-armed either.
        if(_repeat && _timer != null && _timer == _owner_timer)
        {
          // A nonzero value set through setScheduleTime overrides the configured interval. With a
          // config of 60000 and a task that set 5000, the copy carries 5000, while this re-arm
          // still waits this task's 60000.
          long schedule_time = _task.getScheduleTime();
          if(schedule_time == 0)
          {
            schedule_time = _schedule_time;
          }
          synchronized (_timer_tasks)
          {
            if(!_cancelled)
            {
              AppServiceTimerTask timer_task = new AppServiceTimerTask(_app_service, _task, _repeat, schedule_time, _params);
              _timer.schedule(timer_task, _schedule_time);
              // The map entry moves to the new task so that restartLifeTask cancels the one that
              // is pending.
              _timer_tasks.put(_task.getClass().getName(), timer_task);
            }
          }
        }
      }
    }

    public AppServiceTimerTask createTask()
    {
      // Copies the settings into a new task because a scheduled or cancelled TimerTask cannot be
      // scheduled again; the copy takes the current _timer as its owner.
      return new AppServiceTimerTask(_app_service, _task, _repeat, _schedule_time, _params);
    }
  }

  //</editor-fold>

}
