/*
 * Sends a user's subscription string to the server and turns the server's reply into server
 * commands passed to an observer. execute sends the user name and the length-prefixed UTF-8
 * subscription bytes. It then reads a length-prefixed reply block into memory and walks it as a
 * count followed by length-prefixed commands. createSvrCommand picks the command type from the
 * first two bytes. A bad single command is logged and skipped, but a malformed block aborts the
 * whole exchange. The connection is closed in every case.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.cmd.CategorySyncCmd;
import com.norretix.mis.svr.cmd.MisSvrCommand;
import com.norretix.mis.svr.cmd.SubscriptionActivatedCmd;
import com.norretix.mis.svr.cmd.SubscriptionDeactivatedCmd;
import com.norretix.mis.svr.defs.ClientCommandTable;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateSubscriptionCmd
{
	
	private String _user_name = null;
	private String _substr = null;
	private MsgReceivedObserver _observer = null;
	
	public UpdateSubscriptionCmd(String aUserName, String aSubstr, MsgReceivedObserver aObserver)
	{
		_user_name = aUserName;
		_substr = aSubstr;
		_observer = aObserver;
	}
	
	public void execute() throws CheckedExceptionBox
	{
		MisConnection connection = createConnection();
		InputStream in = connection.getInputStream();
		OutputStream out = connection.getOutputStream();
		InputStream response_in = null;
		CheckedExceptionBox except = null;
		try
		{
			DataExchange.sendProperty(out, _user_name, "UTF8", true);
			// The byte length of the encoded string is sent ahead of the bytes so the server knows
			// how much to read.
			byte[] subs_bytes = UTF8StrCodec.encode(_substr);
			DataExchange.sendLong(out, subs_bytes.length, true);
			DataExchange.sendData(out, subs_bytes, true);
			int sub_info_length = readSubscriptionsInfoLength(connection);
			// Buffers the whole reply so that available() gives the exact number of unread bytes
			// for the bounds checks below.
			response_in = new ByteArrayInputStream(DataExchange.readData(in, sub_info_length, false));
			int sub_count = DataExchange.readProtocol(response_in, true);
			for (int idx = 0;idx < sub_count;idx++)
			{
				long commandLength = DataExchange.readLong(response_in, true);
				// Rejects a command whose stated length is negative or runs past the buffered
				// reply, so a corrupt length cannot read beyond the block.
				if (commandLength < 0 || commandLength > response_in.available())
					throw new CheckedExceptionBox("Failed to read a updated_subscription command (Error Format)");
				byte[] commandData = DataExchange.readData(response_in, (int)commandLength, true);
				// Errors in building or handling one command are logged and do not stop the
				// remaining commands.
				try
				{
					MisSvrCommand aSvrCommand = createSvrCommand(commandLength, commandData);
					if (aSvrCommand != null && _observer != null)
						_observer.onCommandReceived(aSvrCommand);
				}
				catch (Exception ex1)
				{
					Logger.instance().logWarning(getClass(), "Failed to process a updated_subscription command that queried from server");
				}
			}
			response_in.close();
			response_in = null;
			// END_OF_REQUEST is sent only after every command has been read.
			DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
		}
		catch (Exception ex)
		{
			String warning = "Failed to finish the update_subscriptions process (" + ex.getMessage() + ")";
			Logger.instance().logWarning(getClass(), warning);
			except = new CheckedExceptionBox(ex);
		}
		finally
		{
			// Closes the buffer only if an error left it open, because normal completion has
			// already set it to null.
			try{ QcHelp.safeCloseInputStream(response_in); }
			catch (Exception ex1){}
			if (connection != null)
				connection.close();
		}
		if (except != null)
			throw except;
	}
	
	/**
	 * Needs at least two bytes for the type code. An unknown type is logged and gives null, which
	 * the caller skips. Each constructor gets the whole command buffer, including the type bytes.
	 */
	private MisSvrCommand createSvrCommand(long aCommandLength, byte[] aCommandData) throws CheckedExceptionBox
	{
		byte[] type = new byte[2];
		MisSvrCommand cmd = null;
		if (aCommandLength < 2)
			throw new CheckedExceptionBox("Failed to create a received Server Command (Error Format)");
		System.arraycopy(aCommandData, 0, type, 0, 2);
			
		try
		{
			switch (ClientCommandTable.check(type))
			{
				case ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND:
					cmd = new SubscriptionActivatedCmd(aCommandData, (int)aCommandLength);
					break;
				case ClientCommandTable.SUBSCRIPTION_DEACTIVATED_COMMAND:
					cmd = new SubscriptionDeactivatedCmd(aCommandData, (int)aCommandLength);
					break;
				case ClientCommandTable.CATEGORY_SYNC_COMMAND:
					cmd = new CategorySyncCmd(aCommandData, (int)aCommandLength);
					break;
				default:
					Logger.instance().logWarning(getClass(), "Failed to create a received Server Command (Unsupported)");
			}
		}
		catch (Exception ex)
		{
			String warning = "Failed to create a Server Command (" + ex.getMessage() + ")";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(ex);
		}
		
		return cmd;
	}
	
	/**
	 * Reads the reply length under the acknowledgement timeout and then restores the socket's
	 * earlier timeout.
	 */
	private int readSubscriptionsInfoLength(MisConnection connection) throws CheckedExceptionBox
	{
		int timeout = -1;
		int result = 0;
		long length = 0;
		try
		{
			timeout = connection.getSocket().getSoTimeout();
			connection.getSocket().setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
			length = DataExchange.readLong(connection.getInputStream(), false);
			connection.getSocket().setSoTimeout(timeout);
		}
		catch (Exception ex)
		{
			if (timeout >= 0)
			{
				try{ connection.getSocket().setSoTimeout(timeout); }
				catch (Exception ex1){}
			}
			String warning = "Failed to read the subscriptions info length of a update_subscription command (" + ex.getMessage() + ")";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(ex);
		}
		// The length arrives as a long but must fit an int buffer. For example, 2147483648 is
		// rejected here instead of wrapping to a negative value when cast.
		if (length < 0 || length > Integer.MAX_VALUE)
		{
			String warning = "Failed to read the subscriptions info length of a update_subscription command (Error Format)";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(warning);
		}
		result = (int)length;
		return result;
	}
	
	/**
	 * Opens a command channel and asks for the subscription-update process. The socket is closed
	 * if either request fails.
	 */
	private MisConnection createConnection() throws CheckedExceptionBox
	{
		MisConnection connection = new MisConnection();
		OutputStream out = connection.getOutputStream();
		try
		{
			DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
			DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_UPTSUBSCRIPTIONS_PROC, true);
		}
		catch (Exception ex)
		{
			String warning = "Failed to open a valid connection to execute update_subscriptions process (" + ex.getMessage() + ")";
			Logger.instance().logWarning(getClass(), warning);
			if (connection != null)
				connection.close();
			throw new CheckedExceptionBox(ex);
		}
		
		return connection;
	}
	
}
