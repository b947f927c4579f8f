/*
 * Runs the application's main screen: the first onCreate sets up configuration, logging and shared
 * resource ids, then builds every page the factory yields and opens the cover page. onStart binds
 * AppService and registers two notification receivers, and onStop undoes both in the same pairing.
 * onDestroy releases the shared singletons that initialize and constructResource set up. A
 * DESTROY_APP_EVENT, a close-page notification or a service error code above zero ends the
 * activity through finish.
 */
package com.zalteno.tna.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.norretix.mis.jcore.MisHandler;
import com.norretix.util.basic.LogMonitor;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.logic.ApplicationController;
import com.zalteno.airlines.logic.DataModelEventHandler;
import com.zalteno.airlines.logic.MapMarkSmartLoader;
import com.zalteno.airlines.model.AmsMessageStore;
import com.zalteno.airlines.model.ConfigurationListener;
import com.zalteno.airlines.service.PayPalService;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.airlines.ui.MisPageDefs;
import com.zalteno.airlines.ui.MisPageFac;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.ApplicationEvent;
import com.zalteno.cone.IApplicationProcessor;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.MisAndroidActivity;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lcdui.ColorInfo;
import com.zalteno.lcdui.UiGraphics;
import com.zalteno.lib.app.AppNotification;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.ui.AlertView;
import com.zalteno.util.ImageLoader;

import java.io.File;
import java.util.Vector;

/**
 * The application main activity.
 */
