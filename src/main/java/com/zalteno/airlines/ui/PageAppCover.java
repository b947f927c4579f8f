/*
 * Splash page that, when refreshed, starts a login thread keyed by a device id and a background
 * app-version query. A separate thread then waits about two seconds before switching to the portal
 * page and removing history entry 0. The version query's failure callback runs on the UI thread
 * and shows an update alert when the error code is UPD.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norretix.util.Buffer;
import com.zalteno.airlines.logic.LoginThread;
import com.zalteno.airlines.service.AppVersionService;
import com.zalteno.airlines.service.AppVersionServiceSetting;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.tna.apps.R;

public class PageAppCover extends MisAndroidPage {

	public PageAppCover(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
	}

	@Override
	public void onPageOpened() {
		setTitle(getI18nResourceString(R.string.page_app_cover_title));
	}

	@Override
	public void onRefreshPage() {
		// Runs before the delay thread is created; both steps only start threads, so onRefreshPage
		// returns at once and does not block the UI thread.
		doBackgroundWork();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt is swallowed, so the page switch then happens without waiting
					// the full 2000 ms.
					Thread.sleep(2000);
				} catch (Exception e) {
				}

				Util.setLocaleLanguage("C");

				// Go to the portal page and drop the cover page from history
				if (MisPageContainer.instance() != null) {
					MisPageContainer.instance().switchToPage(
							MisPageDefs.PAGE_PORTAL, true);
					MisPageContainer.instance().removePageInHistory(
							0);
				}
			}
		}).start();
	}

	@Override
	public void onRestorePage() {
	}

	@Override
	public void onPageClosed() {
	}

	private void doBackgroundWork(){
		//Get Phone Information
		Buffer extraInfo = new Buffer();        
	    try{
	    	// Writes the release, manufacturer and model in that order; a failure is only printed,
	    	// so the buffer may hold fewer than three strings.
	    	extraInfo.writeUniString(Build.VERSION.RELEASE);
	        extraInfo.writeUniString(Build.MANUFACTURER);
	        extraInfo.writeUniString(Build.MODEL);
	    }catch(Throwable t){
	       t.printStackTrace();
	    }
	    
	    String authToken = Settings.Secure.getString(super.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
		if(authToken==null)          
			{
			// Fall back to the device id
	    	TelephonyManager mTelephonyMgr = (TelephonyManager) MisPageDisplay.instance().
	    		getNativeActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
	    	// getDeviceId can itself return null, and that null is then passed to LoginThread
	    	// unchanged.
	    	authToken = mTelephonyMgr.getDeviceId();
			}
	    
	    // The same id is given as both of the first two arguments.
	    LoginThread thread = new LoginThread(authToken, authToken, extraInfo);
	    thread.start();
		
	    Thread _thread = new Thread() {
			@Override
			public void run() {
				// Application Version Update
				AppVersionService appVersionService = AppVersionService.getInstance();
				// Set on the shared singleton before the query starts so that a failure finds it;
				// it replaces any callback assigned before.
				appVersionService.failedCallback = appVersionService.new FailedCallBack() {
					@Override
					public void run() {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								if (error_pack.error_code.equalsIgnoreCase("NG")) {
									String errorMessage = error_pack.error_message;

								} else if (error_pack.error_code.equalsIgnoreCase("UPD")) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											new AlertDialog.Builder(getActivity())
											.setMessage(
													getActivity().getString(
															R.string.app_version_update_message))
															.setPositiveButton(
																	getActivity().getString(R.string.command_ok),
																	null).show();
										}
									});
								}
							}
						};
						getActivity().runOnUiThread(r);
					}
				};

				try {
					// Sends the platform name ANDROID and this package's versionName; if
					// getPackageInfo throws, the catch below prints the error and no query is
					// sent.
					appVersionService.doAsyncQuery(AppVersionServiceSetting
							.getHMWS29RequestXml(
									"ANDROID",
									getActivity().getPackageManager().getPackageInfo(
											getActivity().getPackageName(), 0).versionName),
											AppVersionServiceSetting.SERVICE.HMWS29);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		_thread.start();

	}
}
