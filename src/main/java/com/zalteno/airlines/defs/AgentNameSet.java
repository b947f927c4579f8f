package com.zalteno.airlines.defs;

/**
 * CLASS
 * 
 * A utility class contains all agent names.
 */
public class AgentNameSet {
	/**
	 * The agent for MOBILE BOOKING functions.
	 */
	public final static String MOBILE_BOOKING_AGENT = "[MOBILE_BOOKING_AGENT]";

	/**
	 * The agent for FLIGHT SCHEDULE functions.
	 */
	public final static String FLIGHT_SCHEDULE_ROD_AGENT = "[FLIGHT_SCHEDULE_ROD_AGENT]";

	/**
	 * The agent to notify the flight schedule manager.
	 */
	public final static String FLIGHT_SCHEDULE_NOTIFY_MANAGER = "[FLIGHT_SCHEDULE_NOTIFY_MANAGER]";

	/**
	 * The agent for MY FLIGHT functions
	 */
	public final static String MY_FLIGHT_ROD_AGENT = "[MY_FLIGHT_ROD_AGENT]";

	/**
	 * The agent for MOBILE CHECK IN functions
	 */
	public final static String MOBILE_CHECK_IN_ROD_AGENT = "[MOBILE_CHECK_IN_ROD_AGENT]";
}
