/*
 * Collects constants for remote SOAP services: namespaces, method names, and endpoint addresses in
 * paired TEST/DEBUG and plain forms. It also defines a sync interval. Only the two airport lookups
 * go through accessor methods, and each returns the plain, non-test constant. Callers read every
 * other value directly. The class holds no state.
 */
package com.zalteno.airlines.defs;

/**
 * CLASS
 * 
 * The class for the definition of the server addresses in the project.
 */
public class ServerSetting {
	public final static String MEMBER_SERVICE_SERVICE_SOAP_NAMESPACE = "http://www.airline.example/";

	/**
	 * SOAP method name used together with the namespace above for the member service endpoints.
	 */
	public final static String MEMBER_SERVICE_SERVICE_SOAP_METHOD = "getXMLData";

	public final static String TEST_MEMBER_SERVICE_SERVICE_SOAP_LOGIN = "http://tapp.airline.example/APP/HM/HMWS04.asmx";

	public final static String TEST_MEMBER_SERVICE_SERVICE_SOAP_MEMBER_INFO = "http://tapp.airline.example/APP/HM/HMWS05.asmx";

	public final static String TEST_MEMBER_SERVICE_SERVICE_SOAP_MILE = "http://tapp.airline.example/APP/HM/HMWS06.asmx";

	public final static String TEST_MEMBER_SERVICE_SERVICE_SOAP_PNR = "http://tapp.airline.example/APP/HM/HMWS32.asmx";

	public final static String TEST_MEMBER_SERVICE_SERVICE_SOAP_TICKET = "http://tapp.airline.example/APP/HM/HMWS33.asmx";

	public final static String MEMBER_SERVICE_SERVICE_SOAP_LOGIN = "http://appfun.airline.example:8080/APP/HM/HMWS04.asmx";

	public final static String MEMBER_SERVICE_SERVICE_SOAP_MEMBER_INFO = "http://appfun.airline.example:8080/APP/HM/HMWS05.asmx";

	public final static String MEMBER_SERVICE_SERVICE_SOAP_MILE = "http://appfun.airline.example:8080/APP/HM/HMWS06.asmx";

	public final static String MEMBER_SERVICE_SERVICE_SOAP_PNR = "http://appfun.airline.example:8080/APP/HM/HMWS32.asmx";

	public final static String MEMBER_SERVICE_SERVICE_SOAP_TICKET = "http://appfun.airline.example:8080/APP/HM/HMWS33.asmx";

	/**
	 * Format string with one %s placeholder, meant to be filled by String.format with the query
	 * value.
	 */
	public final static String MEMBER_SERVICE_APPLAY_CONFIRM_URL = "https://app.airline-booking.example/aq/APP/AQ/AQP2W0.aspx?FQCARD_NO=%s";

	private final static String TEST_GET_AIRPORT_BY_FLIGHTSTATUS = "http://tapp.airline.example/APP/HM/HMWS31.asmx";

	private final static String GET_AIRPORT_BY_FLIGHTSTATUS = "http://appfun.airline.example:8080/APP/HM/HMWS31.asmx";

	/**
	 * Returns the non-test constant. Switching to the test address means changing this return.
	 */
	public static String getAirportByFlightStatus() {
		return GET_AIRPORT_BY_FLIGHTSTATUS;
	}

	private final static String TEST_GET_AIRPORT_BY_DATE = "http://tapp.airline.example/APP/HM/HMWS30.asmx";

	private final static String GET_AIRPORT_BY_DATE = "http://appfun.airline.example:8080/APP/HM/HMWS30.asmx";

	/**
	 * Returns the non-test constant, like getAirportByFlightStatus.
	 */
	public static String getAirportByDate() {
		return GET_AIRPORT_BY_DATE;
	}

	public final static String DEBUG_TIMETABLE_SERVICE_SOAP_URL = "http://tapp.airline.example:8080/app/hm/hmws09.asmx";

	public final static String TIMETABLE_SERVICE_SOAP_URL = "http://appfun.airline.example:8080/app/hm/hmws09.asmx";

	/**
	 * Method name for the timetable request, paired with the namespace constant that follows.
	 */
	public final static String TIMETABLE_SERVICE_SOAP_METHOD = "TNATimetable";

	public final static String TIMETABLE_SERVICE_SOAP_NAMESPACE = "http://tempuri.org/";

	public final static String DEBUG_FLIGHTSTATUS_SERVICE_SOAP_URL = "http://tapp.airline.example:8080/app/hm/hmws10.asmx";

	public final static String FLIGHTSTATUS_SERVICE_SOAP_URL = "http://appfun.airline.example:8080/app/hm/hmws10.asmx";

	/**
	 * Method name for the flight-status request, paired with the namespace constant that follows.
	 */
	public final static String FLIGHTSTATUS_SERVICE_SOAP_METHOD = "TNAFlightStatus";

	public final static String FLIGHTSTATUS_SERVICE_SOAP_NAMESPACE = "http://tempuri.org/";

	/**
	 * Evaluates to 120000 (2 × 60 × 1000), which is two minutes when counted in milliseconds.
	 */
	public final static long SYNC_DURATION_TIME = 2 * 60 * 1000;
}
