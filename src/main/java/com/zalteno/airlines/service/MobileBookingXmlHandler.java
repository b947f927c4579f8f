/*
 * Builds XML request bodies for booking inquiry services from a key/value table. getRequestXML
 * picks a builder by service code. Each builder writes a fixed sequence of elements inside a
 * Collection root with CMD set to INQ, pulling every value through getString, which enforces
 * required keys and escapes the text. A missing required key aborts the whole build with an
 * exception, so no partial XML is returned.
 */
package com.zalteno.airlines.service;

import java.util.Hashtable;

public class MobileBookingXmlHandler {
    /**
     * Service codes accepted by getRequestXML; HMWS12 and HMWS20 produce the same request body.
     */
    public static final int HMWS11 = 0;
    public static final int HMWS12 = 1;
    public static final int HMWS20 = 2;
    
    private static boolean _cancel = false;
    public static Runnable finishedCallback = null;
    
    private static String TAG = "MobileBookingXmlHandler";
    
    /**
     * Returns null for a code with no case, and lets the exception for a missing required key
     * propagate to the caller.
     */
    private static String getRequestXML(
            Hashtable<String, String> aParams, 
            int aService) throws Exception { 
        String xml = null;
        
        switch (aService) {
        case HMWS11:
            xml = getHMWS11RequestXml(aParams);
            break;
        // Fall-through: HMWS12 has no statements of its own, so it shares the HMWS20 builder.
        case HMWS12:
        case HMWS20:
            xml = getHMWS20RequestXml(aParams);
            break;
        default:
            break;
        }
        
        return xml;
    }
    
    /**
     * Requires TRIP_TYPE, both departure-leg stations, DEP_DATE and SEAT_AMT. The return-leg
     * stations and ARR_DATE are optional and become empty elements; for example, a one-way table
     * without ARR_DATE yields <ARR_DATE></ARR_DATE>. Without SEAT_AMT it throws "Key: SEAT_AMT is
     * required!" after the earlier elements were appended, and the builder is discarded.
     */
    private static String getHMWS11RequestXml(
            Hashtable<String, String> aParams) throws Exception {
        StringBuilder sb = new StringBuilder();
        
        sb.append("<Collection>");
        sb.append("<CMD>INQ</CMD>");
        sb.append("<TRIP_TYPE>").append(getString(aParams, "TRIP_TYPE", "", true)).append("</TRIP_TYPE>");
        sb.append("<DEP_DEP_STATION>").append(getString(aParams, "DEP_DEP_STATION", "", true)).append("</DEP_DEP_STATION>");
        sb.append("<DEP_ARR_STATION>").append(getString(aParams, "DEP_ARR_STATION", "", true)).append("</DEP_ARR_STATION>");
        sb.append("<ARR_DEP_STATION>").append(getString(aParams, "ARR_DEP_STATION", "", false)).append("</ARR_DEP_STATION>");
        sb.append("<ARR_ARR_STATION>").append(getString(aParams, "ARR_ARR_STATION", "", false)).append("</ARR_ARR_STATION>");
        sb.append("<DEP_DATE>").append(getString(aParams, "DEP_DATE", "", true)).append("</DEP_DATE >");
        sb.append("<ARR_DATE>").append(getString(aParams, "ARR_DATE", "", false)).append("</ARR_DATE>");
        sb.append("<SEAT_AMT>").append(getString(aParams, "SEAT_AMT", "", true)).append("</SEAT_AMT>");
        sb.append("</Collection>");
        
        return sb.toString();
    }
    
    /**
     * Same layout as the HMWS11 body, but it adds the required FQCARDNO, PASSWD and ID_CD after
     * TRIP_TYPE and ends with the required RBD instead of SEAT_AMT.
     */
    private static String getHMWS20RequestXml(
            Hashtable<String, String> aParams) throws Exception {
        StringBuilder sb = new StringBuilder();
        
        sb.append("<Collection>");
        sb.append("<CMD>INQ</CMD>");
        sb.append("<TRIP_TYPE>").append(getString(aParams, "TRIP_TYPE", "", true)).append("</TRIP_TYPE>");
        sb.append("<FQCARDNO>").append(getString(aParams, "FQCARDNO", "", true)).append("</FQCARDNO>");
        sb.append("<PASSWD>").append(getString(aParams, "PASSWD", "", true)).append("</PASSWD>");
        sb.append("<ID_CD>").append(getString(aParams, "ID_CD", "", true)).append("</ID_CD>");
        sb.append("<DEP_DEP_STATION>").append(getString(aParams, "DEP_DEP_STATION", "", true)).append("</DEP_DEP_STATION>");
        sb.append("<DEP_ARR_STATION>").append(getString(aParams, "DEP_ARR_STATION", "", true)).append("</DEP_ARR_STATION>");
        sb.append("<ARR_DEP_STATION>").append(getString(aParams, "ARR_DEP_STATION", "", false)).append("</ARR_DEP_STATION>");
        sb.append("<ARR_ARR_STATION>").append(getString(aParams, "ARR_ARR_STATION", "", false)).append("</ARR_ARR_STATION>");
        sb.append("<DEP_DATE>").append(getString(aParams, "DEP_DATE", "", true)).append("</DEP_DATE >");
        sb.append("<ARR_DATE>").append(getString(aParams, "ARR_DATE", "", false)).append("</ARR_DATE>");
        sb.append("<RBD>").append(getString(aParams, "RBD", "", true)).append("</RBD>");
        sb.append("</Collection>");
        
        return sb.toString();
    }
    
    /**
     * Hashtable cannot hold null values, so a null from get means the key is absent. A present
     * empty string counts as supplied even when aRequire is true. The default is escaped like any
     * other value.
     */
    private static String getString(
            Hashtable<String, String> aParams, 
            String aKey, 
            String aDefaultValue,
            boolean aRequire) throws Exception {
        String value = aParams.get(aKey);
        if (value == null) {
            if (aRequire) {
                throw new Exception("Key: " + aKey + " is required!");
            }
            value = aDefaultValue;
        }
        
        return escapeXml(value);
    }
    
    /**
     * Replaces the five XML special characters with their entities and copies everything else
     * unchanged; for example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;. The builder starts at
     * the input length and grows as entities lengthen the text.
     */
    private static String escapeXml(String aValue) {
        StringBuilder sb = new StringBuilder(aValue.length());
        for (int i = 0; i < aValue.length(); i++) {
            char c = aValue.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
}
