/*
 * Sends a caller-supplied XML string to one of two SOAP endpoints on a background thread and
 * reports the result through two callback fields. doAsyncQuery picks the endpoint with
 * getSoapSetting and wraps the XML as the xmlData property of a .NET-style SOAP 1.0 envelope.
 * getErrorMessage then reads the reply's MSG and RMK elements to decide between failure and
 * success. On success the parsed reply goes into aInstance.response and finishedCallback runs
 * unless cancel was called; otherwise failedCallback gets an ErrorPack and runs. failedCallback
 * must be assigned before calling doAsyncQuery, because the worker thread writes to it in every
 * path.
 */
package com.zalteno.airlines.service;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.ErrorPack;
import com.zalteno.airlines.model.MemberServiceDataInstance;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;
import com.zalteno.tna.apps.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * HM會員服務 Server
 */
public class MemberServiceServer2
{
	private static String TAG = "MemberServiceServer2";

	/**
	 * Service selectors for doAsyncQuery; getSoapSetting maps each one to its endpoint.
	 */
	public static final int HMWS21 = 0;
	public static final int HMWS22 = 1;

	/**
	 * Volatile so the worker thread sees a cancel() made from another thread.
	 */
	private volatile boolean _cancel = false;
	private static String HMW23xml =
		"<Collection>" +
		"   <CMD>INQ</CMD>" +
		"   <MSG></MSG>" +
		"   <RMK></RMK>" +
		"   <PNR>XXXXXX</PNR>" +
		"   <SEGMENTLIST>" +
		"     <SEGMENT>" +
		"       <FLIGHTNUMBER>FLIGHTNUMBER</FLIGHTNUMBER>" +
		"       <STATUS>STATUS</STATUS>" +
		"       <FLIGHTDATE>FLIGHTDATE</FLIGHTDATE>" +
		"       <DEPARTURECITY>TSA</DEPARTURECITY>" +
		"       <DEPARTURETIME>DEPARTURETIME</DEPARTURETIME>" +
		"       <ARVFLIGHTDATE>ARVFLIGHTDATE</ARVFLIGHTDATE>" +
		"       <ARRIVALCITY>KNH</ARRIVALCITY>" +
		"       <ARRIVALTIME>ARRIVALTIME</ARRIVALTIME>" +
		"       <CABIN></CABIN>" +
		"     </SEGMENT>" +
		"   </SEGMENTLIST>" +
		"   <TICKETLIST>" +
		"     <TICKET>" +
		"       <PAXNAME>PAXNAME</PAXNAME>" +
		"       <TICKETNUMBER>TICKETNUMBER</TICKETNUMBER>" +
		"       <CHECKDIGITAL>CHECKDIGITAL</CHECKDIGITAL>" +
		"       <TAXAMT>111</TAXAMT>" +
		"      <SALEAMT>1111</SALEAMT>" +
		"    </TICKET>" +
		"     <TICKET>" +
		"       <PAXNAME>PAXNAME</PAXNAME>" +
		"       <TICKETNUMBER>TICKETNUMBER</TICKETNUMBER>" +
		"       <CHECKDIGITAL>CHECKDIGITAL</CHECKDIGITAL>" +
		"       <TAXAMT>222</TAXAMT>" +
		"      <SALEAMT>2222</SALEAMT>" +
		"    </TICKET>" +
		"   </TICKETLIST>" +
		"   <CONTACTINFO>" +
		"     <CONTACT>CONTACT</CONTACT>" +
		"     <PHONE>PHONE</PHONE>" +
		"     <MOBILPHONE>MOBILPHONE</MOBILPHONE>" +
		"     <EMAIL>EMAIL</EMAIL>" +
		"   </CONTACTINFO>" +
		" </Collection> ";

	/**
	 * 成功(匹配)時呼叫函式
	 */
	public Runnable finishedCallback = null;

	/**
	 * 失敗(不匹配)時呼叫函式
	 */
	public FailedCallBack failedCallback = null;

	/**
	 * 私有建構子
	 */
	private MemberServiceServer2()
	{
	}

	/**
	 * 取得 HM Soap Server 實體
	 * @return HM Soap Server
	 */
	public static MemberServiceServer2 getInstance()
	{
		// Each call creates a new object, so the cancel flag and callbacks are never shared
		// between queries.
		return new MemberServiceServer2();
	}

