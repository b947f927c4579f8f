package com.zalteno.airlines.defs;

/**
 * CLASS
 * 
 * A list of the status values for a network session for the communication
 * with the backend service.
 */
public class SessionStatus {
	public final static int CONNECTED = 0;
	
	public final static int DISCONNECTED = 1;
	
	public final static int OCCUPIED = 2;

	public final static int OFFLINE = -1;
}
