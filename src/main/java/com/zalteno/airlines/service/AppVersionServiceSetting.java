/*
 * Maps each SERVICE constant to the namespace, method and endpoint URL a SOAP call needs, and
 * builds the request XML for HMWS29. getSoapSetting takes the URL chosen by the Debug.ENABLE flag,
 * while getDebugSoapSetting always uses the test URL.
 */
package com.zalteno.airlines.service;

public class AppVersionServiceSetting {
	
	public static final String SOAP_NAMESPACE = "http://www.airline.example/";
	public static final String SOAP_METHOD = "getXMLData";
	
	/**
	 * Chosen once, when the class loads, from the compile-time Debug.ENABLE constant.
	 */
	public static final String HMWS29_URL = Debug.ENABLE ? "http://test.airline.example/app/HM/HMWS29.asmx" : "http://api.airline.example:8080/app/HM/HMWS29.asmx";
	public static final String HMWS29_DEBUG_URL = "http://test.airline.example/app/HM/HMWS29.asmx";
	
	public static enum SERVICE {
		HMWS29;
	}
	
	public static class SoapSetting {
		public String _namespace;
		public String _method;
		public String _url;
	}
	
	/**
	 * Returns null for any constant without a case; HMWS29 is the only constant declared.
	 */
	public static SoapSetting getSoapSetting(SERVICE aService) {
		SoapSetting setting = new SoapSetting();
		
		switch (aService) {
			case HMWS29:
				setting._url = HMWS29_URL;	
				setting._namespace = SOAP_NAMESPACE;
				setting._method = SOAP_METHOD;
			break;
			
			default:
				setting = null;
			break;
		}

		return setting;
	}
	
	public static SoapSetting getDebugSoapSetting(SERVICE aService) {
		SoapSetting setting = new SoapSetting();
		
		switch (aService) {
			case HMWS29:
				setting._url = HMWS29_DEBUG_URL;	
				setting._namespace = SOAP_NAMESPACE;
				setting._method = SOAP_METHOD;
			break;
			
			default:
				setting = null;
			break;
		}

		return setting;
	}
	
	public static String getHMWS29RequestXml(String aSystem, String aVersion) {
		// Arguments are inserted as they are, so system A and version 1.0 give
		// <Collection><CMD>INQ</CMD><SYSTEM>A</SYSTEM><VERSION>1.0</VERSION></Collection>.
		String xml_format = "<Collection><CMD>INQ</CMD><SYSTEM>%s</SYSTEM><VERSION>%s</VERSION></Collection>";
		return String.format(xml_format, aSystem, aVersion);
	}
	
}
