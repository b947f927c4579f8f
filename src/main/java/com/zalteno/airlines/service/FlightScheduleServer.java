/*
 * Queries airline web services for flight status, timetables and airport lists, and manages
 * flight-notification subscriptions. The flight-status and timetable queries build a SOAP 1.1
 * request from a parameter table and send it through doCallWebService. They parse the reply into a
 * vector and serialize a message, a count and each record into the caller's Buffer, returning true
 * once that buffer is filled. The two airport queries send an XML command over SOAP 1.0 and report
 * back through the public callbacks: on success they store the parsed tree in response and run
 * finishedCallback, and on a server "NG" remark or an exception they run failedCallback.
 * Subscription calls post JSON to a subscriber service and mirror the confirmed result in the
 * local database.
 */
package com.zalteno.airlines.service;

import android.util.Log;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;
import com.norretix.airlines.webservice.model.flightschedule.TimetableInfo;
import com.norretix.lang.ErrorPack;
import com.norretix.mobjs.eform.EmsForm;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.defs.ServerSetting;
import com.zalteno.airlines.defs.SystemStatus;
import com.zalteno.airlines.model.MyFlightFlightStatus;
import com.zalteno.airlines.model.MyFlightTimetable;
import com.zalteno.airlines.util.LanguageMapping;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.ServiceLog;
import com.zalteno.lib.service.StreamsService;
import com.zalteno.util.AndroidUtil;
import com.zalteno.lib.utils.StringUtils;
import com.zalteno.tna.apps.R;
import com.zalteno.tna.xmlparser.FlightStatusParser;
import com.zalteno.tna.xmlparser.MyFlightParser;
import com.zalteno.tna.xmlparser.TimetableParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each instance holds its own callbacks, response and cancel flag, so assign the callbacks on the
 * object returned by instance() before starting an airport query.
 */
public class FlightScheduleServer {
	
	private static final String TAG = "FlightScheduleServer";
	
	/**
	 * Category values passed to the subscription methods; CATEGORY_TIMETABLE selects the timetable
	 * branch in subscribeFlightScheduleNotify and resolveResponse.
	 */
	public static int CATEGORY_FLIGHT_STATUS = 0;
	public static int CATEGORY_TIMETABLE = 1;
	
	public static String AIRPORT_CODE_CI = "CI";
	public static String AIRPORT_CODE_AE = "AE";
	public static String AIRPORT_CODE_GE = "GE";
	
	/**
	 * Selectors for doCallWebService, which maps each one to its own endpoint and SOAP action.
	 */
	private static final int QUERY_TIMETABLE = 0;
	private static final int QUERY_FLIGHT_STATUS = 1;

	/**
	 * Instance-level command codes; SUBSCRIBED_FLIGHT_SCHEDULE (0) picks the Flight branch in
	 * subscribeFlightScheduleNotify and QUERY_SUBSCRIBED_FLIGHT_SCHEDULE is the first integer
	 * written to the request buffer of querySubscribedFlightSchedule.
	 */
	private int SUBSCRIBED_FLIGHT_SCHEDULE = 0;
	private int CANCEL_SUBSCRIBED_FLIGHT_SCHEDULE = 1;
	private int QUERY_SUBSCRIBED_FLIGHT_SCHEDULE = 2;
	
	/**
	 * Set by cancel(); read only before a failure callback runs, so it never stops
	 * finishedCallback.
	 */
	private boolean _cancel = false;
	
	//--------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------
	/**
	 * The runnable which is triggered when the request is completed.
	 */
	public Runnable finishedCallback = null;

	/**
	 * The runnable which is triggered when the request fails.
	 */
	public FailedCallBack failedCallback = null;

	/**
	 * Holds the parsed XML tree of the last airport query that succeeded; it is assigned just
	 * before finishedCallback runs so the callback can read it.
	 */
	public EmsNode response = null;

	//--------------------------------------------------------------------------
	// Construction
	//------------------------------------------------------------------------
	private FlightScheduleServer() {
	}

