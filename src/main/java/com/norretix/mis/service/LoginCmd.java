/*
 * Runs a login exchange with a server and keeps the outcome in fields that the caller reads
 * afterwards through the getters. execute may first attempt a license unlock. createConnection
 * then opens the socket and sends the two opening codes, and execute streams the credentials,
 * language, version, license status, process id and extra bytes in a fixed order.
 * checkAcknowledgement maps the server's reply onto the result code. Only on acceptance does
 * execute sync the server and contact tables by hash, read the real name and read the dispatched
 * address. The connection opened by execute is closed in a finally block before any wrapped error
 * is rethrown.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.MisLicense;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.MisContactStore;
import com.norretix.mis.model.MisServerStore;
import com.norretix.util.BinaryUtil;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.UTF8StrCodec;

import java.io.InputStream;
import java.io.OutputStream;

public class LoginCmd
{
	private final static long serialVersionUID					= 1L;
	/**
	 * checkAcknowledgement also sets 2, 3, 4, 7, 8 and 9 for other server replies, and the value
	 * stays 1 until a reply has been read.
	 */
	private int _authorizedResult								= 1;
		// 0 = success, 1 = failure, 6 = mis core unlock failure
	private String _softwareVersion 							= null;
	private String _userName 									= null;
	private String _password 									= null;
	private String _imei 										= null;
	private byte[] _extraInfo 									= null;
	private String _realName									= null;
	/**
	 * Integer.MAX_VALUE means no error code was received, because only a 16 reply fills this field
	 * and _errorMsg.
	 */
	private int _errorCode 										= Integer.MAX_VALUE;
	private String _errorMsg									= "";
	private int _language 										= 134;
	
	/**
	 * These stay empty and 0 unless an accepted login returns a dispatched host:port that can be
	 * parsed.
	 */
	private String _dispatchedServerName						= null;
	private int _dispatchedServerPort							= 0;
	
	/**
	 * Only stores the inputs and resets the results, and no network work happens until execute. A
	 * null extraInfo is sent as length 0.
	 */
	public LoginCmd(String aSoftwareVersion, String aUserName, String aPassword, int aLanguage, String imei, byte[] extraInfo)
	{
		_softwareVersion 		= aSoftwareVersion;
		_userName 				= aUserName;
		_password 				= aPassword;
		_language 				= aLanguage;
		_imei					= imei;
		_extraInfo 				= extraInfo;
		_authorizedResult 		= 1;
		_realName 				= "";
		_errorCode 				= Integer.MAX_VALUE;
		_errorMsg				= "";
		_dispatchedServerName	= "";
		_dispatchedServerPort	= 0;
	}
	
	public int getResult()
	{
		return _authorizedResult;
	}
	
	public String getRealName()
	{
		return _realName;
	}
	
	public String getDispatchedServerName()
	{
		return _dispatchedServerName;
	}
	
	public int getDispatchedServerPort()
	{
		return _dispatchedServerPort;
	}
	
	public int getErrorCode()
	{
		return _errorCode;
	}
	
	public String getErrorMessage()
	{
		return _errorMsg;
	}

	/**
	 * The server reads the fields by position, so each send must match what it expects next.
	 * Errors inside the exchange are wrapped and rethrown only after the finally block has closed
	 * the connection. A failure to connect propagates straight from createConnection.
	 */
	public void execute() throws CheckedExceptionBox
	{
		// When isUnlockRequired returns 2, an unlock must succeed before any connection is made.
		// Otherwise the result becomes 6 and nothing is sent.
		if(MisLicense.isUnlockRequired() == 2)
		{
			boolean unlocked = MisLicense.unlockMisCore(MisServerStore.instance().getDomain(), _userName);
			if(!unlocked)
			{
				//Failed..
				_authorizedResult = 6;
				return;
			}
		}
		
		Logger.instance().logOut("Try to create a connection to login");
		MisConnection connection 			= createConnection();
		OutputStream out 					= connection.getOutputStream();
		InputStream in 						= connection.getInputStream();
		CheckedExceptionBox except 			= null;
		
		Logger.instance().logOut("Succeed to create a connection to login");
		
		try
		{
			DataExchange.sendProperty(out, _userName, "UTF8", true);
			Logger.instance().logOut("User Name has been sent");
			
			DataExchange.sendProperty(out, _password, "UTF8", true);
			Logger.instance().logOut("Password has been sent");
			
			DataExchange.sendProperty(out, _imei, "UTF8", true);
			Logger.instance().logOut("Device Profile has been sent");
			
			DataExchange.sendInteger(out, _language, false);
			Logger.instance().logOut("Language has been sent");
			
			DataExchange.sendProperty(out, _softwareVersion, "UTF8", true);
			Logger.instance().logOut("Software Version has been sent");
			
			// Any non-zero unlock requirement leads to a fresh unlock attempt here, whose outcome
			// is reported as 176 or 177. The code 178 is sent when no unlock is needed.
			if(MisLicense.isUnlockRequired() != 0)
			{
				boolean unlocked = MisLicense.unlockMisCore(MisServerStore.instance().getDomain(), _userName);
				DataExchange.sendProtocol(out, 
						unlocked ? 176 : 177, true);	
			}
			else
			{
				DataExchange.sendProtocol(out, 178, true);
			}
			Logger.instance().logOut("The status of MIS Core License has been sent");
			
			DataExchange.sendLong(out, JCoreConfig.instance().getProcessId(), false);
			Logger.instance().logOut("Process ID has been sent");
			
			// The length is always written so the server can tell where the block ends. For
			// example, a 3-byte array sends 3 and then the bytes, while null and an empty array
			// both send just 0.
			if(_extraInfo != null)
			{
				DataExchange.sendInteger(out, _extraInfo.length, false);
				if(_extraInfo.length > 0) {
					DataExchange.sendData(out, _extraInfo, true);
				}
			}
			else
			{
				DataExchange.sendInteger(out, 0, false);
			}
			Logger.instance().logOut("Extra Info has been sent");
			
			// Only a 15 reply returns true. On every other reply the table sync and dispatch steps
			// are skipped, and execute goes straight to the closing code.
			if(checkAcknowledgement(connection))
			{
				int result;
				// The client sends its cached server-table hash. A reply of 81 is followed by a
				// long length, that many bytes and a 16-byte hash, and these replace the stored
				// profiles and hash. Any other reply leaves the store unchanged.
				DataExchange.sendData(out, MisServerStore.instance().getHash(), true);
				result = DataExchange.readProtocol(in, true);
				if(result == 81)
				{
					long cluster_tbl_length 		= DataExchange.readLong(in, true);
					byte[] cluster_tbl_data			= DataExchange.readData(in, (int)cluster_tbl_length, true);
					byte[] cluster_tbl_hash			= DataExchange.readData(in, 16, true);
					MisServerStore.instance().updateStore(null, MisServerStore.parseServerProfilesFromBinary(cluster_tbl_data), cluster_tbl_hash, null, 0);
				}
				
				// Same exchange for the contact table, where 97 marks that new data and a new hash
				// follow.
				DataExchange.sendData(out, MisContactStore.instance().getHash(), true);
				result = DataExchange.readProtocol(in, true);
				if(result == 97)
				{
					long contact_tbl_length			= DataExchange.readLong(in, true);
					byte[] contact_tbl_data			= DataExchange.readData(in, (int)contact_tbl_length, true);
					byte[] contact_tbl_hash			= DataExchange.readData(in, 16, true);
					MisContactStore.instance().updateStore(MisContactStore.parseContactsFromBinary(contact_tbl_data), contact_tbl_hash);
				}
				
				// The name length arrives as a protocol value, and then that many bytes are
				// decoded as UTF-8.
				int realNameLen 			= DataExchange.readProtocol(in, true);
				byte[] realNameData 		= DataExchange.readData(in, realNameLen, true);
			    _realName 					= UTF8StrCodec.decode(realNameData);
			    Logger.instance().logOut("Read Real Name = " + _realName);
				
				// Tells the server whether the reached profile is public (82) or not (83). The
				// server then replies with a one-byte length and a host:port string of that many
				// bytes.
				int network_type			= connection.isPublicConnection() ? 82 : 83;
				DataExchange.sendProtocol(out, network_type, true);
				byte[] lenData 				= DataExchange.readData(in, 1, true);
			    // Masking with 0xFF reads the length byte as 0..255 rather than as a negative
			    // value.
			    byte[] uriData 				= DataExchange.readData(in, lenData[0] & 0xFF, true);
			    String uri					= new String(uriData);
			    Logger.instance().logOut("Read Dispatched URL = " + uri);
				if(!uri.equals("0.0.0.0:0") && (uri.indexOf(":") >= 0))
				{
					try
					{
						_dispatchedServerName 	= uri.substring(0, uri.indexOf(":"));
						_dispatchedServerPort	= Integer.parseInt(uri.substring(uri.indexOf(":") + 1));
					}
					catch(Exception e)
					{
						Logger.instance().logWarning(getClass(), "Failed to parse the dispatched URL (" + e.getMessage() + ")");
						// If the port part is not a number, this falls back to the server that
						// this connection actually reached.
						_dispatchedServerName 	= connection.getServerName();
						_dispatchedServerPort	= connection.getServerPort();
					}
				}
			}
			
			// This closing code is sent after both accepted and refused logins, and only an
			// exception skips it.
			DataExchange.sendProtocol(out, 71, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.instance().logWarning(getClass(), "Failed to finish the authorization process (" + e.getMessage() + ")");
			except = new CheckedExceptionBox(e);
		}
		finally
		{
			if(connection != null)
			{
				connection.close();
			}
		}
		
		if(except != null)
			throw except;
	}

	/**
	 * Swaps in the acknowledgement timeout for the single reply read and restores the previous
	 * timeout afterwards, also on failure once the old value was fetched. The -1 start skips the
	 * restore if getSoTimeout itself failed. A read failure is thrown. Otherwise 15 gives result 0
	 * and true, 16 gives 1 plus the error details, the other listed codes give 2 to 9, and
	 * anything unknown gives 1, all returning false.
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
			Logger.instance().logWarning(getClass(), "Failed to read the result of a authenication command (" + e.getMessage() + ")");
			throw new CheckedExceptionBox(e);
		}
		
		boolean retVal = true;
		switch(result)
		{
		case 15:
			retVal = true;
			_authorizedResult = 0;
			break;
		case 16:
			retVal = false;
			_authorizedResult = 1;
			try
			{
				// A failure here is only logged, so the result stays 1 with the default code and
				// an empty message.
				_errorCode = BinaryUtil.readInteger(connection.getInputStream());
				_errorMsg = BinaryUtil.readUniString(connection.getInputStream());
			}
			catch(Exception e)
			{
				Logger.instance().logWarning(getClass(), "Failed to receive the error code and error message");
			}
			break;
		case 17:
			retVal = false;
			_authorizedResult = 2;
			break;
		case 18:
			retVal = false;
			_authorizedResult = 3;
			break;
		case 107:
			retVal = false;
			_authorizedResult = 4;
			break;
		case 177:
			retVal = false;
			_authorizedResult = 6;
			break;
		case 182:
			retVal = false;
			_authorizedResult = 7;
			break;	
		case 183:
			retVal = false;
			_authorizedResult = 8;
			break;
		case 73:
			retVal = false;
			_authorizedResult = 9;
			break;			
		default:
			retVal = false;
			_authorizedResult = 1;
			Logger.instance().logWarning(getClass(), "Received a unknown response of login command");
			break;
		}
				
		return retVal;
	}
	
	/**
	 * The no-argument MisConnection tries the last connected server first and handshakes. This
	 * method then sends the two opening codes of a login and closes the socket if that write
	 * fails.
	 */
	private MisConnection createConnection() throws CheckedExceptionBox
	{
		MisConnection connection = new MisConnection();
		OutputStream out = connection.getOutputStream();
		
		try
		{
			DataExchange.sendProtocol(out, 68, true);
			DataExchange.sendProtocol(out, 5, true);
		}
		catch(Exception e)
		{
			Logger.instance().logWarning(getClass(), "Failed to open a valid connection to execute authorization process (" + e.getMessage() + ")");
			if(connection != null)
			{
				connection.close();
			}
			throw new CheckedExceptionBox(e);
		}
		
		return connection;
	}
}
