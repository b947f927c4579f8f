/*
 * Runs the login on its own thread. It starts the MIS engine against the server of the stored
 * logon profile, logs in with the account and password given to the constructor, and on success
 * saves an authorized profile and opens a session. The extra info and account profile are static,
 * so each new instance overwrites what earlier ones set. TimerTask, when run, starts an
 * AsyncPollingTask whose background step returns at once.
 */
package com.zalteno.airlines.logic;

import android.os.AsyncTask;
import android.os.Handler;

import com.norretix.lang.ErrorPack;
import com.norretix.mis.jcore.MisHandler;
import com.norretix.mobjs.eform.EmsForm;
import com.norretix.util.Buffer;
import com.norretix.util.basic.UTF8StrCodec;
import com.zalteno.airlines.config.AccountProfile;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class LoginThread extends Thread{
	/**
	 * Static, so the last constructed LoginThread's extra info is what any instance's run() sends.
	 */
	private static Buffer _extra_info  = null;
	private static AccountProfile _account_info = null;
    private static int  _timer_count = 0;
    public static Vector<EmsForm> _vector = null;
    private static String TAG= "LoginThread";
    private TimerTask _task = null;
	private String _account = null;
	private String _password = null;
	/**
	 * Created as the constructor runs, so a LoginThread must be constructed on a thread that has a
	 * Looper.
	 */
	private Handler _handler = new Handler();
	
	private boolean _sync_polling_running = false;
	
	public LoginThread(String aAccount,String aPassword,Buffer aExtraInfo){
		_task = new TimerTask();
		_account = aAccount;
		_password = aPassword;
		_extra_info = aExtraInfo;
		_account_info = new AccountProfile();
		_account_info.setUserName(_account);
		_account_info.setPassword(_password);
		StringBuffer str = new  StringBuffer();
		
	}
	
	/**
	 * Starts the MIS engine on the server of the stored logon profile, with ApplicationController as
	 * its listener, and logs the device in. A locked MIS core refuses to start; the app then goes on
	 * without MIS.
	 */
	public void run(){
		// Server IP and port come from the stored logon profile, not from the constructor
		// arguments.
		AccountProfile settings = SystemConfig.instance().getLogonUser();
		AccountProfile account_info = new AccountProfile();
		account_info.setUserName(_account);
		account_info.setPassword(_password);
		try {
			// ApplicationController.instance() must already be constructed. Any Throwable here
			// ends the thread without logging in.
			MisHandler.construct(settings.getServerIp(), settings.getServerPort(), ApplicationController.instance(), true);
		} catch (Throwable t) {
			DebugLogger.println(TAG, "MIS engine not started (" + t.getMessage() + ")");
			return;
		}
		ByteArrayOutputStream real_name = new ByteArrayOutputStream();
		// login fills real_name with the user's encoded real name; 0 is the only result treated as
		// success.
		int result = MisHandler.instance().getMisAccountAccess().login(_account, _password, _extra_info, real_name, new ErrorPack(), Util.getLanguageCode());
		DebugLogger.println(TAG, "login result " + result);
		if (result == 0) {
			try {
				// A decode failure is logged and the login still proceeds, leaving the real name
				// unset.
				account_info.setRealName(UTF8StrCodec.decode(real_name.toByteArray()));
			} catch (IOException e) {
				DebugLogger.println(TAG, "real name not read (" + e.getMessage() + ")");
			}
			account_info.setServerIp(settings.getServerIp());
			account_info.setServerPort(settings.getServerPort());
			account_info.setAuthorized(true);
			// The authorized profile is saved before the session is opened, so it is in place
			// whatever openSession does.
			SystemConfig.instance().updateLogonUser(account_info);
			MisHandler.instance().getMisSessionAccess().openSession(ApplicationController.instance(), _account, _password, _extra_info, 60000, false);
		}
	}
	
	public static int doAuth(){
		// Always returns 1.
		return 1;
	}
	
	private void doMfpCheck(){
	}
	private class TimerTask implements Runnable{
        public void run(){
            // Post-increment logs the count before this run; the counter is static and shared by
            // all instances.
            DebugLogger.println("Timertask", "start "+_timer_count++);
            DebugLogger.println("Timertask", "start sync");
            AsyncPollingTask task = new AsyncPollingTask();
            
            task.execute();
        }
    }
	private class AsyncPollingTask extends AsyncTask<Void, Integer, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Does nothing in the background and returns at once.
			return null;
		}
		
	}
}
