/*
 * Sends one XML request to a SOAP web service chosen by a service code and reports the outcome on
 * a new thread through callbacks the caller sets. The response string is parsed twice: first by
 * getErrorMessage into an ErrorPack to decide failure, then on success into an EmsNode stored on
 * the MobileBookingDataInstance. A cancel flag suppresses the finish callback and the callback for
 * server-reported errors.
 */
package com.zalteno.airlines.service;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.ErrorPack;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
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

/**
 * Mobile Booking Service Public Helper Class
 */

public class MobileBookingService {
	private static String TAG = "MobileBookingService";

	/**
	 * Volatile because cancel() is called on a thread other than the worker that reads it.
	 */
	private volatile boolean _cancel = false;

	private MobileBookingService() {

	}

	/**
	 * Return an instance of mobile booking service
	 * 
	 * @return instance
	 */
	public static MobileBookingService getInstance() {
		// Each call returns a new object, so callbacks and the cancel flag belong to one instance;
		// cancel() affects only queries started on that instance.
		return new MobileBookingService();
	}

	public class FailedCallBack implements Runnable {

		/**
		 * Filled in by the worker before run() is called.
		 */
		public ErrorPack error_pack;

		@Override
		public void run() {
			onFailed(error_pack);
		}

		private void onFailed(ErrorPack aErrorPack) {
		}
	};

	public Runnable finishedCallback = null;

	public FailedCallBack failedCallback = null;

	/**
	 * Initiate a Mobile Booking API call
	 * 
	 * @param aInstance
	 * @param aRequestXml
	 * @param aService
	 */
	public void doAsyncQuery(final MobileBookingDataInstance aInstance, final String aRequestXml, final int aService) {
		// failedCallback must be set before calling because it is dereferenced at once. Both
		// callbacks run on this worker thread.
		// Cleared on each call, so a cancel made before the call has no effect.
		_cancel = false;
		new Thread() {
			@Override
			public void run() {
				ErrorPack pack = null;
				// Cleared first so a failed query leaves no earlier result on the instance.
				aInstance.emsNode = null;
				failedCallback.error_pack = new ErrorPack();
				pack = new ErrorPack();

				// The service code selects namespace, method and URL; the SOAP action is the
				// namespace followed by the method.
				MobileBookingServiceSetting.SoapSetting ws = MobileBookingServiceSetting.getSoapSetting(aService);

				try {
					String res = null;
					DebugLogger.println(TAG, aRequestXml);
					SoapObject rpc = new SoapObject(ws._namespace, ws._method);
					PropertyInfo pi = new PropertyInfo();
					// The whole request XML is sent as one string parameter named xmlData, in a
					// SOAP 1.0 envelope with .NET encoding.
					pi.setName("xmlData");
					pi.setValue(aRequestXml);
					rpc.addProperty(pi);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;

					HttpTransportSE ht = new HttpTransportSE(ws._url, 0);

					ht.call(ws._namespace + ws._method, envelope);

					SoapPrimitive detail = (SoapPrimitive) envelope.getResponse();
					res = detail.toString();
					DebugLogger.println(TAG, res);

					// Any non-blank error_message counts as failure and ends the query here, e.g.
					// MSG NG with RMK "no seats" reports "no seats".
					pack = getErrorMessage(res);
					if (_cancel == false) {
						if (pack.error_message.trim().length() != 0) {
							failedCallback.error_pack = pack;
							failedCallback.run();
							return;
						}
					}

					if (_cancel == false) {
						if (pack == null) {
							failedCallback.error_pack = new ErrorPack();
							failedCallback.error_pack.error_message = MisPageDisplay.instance().getI18nResourceString(
									R.string.default_server_error_message);
							failedCallback.run();
							return;
						}
					}

					// Reached only when no server error was reported; the same response is parsed
					// again for the caller's data.
					aInstance.emsNode = EmsReader.readXmlFromString(res);

				} catch (Throwable throwable) {
					DebugLogger.println(TAG, throwable.toString());
					throwable.printStackTrace();
					// Transport, cast and parse errors all end here: the default server error text
					// replaces the message, and the failure callback runs without checking the
					// cancel flag.
					failedCallback.error_pack = pack;
					failedCallback.error_pack.error_message = MisPageDisplay.instance().getI18nResourceString(
							R.string.default_server_error_message);
					failedCallback.run();
					return;
				}

				// finishedCallback may be null; it runs only after a successful parse.
				if (_cancel == false && finishedCallback != null) {

					finishedCallback.run();
				}
			}
		}.start();

	}

	/**
	 * Reads MSG and RMK from the response root. When MSG is NG and RMK is blank, both code and
	 * message are MSG, so the message becomes NG; otherwise the message is RMK or empty. For MSG
	 * OK with no RMK the message is empty, which doAsyncQuery treats as success.
	 */
	private static ErrorPack getErrorMessage(String aXml) throws Exception {
		ErrorPack pack = new ErrorPack();
		EmsNode e = null;
		e = EmsReader.readXmlFromString(aXml);
		if (e.getChildValue("MSG").equalsIgnoreCase("NG")
				&& (e.getChildValue("RMK") == null || e.getChildValue("RMK").trim().length() == 0)) {
			pack.error_code = e.getChildValue("MSG", "");
			pack.error_message = e.getChildValue("MSG");
		} else {
			pack.error_code = e.getChildValue("MSG", "");
			pack.error_message = e.getChildValue("RMK", "");
		}

		return pack;
	}

	/**
	 * Returns the value for key, or defValue when it is absent; when required is true, an absent
	 * key throws instead.
	 */
	private static String getString(Hashtable<String, String> hash, String key, String defValue, boolean required)
			throws Exception {

		String value = hash.get(key);

		if (value == null) {

			if (required)
				throw new Exception("Key: " + key + " is required!");

			return defValue;
		}
		return value;
	}

	public void cancel() {
		_cancel = true;
	}
}
