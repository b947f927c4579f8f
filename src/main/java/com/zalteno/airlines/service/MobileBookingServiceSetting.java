/*
 * Maps integer service codes to SOAP endpoint settings for a set of booking web services, with one
 * production URL and one test URL per code, and supplies two payment URL templates. getSoapSetting
 * and getDebugSoapSetting each build a fresh SoapSetting for a code, taking the URL from the
 * matching constant and the namespace and method from the shared constants. Every known code gets
 * the same namespace and method, so only the URL tells the services apart. A code outside the
 * switch yields null, so callers must check the result before using it.
 */
package com.zalteno.airlines.service;

public class MobileBookingServiceSetting {

    /**
     * The codes are neither contiguous nor in name order: 2, 5, 7 and 9 are unused, and HMWS44
     * (13) sits below HMWS42 (14). Each value must stay distinct, because both switch statements
     * use these constants as case labels and a duplicate would not compile.
     */
    public static final int BOOKING_HMWS34 = 0;
    public static final int BOOKING_HMWS36 = 1;
    public static final int BOOKING_HMWS35 = 3;
    public static final int BOOKING_HMWS39 = 4;
    public static final int BOOKING_HMWS40 = 6;
    public static final int BOOKING_HMWS37 = 8;
    public static final int BOOKING_HMWS38 = 10;
    public static final int BOOKING_HMWS43 = 11;
    public static final int BOOKING_HMWS41 = 12;
    public static final int BOOKING_HMWS42 = 14;
    public static final int BOOKING_HMWS44 = 13;

    /**
     * Production endpoints, one per service code, which getSoapSetting picks from; each differs
     * from the others only in the service name at the end of the path.
     */
    public static final String BOOKING_HMWS34_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS34.asmx";
    public static final String BOOKING_HMWS36_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS36.asmx";
    public static final String BOOKING_HMWS35_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS35.asmx";
    public static final String BOOKING_HMWS39_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS39.asmx";
    public static final String BOOKING_HMWS40_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS40.asmx";
    public static final String BOOKING_HMWS37_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS37.asmx";
    public static final String BOOKING_HMWS38_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS38.asmx";
    public static final String BOOKING_HMWS43_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS43.asmx";
    public static final String BOOKING_HMWS41_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS41.asmx";
    public static final String BOOKING_HMWS42_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS42.asmx";
    public static final String BOOKING_HMWS44_URL =
            "http://booking.airline.example:8080/svc/HM/HMWS44.asmx";

    /**
     * Test endpoints, matching the production list code for code and returned by
     * getDebugSoapSetting; they differ from production in host and in having no explicit port.
     */
    public static final String BOOKING_HMWS34_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS34.asmx";
    public static final String BOOKING_HMWS36_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS36.asmx";
    public static final String BOOKING_HMWS35_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS35.asmx";
    public static final String BOOKING_HMWS39_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS39.asmx";
    public static final String BOOKING_HMWS40_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS40.asmx";
    public static final String BOOKING_HMWS37_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS37.asmx";
    public static final String BOOKING_HMWS38_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS38.asmx";
    public static final String BOOKING_HMWS43_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS43.asmx";
    public static final String BOOKING_HMWS41_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS41.asmx";
    public static final String BOOKING_HMWS42_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS42.asmx";
    public static final String BOOKING_HMWS44_DEBUG_URL =
            "http://booking-test.airline.example/svc/HM/HMWS44.asmx";

    /**
     * Namespace and operation name shared by every service code in both lookups.
     */
    public static final String SOAP_NAMESPACE = "http://ns.airline.example/";
    public static final String SOAP_METHOD = "getXMLData";

    /**
     * 15 * 60 * 1000 = 900000, which is fifteen minutes when read as milliseconds; the product is
     * computed as an int and widened to long, which is exact at this size.
     */
    public static final long CRN_TIMEOUT = 15 * 60 * 1000;

    // Holds the endpoint, namespace and method of a SOAP service
    public static class SoapSetting {
        /**
         * Public mutable fields; each lookup call returns a new instance, so a caller that edits
         * one does not change what later lookups return.
         */
        public String _url;
        public String _namespace;
        public String _method;
    }

    /**
     * Returns a new SoapSetting pointing at the production endpoint for aService, or null for any
     * code without a case. Example: getSoapSetting(BOOKING_HMWS44), i.e. 13, returns the HMWS44
     * production URL, while getSoapSetting(2) returns null. Adding a service needs a constant plus
     * a case here and a matching case in getDebugSoapSetting.
     */
    public static SoapSetting getSoapSetting(
            int aService) {
        SoapSetting setting = new SoapSetting();

        switch (aService) {
        case BOOKING_HMWS34:
            setting._url = BOOKING_HMWS34_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS36:
            setting._url = BOOKING_HMWS36_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS35:
            setting._url = BOOKING_HMWS35_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS39:
            setting._url = BOOKING_HMWS39_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS40:
            setting._url = BOOKING_HMWS40_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS37:
            setting._url = BOOKING_HMWS37_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS38:
            setting._url = BOOKING_HMWS38_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS43:
            setting._url = BOOKING_HMWS43_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS41:
            setting._url = BOOKING_HMWS41_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS42:
            setting._url = BOOKING_HMWS42_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS44:
            setting._url = BOOKING_HMWS44_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        // The object allocated above is dropped and null is returned, so an unknown code never
        // yields a half-filled setting.
        default:
            setting = null;
            break;
        }

        return setting;
    }

    /**
     * Same lookup as getSoapSetting over the same set of codes, but each case uses the test URL.
     * The two switches must be kept in step case for case, so that moving between production and
     * test never turns a known code into null.
     */
    public static SoapSetting getDebugSoapSetting(
            int aService) {
        SoapSetting setting = new SoapSetting();

        switch (aService) {
        case BOOKING_HMWS34:
            setting._url = BOOKING_HMWS34_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS36:
            setting._url = BOOKING_HMWS36_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS35:
            setting._url = BOOKING_HMWS35_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS39:
            setting._url = BOOKING_HMWS39_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS40:
            setting._url = BOOKING_HMWS40_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS37:
            setting._url = BOOKING_HMWS37_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS38:
            setting._url = BOOKING_HMWS38_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS43:
            setting._url = BOOKING_HMWS43_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS41:
            setting._url = BOOKING_HMWS41_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS42:
            setting._url = BOOKING_HMWS42_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        case BOOKING_HMWS44:
            setting._url = BOOKING_HMWS44_DEBUG_URL;
            setting._namespace = SOAP_NAMESPACE;
            setting._method = SOAP_METHOD;
            break;

        // An unknown code returns null here too, exactly as in the production lookup.
        default:
            setting = null;
            break;
        }

        return setting;
    }

    /**
     * Returns a format template, not a finished URL. Its four %s placeholders are filled in order
     * by ORDERNO, TRIP1, TRIP2 and IDCD, for example by String.format with four arguments.
     */
    public static String getCreditCardServiceUrl() {
        return "https://pay.airline.example/svc/hm/hmp310.aspx?ORDERNO=%s&TRIP1=%s&TRIP2=%s&IDCD=%s";
    }

    /**
     * Also a template, with a single %s for the token value; it is returned unchanged and filled
     * in by the caller.
     */
    public static String getPayPalServiceUrl() {
        return "https://www.paypal.com/webscr&cmd=_express-checkout&token=%s";
    }

}
