/*
 * Keeps one process-wide object that asks the PayPal MECL library for a device reference token on
 * a background thread and reports progress to a single registered listener. constructInstance
 * creates the object on its first call, and starts a fetch again whenever no attempt has finished
 * or the last one finished with an empty token. The library callbacks store the token and mark the
 * attempt finished. The worker thread reports success or failure by whether the library says it is
 * initialized. Until constructInstance runs, getInstance returns null.
 */
package com.zalteno.airlines.service;

import android.content.Context;

import com.paypal.android.MECL.PayPal;
import com.paypal.android.MECL.PayPalListener;
import com.zalteno.airlines.defs.DebugLogger;

public class PayPalService {
	
	private static final String TAG = "PayPalService";
	
	public static final String APP_ID = "YOUR_PAYPAL_APP_ID";
	public static final String APP_ID_SANDBOX = "YOUR_PAYPAL_SANDBOX_APP_ID";
	
	private static PayPalService _instance = null;
	
	private PayPalListener _paypal_listener = new PayPalListener() {
	
		@Override
		public void receivedDeviceReferenceToken(String token) {
			// The token is written before the finished flag; both are volatile, so any thread that
			// sees the flag true also sees this token.
			_device_token = token;	
			_construct_finihsed = true;
			DebugLogger.println(TAG, "receivedDeviceReferenceToken: " + token);
		}
		
		@Override
		public void couldNotFetchDeviceReferenceToken() {
			// An empty token with the finished flag set is what isConstructFailed treats as
			// failure, which lets the next constructInstance retry.
			_device_token = "";
			_construct_finihsed = true;
			DebugLogger.println(TAG, "couldNotFetchDeviceReferenceToken");
		}
	};
	
	
	public static interface Listener {
		
		void onInitialStart();
		
		void onInitialFinished();
		
		void onInitialFailed();
	}
	
	private Listener _listener = null;

	private volatile String _device_token = "";
	private volatile boolean _construct_finihsed = false;
	
	private PayPalService(Context aContext) {
		System.out.println("construct paypal service");
	}
	
	
	public static PayPalService getInstance() {
		return _instance;
	}

	public static void constructInstance(Context aContext) {
		DebugLogger.println(TAG, "start constructInstance");
		if (_instance == null) {
			_instance = new PayPalService(aContext);
		}
		// For example, a finished attempt with token "" passes this test and triggers a new fetch,
		// while an attempt still in flight also passes because the flag is false.
		if(!_instance._construct_finihsed || _instance.isConstructFailed()) {
			_instance.setPayPalEnvironment(aContext);
		}
	}
	
	/**
	 * Returns false while a fetch is still running, since the flag is false then.
	 */
	private boolean isConstructFailed() {
		if (_construct_finihsed && (_device_token == null || _device_token.length() == 0)) {
			return true;
		}
		return false;
	}
	
	private void setPayPalEnvironment(final Context aContext) {
		// The flag is cleared before the thread starts, so setListener reports a start rather than
		// a finish while this fetch runs.
		_construct_finihsed = false;
		new Thread() {
			@Override
			public void run() {
				String app_id = APP_ID;
				int env = 1;
				// All listener callbacks started here run on this worker thread.
				onPayPalInitialStart();
				
				DebugLogger.println(TAG, "start fetchDeviceReferenceTokenWithAppID");
				PayPal.fetchDeviceReferenceTokenWithAppID(aContext, app_id, env, _paypal_listener);
				DebugLogger.println(TAG, "isLibraryInitialized?");
				// The outcome reported here comes from the library's own initialized state, not
				// from whether a token has arrived.
				if(PayPal.getInstance().isLibraryInitialized()) {
					onPayPalInitialFinished();
				} else {
					onPayPalInitialFailed();
				}
			}
		}.start();
	}
	
	public void setDeviceToken(String aValue) {
		_device_token = aValue;
	}
	
	public String getDeviceToken() {
		return _device_token;
	}
	
	private void onPayPalInitialStart() {
		DebugLogger.println(TAG, "initial PayPal start");
		if (_listener != null) {
			_listener.onInitialStart();
		}
	}
	
	private void onPayPalInitialFinished() {
		DebugLogger.println(TAG, "initial PayPal success");
		if (_listener != null) {
			_listener.onInitialFinished();
		}
	}
	
	private void onPayPalInitialFailed() {
		DebugLogger.println(TAG, "initial PayPal failed");
		if (_listener != null) {
			_listener.onInitialFailed();
		}
	}
	
	/**
	 * A new listener at once gets onInitialFinished if any attempt has ended, even one that left
	 * the token empty, and onInitialStart otherwise.
	 */
	public void setListener(Listener aListener) {
		DebugLogger.println(TAG, "setListener");
		_listener = aListener;
		if (_listener != null) {
			DebugLogger.println(TAG, "_construct_finihsed: " + _construct_finihsed);
			if (_construct_finihsed) {
				_listener.onInitialFinished();
			} else {
				_listener.onInitialStart();
			}
		} else {
			DebugLogger.println(TAG, "_listener is null");
		}
	}

}
