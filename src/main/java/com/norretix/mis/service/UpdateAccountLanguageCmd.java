/*
 * Sends a user's language setting to the server over a short-lived command connection and records
 * whether the server accepted it. execute opens the connection through createConnection and writes
 * the user name and language. It then reads one reply in checkAcknowledgement and sends
 * END_OF_REQUEST. The connection is always closed before any failure is rethrown, and getResult is
 * meaningful only after execute returns normally.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;

public class UpdateAccountLanguageCmd
{
	
	private boolean _result = false;
	private String _user_name = null;
	private int _language = -1;
	
	public UpdateAccountLanguageCmd(String aUserName, int aLanguage)
	{
		_result = false;
		_user_name = aUserName;
		_language = aLanguage;
	}
	
	public boolean getResult()
	{
		return _result;
	}
	
	/**
	 * The error is held until the finally block has closed the connection, and then rethrown.
	 */
	public void execute() throws CheckedExceptionBox
	{
		MisConnection connection = createConnection();
		OutputStream out = connection.getOutputStream();
		CheckedExceptionBox except = null;
		try
		{
			DataExchange.sendProperty(out, _user_name, "UTF8", true);
			DataExchange.sendInteger(out, _language, false);
			checkAcknowledgement(connection);
			DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
		}
		catch (Exception ex)
		{
			String warning = "Failed to finish the update_account_language process (" + ex.getMessage() + ")";
			Logger.instance().logWarning(getClass(), warning);
			except = new CheckedExceptionBox(ex);
		}
		finally
		{
			if (connection != null)
				connection.close();
		}
		if (except != null)
			throw except;
	}
	
	/**
	 * Applies the acknowledgement timeout only for this single read, then restores the socket's
	 * earlier timeout, on failure too.
	 */
	private void checkAcknowledgement(MisConnection connection) throws CheckedExceptionBox
	{
		int timeout = -1;
		int cmd;
		try
		{
			timeout = connection.getSocket().getSoTimeout();
			connection.getSocket().setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
			cmd = DataExchange.readProtocol(connection.getInputStream(), true);
			connection.getSocket().setSoTimeout(timeout);
		}
		catch (Exception ex)
		{
			// A timeout of -1 means the original value was never read, so there is nothing to
			// restore.
			if (timeout >= 0)
			{
				try{ connection.getSocket().setSoTimeout(timeout); }
				catch (Exception ex1){}
			}
			String warning = "Failed to read the result of a update_account_language command (" + ex.getMessage() + ")";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(ex);
		}
		switch (cmd)
		{
			case ProtocolTable.FAILED_TO_UPDATE_ACCOUNT_LANGUAGE:
				_result = false;
				break;
			case ProtocolTable.SUCCEED_TO_UPDATE_ACCOUNT_LANGUAGE:
				_result = true;
				break;
			// Only an explicit failure code sets the result to false. Any other reply counts as
			// success.
			default:
				_result = true;
		}
	}
	
	/**
	 * Opens a command channel and asks for the update process. The socket is closed if either
	 * request fails.
	 */
	private MisConnection createConnection() throws CheckedExceptionBox
	{
		MisConnection connection = new MisConnection();
		OutputStream out = connection.getOutputStream();
		try
		{
			DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
			DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_UPDATE_ACCOUNT_LANGUAGE_PROC, true);
		}
		catch (Exception ex)
		{
			String warning = "Failed to open a valid connection to execute update_account_language process (" + ex.getMessage() + ")";
			Logger.instance().logWarning(getClass(), warning);
			if (connection != null)
				connection.close();
			throw new CheckedExceptionBox(ex);
		}
		
		return connection;
	}
	
}
