/*
 * Runs one SOAP query on a background thread and reports the outcome through two callbacks that
 * the caller sets. doAsyncQuery looks up the endpoint settings for the given service, sends the
 * request XML as a single xmlData parameter, and passes the response string to getErrorMessage. A
 * reply whose MSG is not OK, a reply with no usable message, or any thrown error goes to
 * failedCallback with an ErrorPack; otherwise finishedCallback runs. The _cancel flag is reset at
 * the start of each query and set by cancel; it is checked before the callbacks, so a cancelled
 * query stays silent on those paths.
 */
package com.zalteno.airlines.service;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.ErrorPack;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;
import com.zalteno.tna.apps.R;

import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AppVersionService {
	private static String TAG = "MobileBookingService";
	
	/**
	 * The caller's thread writes this flag and the worker thread reads it, hence volatile.
	 */
	private volatile boolean _cancel = false;
	public Runnable finishedCallback = null;
	public FailedCallBack failedCallback = null;
	
	public class FailedCallBack implements Runnable {
		public ErrorPack error_pack;
		@Override public void run() {
			onFailed(error_pack);
		}
		
		private void onFailed(ErrorPack aErrorPack) {
			
		}
	}
	
	private AppVersionService() {}
	
	/**
	 * Returns a new object on each call, so every caller has its own callbacks and cancel flag.
	 */
	public static AppVersionService getInstance() {
		return new AppVersionService();
	}	
	
	public void doAsyncQuery(final String aRequestXml, final AppVersionServiceSetting.SERVICE aService) {		
		_cancel = false;
		new Thread() {
			public void run() {
				// failedCallback is used here before the request is sent, so it must be assigned
				// before doAsyncQuery is called.
				failedCallback.error_pack = new ErrorPack();
				
				// **********************************************
				// *** Perform SOAP request
				// **********************************************
				ErrorPack error_pack = new ErrorPack();
				
				AppVersionServiceSetting.SoapSetting setting = AppVersionServiceSetting.getSoapSetting(aService);
				try {
					DebugLogger.println(TAG, aRequestXml);
					
					SoapObject rpc = new SoapObject(setting._namespace, setting._method);									
					
					PropertyInfo info = new PropertyInfo();
					info.setName("xmlData");
					info.setValue(aRequestXml);
					rpc.addProperty(info);					
				
					SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER10);
					sse.bodyOut = rpc;
					sse.dotNet = true;					
					
					HttpTransportSE ht = new HttpTransportSE(setting._url, 0);
					ht.call(setting._namespace + setting._method, sse);
					SoapPrimitive sp = (SoapPrimitive) sse.getResponse();
					String xml = sp.toString();
										
					
					DebugLogger.println(TAG, xml);
					
					error_pack = getErrorMessage(xml);
					
					// Example: a reply with MSG NG and RMK Seat full yields a pack with code NG
					// and that message, and it goes to the failed callback. A reply with MSG OK
					// falls through to the finished callback.
					if (!_cancel && error_pack != null && !error_pack.error_code.equalsIgnoreCase("OK")) {						
						failedCallback.error_pack = error_pack;
						failedCallback.run();
						return;
					} 
					
					// A null pack means MSG was NG with a blank RMK, so a localized default
					// message is supplied instead.
					if (!_cancel && error_pack == null ) {
						failedCallback.error_pack = new ErrorPack();
						failedCallback.error_pack.error_message = MisPageDisplay.instance().getI18nResourceString(R.string.default_server_error_message);
						failedCallback.run();
						return;
					}
				} catch (Throwable aThrowable) {
					DebugLogger.println(TAG, aThrowable.toString());
					aThrowable.printStackTrace();
					// Reuses the blank pack created before the try, because error_pack may not
					// have been assigned from the reply yet. Unlike the other paths, this one does
					// not check _cancel.
					failedCallback.error_pack = error_pack;
					failedCallback.error_pack.error_message = MisPageDisplay.instance().getI18nResourceString(R.string.default_server_error_message);
					failedCallback.run();
					return;
				}
				
				// **********************************************
				// *** Callback				
				// **********************************************
				if (!_cancel && finishedCallback != null) {
					finishedCallback.run();
				}
			}
		}.start();
	}
	

	/**
	 * Parses the reply and returns null only when MSG is NG and RMK is missing or blank. Otherwise
	 * it copies MSG and RMK into a new pack, defaulting each to an empty string.
	 */
	private static ErrorPack getErrorMessage(String aXml) throws Exception {
		ErrorPack error_pack = new ErrorPack();
		EmsNode node = EmsReader.readXmlFromString(aXml);
		
		if ( node.getChildValue("MSG").equalsIgnoreCase("NG") && (node.getChildValue("RMK") == null || node.getChildValue("RMK").trim().length() == 0 )) {
			error_pack = null;
		} else {			
			error_pack.error_code = node.getChildValue("MSG", "");
			error_pack.error_message = node.getChildValue("RMK", "");			
		}
		
		return error_pack;
	}
	
	/**
	 * Returns the value stored under aKey. When the key is absent, it returns aDefaultValue if the
	 * key is optional and throws if it is required. An empty string that is present is returned as
	 * is.
	 */
	private static String getString(Hashtable<String, String> aParams, String aKey, String aDefaultValue, boolean aRequire) throws Exception {
		String value = aParams.get(aKey);
		
		if (value == null) {
			if (aRequire) { 
				throw new Exception("Key: " + aKey + " is required!");	
			} else {
				value = aDefaultValue;
			}			
		}
		
		return value;		
	}
	
	public void cancel() {
		_cancel = true;
	}
	
}
