/*
 * Sends flight lookups to a remote agent through MisHandler's remote access and hands back the raw
 * reply. Each query method packs a query-type code, the language and its lookup keys into a
 * Buffer. It then calls callRodService as the logged-on user with the agent name and collects the
 * reply in a byte stream. On success the reply bytes go into the caller's Buffer; on failure the
 * reply is decoded as UTF-8 into the ErrorPack, a warning is logged and false is returned.
 */
package com.zalteno.airlines.service;

import com.norretix.lang.ErrorPack;
import com.norretix.mis.jcore.MisHandler;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.zalteno.airlines.config.SystemConfig;

import java.io.ByteArrayOutputStream;

public class MyFlightServer{
	
	/**
	 * Leading integer of each request, which tells the agent which lookup follows.
	 */
	private static int QUERY_BY_PNR = 0;
	private static int QUERY_BY_TICKET_NUMBER = 1;
	private static int QUERY_BY_CARD_NUMBER = 2;
	
	public static int CATEGORY_FLIGHT_STATUS = 0;
	public static int CATEGORY_TIMETABLE = 1;
	
	private static MyFlightServer _instance = null;
	
	private MyFlightServer() {
	}
	
	/**
	 * Not synchronized, and a new object replaces the cached one whenever MisHandler.instance() is
	 * null, so callers cannot rely on getting the same object each time.
	 */
	public static MyFlightServer instance() {
		if( _instance == null || MisHandler.instance() == null ) {
			_instance = new MyFlightServer();
		}
		return _instance;
	}
	
	/**
	 * The write order (code 0, language, PNR, last name, first name) is the layout the agent
	 * receives, and it must stay in step with the agent. Any Throwable, including a null
	 * MisHandler or logon user, ends in a logged warning and false rather than an exception.
	 */
	public boolean queryByPnr(String aLanguage, String aPnrID, String aLastName, String aFirstName, Buffer aBuffer, ErrorPack aResponsedError) {		
		Buffer rb;
		ByteArrayOutputStream baos = null;
		boolean result;
		try {
			rb = new Buffer();
			rb.writeInteger(QUERY_BY_PNR);
			rb.writeUniString(aLanguage);
			rb.writeUniString(aPnrID);
			rb.writeUniString(aLastName);
			rb.writeUniString(aFirstName);
			baos = new ByteArrayOutputStream();
			result = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(), "[MY_FLIGHT_ROD_AGENT]", rb, baos);
			
			// Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
			// the reply.
			baos.flush();
			baos.close();
			
			if( !result ) {
				if( aResponsedError != null ) {
					aResponsedError.setErrorMessage(UTF8StrCodec.decode(baos.toByteArray()));					
				}
				// Thrown only so that the catch block logs the failure; the method then returns
				// false with the error message already set.
				throw new Exception("ROD Invocation Failed");
			} else {
	    		aBuffer.setData(baos.toByteArray());
	    	}
			
			return result;
		} catch (Throwable ex) {
			Logger.instance().logWarning("[MY_FLIGHT_ROD_AGENT]", "Failed to do queryFlightStatus! (" + ex.getMessage() + ")");
		} finally {
			try {
				// Runs on every path; baos is still null if the failure came before the stream was
				// created.
				QcHelp.safeCloseOutputStream(baos);
			} catch (Exception ex) {
			}
		}
		return false;
	}
	
	/**
	 * Uses code 2 and sends only the language, card number and password, with no name fields;
	 * otherwise it handles success and failure like queryByPnr.
	 */
	public boolean queryByCardNumber(String aLanguage, String aCardID, String aPassword, Buffer aBuffer, ErrorPack aResponsedError) {		
		Buffer rb;
		ByteArrayOutputStream baos = null;
		boolean result;
		try {
			rb = new Buffer();
			rb.writeInteger(QUERY_BY_CARD_NUMBER);
			rb.writeUniString(aLanguage);
			rb.writeUniString(aCardID);
			rb.writeUniString(aPassword);
			baos = new ByteArrayOutputStream();
			result = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(), "[MY_FLIGHT_ROD_AGENT]", rb, baos);
			
			baos.flush();
			baos.close();
			
			if( !result ) {
				if( aResponsedError != null ) {
					aResponsedError.setErrorMessage(UTF8StrCodec.decode(baos.toByteArray()));					
				}
				throw new Exception("ROD Invocation Failed");
			} else {
	    		aBuffer.setData(baos.toByteArray());
	    	}
			
			return result;
		} catch (Throwable ex) {
			Logger.instance().logWarning("[MY_FLIGHT_ROD_AGENT]", "Failed to do queryFlightStatus! (" + ex.getMessage() + ")");
		} finally {
			try {
				QcHelp.safeCloseOutputStream(baos);
			} catch (Exception ex) {
			}
		}
		return false;
	}
	
	/**
	 * Uses code 1 with language, ticket number, last name and first name, in that order; the reply
	 * and any error are handled as in queryByPnr.
	 */
	public boolean queryByTicketNumber(String aLanguage, String aTicketNumber, String aLastName, String aFirstName, Buffer aBuffer, ErrorPack aResponsedError) {		
		Buffer rb;
		ByteArrayOutputStream baos = null;
		boolean result;
		try {
			rb = new Buffer();
			rb.writeInteger(QUERY_BY_TICKET_NUMBER);
			rb.writeUniString(aLanguage);
			rb.writeUniString(aTicketNumber);
			rb.writeUniString(aLastName);
			rb.writeUniString(aFirstName);
			baos = new ByteArrayOutputStream();
			result = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(), "[MY_FLIGHT_ROD_AGENT]", rb, baos);
			
			baos.flush();
			baos.close();
			
			if( !result ) {
				if( aResponsedError != null ) {
					aResponsedError.setErrorMessage(UTF8StrCodec.decode(baos.toByteArray()));					
				}
				throw new Exception("ROD Invocation Failed");
			} else {
	    		aBuffer.setData(baos.toByteArray());
	    	}
			
			return result;
		} catch (Throwable ex) {
			Logger.instance().logWarning("[MY_FLIGHT_ROD_AGENT]", "Failed to do queryFlightStatus! (" + ex.getMessage() + ")");
		} finally {
			try {
				QcHelp.safeCloseOutputStream(baos);
			} catch (Exception ex) {
			}
		}
		return false;
	}
    
}
