/*
 * Runs a member-service SOAP query on a background thread and hands the reply XML to the caller's
 * parser. The parser's type selects the endpoint: resolveSoapSetting writes it into a static,
 * shared SoapSetting, which each worker reads under a lock and copies to locals. A URL set with
 * setUrl replaces that endpoint until a new instance is created. After the call, whether it
 * succeeded or not, the static finishedCallback runs unless cancel was called.
 */
package com.zalteno.airlines.service;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.tna.xmlparser.TnaMemberServiceMemberInfoParser;
import com.zalteno.tna.xmlparser.TnaMemberServiceMileParser;
import com.zalteno.tna.xmlparser.TnaMemberServiceParser;
import com.zalteno.tna.xmlparser.TnaMemberServicePnrParser;
import com.zalteno.tna.xmlparser.TnaMemberServiceTicketParser;
import com.zalteno.utils.xmlparser.XMLParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.SAXException;

public class MemberServiceServer {
	private static final String TAG = "MemberServiceServer";
	public static Runnable finishedCallback = null;
	/**
	 * Shared by all instances and threads; doQuery reads and writes it only inside the
	 * SoapSetting.class lock.
	 */
	private static SoapSetting _setting = new SoapSetting();
  /**
   * Static override URL, cleared by every constructor call, so setUrl must come after instance()
   * to take effect.
   */
  private static String _costom_url = null;
  
	private boolean _cancel = false;
	
	private static class SoapSetting {
		public String _namespace;
		public String _method;
		public String _url;
	}

	private MemberServiceServer() {_costom_url = null;}
	
	public static MemberServiceServer instance() {
		return new MemberServiceServer();
	}
	
	public void doQuery(final Hashtable<String, String> aParams, final XMLParser aParser) throws Throwable {
		new Thread() {
			public void run() {
				final String namespace;
				final String method;
				final String settingUrl;
				// Resolving and copying in one locked block stops a concurrent query with another
				// parser type from changing the URL between the write and the read.
				synchronized (SoapSetting.class) {
					resolveSoapSetting(aParser);
					namespace = _setting._namespace;
					method = _setting._method;
					settingUrl = _setting._url;
				}
				
				try {					
					SoapObject rpc = new SoapObject(namespace, method);					
					// Each entry of aParams becomes one SOAP parameter with the same name;
					// Hashtable does not specify the order of enumeration.
					Enumeration<String> enumeration = aParams.keys();
					while (enumeration.hasMoreElements()) {
						String key = enumeration.nextElement().toString();						
						PropertyInfo info = new PropertyInfo();
						info.setName(key);
						info.setValue(aParams.get(key));
						rpc.addProperty(info);
					}
				
					SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER10);
					sse.bodyOut = rpc;
					sse.dotNet = true;
					
                    String url;
                    // The override is read without the lock, when the request is made rather than
                    // when doQuery was called.
                    if(_costom_url != null)
                    {
                        url = _costom_url;
                    }
                    else
                    {
                        url = settingUrl;
                    }
                    DebugLogger.println(TAG, url);
                    HttpTransportSE ht = new HttpTransportSE(url, 0);
                    ht.call(namespace + method, sse);
                    SoapPrimitive sp = (SoapPrimitive) sse.getResponse();
                    String xml = sp.toString();
					resolveXml(xml, aParser);						
				} catch (Throwable aThrowable) {
					// Errors from the call or the parser are only logged. The callback below still
					// runs, so the parser may hold no result when it does.
					DebugLogger.println(TAG, aThrowable.toString());					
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
	 * The checks run in order and the first match wins. If aParser matches none, _url keeps the
	 * value the previous query left, or null on the first query.
	 */
	private static void resolveSoapSetting(XMLParser aParser) {
		_setting._namespace = "http://www.airline.example/";
		_setting._method = "getXMLData";
		
		if (aParser instanceof TnaMemberServiceMemberInfoParser) {
			_setting._url = "http://api.airline.example:8080/app/HM/HMWS05.asmx";
		} else if (aParser instanceof TnaMemberServiceMileParser) {
			_setting._url = "http://api.airline.example:8080/app/HM/HMWS06.asmx";
		} else if (aParser instanceof TnaMemberServicePnrParser) {
			_setting._url = "http://api.airline.example:8080/app/HM/HMWS32.asmx";
		} else if (aParser instanceof TnaMemberServiceTicketParser) {
			_setting._url = "http://api.airline.example:8080/app/HM/HMWS33.asmx";
		} else if (aParser instanceof TnaMemberServiceParser) {		
			_setting._url = "http://api.airline.example:8080/app/HM/HMWS04.asmx";
		}		
	}
	
	/**
	 * Logs the reply, then parses it into aParser; parsing exceptions propagate to the caller.
	 */
	public static void resolveXml(String xml, final XMLParser aParser) throws UnsupportedEncodingException, IOException, SAXException {
		DebugLogger.println("member_service", xml);
		aParser.parseString(xml);
	}

	public void cancel() {
		_cancel = true;
	}
  
  /**
   * Takes effect for any query whose worker reads the field after this call.
   */
  public static void setUrl(String aValue) { _costom_url = aValue; }
}
