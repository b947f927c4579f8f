/*
 * Keeps one long-lived session open with a message server for a single user: a background task
 * opens a connection, performs a session handshake, serves server-pushed commands until the link
 * fails, and then waits a set duration before trying again. runTask picks the target server and
 * syncs the subscription list once, then hands over to runMisMonitor for the reconnect loop.
 * createConnection performs the handshake and closeConnection tears the link down; both hold the
 * shared connection lock. Location reports from other threads are stored under a separate lock and
 * sent in place of the next keep-alive reply. Session events and decoded server commands go to the
 * MsgReceivedObserver given at construction.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.MisTask;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.jcore.MisHandler;
import com.norretix.mis.jcore.MisSystemListener;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.MisServerProfile;
import com.norretix.mis.model.MisServerStore;
import com.norretix.mis.model.MisSubscriptionStore;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.model.dtos.DataReceivedStatusPK;
import com.norretix.mis.svr.cmd.BroadcastedCmd;
import com.norretix.mis.svr.cmd.CategorySyncCmd;
import com.norretix.mis.svr.cmd.ForceLogoutCmd;
import com.norretix.mis.svr.cmd.MessageDestroyedCmd;
import com.norretix.mis.svr.cmd.MisSvrCommand;
import com.norretix.mis.svr.cmd.SendVolatileLbsContentCmd;
import com.norretix.mis.svr.cmd.SendVolatileMessageCmd;
import com.norretix.mis.svr.cmd.SubscriptionActivatedCmd;
import com.norretix.mis.svr.cmd.SubscriptionDeactivatedCmd;
import com.norretix.mis.svr.defs.ClientCommandTable;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.util.datastore.DAOIntr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import platform.depended.SystemStatusResolver;

public class SessionMonitor extends MisTask
{
    /**
     * Set when a new location or attached data arrives, so that the next keep-alive reply becomes
     * an UPDATE_GPS_LOCATION message; it is cleared once that message is sent.
     */
    private boolean                 _keepAliveCustomized;
    /**
     * Coordinates are kept in micro-degrees, already range-checked by updateCurrentLocation.
     */
    private long                    _latitude;
    private long                    _longitude;
    private long                    _locatedTimestamp;
    /**
     * Private copy of the caller's attached bytes; it is sent once with the next location update
     * and then dropped.
     */
    private byte                     _attachedData[];
    private int                     _attachedDataLen;
    /**
     * Guards the location fields, which updateCurrentLocation writes from the caller's thread
     * while the monitor loop reads and clears them.
     */
    private final Object            _location_lock = new Object();
    
    /**
     * The live connection, or null between cycles; it is read and replaced only under
     * _connection_lock.
     */
    private MisConnection           _connection;
    private Object									_connection_lock;
    /**
     * Pause passed to waitForAsyncCall after each cycle, before the next reconnect attempt.
     */
    private long                    _duration;
    private String                  _userName;
    private String                  _password;
    private byte                    _extraInfo[];
    private MsgReceivedObserver     _listener;
    /**
     * Keep-alive value received from the server during the handshake; the read timeout while
     * waiting for commands is three times this value.
     */
    private int						        _keepAliveDuration;
    private boolean					        _connected;
    /**
     * Host and port that the next createConnection dials. They are refreshed from the dispatcher,
     * the server store, an authorization profile or the last successful connection.
     */
    private String							    _lastConnectedName;
    private int								      _lastConnectedPort;
    /**
     * When true, every cycle re-authorizes through the observer before reconnecting; when false,
     * the server is chosen once in runTask.
     */
    private boolean								  _loginBeforeReconnect;
    
    public SessionMonitor(String aUserName, String aPassword, Buffer aExtraInfo, long aDuration, MsgReceivedObserver aListener, boolean aLoginBeforeReconnect)
    {
        super("SessionMonitor_" + aUserName);
        // The observer is mandatory, so a null one fails here with an Error instead of later
        // inside the loop.
        if (aListener == null)
            throw new Error("You must specify a valid message observer to construct SessionMonitor.");
        
        _keepAliveCustomized = false;
        _latitude = 0;
        _longitude = 0;
        _locatedTimestamp = 0;
        _attachedData = null;
        _attachedDataLen = 0;
        
        _connection = null;
        _connection_lock = new Object();
        _duration = aDuration;
        _userName = aUserName;
        _password = aPassword;
        _extraInfo = null;
        _listener = aListener;
        _keepAliveDuration = 0;
        _connected = false;
        _lastConnectedName = null;
        _lastConnectedPort = 0;
        _loginBeforeReconnect = aLoginBeforeReconnect;
        
        // Only the first getLength() bytes are copied into a new array, so later changes to the
        // caller's Buffer do not reach the authorization data.
        if (aExtraInfo != null && aExtraInfo.getLength() > 0)
        {
	        _extraInfo = new byte[aExtraInfo.getLength()];
	        System.arraycopy(aExtraInfo.getData(), 0, _extraInfo, 0, aExtraInfo.getLength());
        }
        
        this.setPriority(1);
    }
    
    public synchronized void terminate()
    {
        // closeConnection runs after super.terminate() and checks isTerminated() itself before
        // firing onSessionDisconnected.
        super.terminate();
        this.closeConnection(false);
    }

    public boolean isConnected()
    {
  		return _connected;
    }

    public String getUserName()
    {
        return _userName;
    }
    
    public String getLastConnectedName()
    {
    	return _lastConnectedName;
    }
    
    public int getLastConnectedPort()
    {
    	return _lastConnectedPort;
    }
    
    public void updateCurrentLocation(long aLatitude, long aLongitude, long aTimestamp, byte aAttachedData[], int aAttachedDataLen)
    {
        boolean new_data_reported = false;
        
        // coordinates are in micro-degrees
        if (aLatitude < -90000000L || aLatitude > 90000000L)
        	aLatitude = 0;
        
        if (aLongitude < -180000000L || aLongitude > 180000000L)
        	aLongitude = 0;
        
        synchronized (_location_lock)
        {
        // A report counts as new when the timestamp changed and at least one coordinate is
        // nonzero, or when attached data is present. For example, a repeated timestamp with no
        // attachment is ignored, and so is a fresh timestamp at 0,0 with no attachment.
        if ((_locatedTimestamp != aTimestamp && (aLatitude != 0 || aLongitude != 0)) || (aAttachedDataLen != 0 && aAttachedData != null))
        	new_data_reported = true;

        if (new_data_reported)
        {
            _latitude = aLatitude;
            _longitude = aLongitude;
            _locatedTimestamp = aTimestamp;
            _keepAliveCustomized = true;
            // A new location without attached data discards any attachment still waiting to be
            // sent.
            if (aAttachedDataLen > 0 && aAttachedData != null)
            {
                _attachedData = new byte[aAttachedDataLen];
                System.arraycopy(aAttachedData, 0, _attachedData, 0, aAttachedDataLen);
                _attachedDataLen = aAttachedDataLen;
            }
            else
            {
                _attachedData = null;
                _attachedDataLen = 0;
            }
        }
        }
    }
    
    public void runTask()
    {
        if (!_loginBeforeReconnect)
        {
	        try
	        {
	        	// Without per-cycle login, the dispatcher chooses the server; if that call fails,
	        	// the last server recorded in MisServerStore is used.
	        	ResetDispatchedServerCmd aDispatchedSvrCmd = new ResetDispatchedServerCmd();
	          aDispatchedSvrCmd.execute();
	          _lastConnectedName = aDispatchedSvrCmd.getDispatchedServerName();
	          _lastConnectedPort = aDispatchedSvrCmd.getDispatchedServerPort();
		      }
		      catch (Exception e)
		      {
		      	_lastConnectedName = MisServerStore.instance().getLastConnectedName();
		      	_lastConnectedPort = MisServerStore.instance().getLastConnectedPort();
		      }	      
        }
        else
        {
        	_lastConnectedName = MisServerStore.instance().getLastConnectedName();
        	_lastConnectedPort = MisServerStore.instance().getLastConnectedPort();
        }
        
				// Sends the local subscription list only if the server reports that the hash
				// differs. Failures are swallowed so that the monitor still starts.
				try { this.doSyncSubscriptionTable(true); } catch (Exception ex) {}

    	try
      {
      	// Returns only after termination or a rejected login; any other exception is swallowed
      	// here.
      	this.runMisMonitor();
      }
      catch (Exception e)
      {
      }   
    }
    
    private void runMisMonitor()
    {
        int cmd;
        boolean occupied = false;
        // Fetched once; when it is null, the storage check before receiving a message is skipped.
        MisSystemListener sys_listener = MisConnectionAccess.instance().getMisSystemListener();
        
        while (!this.isTerminated())
        {
	        try
	        {
            if (_listener != null && !this.isTerminated() && !occupied && _loginBeforeReconnect)
            {
              boolean authorized;
	          	try
	          	{
		            authorized = this.doAuthorization(_userName, _password, _extraInfo);
	          	}
	          	catch (Exception e)
	          	{
	          		// An authorization error abandons only this cycle: the finally block waits
	          		// _duration and the loop tries again.
	          		throw new GoBackLoopStatement();
	          	}
	          	
	          	// A rejected login stops the task for good instead of retrying.
	          	if (!authorized)
	          	{
	          		this.terminate();
	          		return;
	          	}
            }
            
            InputStream in = null;
            OutputStream out = null;
            
            synchronized (_connection_lock)
            {
	            // Any connection left from an earlier cycle is closed first, so each cycle starts
	            // from a fresh handshake.
	            this.closeConnection(occupied);
	                      
      		    	if (_connection == null)
    		        _connection = this.createConnection();
          
	    		    	if (!_connection.isConnected())
	            	throw new CheckedExceptionBox("Failed to create a valid connection for Session Monitor");
	    		    	
	              in = _connection.getInputStream();
	              out = _connection.getOutputStream();
            }
            
						// The first protocol code after the handshake tells whether the session is
						// already held elsewhere.
						cmd = DataExchange.readProtocol(in, true);
						if (cmd == ProtocolTable.SESSION_OCCUPIED)
						{
							// The finally block passes occupied to closeConnection, so no
							// onSessionDisconnected follows onSessionOccupied; occupied is reset
							// there afterwards.
							occupied = true;
		            if (_listener != null && !this.isTerminated())
		            {
		            	_listener.onSessionOccupied();
		            	_connected = false;
		            }
		            
		            throw new CheckedExceptionBox("Failed to create a valid connection for Session Monitor (Session Occupied)");
						}
						else
						{
							occupied = false;
	            if (_listener != null && !this.isTerminated())
	            {
	            	_listener.onSessionConnected();
	            	_connected = true;
	            }
						
						synchronized (_connection_lock)
						{
							// A successful connection becomes the target for the next reconnect.
							_lastConnectedName = _connection.getServerName();
							_lastConnectedPort = _connection.getServerPort();
						}
						}
						
            while (true)
            {
              if (this.isTerminated())
              {
              	this.terminate();
                return;
              }
                
              Logger.instance().logOut("Waiting for next command.");

							int sock_timeout;
							synchronized (_connection_lock)
							{
	              // The previous timeout is saved so it can be restored after this one read.
	              sock_timeout = _connection.getSocket().getSoTimeout();
	              // For example, a keep-alive of 30000 gives a 90000 ms timeout, after which the
	              // read fails and the cycle ends in a reconnect. A keep-alive of 0 gives 0, which
	              // for a Java socket means no timeout.
	              _connection.getSocket().setSoTimeout(_keepAliveDuration * 3);
							}
              
  			      cmd = DataExchange.readProtocol(in, 1, false);

              synchronized (_connection_lock)
              {
	              _connection.getSocket().setSoTimeout(sock_timeout);
              }

              switch (cmd)
              {
            	  case ProtocolTable.VERIFY_CONNECTED:
              		if (_listener != null && !this.isTerminated())
              			_listener.onSessionKeepAliveNoticed();
              		
              		// The keep-alive reply either carries the pending location or echoes
              		// VERIFY_CONNECTED.
              		synchronized (_location_lock)
              		{
              		if (_keepAliveCustomized)
              		{
                	    DataExchange.sendProtocol(out, ProtocolTable.UPDATE_GPS_LOCATION, 1, false);
                      // Offsets make both values non-negative: a latitude of 25,000,000 is sent as
                      // 115,000,000, and a longitude of -121,500,000 as 58,500,000.
                      DataExchange.sendInteger(out, (int)_latitude + 90000000, false);
                      DataExchange.sendInteger(out, (int)_longitude + 180000000, false);
                      DataExchange.sendLong(out, _locatedTimestamp, false);
                      DataExchange.sendInteger(out, _attachedDataLen, false);
                      if (_attachedDataLen > 0)
                      	DataExchange.sendData(out, _attachedData, false);
                      // Pending data is cleared after sending, so each reported location goes out
                      // once.
                      _attachedData = null;
                      _attachedDataLen = 0;
                      _keepAliveCustomized = false;
              		}
              		else
              		{
              		  DataExchange.sendProtocol(out, ProtocolTable.VERIFY_CONNECTED, 1, false);
              		}
              		}
          	  		break;
            	  	
            	  case ProtocolTable.DATA_RECEIVED_NOTIFICATION_BEGIN:
                {
                	String command_uuid;
		        		  // One byte gives the id length, and that many UTF-8 bytes of id follow.
		        		  int uuidLength = DataExchange.readData(in, 1, true)[0];
		        		  command_uuid = UTF8StrCodec.decode(DataExchange.readData(in, uuidLength, true));
                	
                	// An id that is already recorded is answered with NOTIFICATION_DONE. Nothing
                	// more is read for it, and the loop goes back to waiting for the next command.
                	if (this.hasCommandNoticed(command_uuid))
                  {
    		        		DataExchange.sendProtocol(out, ProtocolTable.NOTIFICATION_DONE, true);
    		        		continue;
                  }
                	else
                	{
    		        		DataExchange.sendProtocol(out, ProtocolTable.NOTIFICATION_IN_PROCSS, true);
                	}
                 	
		        		  // The mask makes the name length 0 to 255.
		        		  int msgNameLength = DataExchange.readData(in, 1, true)[0] & 0xFF;
	                String msg_name;
	                int msg_type;
	                long msg_length;
	                int msg_priority;
		        		  
	        		  	msg_name = UTF8StrCodec.decode(DataExchange.readData(in, msgNameLength, true));
	        		  	msg_type = DataExchange.readProtocol(in, true);
                	msg_length = DataExchange.readLong(in, true);
                	
                	if (sys_listener != null && !this.isTerminated())
                	{
                		boolean isStorageAvailable = false;
                		// An exception from the check is logged and treated as no storage.
                		try { isStorageAvailable = SystemStatusResolver.isStorageAvailable(sys_listener, msg_length); } 
                		catch (Exception ex) { Logger.instance().logException(this.getClass(), ex); }
                		if (!isStorageAvailable)
                		{
        		        	Logger.instance().logWarning(this.getClass(), "Reject to receive message due to the storage is full now");
        		        	// On rejection the priority is never read; the connection is dropped
        		        	// and the server is asked again next cycle.
        		        	DataExchange.sendProtocol(out, ProtocolTable.NOTIFICATION_IN_PROCSS, true);
        		        	throw new GoBackLoopStatement();
                		}
                	}
                	
                	msg_priority = DataExchange.readProtocol(in, true);
                	
          				try
		              {
          					// A processing failure is answered with NOTIFICATION_IN_PROCSS and
          					// ends the cycle, so the message is not marked as received.
          					this.processCommand(command_uuid, msg_name, msg_type, msg_length, msg_priority);
		              }
		              catch (Exception e)
		              {
        		        	DataExchange.sendProtocol(out, ProtocolTable.NOTIFICATION_IN_PROCSS, true);
        		        	throw new GoBackLoopStatement();
		              }

          				// The id is recorded only after successful processing, before DONE is
          				// sent.
          				JCoreConfig.instance().updateLastReceivedRecord(command_uuid);
          				DataExchange.sendProtocol(out, ProtocolTable.NOTIFICATION_DONE, true);
                }
            	  	break;
        	  		
              case ProtocolTable.COMMAND_NOTIFICATION_BEGIN:
	        		case ProtocolTable.DATA_BROADCASTED_NOTIFICATION_BEGIN:
	        		{
	        			long cmd_length = DataExchange.readLong(in, true);
	        			// The length is checked before the int cast; for example, a length of -1
	        			// or 3,000,000,000 ends the cycle.
	        			if (cmd_length < 0 || cmd_length > Integer.MAX_VALUE)
	        				throw new CheckedExceptionBox("Invalid Server Command length received in Session Monitor");
	        			byte[] cmd_data = DataExchange.readData(in, (int)cmd_length, true);
	        			
	        			try
	        			{
		        			MisSvrCommand svrCommand = this.createSvrCommand(cmd_length, cmd_data);
		        			if (svrCommand != null && _listener != null && !this.isTerminated())
		        				_listener.onCommandReceived(svrCommand);
		      				// DONE is also sent when no command object results, as for a
		      				// subscription refresh or an unknown id.
		      				DataExchange.sendProtocol(out, ProtocolTable.NOTIFICATION_DONE, true);
	        			}
		        	 	catch (Exception e)
		              {
		        	 		// A bad command is reported as failed, but the connection stays open
		        	 		// for the next one.
		        	 		DataExchange.sendProtocol(out, ProtocolTable.NOTIFICATION_FAILED, true);
		              }
	        		}
	        			break;
	        			
	        		// The end of a data notification, or a late SESSION_OCCUPIED, ends the cycle
	        		// and leads to a reconnect.
	        		case ProtocolTable.SESSION_OCCUPIED:
	        		case ProtocolTable.DATA_RECEIVED_NOTIFICATION_END:
	        		{
	        			throw new GoBackLoopStatement();
	        		}
              	  		
              case ProtocolTable.SERVER_IS_OVERLOADED:
              {
                String msg = "The Connection of Session Monitor is Closed (Server is Overloaded)";
                Logger.instance().logWarning(this.getClass(), msg);
                throw new ServerOverloadedException(msg);
              }
        	  		
              default:
            	  	throw new GoBackLoopStatement();
              }
            } 
          }
          catch (ServerOverloadedException exx)
          {
          	// Sleeps 600000 ms (ten minutes); the finally block then also waits _duration before
          	// reconnecting.
          	try { this.sleep(600000L); }
    	  		catch (Exception ex2) {}
          }
          catch (GoBackLoopStatement go)
          {
          	// Nothing to do
          }
      	  catch (Exception e) 
          {
      	  	// After terminate has closed the connection, the failing read is expected, so nothing
      	  	// is logged.
      	  	if (!this.isTerminated())
      	  		Logger.instance().logWarning(this.getClass(), "Failed to finish a Session Monitor Cycle (" + e.getMessage() + ")");
          }
	        finally 
	        {
	          // Runs for every cycle outcome, so the connection is always released before the
	          // wait.
	          this.closeConnection(occupied);
	          occupied = false;
	          if (!this.isTerminated())
	          {
	      			try { this.waitForAsyncCall(_duration); } catch (Exception e) {}
	          }
	        }
        }
    }
    
    /**
     * A stored record keyed by the id means the notification was already handled; lookup errors
     * propagate as IOException and end the cycle.
     */
    private boolean hasCommandNoticed(String command_uuid) throws IOException
    {
	    DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
	    DataReceivedStatusPK pk = new DataReceivedStatusPK(command_uuid);
	    DataReceivedStatusDTO dto = (DataReceivedStatusDTO)dao.findByPrimaryKey(pk);
	    return (dto != null);
    }
    
    /**
     * Hands the message to the file or text receiver according to its type. Any failure, including
     * an unsupported type, is logged and rethrown as CheckedExceptionBox.
     */
    private void processCommand(String command_uuid, String msgName, int msgType, long msgLength, int msgPriority) throws CheckedExceptionBox
    {
      try
      {
        switch (msgType)
        {
        case ProtocolTable.REQUEST_TO_RECEIVE_FILE:
        	MisHandler.instance().getMisMessageAccess().receiveFile(command_uuid, msgName, this.getUserName(), msgLength, msgPriority);
        	break;
        	
        case ProtocolTable.REQUEST_TO_RECEIVE_TEXT:
        	MisHandler.instance().getMisMessageAccess().receiveMessage(command_uuid, msgName, this.getUserName(), msgLength, msgPriority);
        	break;
        	
        default:
          throw new CheckedExceptionBox("Unsupported Message Type");
        }
      }
      catch (Exception e)
      {
      	String msg = "Failed to process a received command in Session Monitor (" + e.getMessage() + ")";
      	Logger.instance().logWarning(this.getClass(), msg);
        throw new CheckedExceptionBox(msg);
      }
    }
    
    /**
     * The observer fills the profile. On success, the profile's server becomes the target of the
     * next createConnection; an observer exception is wrapped so the caller can retry next cycle.
     */
    private boolean doAuthorization(String userName, String password, byte[] extraInfo) throws CheckedExceptionBox
    {
    	boolean result = true;
    	
      MisServerProfile profile = new MisServerProfile();

    	try 
    	{ 
    		result = _listener.onDoAuthorization(userName, password, extraInfo, profile); 
    	}
    	catch (Exception e) 
    	{
    		String msg = "Failed to do the authentication for user \"" + userName + "\" (" + e.getMessage() + ")";
    		Logger.instance().logWarning(this.getClass(), msg);
        throw new CheckedExceptionBox(msg);
    	}
    	
    	if (!result)  
    	{
    		result = false;
      	Logger.instance().logWarning(this.getClass(), "Failed to pass the authentication for user \"" + userName + "\"");
    	}
    	else
    	{
    		result = true;
		    _lastConnectedName = profile.getServerName();
		    _lastConnectedPort = profile.getServerPort(); 
    	}
    	
    	return result;
    }
    
    /**
     * Builds the command object named by the first two bytes of the data. Returns null for a
     * subscription refresh or an unknown id; any construction error is logged and rethrown
     * wrapped.
     */
    private MisSvrCommand createSvrCommand(long cmd_length, byte[] cmd_data) throws CheckedExceptionBox
    {
    	MisSvrCommand command = null;
    	byte[] cmd_id = new byte[2];
      
      // At least two bytes are needed for the id.
      if (cmd_length < 2)
    	  throw new CheckedExceptionBox("Failed to create a received Server Command (Error Format)");
      
      // Only the id is split off; each command constructor receives the whole data and its length.
      System.arraycopy(cmd_data, 0, cmd_id, 0, 2);

    	try
    	{
	      switch (ClientCommandTable.check(cmd_id))
	      {
    	  	case ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND:
    	  		command = new SubscriptionActivatedCmd(cmd_data, (int)cmd_length);
    	  		break;
    	
    	  	case ClientCommandTable.SUBSCRIPTION_DEACTIVATED_COMMAND:
    	  		command = new SubscriptionDeactivatedCmd(cmd_data, (int)cmd_length);
    	  		break;
    	  		
    	  	case ClientCommandTable.MESSAGE_DESTROYED_COMMAND:
    	  		command = new MessageDestroyedCmd(cmd_data, (int)cmd_length);
    	  		break;
    	  		
    	  	case ClientCommandTable.CATEGORY_SYNC_COMMAND:
    	  		command = new CategorySyncCmd(cmd_data, (int)cmd_length);
    	  		break;
    	  		
    	  	case ClientCommandTable.BROADCAST_COMMAND:
    	  		command = new BroadcastedCmd(cmd_data, (int)cmd_length);
    	  		((BroadcastedCmd)command).setReceiver(this.getUserName());
    	  		break;

    	  	case ClientCommandTable.SEND_VOLATILE_LBS_CONTENT_COMMAND:
    	  		command = new SendVolatileLbsContentCmd(cmd_data, (int)cmd_length);
    	  		((SendVolatileLbsContentCmd)command).setReceiver(this.getUserName());
    	  		break;
    	  	
    	  	case ClientCommandTable.REFRESH_SUBSCRIPTION_TABLE_COMMAND:
    	  		// A server-requested refresh pushes the subscription list without the hash check
    	  		// and yields no command object.
    	  		this.doSyncSubscriptionTable(false);
    	  		break;
    	  		
    	  	case ClientCommandTable.FORCE_LOGOUT_COMMAND:
    	  		command = new ForceLogoutCmd(cmd_data, (int)cmd_length);
    	  		break;
    	  		
    	  	case ClientCommandTable.SEND_VOLATILE_MESSAGE_COMMAND:
    	  		command = new SendVolatileMessageCmd(cmd_data, (int)cmd_length);
    	  		((SendVolatileMessageCmd)command).setReceiver(this.getUserName());
    	  		break;
     	  		
    	  	default:
    	  		Logger.instance().logWarning(this.getClass(), "Failed to create a received Server Command (Unsupported)");
    	  		break;
	      }
  	
	      return command;
    	}
    	catch (Exception e)
    	{
    		String msg = "Failed to create a Server Command (" + e.getMessage() + ")";
    		Logger.instance().logWarning(this.getClass(), msg);
        throw new CheckedExceptionBox(e);
    	}
    }
    
    /**
     * With checkBeforeUpdate, the server first compares the local subscription hash; without it,
     * the list is always sent.
     */
    private void doSyncSubscriptionTable(boolean checkBeforeUpdate) throws CheckedExceptionBox
    {
    	boolean isSubscriptionCorrupted = true;

    	if (checkBeforeUpdate)
    	{
    		CheckSubscriptionCmd cmd = new CheckSubscriptionCmd(this.getUserName(), MisSubscriptionStore.instance().getHash());
    		cmd.execute();
    				
    		isSubscriptionCorrupted = cmd.isSubscriptionCorrupted();
    	}
    	
    	if (isSubscriptionCorrupted)
    	{
	        String[] subs = MisSubscriptionStore.instance().getSubscriptions();
	        String substr = "";
	        
	        // Joins the subscriptions with commas: {"news","sports"} becomes "news,sports", and an
	        // empty store gives "".
	        for (int idx = 0; idx < subs.length; idx++)
	        {
	        	substr += subs[idx];
	        	
	        	if (idx < subs.length-1)
	        		substr += ",";
	        }
	    	
	    	UpdateSubscriptionCmd cmd = new UpdateSubscriptionCmd(this.getUserName(), substr, _listener);
	    	try
	    	{
	    		cmd.execute();
	    	}
	    	catch (Exception ex) { throw new CheckedExceptionBox(ex); }
    	}
    }
    
    /**
     * Opens a socket to the last known server and runs the session handshake; the caller owns the
     * returned connection.
     */
    private MisConnection createConnection() throws CheckedExceptionBox, ServerOverloadedException
    {
    	MisConnection result = null;
        
      try
      {
      	result = new MisConnection(_lastConnectedName, _lastConnectedPort);	
      	
        InputStream in = result.getInputStream();
        OutputStream out = result.getOutputStream();
        
        // The handshake sends OPEN_SESSION and the user name, then waits for one acknowledgement
        // code.
        DataExchange.sendProtocol(out, ProtocolTable.OPEN_SESSION, true);
        DataExchange.sendProperty(out, _userName, "UTF8", true);
              
        switch (DataExchange.readProtocol(in, true))
        {
      	case ProtocolTable.SUCCEED_TO_CREATE_SESSION:
      	{
      		DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_SESSION_MONITOR, true);
      		// The keep-alive value is read before the device type and process id are sent.
      		_keepAliveDuration = DataExchange.readInteger(in, true);
		    
		    // Platform type 1 reports a desktop device; every other value reports a mobile device.
		    switch (JCoreConfig.instance().getPlatformType())
		    {
		      case 0:
		      case 2:
		        DataExchange.sendProtocol(out, ProtocolTable.MOBILE_DEVICE, true);
		        break;
		     
		      case 1:
		        DataExchange.sendProtocol(out, ProtocolTable.DESKTOP_DEVICE, true);
		        break;
		      
		      default:
		        DataExchange.sendProtocol(out, ProtocolTable.MOBILE_DEVICE, true);
		        break;
		    }
		    
			  DataExchange.sendLong(out, JCoreConfig.instance().getProcessId(), false);
			  break;
      	}
      	case ProtocolTable.SERVER_IS_OVERLOADED:
			  { 
			  	String msg = "Failed to open a connection to server (Server is Overloaded)";
			    Logger.instance().logWarning(this.getClass(), msg);
			    throw new ServerOverloadedException(msg);
			  }
			  
      	case ProtocolTable.FAILED_TO_CREATE_SESSION:
      	{ 
      		String msg = "Failed to open a connection to server (Can't Create Session)";
      		Logger.instance().logWarning(this.getClass(), msg);
          throw new CheckedExceptionBox(msg);
      	}
      	
      	default:
      	{ 
      		String msg = "Failed to open a connection to server (Unrecognized Acknowledgement)";
      		Logger.instance().logWarning(this.getClass(), msg);
          throw new CheckedExceptionBox(msg);
      	}
        }
            
        return result;
        	
      }
      catch (Exception e)
      {
        // A half-open connection is closed before the failure is reported.
        if (result != null && result.isConnected())
          result.close();
        
        Logger.instance().logWarning(this.getClass(), "Failed to open a connection (" 
        		                     + _lastConnectedName + ":" + _lastConnectedPort 
        		                     + ") to execute Session Monitor process");
        
        // Overload is rethrown unwrapped so the monitor loop can recognise it and back off; every
        // other error is wrapped.
        if (e instanceof ServerOverloadedException)
        	throw (ServerOverloadedException)e;
        else
        	throw new CheckedExceptionBox(e);
      }
    }

    /**
     * Closes and forgets the current connection under the lock; it is safe to call when there is
     * none.
     */
    private void closeConnection(boolean occupied)
    {
			synchronized (_connection_lock)
			{
		    if (_connection != null)
		    {
		      if (_connection.isConnected())
		      {
		        _connection.close();
            // No disconnect event is raised during termination or for an occupied session.
            if (_listener != null && !this.isTerminated() && !occupied)
            	_listener.onSessionDisconnected();
		      }
		      _connection = null;
		    }
			}
			
      // Cleared even when no connection existed.
      _connected = false;
    }
}
