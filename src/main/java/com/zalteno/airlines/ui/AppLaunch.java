/*
 * Runs as the launch screen. onStart checks, in order, for a pending service error, the installed
 * Google Play services version, the app's storage files and free space, and only when all pass
 * reads the license and calls next(). Each failing check shows an AlertView dialog tagged with one
 * of the id constants below, and the two AlertViewListener callbacks use that id to decide whether
 * to finish, open a store page or continue with next(). next() registers the device in the
 * background when no member profile is stored, then initialize() opens either the pushed message
 * named in the intent or the main activity.
 */
package com.zalteno.airlines.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.airlines.logic.ApplicationController;
import com.zalteno.airlines.logic.DataModelEventHandler;
import com.zalteno.airlines.logic.MapMarkSmartLoader;
import com.zalteno.airlines.model.AmsMessageStore;
import com.zalteno.airlines.model.ConfigurationListener;
import com.zalteno.airlines.service.StreamsFEService;
import com.zalteno.cone.ApplicationEvent;
import com.zalteno.cone.IApplicationProcessor;
import com.zalteno.grouper.CpsMessageStore;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.lib.datasync.DataService;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsHttp;
import com.zalteno.lib.service.StreamsLicense;
import com.zalteno.util.AndroidUtil;
import com.zalteno.lib.utils.FileUtil;
import com.zalteno.lib.utils.GoogleMapUtils;
import com.zalteno.lib.utils.JSONUtils;
import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.service.UserService;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.AlertView;
import com.zalteno.ui.AlertViewListener;
import com.zalteno.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunch extends Activity implements AlertViewListener,IApplicationProcessor {
	
	/**
	 * Dialog ids handed to AlertView; both listener callbacks compare against them to decide what
	 * dismissing a dialog does.
	 */
	static final int LAUNCH_ERROR 				= 10;
	static final int GOOGLE_PLAY_ERROR 			= 20;
	static final int SERVICE_ERROR   			= 30;
	static final int LOCATION_SERVICE_WARNNING  = 40;
	static final int STORAGE_ERROR				= 50;
	static final int ERROR_101					= 60;
	/**
	 * Set on the first successful result from next(), so initialize() runs only once even if
	 * next() is started again from a dialog callback.
	 */
	private boolean _initialized = false;
	
	
	private static final String TAG = AppLaunch.class.getSimpleName();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns the process-wide debug flag off, so the version logging in testGooglePlayService
		// stays silent.
		AppConfig.DEBUG=false;
	}   
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public void onStart() {
		super.onStart();
		// A positive code means the service layer has already failed, so all launch checks are
		// skipped and only the error dialog is shown.
		int serivce_error_code = AppService.getServiceErrorCode();
		if(serivce_error_code > 0 ) {
			String service_error_message = AppService.getServiceErrorMessage();
			// Code 101 gets its own dialog id, whose confirm callback opens this app's store page
			// before closing.
			if(101==serivce_error_code){
				AlertView.alertErrorMessage(this, ERROR_101 ,service_error_message);	
			}else{
				AlertView.alertErrorMessage(this, SERVICE_ERROR,service_error_message);
			}
		} else {
			// The checks nest so each runs only if the previous one passed; a failing check has
			// already shown its own dialog.
			if(testGooglePlayService()) {
				if(test()) {
					if(!checkExternalStorageSize()){
						String err_msg =  getString(R.string.app_storage_not_enough,"1GB");
						// Low space is only a warning: both callbacks for STORAGE_ERROR call
						// next(), so launching continues once the dialog is dismissed.
						AlertView.alertWarnningMessage(this,STORAGE_ERROR, err_msg);
					}else{
						StreamsLicense.readLicense(this);
						next();
					}
				}
			}
		}
	}
	/**
	 * 檢查SD卡可用空間 (至少 1GB)
	 */
	private boolean checkExternalStorageSize(){
		Long freePlace = AppStorage.getAppStoragePath().getFreeSpace();
		// 2^30 bytes, matching the "1GB" shown in the warning; exactly that much free space
		// passes.
		long testSize = 1073741824L;
		if(freePlace >= testSize ){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Reconciles three items on disk: the app root folder, the database file and the license file.
	 * It returns false, after showing an error dialog, for any combination it cannot launch from.
	 */
	boolean test() {
		//目錄
		AppStorage.getAppStoragePath();//check if exist
		File appDataRoot = AppStorage.getAppRootPath();
		//資料庫檔案
		File databaseFile = AppStorage.getDatabasePath();
		//授權檔案
		File licenseFile = AppStorage.getLicensePath();
		boolean launchSuccess = true;
		// Only a fresh install, with none of the three present, takes this branch to copy the
		// license and database out of the raw resources.
		if (!licenseFile.exists() && !appDataRoot.exists() && !databaseFile.exists()) {
		/// 如果執行環境資料夾、授權檔與資料庫都不存在，就進行初始化。
			InputStream licenseSrcIs = null;
			InputStream databaseSrcIs = null;
			// The raw resource is looked up by name, so getIdentifier must find a raw entry with
			// exactly this name.
			String licenseSource = AppConfig.licenseSource();
			licenseSrcIs = this.getResources().openRawResource(
					this.getResources().getIdentifier(licenseSource, "raw",
							this.getPackageName()));
			databaseSrcIs = this.getResources().openRawResource(
					this.getResources().getIdentifier(
							AppConfig.DATABASE_SOURCE, "raw",
							this.getPackageName()));
			if (!appDataRoot.exists()) {
				appDataRoot.mkdirs();
			}
			// Because || stops early, the database is not copied at all once the license copy has
			// failed. Anything already created is then deleted, so the next start is again treated
			// as a fresh install.
			if (!FileUtil.saveFile(licenseSrcIs, licenseFile)
					|| !FileUtil.saveFile(databaseSrcIs, databaseFile)) {
				// 判斷任一檔案遭遇到錯誤才檢出file 是否存在
				if (appDataRoot.exists()) {
					FileUtil.deleteFolder(appDataRoot);
				}
				if (licenseFile.exists()) {
					FileUtil.deleteFolder(licenseFile);
				}
				if (databaseFile.exists()) {
					FileUtil.deleteFolder(databaseFile);
				}
				launchSuccess = false;
				alertErrorMessageAndClose(String.format(
						getString(R.string.app_storage_error),
						getString(com.zalteno.lib.R.string.app_name)));
			}
			// Both streams are closed whether the copy succeeded or failed.
			try {
				licenseSrcIs.close();
				databaseSrcIs.close();
			} catch (IOException e) {
				e.printStackTrace();
				launchSuccess = false;
			}
			// complete copy license & database,
		} // END if - is file exists

		// After a successful first-time copy all three items exist, so no branch below matches and
		// true is returned. This first branch handles a lost database: it restores the database
		// from the raw resource but still fails this launch with a dialog.
		if (appDataRoot.exists() && !databaseFile.exists()
				&& licenseFile.exists()) {
			launchSuccess = false;
			String err_msg = String.format(
					getString(R.string.app_storage_error),
					getString(com.zalteno.lib.R.string.app_name));
			// 回覆檔案
			databaseFile.getParentFile().mkdirs();
			InputStream databaseSrcIs = null;
			try {
				databaseSrcIs = this.getResources().openRawResource(
						this.getResources().getIdentifier(
								AppConfig.DATABASE_SOURCE, "raw",
								this.getPackageName()));
				FileUtil.saveFile(databaseSrcIs, databaseFile);
				databaseSrcIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			alertErrorMessageAndClose(err_msg);
		} else if (!appDataRoot.exists() && !databaseFile.exists()
				&& licenseFile.exists()) {
			// A license with no folder and no database is deleted, so the next start falls into
			// the fresh-install copy.
			licenseFile.delete();
			launchSuccess = false;
			String err_msg = String.format(
					getString(R.string.app_system_error),
					getString(com.zalteno.lib.R.string.app_name));
			alertErrorMessageAndClose(err_msg);

		} else if (appDataRoot.exists() && !licenseFile.exists()
				&& !databaseFile.exists()) {
			String err_msg = String.format(
					getString(R.string.app_disabled_message),
					getString(com.zalteno.lib.R.string.app_name));
			alertErrorMessageAndClose(err_msg);
			launchSuccess = false;
		} else if (!appDataRoot.exists() && !licenseFile.exists()) {
			AppStorage.createAppRoot();
		}

		return launchSuccess;
	}
	
	void loadAdPromotions() {
		// Only promotions of ad type 4 are requested.
		loadAdPromotion(4);
	}
	
	void loadAdPromotion(int aAdType) {
		StreamsFEService.adPromotion(aAdType);
	}
	
	void next() {
		// doInBackground runs off the UI thread, so registration and data loading happen there;
		// onPostExecute runs back on the UI thread, where dialogs and activity starts are made.
		AsyncTask<Object, Object, ValueObject> task = new AsyncTask<Object, Object, ValueObject>() {
		    @Override
		    protected ValueObject doInBackground(Object... params) {
		    	ValueObject response = null;
		    	
	    		// A stored profile means registration was done on an earlier launch, so a
	    		// synthetic success result is returned with no network work.
	    		if(AppService.getMemberProfileAdapter().loadMemberProfile() == null) {
		    		response = userRegister();
		            if(response!=null && response.getBoolean("result")) {
		            	// Launch data and ad promotions are loaded only right after a new
		            	// registration succeeds.
		            	DataService.loadLaunchData(true);
		            	loadAdPromotions();
		            }
	    		} else {
	    			response = new ValueObject();
	    			response.put("result", true);
	    		}
		    	
            	return response;	            	
		    }
		    
		    @Override
		    protected void onPostExecute(ValueObject response) {
		    	super.onPostExecute(response);
	            if(response!=null) {
	            	if(response.getBoolean("result")) {
	            		if(!_initialized) {
	            			_initialized = true;
	            			AppLaunch.this.initialize();
	            		}
	            	}
	            	else
	            		AlertView.alertErrorMessage(AppLaunch.this, LAUNCH_ERROR, response.getString("error_message"));
	            }
	            else {
            		// A null result from registration gets the generic unknown-error message.
            		AlertView.alertErrorMessage(AppLaunch.this, LAUNCH_ERROR, getString(R.string.unknown_msg));
	            }
		    }
		};
		task.execute("");
	}
	
	boolean testGooglePlayService() {
		int google_play_service_version = GoogleMapUtils.getGooglePlayServiceVersion(this);
		int need_google_play_service_version = this.getResources().getInteger(com.zalteno.lib.R.integer.google_play_services_version);
		
		if(AppConfig.DEBUG) {
			Log.i("", "google_play_service_version:" + google_play_service_version);
			Log.i("", "need_google_play_service_version:" + need_google_play_service_version);
		}
		// The installed version must be at least the required one; an older version shows
		// GOOGLE_PLAY_ERROR, whose callbacks open the services store page and finish.
		if(google_play_service_version < need_google_play_service_version) {
			AlertView.alertErrorMessage(this,GOOGLE_PLAY_ERROR, getString(R.string.google_play_service_need_update));
			return false;
		}
		return true;
	}
	
	void alertErrorMessageAndClose(String aErrorMessage) {
		// Uses LAUNCH_ERROR so that both confirming and cancelling the dialog finish the activity.
		AlertView.alertErrorMessage(this, LAUNCH_ERROR, aErrorMessage);		
	}
	
	/* (non-Javadoc)
	 * @see com.zalteno.ui.AlertViewListener#onAlertViewCanceled(int)
	 */
	@Override
	public void onAlertViewCanceled(int aDialogId) {
		// Cancelling mirrors confirming for the shared ids; ERROR_101 is acted on only in
		// onAlertViewConfirmed.
		if(aDialogId == LAUNCH_ERROR) {
			finish();
		} else if(aDialogId == GOOGLE_PLAY_ERROR) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
			startActivity(goToMarket);
			finish();
		}else if(aDialogId == SERVICE_ERROR) {
			finish();
		}else if(aDialogId == STORAGE_ERROR) {
			next();
		}else if(aDialogId == LOCATION_SERVICE_WARNNING) {
			next();
		}
	}
	/* (non-Javadoc)
	 * @see com.zalteno.ui.AlertViewListener#onAlertViewConfirmed(int)
	 */
	@Override
	public void onAlertViewConfirmed(int aDialogId) {
		if(aDialogId == LAUNCH_ERROR) {
			finish();
		} else if(aDialogId == GOOGLE_PLAY_ERROR) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
			startActivity(goToMarket);
			finish();
		}else if(aDialogId == ERROR_101) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
			startActivity(goToMarket);
			finish();
		}else if(aDialogId == SERVICE_ERROR) {
			finish();
		}else if(aDialogId == STORAGE_ERROR) {
			next();
		}else if(aDialogId == LOCATION_SERVICE_WARNNING) {
			next();
		}
	}
	
	private void initialize() {
		//解析推播訊息
		String message_uuid=null;
		Bundle bundle=this.getIntent().getExtras();
		if(bundle != null) {
			// The "" default makes a missing key and an empty value both mean there is no message
			// to open.
			message_uuid=bundle.getString("message_uuid", "");
		}
		if(message_uuid!=null&&message_uuid.length()>0) {
			openMessage(message_uuid);
		}else {
			Intent intent = new Intent();
			intent.setClass(AppLaunch.this, AirlinesActivity.class);
			startActivity(intent);
		}
		
		// Finishing removes this screen, so pressing Back from the started activity does not
		// return to it.
		finish();
	}



	@Override
	public void handleEvent(ApplicationEvent aEvent, int aStatusCode, Object aSource, Object aArgument) {
		// Any other event is ignored.
		if(aEvent.equals(ApplicationEvent.DESTROY_APP_EVENT)) {
			this.finish();
		}
	}
	
	private void constructResource() {
		// The controller and loaders are constructed before the shared alert resource ids are
		// filled in. The message store is constructed before instance() is used to register the
		// observer.
		ApplicationController.construct(this);
		ImageLoader.construct();
		MapMarkSmartLoader.construct();
		ResourceConfiguration.COMMON.ANDROID_CONTEXT = this;
		ResourceConfiguration.COMMON.Alert_Title_Confirmation = R.string.alert_title_confirmation;
		ResourceConfiguration.COMMON.Alert_Title_Error = R.string.alert_title_error;
		ResourceConfiguration.COMMON.Alert_Title_Information = R.string.alert_title_information;
		ResourceConfiguration.COMMON.Alert_Title_Question = R.string.alert_title_question;
		ResourceConfiguration.COMMON.Alert_Title_Warnning = R.string.alert_title_warnning;
		ResourceConfiguration.COMMON.Command_Text_OK = R.string.command_ok;
		ResourceConfiguration.COMMON.Command_Text_Cancel = R.string.command_cancel;
		ResourceConfiguration.COMMON.Command_Text_Back = R.string.command_back;
		ResourceConfiguration.COMMON.Image_Dialog_Confirmation_Type = R.drawable.dialog_confirmation;
		ResourceConfiguration.COMMON.Image_Dialog_Error_Type = R.drawable.dialog_error;
		ResourceConfiguration.COMMON.Image_Dialog_Info_Type = R.drawable.dialog_information;
		ResourceConfiguration.COMMON.Image_Dialog_Question_Type = R.drawable.dialog_question;
		ResourceConfiguration.COMMON.Image_Dialog_Warning_Type = R.drawable.dialog_warning;
		ResourceConfiguration.COMMON.Sound_Dialog_Confirmation = R.raw.dialog_confirmation;
		ResourceConfiguration.COMMON.Sound_Dialog_Error = R.raw.dialog_error;
		ResourceConfiguration.COMMON.Sound_Dialog_Info = R.raw.dialog_info;
		ResourceConfiguration.COMMON.Sound_Dialog_Question = R.raw.dialog_question;
		ResourceConfiguration.COMMON.Sound_Dialog_Warning = R.raw.dialog_warning;
		
		AmsMessageStore.construct();
		AmsMessageStore.instance().addObserver(DataModelEventHandler.instance());
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // The shared listener is told about the new configuration before the framework handles it.
	    ConfigurationListener.instance().onConfigureChanged(newConfig);
	    super.onConfigurationChanged(newConfig);
	}
	
	
	ValueObject userRegister() {
		JSONObject response = null;
		
		// A new random id is made for each registration and also serves as the user name until the
		// server returns its own.
		String device_id = UUID.randomUUID().toString();
		String device_type = AndroidUtil.getDeviceType();
		String device_vendor = AndroidUtil.getDeviceVendor();
		String device_model = AndroidUtil.getDeviceModel();
		String device_os = AndroidUtil.getDeviceOsVersion();
		String user_app_version = AppService.getUserAppVerison();
		String i18n = this.getString(R.string.user_i18n);
		String device_token = AppService.getDeviceToken();
		// Without a stored push token, a random 32-hex-digit value is sent instead.
		if(device_token == null || device_token.length() == 0)
			device_token = UUID.randomUUID().toString().replace("-", "");
		String user_name = device_id;
		
        try
        {
        	JSONObject request = new JSONObject();
        	request.put("user_name", user_name);
        	request.put("device_id", device_id);
        	request.put("device_type", device_type);
        	request.put("device_vendor", device_vendor);
        	request.put("device_model", device_model);
        	request.put("device_os", device_os);
        	request.put("user_app_version", user_app_version);
        	request.put("i18n", i18n);
        	request.put("device_token", device_token);
    		response = UserService.userRegister(null, request);
            
    		// On success, the server-issued identity and credentials are stored as a new
    		// gemobile_user_profile row, with both timestamps set to the same moment.
    		if(response.getBoolean("result")) {
                String now = AppConfig.now();
    			Integer device_app_id = response.getInt("device_app_id");
    			String registration_date = response.getString("registration_date");
    			String user_license = response.getString("user_license");
        		user_name = response.getString("user_name");
        		String user_password = response.getString("user_password");
        		
        		ValueObject save_data = AppDatabase.getInstance().objectOfTable("gemobile_user_profile");
        		save_data.put("device_app_id", device_app_id);
        		save_data.put("registration_date", registration_date);
        		save_data.put("user_license", user_license);
        		save_data.put("user_name", user_name);
        		save_data.put("user_password", user_password);
        		save_data.put("created_date", now);
        		save_data.put("updated_date", now);
            	// A failed local save turns the server's success into a failure, so next() shows
            	// an error instead of initializing.
            	if(!AppDatabase.getInstance().saveData("gemobile_user_profile", save_data)) {
        			response.put("result", false);
        			response.put("error_message", getString(R.string.unknown_msg));
            	}
        		
    		}
        }
        catch (Throwable e) {
        	// Any Throwable, including network or JSON errors, becomes result false. The response
        	// may still be null if the failure came before the server replied.
        	try {
        		if(response == null)
        			response = new JSONObject();
    			response.put("result", false);
    			response.put("error_message", getString(R.string.unknown_msg));
    		} catch (JSONException e1) {
    			e1.printStackTrace();
    		}
        }
        
        return JSONUtils.convertToValueObject(response);
	}
	
	
	
	void openMessage(String aMessageUuid) {
		Log.d(TAG, "[openMessage] is called.");
		// Falls back to plainly starting the main activity when the message is missing, or when
		// its promotion record has an ad type other than 1.
		ValueObject message = CpsMessageStore.loadMessage(aMessageUuid);
		
		boolean is_opened = false;
		
		
		if(message != null) {
			String message_id = message.getString("message_id");
			Log.d(TAG, "[openMessage] message_id: " + message_id);
			
			//刪除過期資料
			CpsAdPromotionExtension.deleteExpiredData(1);
			
			ValueObject ad_promotion_record = CpsAdPromotion.loadData(message_id);
			if (ad_promotion_record != null) {
				//廣告
				int ad_type = 1;
				if(ad_type == ad_promotion_record.getInt("ad_type")) {
					Intent main_intent = new Intent(this, AirlinesActivity.class);
					main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					Intent my_message_intent = new Intent(this, PageMyMessage.class);
					Intent message_info_intent = new Intent(this, MessageInfo.class);
					message_info_intent.putExtra("promotion_id", message_id);
					message_info_intent.putExtra("ad_type", ad_promotion_record.getInt("ad_type"));
					
					// Builds a back stack of the main activity, the message list and the promotion
					// detail, so Back walks up through the list.
					startActivities(new Intent[] { main_intent,my_message_intent,message_info_intent  });
					is_opened = true;
					
				}

			}
			else {
				//非廣告
				Intent main_intent = new Intent(this, AirlinesActivity.class);
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Intent my_message_intent = new Intent(this, PageMyMessage.class);

				// A message without a promotion record opens the message list on top of the main
				// activity.
				startActivities(new Intent[] { main_intent,my_message_intent  });
				is_opened = true;
			}
			
		}
		
		if (!is_opened) {
			Intent main_intent = new Intent(this, AirlinesActivity.class);
			startActivity(main_intent);
		}
	}
}