	/**
	 * Creates a new server object.
	 * @return a new server object.
	 */
	public static FlightScheduleServer instance()
	{
		// No instance is shared or cached; every call yields independent callback and cancel
		// state.
		return new FlightScheduleServer();
	}

	/**
	 * Output buffer layout: a Unicode message string, an integer record count, then for each
	 * record an empty EmsForm block followed by that FlightsCount's binary. Returns true only
	 * after aBuffer receives the bytes; any throwable leaves aBuffer unchanged and returns false.
	 */
	public boolean queryFlightStatus(String aLanguage, String aFlightCode, String aFlightNumber, 
			String aDepartureStation, String aArrivalStation, String aDepartureDate, Buffer aBuffer, ErrorPack aResponsedError, String aOption) 
	{
		ByteArrayOutputStream bout = null;
		boolean result = false;
		
		// Created before the try so the finally block can always close it.
		bout = new ByteArrayOutputStream();
		try {
			// Hashtable rejects null values, so a null argument throws NullPointerException at
			// put, which the outer catch turns into a false return.
			Hashtable<String, String> params = new Hashtable();
			params.put("language", aLanguage);
			params.put("Airline_Code", aFlightCode); 
			params.put("tna_Flight_No", aFlightNumber);
			params.put("tna_Dept_station", aDepartureStation);
			params.put("tna_Arrv_station", aArrivalStation);
			params.put("tna_Dept_Date", aDepartureDate);
			params.put("tna_Date_Option", aOption);
			
			// Search by route only when both stations are given and no flight number is given
			DebugLogger.println(TAG, "search condtion: "+params.toString());
			// With stations "A" and "B" and a non-blank airline code and flight number the search
			// is FLTNO; with either station blank it is FLTNO even if the flight number is blank
			// too.
			if(aDepartureStation.trim().length() != 0 && aArrivalStation.trim().length() != 0){
				if(aFlightCode.trim().length() != 0 && aFlightNumber.trim().length() != 0){
					params.put("tna_Searched_By", "FLTNO");
				}else{
					params.put("tna_Searched_By", "STATION");
				}
			}else{
				params.put("tna_Searched_By", "FLTNO");
			}
						
			// Using KSoap webservice
			SoapObject rpc = new SoapObject("http://tempuri.org/", "TNAFlightStatus");
			
	       // Set all input params 
	       Enumeration<String> enumeration = params.keys();
	       // Hashtable enumeration order is not insertion order, so the SOAP properties are added
	       // in no fixed sequence and only their names identify them.
	       while(enumeration.hasMoreElements()){
	    	   String key = enumeration.nextElement().toString();
		       PropertyInfo pi = new PropertyInfo();
		       pi.setName(key);
		       pi.setValue(params.get(key));
		       rpc.addProperty(pi);
	       }
	     	// SOAP 1.1 envelope; the dotNet flag makes ksoap2 encode the parameters in the style
	     	// .NET services expect.
	     	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	     	envelope.bodyOut = rpc;
	     	envelope.dotNet = true;
	     	// Network and XML errors thrown here skip parsing and reach the outer catch, giving
	     	// false.
	     	SoapPrimitive detail = doCallWebService(QUERY_FLIGHT_STATUS, envelope);
			
			Vector<FlightsCount> vector = new Vector<FlightsCount>();
			FlightStatusParser parser = new FlightStatusParser();
			parser.setData(vector);
			
			try {
				// Parse failures, including a null detail, are only printed; records added before
				// the failure are still serialized, and with none the default server message is
				// written.
				parser.parseString(detail.toString());
			}catch(Throwable aThrowable) {
				aThrowable.printStackTrace();
			}
			
			int size = vector.size();
	
			//0: error code
			if(parser._error_pack.getErrorMessage().trim().length()>0) {
				BinaryUtil.writeUniString(bout, parser._error_pack.getErrorMessage()); 
			}else if(size == 0)
				BinaryUtil.writeUniString(bout, MisPageDisplay.instance().getI18nResourceString(R.string.default_server_error_message));
			else {
				BinaryUtil.writeUniString(bout, "");
			}
			BinaryUtil.writeInteger(bout, size);
			//1: data			
			for(int i=0; i<size; i++) {
				// The empty form header precedes every FlightsCount, so a reader of this buffer
				// must consume one form block per record; the timetable buffer has no such block.
				EmsForm a_form = new EmsForm(); 
				a_form.exportToBinary(bout);
				((FlightsCount) vector.get(i)).exportToBinary(bout);		
			}
			result = true;
			if (!result) {
				if (aResponsedError != null) aResponsedError.setErrorMessage(UTF8StrCodec.decode(bout.toByteArray()));
				throw new Exception("ROD Invocation Failed");
			}
			// The caller's buffer is assigned only after all records serialized, so a partial
			// stream is never handed out.
			aBuffer.setData(bout.toByteArray());
		} catch(Throwable aThrowable) {
			// Every failure, network or serialization, is logged and reported only through the
			// false return.
			Logger.instance().logWarning("[FLIGHT_SCHEDULE_ROD_AGENT]", "Failed to do queryFlightStatus! (" + aThrowable.getMessage() + ")");
			result = false;
		} finally {
			// Closing a byte-array stream cannot lose data, so errors here are ignored.
			try { QcHelp.safeCloseOutputStream(bout); } catch(Exception aIgnored) { }
		}

		return result;
	}
	