public class AirlinesActivity 
	extends MisAndroidActivity  
	implements IApplicationProcessor 
{
	/**
	 * Log label
	 */
	private static final String TAG = AirlinesActivity.class.getSimpleName();

	public AirlinesActivity()
	{
		super();
	}

	/**
	 * A page's title (MisAndroidPage.setTitle) is the activity title, which the theme shows in no
	 * bar of its own: it shows in the title bar of the page's layout.
	 */
	@Override
	protected void onTitleChanged(CharSequence aTitle, int aColor)
	{
		super.onTitleChanged(aTitle, aColor);
		// peeked, so a title set before the content does not make the window's decor early
		View decor = getWindow().peekDecorView();
		// A layout with no view under R.id.title gives null here, and the title text is then not
		// shown anywhere.
		TextView title = decor == null ? null : (TextView) decor.findViewById(R.id.title);
		if (title != null)
			title.setText(aTitle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The flag belongs to this object, so initialize runs once per activity instance.
		if ( ! _initialized ){
			_initialized = true;
			this.initialize();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// BIND_AUTO_CREATE starts AppService if it is not running yet; the matching unbindService
		// is in onStop.
		Intent intent = new Intent(this, AppService.class);
		this.bindService(intent, _service_connection, Context.BIND_AUTO_CREATE);
		
		// The same receiver objects are passed to unregisterNotification in onStop, so each
		// registration here is paired with its removal.
		AppNotificationCenter.getInstance().registerNotification(
				"StreamsAppServiceCloseAppPage", 
				_close_page_notification
		);
		
		AppNotificationCenter.getInstance().registerNotification(
				FlightSubscriberTable.NOTIFICATION, 
				_callback
		);
		
		// A service that has already failed with a code above zero ends the activity as soon as it
		// starts; zero or below lets it run.
		if (AppService.getServiceErrorCode() > 0){
			this.onServiceClosed();
		}
	}
	
	public void onServiceClosed()
	{
		this.finish();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		AppNotificationCenter.getInstance().unregisterNotification(
				"StreamsAppServiceCloseAppPage", 
				_close_page_notification
		);
		
		AppNotificationCenter.getInstance().unregisterNotification(
				FlightSubscriberTable.NOTIFICATION, 
				_callback
		);
		
		this.unbindService(_service_connection);
	}

	@Override
	public void onDestroy()
	{
		// Releases the page environment and container first, then the image loader and shared
		// context, then the controller and user status, and calls super.onDestroy last.
		MisHandler.release();
		MisPageContainer.release();
		this.releaseResource();
		ApplicationController.release();
		UserStatus.clearAllStatus();
		
		super.onDestroy();
	}

	/**
	 * Initialize application
	 */
	private void initialize()
	{
		// Set before any configuration or environment setup below, so SAX parsing in this process
		// uses the xmlpull driver.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		SystemConfig.construct(this, R.raw.mis_application);
		SystemConfig.instance().setApplicationProcessor(this);
		
		MisHandler.initMisEnvironment(
			this, 
			SystemConfig.getAppStoragePath(), 
			SystemConfig.getAppStoragePath(), 
			SystemConfig.instance().getProjectVersion(), 
			R.raw.miscore
		);
		
		// Set LOG configuration:
		if (SystemConfig.instance().isLogEnabled()){
			// With logging enabled, log lines go to runtime.txt in the app storage directory and
			// to the console; otherwise both outputs are turned off.
			Logger.instance().setFileLogAllowed(
					true, 
					SystemConfig.getAppStoragePath() + File.separator + "runtime.txt"
			);
			Logger.instance().setConsoleLogAllowed(true);
		}
		else {
			Logger.instance().setFileLogAllowed(false);
			Logger.instance().setConsoleLogAllowed(false);
		}

		constructResource();
		ApplicationController.construct(this);
		
		Vector<IMisPage> pages_vec = new Vector<IMisPage>();
		// Asks the factory for page indexes 0 through 85; indexes that give null are skipped, so
		// the array holds only the created pages in index order.
		for (int idx = 0; idx < 86; idx++){
			IMisPage page = MisPageFac.createPage(this, idx);
			if (page != null){
				pages_vec.addElement(page);
			}
		}
		
		IMisPage pages_array[] = new IMisPage[pages_vec.size()];
		for (int idx = 0; idx < pages_array.length; idx++){
			pages_array[idx] = (IMisPage)pages_vec.elementAt(idx);
		}
		
		MisPageContainer.construct(this, this, pages_array);
		// The log page must be a LogMonitor, or this cast throws ClassCastException.
		LogMonitor log_monitor = (LogMonitor)MisPageContainer.instance()
				.getSpecificPage(MisPageDefs.PAGE_LOG);
		Logger.instance().setLogMonitor(log_monitor);

		UiGraphics.setBackgroundColor(new ColorInfo(255, 255, 255));
		// Reads the saved language code from the private "language" preferences, taking the
		// default when nothing was saved.
		SharedPreferences sharedPref = getSharedPreferences("language", Context.MODE_PRIVATE);
		String language_code = sharedPref.getString("language", "").toString();
		Util.setLocaleLanguage(language_code);
		DebugLogger.println("LanguageCode: " + Util.getCILanguageCode());
		// The cover page is shown last, after the container, logger, background color and locale
		// are all in place.
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_APP_COVER, true);

	}

	@Override
	public void handleEvent(
		ApplicationEvent event, 
		int code, 
		Object param1, 
		Object param2
	)
	{
		// Only DESTROY_APP_EVENT is handled; other events and the code and parameter values are
		// ignored.
		if (event.equals(ApplicationEvent.DESTROY_APP_EVENT)){
			this.finish();
		}
	}

	/**
	 * Construct resource manager that is used to manage
	 * resources in Android platform. And set all necessary
	 * resource string ids and drawable ids.
	 */
	private void constructResource()
	{
		ApplicationController.construct(this);
		ImageLoader.construct();
		MapMarkSmartLoader.construct();
		PayPalService.constructInstance(this);

		// The activity itself becomes the shared context; releaseResource clears it only while it
		// still points here.
		ResourceConfiguration.COMMON.ANDROID_CONTEXT = this;
		// Alert titles, command texts and dialog images get this application's resource ids;
		// Please_Wait, Options and Select text ids and the other image and sound ids stay at
		// Integer.MIN_VALUE here.
		ResourceConfiguration.COMMON.Alert_Title_Confirmation 
			= R.string.alert_title_confirmation;
		ResourceConfiguration.COMMON.Alert_Title_Error 
			= R.string.alert_title_error;
		ResourceConfiguration.COMMON.Alert_Title_Information 
			= R.string.alert_title_information;
		ResourceConfiguration.COMMON.Alert_Title_Question 
			= R.string.alert_title_question;
		ResourceConfiguration.COMMON.Alert_Title_Warnning 
			= R.string.alert_title_warnning;
		
		ResourceConfiguration.COMMON.Command_Text_OK 
			= R.string.command_ok;
		ResourceConfiguration.COMMON.Command_Text_Cancel
			= R.string.command_cancel;
		ResourceConfiguration.COMMON.Command_Text_Back = 
				R.string.command_back;
		
		ResourceConfiguration.COMMON.Image_Dialog_Confirmation_Type
			= R.drawable.dialog_confirmation;
		ResourceConfiguration.COMMON.Image_Dialog_Error_Type
			= R.drawable.dialog_error;
		ResourceConfiguration.COMMON.Image_Dialog_Info_Type
			= R.drawable.dialog_information;
		ResourceConfiguration.COMMON.Image_Dialog_Question_Type
			= R.drawable.dialog_question;
		ResourceConfiguration.COMMON.Image_Dialog_Warning_Type
			= R.drawable.dialog_warning;

		// DataModelEventHandler is attached as an observer as soon as the message store is built.
		AmsMessageStore.construct();
		AmsMessageStore.instance().addObserver(DataModelEventHandler.instance());
	}

	/**
	 * Release resource manager.
	 */
	private void releaseResource()
	{
		ImageLoader.release();
		// Clears the shared context only if it is still this activity, so an activity that has
		// since replaced it keeps its reference.
		if (ResourceConfiguration.COMMON.ANDROID_CONTEXT == this){
			ResourceConfiguration.COMMON.ANDROID_CONTEXT = null;
		}
	}

	/**
	 * Service connection interface object.
	 */
	ServiceConnection _service_connection = new ServiceConnection() {
		// Both callbacks are empty; the connection object only gives bindService and unbindService
		// a matching handle.
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
		}	
	};
	
	/**
	 * Notification receiver of closing this application `page'.
	 */
	AppNotification _close_page_notification = new AppNotification(){
		// Any notification under the close-page name finishes this activity, whatever object comes
		// with it.
		@Override
		public void onNotification(String name, Object aBindObject)
		{
			AirlinesActivity.this.onServiceClosed();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The new configuration reaches the listener before the superclass handles it.
		ConfigurationListener.instance().onConfigureChanged(newConfig);
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Flag variable which indicates whether initialize.
	 */
	private boolean _initialized = false;
	
	//==================================================================
	// callback function
	//==================================================================
	private AppNotification _callback = new AppNotification() {
		// The bound object's string form is taken as the subscriber id, and the loaded record's
		// description is shown in an information alert; a null object is ignored.
		@Override
		public void onNotification(String name, Object aBindObject)
		{
			if (aBindObject!=null){
				String subscriber_id = aBindObject.toString();
				ValueObject record = FlightSubscriberTable.loadNotification(subscriber_id);
				AlertView.alertInfoMessage(AirlinesActivity.this, record.getString("description"));
			}
		}
	};

}
