/*
 * On creation the application stores itself in a static field, so the static context getters work
 * from anywhere. It installs StreamsExceptionHandler as the default uncaught-exception handler. It
 * tracks foreground and background by counting started activities. The start that lifts the count
 * from zero resets download retries, flags a member update and restarts the member update task,
 * then calls the foreground hook. The stop that returns the count to zero marks background and
 * calls the background hook.
 */
package com.zalteno.lib.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.tasks.MemberUpdateLifeTask;

public class StreamsApplication extends Application {
    public static final String TAG = "StreamsApplication";

    static Application _application = null;
    static AppService _app_service = null;

    /**
     * Activities started but not yet stopped; zero means no activity is visible.
     */
    private int _activity_count = 0;

    /**
     * True from launch until the first activity starts, so isInBackground reports background
     * before any UI is shown.
     */
    boolean _in_background = true;

    /**
     * Both getters need onCreate to have run, since _application is null until then.
     */
    public static Context getAppContext() {
        return  _application.getApplicationContext();
    }

    public static Context getServiceContext() {
        return  _application.getApplicationContext();
    }

    public static void setAppService(AppService aService) {
        _app_service = aService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        StreamsApplication._application = this;

        _activity_count = 0;

        this.registerActivityLifecycleCallbacks(_activity_lifecycle_callback);

        Thread.setDefaultUncaughtExceptionHandler(new StreamsExceptionHandler(this));
    }

    Application.ActivityLifecycleCallbacks _activity_lifecycle_callback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStopped(Activity activity) {
            if (AppConfig.DEBUG) Log.i(TAG, "onActivityStopped:"+activity.toString());

            if (AppConfig.DEBUG) Log.i(TAG, "activity count:"+_activity_count);

            _activity_count--;

            // Background is flagged before the hook runs, so the hook already sees isInBackground
            // return true.
            if (_activity_count == 0) {
                if (AppConfig.DEBUG) Log.i(TAG, "Application enter background");

                _in_background = true;

                onApplicationEnterBackground();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (AppConfig.DEBUG) Log.i(TAG, "onActivityStarted:"+activity.toString());

            if (AppConfig.DEBUG) Log.i(TAG, "activity count:"+_activity_count);

            // Checked before the increment, so only the move from 0 to 1 counts. When one activity
            // opens another, the new one starts before the old one stops, so the count stays above
            // zero.
            if (_activity_count == 0) {
                if (AppConfig.DEBUG) Log.i(TAG, "Application enter forground");

                AppDownload.resetRetry();
                AppService.setNeedMemberUpdate();
                AppService.restartLifeTask(MemberUpdateLifeTask.class.getName());

                onApplicationEnterForground();

                // Set after the hook, so isInBackground still returns true inside
                // onApplicationEnterForground.
                _in_background = false;
            }

            _activity_count ++;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (AppConfig.DEBUG) Log.i(TAG, "onActivitySaveInstanceState:"+activity.toString());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (AppConfig.DEBUG) Log.i(TAG, "onActivityResumed:"+activity.toString());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (AppConfig.DEBUG) Log.i(TAG, "onActivityPaused:"+activity.toString());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (AppConfig.DEBUG) Log.i(TAG, "onActivityDestroyed:"+activity.toString());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (AppConfig.DEBUG) Log.i(TAG, "onActivityCreated:"+activity.toString());
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Releases the shared database instance when the application is terminated.
        AppDatabase.releaseInstance();
    }

    public void onApplicationEnterForground() {
    }

    public void onApplicationEnterBackground() {
    }

    public boolean isInBackground() {
        return _in_background;
    }
}