	/**
	 * Sends a fixed INQ command with no filters and blocks the calling thread until the reply
	 * arrives; the result is delivered only through the callbacks and the response field.
	 */
	public void queryAirportByFlightStatus() {
		try {
			SoapObject rpc = new SoapObject("http://www.airline.example/", "getXMLData");
			
		       // Set all input params
			PropertyInfo pi = new PropertyInfo(); 
		       pi.setName("xmlData");
		       pi.setValue("<Collection><CMD>INQ</CMD></Collection>"); 
		       rpc.addProperty(pi); 
		       
		     	// SOAP 1.0 here, unlike the 1.1 envelopes used by the flight-status and timetable
		     	// queries.
		     	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		     	envelope.bodyOut = rpc;
		     	envelope.dotNet = true;
		     	HttpTransportSE ht = new HttpTransportSE(ServerSetting.getAirportByFlightStatus(), 0);
		     	// The SOAP action is the namespace concatenated with the method name.
		     	ht.call(rpc.getNamespace()+rpc.getName(), envelope);
		     	SoapPrimitive detail = (SoapPrimitive)envelope.getResponse();
		     	
		     	String xml = detail.toString();
		     	// A non-null pack means MSG was "NG" with a non-blank remark; "NG" with a blank
		     	// remark returns null and is treated as success.
		     	com.zalteno.airlines.model.ErrorPack error_pack = resloveErrorMessage(xml);
				if(error_pack != null) {
					if(failedCallback != null && !_cancel && error_pack.error_message.trim().length() != 0) {
						failedCallback.error_pack = error_pack;
						failedCallback.run();
					}
				} else {
					//normal
			     	response = EmsReader.readXmlFromString(xml);
			     	// There is no null check: an unset finishedCallback throws
			     	// NullPointerException, which the catch below reports as the default server
			     	// error.
			     	finishedCallback.run();
				}
		}catch(Throwable aThrowable) {
			// Any exception, including parse errors in the reply, becomes the default server error
			// rather than its own message.
			DebugLogger.println(TAG, Util.getStackTrace(aThrowable));
			runFailedCallbackWithServerError();
		}
	}
	
	/** An exception ends the query: the failed callback gets the default server message, unless cancelled. */
	private void runFailedCallbackWithServerError() {
		// Nothing is reported when no failure callback is set or after cancel() was called.
		if(failedCallback != null && !_cancel) {
			com.zalteno.airlines.model.ErrorPack failed_pack = new com.zalteno.airlines.model.ErrorPack();
			failed_pack.error_code = "";
			failed_pack.error_message = MisPageDisplay.instance().getI18nResourceString(R.string.default_server_error_message);
			failedCallback.error_pack = failed_pack;
			failedCallback.run();
		}
	}
	
