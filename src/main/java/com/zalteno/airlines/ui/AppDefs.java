/*
 * Holds server script names; StreamsFEService passes SERVICE_AD_PROMOTION to
 * AppConfig.getStreamsServiceUrl to build its URL.
 */
package com.zalteno.airlines.ui;

public interface AppDefs {

	public static final String SERVICE_USER_REGISTER = "member_register.php";
	public static final String SERVICE_FLIGHT_SUBSCRIBER = "flight_subscriber.php";
	public static final String SERVICE_AD_PROMOTION = "ad_promotion.php";

}
