/*
 * Tells the last connected server that a user is logging out and records whether the server
 * confirmed it. execute opens a connection through createConnection, sends the user name and reads
 * one reply in checkAcknowledgement. It then sends END_OF_REQUEST and closes the connection in a
 * finally block. Errors are wrapped and rethrown only after the close.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;

public class LogoutCmd
{
	private final static long serialVersionUID					= 1L;

	private String _userName 									= null;
	private String _lastConnectedName 							= null;
	private int _lastConnectedPort 								= 0;
	private boolean _result 									= false;
		
	public LogoutCmd(String aUserName, String aLastConnectedName, int aLastConnectedPort)
	{
		_userName 					= aUserName;
		_lastConnectedName 			= aLastConnectedName;
		_lastConnectedPort 			= aLastConnectedPort;
		_result 					= false;
	}
	
	public boolean getResult()
	{
		return _result;
	}
	
	public void execute() throws CheckedExceptionBox
	{
		// An empty name with port 0 means no server was connected, so logout counts as done
		// without any network traffic. _lastConnectedName must not be null here.
		if(_lastConnectedName.equals("") && (_lastConnectedPort == 0))
		{
			_result = true;
			return;
		}

		MisConnection connection = createConnection();
		OutputStream out = connection.getOutputStream();
		CheckedExceptionBox except = null;
		
		try
		{
			DataExchange.sendProperty(out, _userName, "UTF8", true);
		
			_result = checkAcknowledgement(connection);
		
			// Sent even when the server refused, so a false _result does not skip it, and only an
			// exception does.
			DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
		}
		catch(Exception e)
		{
			Logger.instance().logWarning(getClass(), "Failed to finish the logout process (" + e.getMessage() + ")");
			except = new CheckedExceptionBox(e);
		}
		finally
		{
			if(connection != null)
				connection.close();
		}
		
		if(except != null)
			throw except;
	}

	/**
	 * Uses the same timeout swap as the login variant. Only SUCCEED_TO_LOGOUT yields true, any
	 * other code yields false, and a read failure is rethrown.
	 */
	private boolean checkAcknowledgement(MisConnection connection) throws CheckedExceptionBox
	{
		int result;
		int timeout = -1;
		
		try
		{
			timeout = connection.getSocket().getSoTimeout();
			connection.getSocket().setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
			result = DataExchange.readProtocol(connection.getInputStream(), true);
			connection.getSocket().setSoTimeout(timeout);
		}
		catch(Exception e)
		{
			if(timeout >= 0)
			{
				try
				{
					connection.getSocket().setSoTimeout(timeout);
				}
				catch(Exception e2){}
			}
			Logger.instance().logWarning(getClass(), "Failed to read the result of a logout command (" + e.getMessage() + ")");
			throw new CheckedExceptionBox(e);
		}
		
		boolean retVal = true;
		switch(result)
		{
		case ProtocolTable.SUCCEED_TO_LOGOUT:
			retVal = true;
			break;
		default:
			retVal = false;
			break;
		}
		
		return retVal;
	}
	
	private MisConnection createConnection() throws CheckedExceptionBox
	{
		// MisConnection puts this host first but still tries the other cluster entries if it
		// fails, so the socket may end up on a different server.
		MisConnection connection = new MisConnection(_lastConnectedName, _lastConnectedPort);
		OutputStream out = connection.getOutputStream();
		
		try
		{
			DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
			DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_LOGOUT_PROC, true);
		}
		catch(Exception e)
		{
			Logger.instance().logWarning(getClass(), "Failed to open a valid connection to execute logout process (" + e.getMessage() + ")");
			if(connection != null)
			{
				connection.close();
			}
			throw new CheckedExceptionBox(e);
		}
		
		return connection;
	}
}