	/**
	 * Same callback flow as queryAirportByFlightStatus, but filtered by an IDCD value and a flight
	 * date.
	 */
	public void queryAirportByDate(String aIDCD, String aFltDATE) {
		try {
			SoapObject rpc = new SoapObject("http://www.airline.example/", "getXMLData");
			
			// A null IDCD is sent as the wildcard "*".
			if(aIDCD == null)
				aIDCD = "*";
			
		     PropertyInfo pi = new PropertyInfo(); 
		     
		     pi.setName("xmlData");
		     // Both values are escaped before insertion: an IDCD of "A&B" is sent as
		     // "<IDCD>A&amp;B</IDCD>", and a null date appears as the text "null".
		     String value = "<Collection><CMD>INQ</CMD><IDCD>"+escapeXml(aIDCD)+"</IDCD><FLT_DATE>"+escapeXml(aFltDATE)+"</FLT_DATE></Collection>";
		     DebugLogger.println(TAG, "xmlData: "+value);
		     pi.setValue(value);
		     rpc.addProperty(pi); 
		       
		     SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		     envelope.bodyOut = rpc;
		     envelope.dotNet = true;
		     HttpTransportSE ht = new HttpTransportSE(ServerSetting.getAirportByDate(), 0);

			ht.call(rpc.getNamespace()+rpc.getName(), envelope);
		     	SoapPrimitive detail = (SoapPrimitive)envelope.getResponse();
		     	
		     	String xml = detail.toString();
		    	com.zalteno.airlines.model.ErrorPack error_pack = resloveErrorMessage(xml);
				if(error_pack != null) {
					if(failedCallback != null && !_cancel && error_pack.error_message.trim().length() != 0) {
						failedCallback.error_pack = error_pack;
						failedCallback.run();
					}
				} else {
					//normal
			     	response = EmsReader.readXmlFromString(xml);
			     	finishedCallback.run();
				}
		}catch(Throwable aThrowable) {
			DebugLogger.println(TAG, Util.getStackTrace(aThrowable));
			runFailedCallbackWithServerError();
		}
	}	