	/**
	 * 非同步式查詢
	 */
	public void doAsyncQuery(
		final MemberServiceDataInstance aInstance,
		final String aRequestXml,
		final int aService
	)
	{
		// Reset so that a cancel from an earlier query on this object does not suppress this one.
		_cancel = false;
		new Thread()
		{
			@Override
			public void run()
			{
				// Cleared first so a failed query never leaves an earlier response visible to the
				// caller.
				aInstance.response = null;

				//預設 ErrorPack, 如果執行時遇到錯誤, failedCallback pack 的內容會 copy 此 ErrorPack
				failedCallback.error_pack = new ErrorPack();
				// If an exception is thrown, the catch block reuses whatever pack this variable
				// holds at that point.
				ErrorPack error_pack = new ErrorPack();

				SoapSetting soapSetting = getSoapSetting(aService);

				try
				{
					//列印出 request xml
					DebugLogger.println(TAG, aRequestXml);

					//呼叫 Web Service
					SoapObject request = new SoapObject(soapSetting._namespace, soapSetting._method);
					PropertyInfo propInfo = new PropertyInfo();
					propInfo.setName("xmlData");
					propInfo.setValue(aRequestXml);
					request.addProperty(propInfo);

					// Setting dotNet makes ksoap2 encode the request the way .NET services expect.
					SoapSerializationEnvelope  envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					HttpTransportSE ht = new HttpTransportSE(soapSetting._url, 0);
					// The SOAPAction is the namespace followed directly by the method name.
					ht.call(soapSetting._namespace + soapSetting._method, envelope);
					// The reply must be a single string value; any other response type throws and
					// is handled by the catch block.
					SoapPrimitive detail = (SoapPrimitive) envelope.getResponse();
					String s = detail.toString();

					//列印出 response xml
					DebugLogger.println(TAG, s);

					error_pack = getErrorMessage(s);
					// A non-blank RMK always means failure, whatever MSG says. For example, MSG
					// "NG" with RMK "Bad" gives failure with message "Bad".
					if (error_pack != null && error_pack.error_message.trim().length() != 0)
					{
						failedCallback.error_pack = error_pack;
						failedCallback.run();
						return;
					}

					// A null pack means MSG was NG with a blank RMK, so the localized default
					// message is used. When cancelled, this branch is skipped, the reply is still
					// parsed, and no callback runs.
					if ((_cancel == false) && (error_pack == null))
					{
						//處理錯誤訊息
						failedCallback.error_pack = new ErrorPack();
						failedCallback.error_pack.error_message = MisPageDisplay.instance().getI18nResourceString(R.string.default_server_error_message);
						failedCallback.run();
						return;
					}

					// The raw reply is parsed a second time here to keep the full tree for the
					// caller.
					aInstance.response = EmsReader.readXmlFromString(s);
				}
				catch(Throwable aThrowable)
				{
					DebugLogger.println(TAG, aThrowable.toString());
					aThrowable.printStackTrace();
					// Network, cast and parse errors all land here, and the message is always
					// replaced with the localized default.
					failedCallback.error_pack = error_pack;
					failedCallback.error_pack.error_message = MisPageDisplay.instance().getI18nResourceString(R.string.default_server_error_message);
					failedCallback.run();
					return;
				}

				// Cancel suppresses only the success callback; failure callbacks above still run
				// after a cancel.
				if (_cancel == false && finishedCallback != null)
				{
					finishedCallback.run();
				}
			}
		}.start();
	}

	/**
	 * SOAP 服務設定
	 */
	private static class SoapSetting
	{
		public String _url;
		public String _namespace;
		public String _method;
	}

	/**
	 * 取得 SOAP 服務設定
	 */
	private static SoapSetting getSoapSetting(int aService)
	{
		SoapSetting soapSetting = new SoapSetting();
		switch (aService)
		{
		case HMWS21:
			soapSetting._url       = "http://appfun.tna.com.tw:8080/TNA/HM/HMWS21.asmx";
			soapSetting._namespace = "http://www.tna.com.tw/";
			soapSetting._method    = "getXMLData";
			break;

		case HMWS22:
			soapSetting._url       = "http://appfun.tna.com.tw:8080/TNA/HM/HMWS22.asmx";
			soapSetting._namespace = "http://www.tna.com.tw/";
			soapSetting._method    = "getXMLData";
			break;

		// Any other selector yields null instead of a setting.
		default:
			soapSetting = null;
			break;
		}
		return soapSetting;
	}

	/**
	 * 取得錯誤訊息
	 */
	private static ErrorPack getErrorMessage(String aXml) throws Exception
	{
		ErrorPack error_pack = new ErrorPack();
		EmsNode node = EmsReader.readXmlFromString(aXml);

		// Returns null only when MSG is NG (any case) and RMK is missing or blank. MSG "OK" with
		// an empty RMK gives a pack with an empty message, which doAsyncQuery treats as success.
		if (node.getChildValue("MSG").equalsIgnoreCase("NG") && (node.getChildValue("RMK") == null || node.getChildValue("RMK").trim().length() == 0))
		{
			//MSG 為 NG 且沒有 RMK 時回傳 null
			error_pack = null;
		}
		else
		{
			error_pack.error_code = node.getChildValue("MSG", "");
			error_pack.error_message = node.getChildValue("RMK", "");
		}

		return error_pack;
	}

	/**
	 * 中斷查詢
	 */
	public void cancel()
	{
		// Only sets the flag; a request already in progress still runs to completion.
		_cancel = true;
	}

	/**
	 * 失敗(不匹配)時呼叫函式
	 */
	public class FailedCallBack implements Runnable
	{
		/**
		 * Assigned by the worker thread just before each run().
		 */
		public ErrorPack error_pack;

		@Override
		public void run()
		{
			onFailed(error_pack);
		}

		private void onFailed(ErrorPack aErrorPack)
		{
		}
	}
}