	/**
	 * Escapes XML markup characters in a value embedded in the request document.
	 */
	private static String escapeXml(String aValue) {
		// Ampersands are replaced first so that the entities added afterwards are not escaped
		// again. "a<b" becomes "a&lt;b", not "a&amp;lt;b". A null value is sent as the text
		// "null".
		return String.valueOf(aValue).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Output buffer layout: a Unicode message string, an integer record count, then each
	 * TimetableCount's binary directly, with no form block. Returns true once aBuffer is set and
	 * false on any throwable.
	 */
	public boolean queryTimetable(String aLanguage, String aDepartureStation, String aArrivalStation, String aDepartureDate, Buffer aBuffer, ErrorPack aResponsedError){

		ByteArrayOutputStream bout = null;
		boolean result = false;
		
		bout = new ByteArrayOutputStream();
		
		try {
			PropertyInfo pi;
			
			Hashtable<String, String> params = new Hashtable();
			params.put("language", aLanguage);
			params.put("tna_date", aDepartureDate); 
			params.put("tna_Dept_station", aDepartureStation);
			params.put("tna_Arrv_station", aArrivalStation);
			// Putting the same key again replaces the earlier value, so only one language property
			// is sent.
			params.put("language", aLanguage);
			params.put("version", "1");

			SoapObject rpc = new SoapObject("http://tempuri.org/", "TNATimetable");
			
	       // Set all input params 
	       Enumeration<String> enumeration = params.keys();
	       while(enumeration.hasMoreElements()){
	    	   String key = enumeration.nextElement().toString();
		       pi = new PropertyInfo();
		       pi.setName(key);
		       pi.setValue(params.get(key));
		       rpc.addProperty(pi);
	       }
	     	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	     	envelope.bodyOut = rpc;
	     	envelope.dotNet = true;
	     	envelope.setOutputSoapObject(rpc);	     	
			
	     	SoapPrimitive detail = doCallWebService(QUERY_TIMETABLE, envelope);
	     
			Vector<TimetableCount> vector = new Vector<TimetableCount>();
	     	TimetableParser parser = new TimetableParser();
			parser.setData(vector);
			
			try {
				// As in queryFlightStatus, parse errors and a null detail are printed and
				// serialization continues with whatever records were parsed.
				parser.parseString(detail.toString());
			}catch(Throwable aThrowable) {
				aThrowable.printStackTrace();
			}
			
			int size = vector.size();

			//0: error code
			if(parser._error_pack.getErrorMessage().trim().length()>0) {
				BinaryUtil.writeUniString(bout, parser._error_pack.getErrorMessage()); 
			}else if(size == 0)
				BinaryUtil.writeUniString(bout, MisPageDisplay.instance().getI18nResourceString(R.string.default_server_error_message));
			else {
				BinaryUtil.writeUniString(bout, "");
			}
			BinaryUtil.writeInteger(bout, size);
			//1: data			
			for(int i=0; i<size; i++) {
				((TimetableCount) vector.get(i)).exportToBinary(bout);	
			}
			result = true;
			if (!result) {
				if (aResponsedError != null) aResponsedError.setErrorMessage(UTF8StrCodec.decode(bout.toByteArray()));
				throw new Exception("ROD Invocation Failed");
			}
			// Set only after the full buffer is built; on failure the caller's buffer keeps its
			// old data.
			aBuffer.setData(bout.toByteArray());

		}catch(Throwable aThrowable){
			Logger.instance().logWarning("[FLIGHT_SCHEDULE_ROD_AGENT]", "Failed to do queryTimetable! (" + aThrowable.getMessage() + ")");
			result = false;
		} finally {
			try { QcHelp.safeCloseOutputStream(bout); } catch(Exception aIgnored) { }
		}

		return result;
	}
	
	
	/**
	 * Chooses endpoint and SOAP action from aType, performs the blocking HTTP call that fills the
	 * envelope's reply, and returns that reply as a primitive. IOException and
	 * XmlPullParserException propagate to both callers, which catch them.
	 */
	private SoapPrimitive doCallWebService(int aType, SoapSerializationEnvelope aEnvelope) throws IOException, XmlPullParserException  {
		
		String url = "";
		String soapAction = "";
		
		/*
		 * web service for android ksoap
		 */
		SoapPrimitive result = null;
		switch (aType) {
		case QUERY_TIMETABLE:
			url = "http://appfun.airline.example:8080/app/hm/hmws09.asmx";
			soapAction = "http://tempuri.org/TNATimetable";
			DebugLogger.println("[QUERY_TIMETABLE]url:" + url);
			DebugLogger.println("[QUERY_TIMETABLE]soapAction:" + soapAction);
			DebugLogger.println("[QUERY_TIMETABLE]rpc:" + aEnvelope.bodyOut);
	
			HttpTransportSE httpTransportSE = new HttpTransportSE(url, 0);
			httpTransportSE.call(soapAction, aEnvelope);

			break;

		case QUERY_FLIGHT_STATUS:
			url = "http://appfun.airline.example:8080/app/hm/hmws10.asmx";
			soapAction = "http://tempuri.org/TNAFlightStatus";
			DebugLogger.println("[QUERY_FLIGHT_STATUS]url:" + url);
			DebugLogger.println("[QUERY_FLIGHT_STATUS]soapAction:" + soapAction);
			DebugLogger.println("[QUERY_FLIGHT_STATUS]rpc:" + aEnvelope.bodyOut);

			HttpTransportSE httpTransportSE_1 = new HttpTransportSE(url, 0);
			httpTransportSE_1.call(soapAction, aEnvelope);
	
			break;

		default:
			break;
		}
		DebugLogger.println("[QUERY_FLIGHT_STATUS]aEnvelope.getResponse(): "+aEnvelope.getResponse());
		// A reply that is a SoapObject rather than a primitive throws ClassCastException here,
		// which callers report as failure.
		result =  (SoapPrimitive)aEnvelope.getResponse();
		return result;
	}
	
	/**
	 * Returns an empty vector on success and also after any caught exception, and null only when
	 * the service answers without a true result; on success the local record is saved with the
	 * server's subscriber id and date.
	 */
	public Vector subscribeFlightScheduleNotify(int aCategory, String aSubscribeDateTime, Object aSubscribeTarget) {
		Vector<EmsForm> readyObjects = new Vector<EmsForm>();
		try{
			JSONObject body = new JSONObject();
			ValueObject vo = new ValueObject();
			
			// Category 0 expects a Flight target and CATEGORY_TIMETABLE a TimetableInfo; a wrong
			// target type throws ClassCastException, and any other category posts an empty JSON
			// body.
			if (SUBSCRIBED_FLIGHT_SCHEDULE == aCategory){
				Flight flight = (Flight) aSubscribeTarget;
				String language = LanguageMapping.convertLanguagToCI(SystemStatus.getCurrentLanguage());
				String secureKey = "username="+SystemConfig.instance().getLogonUser().getUserName()+"&category="+aCategory+"&session_id="+SystemConfig.instance().getLogonUser().getSessionID()+
										"&departureDatetime="+flight.getDepStdDate()+" "+flight.getDepStdTime()+"&flightNumber="+flight.getAirlineCode()+flight.getFltNo()+
										"&departureStation="+flight.getDepStn()+"&arrivalStation="+flight.getArrStn()+"&language="+language+"&expiredTime="+flight.getArrActDate();
				
				
				body.put("command", "subscribe");
				body.put("user_name", AppService.getMemberProfileAdapter().getMemberName());
				body.put("device_model", AndroidUtil.getDeviceModel());
				// Date and time are joined with one space, for example departure date D and time T
				// give "D T"; arrival_date is built the same way.
				body.put("flight_date", flight.getDepStdDate()+" "+flight.getDepStdTime());
				body.put("flight_no", flight.getAirlineCode()+flight.getFltNo());
				body.put("departure_station", flight.getDepStn());
				body.put("arrival_station", flight.getArrStn());
				body.put("arrival_date", flight.getArrStaDate()+" "+flight.getArrStaTime());
				
				// The local record copies the sent values back out of the body so both match, and
				// adds station names that are not sent.
				vo.put("flight_date", body.getString("flight_date"));
				vo.put("flight_no", body.getString("flight_no"));
				vo.put("departure_station", body.getString("departure_station"));
				vo.put("departure_station_name", flight.getDepStnName());
				vo.put("arrival_station", body.getString("arrival_station"));
				vo.put("arrival_station_name", flight.getArrStnName());
				vo.put("arrival_date", body.getString("arrival_date"));
			} else if (CATEGORY_TIMETABLE == aCategory){
				TimetableInfo timetableInfo = (TimetableInfo) aSubscribeTarget;
				String language = LanguageMapping.convertLanguagToCI(SystemStatus.getCurrentLanguage());
				String secureKey = "username="+SystemConfig.instance().getLogonUser().getUserName()+"&category="+aCategory+"&session_id="+SystemConfig.instance().getLogonUser().getSessionID()+
										"&departureDatetime="+aSubscribeDateTime+"&flightNumber="+""+"&departureStation="+timetableInfo.getDepartureAPCode()+
										"&arrivalStation="+timetableInfo.getArrivalAPCode()+"&language="+language+
										"&expiredTime="+timetableInfo.getArrivalDate()+"&notifyDepartureDatetime="+"";
				
				
				body.put("command", "subscribe");
				body.put("user_name", AppService.getMemberProfileAdapter().getMemberName());
				body.put("device_model", AndroidUtil.getDeviceModel());
				// Timetable subscriptions use the caller's date and send empty flight number and
				// arrival date.
				body.put("flight_date", aSubscribeDateTime);
				body.put("flight_no", "");
				body.put("departure_station", timetableInfo.getDepartureAPCode());
				body.put("arrival_station", timetableInfo.getArrivalAPCode());
				body.put("arrival_date", "");
				
				vo.put("flight_date", body.getString("flight_date"));
				vo.put("flight_no", "");
				vo.put("departure_station", body.getString("departure_station"));
				vo.put("departure_station_name", timetableInfo.getDepartureStationName());
				vo.put("arrival_station", body.getString("arrival_station"));
				vo.put("arrival_station_name", timetableInfo.getArrivalStationName());
				vo.put("arrival_date", body.getString("arrival_date"));
			}
			
			String service_url = AppConfig.getStreamsServiceUrl("flight_subscriber.php");
			StreamsService service = new StreamsService(null);
			JSONObject jsonObj = service.callSession(service_url, body);
			DebugLogger.println(String.valueOf(jsonObj));
			// A reply lacking a "result" key makes getBoolean throw JSONException, which is caught
			// and returns the empty vector without saving.
			if (jsonObj != null && jsonObj.getBoolean("result")){
				vo.put("subscriber_id", jsonObj.getString("subscriber_id"));
				vo.put("subscribed_date", jsonObj.getString("subscribed_date"));
				// The row is stored only after the server confirms, keyed by the server-issued
				// subscriber id.
				AppDatabase.inDatabaseSave("gemobile_flight_subscriber", vo);
			} else {
				readyObjects = null;
				DebugLogger.println("subscribe failed");
			}
					
		} catch (Throwable aThrowable) {
			Log.d(TAG, StringUtils.getThrowableString(aThrowable));
			
			ServiceLog.serviceLog(TAG, "", 6, AppConfig.now(), AppConfig.now(), StringUtils.getThrowableString(aThrowable));
		}
		
		return readyObjects;

	}

	/**
	 * Removes a subscription on the server and, when confirmed, deletes the local row; returns
	 * null on a refused request and an empty vector on success or after a caught exception.
	 */
	public Vector cancel(int aCategory, String aID) {
		Vector readyObjects = new Vector();
		try {
			String secureKey = "username="+SystemConfig.instance().getLogonUser().getUserName()+"&category="+aCategory+"&session_id="+SystemConfig.instance().getLogonUser().getSessionID()+
									"&id="+aID;
			
			JSONObject body = new JSONObject();
			body.put("command", "remove");
			body.put("user_name", AppService.getMemberProfileAdapter().getMemberName());
			body.put("subscriber_id", aID);
			
			String service_url = AppConfig.getStreamsServiceUrl("flight_subscriber.php");
			StreamsService service = new StreamsService(null);
			JSONObject jsobObj = service.callSession(service_url, body);
			DebugLogger.println(String.valueOf(jsobObj));
			if (jsobObj != null && jsobObj.getBoolean("result")){
				// Deletes by the subscriber id echoed in the reply rather than by aID.
				FlightSubscriberTable.deleteData(jsobObj.getString("subscriber_id"));
			} else {
				readyObjects = null;
				DebugLogger.println("subscribe failed");
			}
		} catch (Throwable aThrowable) {
			Logger.instance().logWarning("[FLIGHT_SCHEDULE_NOTIFY_MANAGER]", "Failed to subscribe (" + aThrowable.getMessage() + ")");
		}
		return readyObjects;
	}

	/**
	 * Parses aResponse into aVector; for CATEGORY_TIMETABLE it builds a new vector of
	 * MyFlightTimetable items, otherwise it returns aVector itself with the parsed items.
	 */
	private Vector resolveResponse(Vector aVector, String aResponse, int aCategory) {
		Vector result = aVector;
		try{
			MyFlightParser parser = new MyFlightParser();
			parser.setData(aVector);
			parser.parseString(aResponse);
			
			
			if(CATEGORY_TIMETABLE == aCategory){
				result = new Vector();
				MyFlightTimetable data = null;
				int size = aVector.size();
				for(int i=0; i<size; i++) {
					MyFlightFlightStatus a_data = (MyFlightFlightStatus) aVector.get(i);
					// Only the first flight of each record supplies stations and date; a record
					// without flights throws and the whole conversion is dropped.
					Flight flight = a_data._flightsCount.getFlight(0);
					data = new MyFlightTimetable();
					data._id = a_data._id;
					data._timetableInfo.setDepartureAPCode(flight.getDepStn());
					data._timetableInfo.setArrivalAPCode(flight.getArrStn());
					data._timetableInfo.setDepartureDate(flight.getDepStdDate());
					result.add(data);
				}
			}
		}catch(Throwable aThrowable){
			aThrowable.printStackTrace();
			// On any error the caller gets aVector as filled by the parser, possibly partly, not
			// the converted list.
			result = aVector;
		}
		
		return result;
	}
	 
	/**
	 * Returns the vector produced by resolveResponse, or an empty vector when an exception is
	 * caught.
	 */
	public Vector querySubscribedFlightSchedule(int aCategory) {
		Buffer request = new Buffer();
		String response = "";
		Vector readyObjects = new Vector();

		try {
			// The request starts with the query command code followed by the category.
			request.writeInteger(QUERY_SUBSCRIBED_FLIGHT_SCHEDULE);
			request.writeInteger(aCategory);
			
			String secureKey = "username="+SystemConfig.instance().getLogonUser().getUserName()+"&category="+aCategory+"&session_id="+SystemConfig.instance().getLogonUser().getSessionID()+
									"&type=0";
				
	
			ErrorPack error_pack = new ErrorPack();
			if (error_pack.getErrorCode() == 0) {
				DebugLogger.println(response);
				readyObjects = resolveResponse(readyObjects, response, aCategory);
			}
		 } catch(Throwable aThrowable) {
			 Logger.instance().logWarning("[FLIGHT_SCHEDULE_NOTIFY_MANAGER]", "Failed to query flight schedule from server (" + aThrowable.getMessage() + ")");
		 }
	
		return readyObjects;
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing FlightScheduleServer; callers
	 * assign error_pack and then call run, which hands it to onFailed.
	 */
	public abstract class FailedCallBack implements Runnable{

		// Arguments
		public com.zalteno.airlines.model.ErrorPack error_pack;

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run()
		{
			// error_pack is read at run time, so it must be assigned before run, as every caller
			// here does.
			onFailed(error_pack);
		}

		protected abstract void onFailed(com.zalteno.airlines.model.ErrorPack errorPack);

	}
	
	/**
	 * Returns a pack only when MSG equals "NG" ignoring case and RMK is non-blank; for example MSG
	 * "ng" with RMK "X" yields code "ng" and message "X", while MSG "NG" with RMK "  " yields
	 * null.
	 */
	private static com.zalteno.airlines.model.ErrorPack resloveErrorMessage(String aXml) throws Exception  {
		// The Error Message specified
		EmsNode node = EmsReader.readXmlFromString(aXml);
		com.zalteno.airlines.model.ErrorPack error_pack = null;
		if (node.getChildValue("MSG").equalsIgnoreCase("NG") && node.getChildValue("RMK") != null && node.getChildValue("RMK").trim().length() != 0 ) {
			error_pack = new com.zalteno.airlines.model.ErrorPack();
			error_pack.error_code = node.getChildValue("MSG", "");
			error_pack.error_message = node.getChildValue("RMK", "");
		} 
				
		return error_pack;
	}
	
	/**
	 * Does not stop a request already in progress; it only suppresses later failure callbacks on
	 * this instance.
	 */
	public void cancel() {
		_cancel  = true;
	}
 }
