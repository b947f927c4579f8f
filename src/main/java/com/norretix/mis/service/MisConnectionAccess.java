/*
 * Runs one background task that connects a user application to the MIS server. The constructor
 * prepares storage, reconciles the stored server address and unlocks the core when the license
 * requires it. It then reloads received records not yet noticed by the client and starts its own
 * task loop. That loop pops stored commands about once a second and hands each to a pool of
 * senders, receivers or service consumers. Every twenty passes it removes dead processors and
 * grows each pool to fit its backlog. Per-user session and received-record monitors live in maps
 * keyed by user name, created by openSession and stopped by closeSession. Call construct before
 * instance; release stops this task first, then the pools, then the sessions.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.MisLicense;
import com.norretix.lang.MisTask;
import com.norretix.lang.Priority;
import com.norretix.mis.jcore.MisSystemListener;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.mis.model.MisContactStore;
import com.norretix.mis.model.MisServerStore;
import com.norretix.mis.model.MisSubscriptionStore;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.model.dtos.DataReceivedStatusPK;
import com.norretix.mis.model.dtos.DataSentStatusPK;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.datastore.DAOIntr;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Access point for user application to send or receive messages and files. The user
 * application can open or close a session with the MIS_SERVER. It also manages the
 * processors that deliver messages or files to other MIS clients.
 * <br><br>
 * The API interface should be used by client developer:
 * <ul>
 *   <li> openSession --- to let the user log into the MIS_SERVER.
 *   <li> closeSession --- to let the user logout from the MIS_SERVER.
 *   <li> updateCurrentLocation --- to provide 'here' information for finding nearby contacts.
 * </ul>
 * 
 */
public class MisConnectionAccess extends MisTask{
  
  /**
   * The single instance, set by the first successful construct and cleared by release; instance()
   * returns null before construct or after release.
   */
  private static MisConnectionAccess _instance = null;
  
  /**
   * Processor pools; every read and change of a pool is done while synchronized on that same
   * Vector.
   */
  private Vector _senders         = null;
  private Vector _receivers        = null;
  private Vector _consumers       = null;
  
  /**
   * Maps a receiver name to a Vector of MsgReceivedRecord, oldest first; guarded by synchronizing
   * on this Hashtable.
   */
  private Hashtable _receivedRecords         = null;

  
  /**
   * Maps a user name to its SessionMonitor; a key being present is what isSessionOpened reports as
   * an opened session, connected or not.
   */
  private Hashtable _sessionMonitors        = null;
  /**
   * Maps a user name to its MsgReceivedMonitor, which pushOneMsgReceivedRecord wakes after queuing
   * a record for that user.
   */
  private Hashtable _receivedRecordMonitors = null;
    
  /**
   * Null until setMisSystemListener is called, since that setter rejects null.
   */
  private MisSystemListener _sysListener = null;
  
  protected MisConnectionAccess(String aServerDomain, int aServerPort) {
    super( "MisConnectionAccess" );

    // The stored server domain is compared in host:port form, e.g. host "srv" and port 5000 give
    // "srv:5000".
    String domain_url = aServerDomain + ":" + aServerPort;
    
    //
    // Initialize the storage components
    //
    try {
      // A storage failure is logged and rethrown as an unchecked exception, so construct
      // propagates it and leaves the instance null.
      DAOFactory.prepareStorage();
    }
    catch (Exception e){
      Logger.instance().logErr(getClass(), "Failed to prepare the storage for MIS JCore");
      throw new RuntimeException();
    }
    
    // prepare the memory
    MisServerStore.instance();
    MisContactStore.instance();
    MisSubscriptionStore.instance();
    InboxCommandStore.instance();    
    
    try {
      if (MisServerStore.instance().getDomain().equals(domain_url) == true) {
        if (MisServerStore.instance().getLastConnectedName().equals("0.0.0.0")) {
          MisServerStore.instance().updateStore(null, null, null, aServerDomain, aServerPort);
        }
      }
      else {
        MisServerStore.instance().clearStore();
        MisServerStore.instance().updateStore(domain_url, null, null, aServerDomain, aServerPort);
      }      
    }
    catch (Exception e){
      Logger.instance().logErr(getClass(), "Failed to instantiate MIS Server Store");
      throw new RuntimeException();
    }

    //
    // Unlock the MIS core when the license requires it
    //
    if (MisLicense.isUnlockRequired() == 2) {
      if (!MisLicense.unlockMisCore(MisServerStore.instance().getDomain(), ""))
      {
        Logger.instance().logErr(getClass(), "MIS Core has been locked");
        throw new RuntimeException("MIS Core has been locked");
      }
    }

    // The record maps must exist before recoverMsgReceivedRecords, because it pushes recovered
    // records into them.
    _receivedRecordMonitors = new Hashtable();
    _receivedRecords = new Hashtable();

    //
    // Pull all unconfirmed MessageReceivedRecords back to memory for confirming later
    //
    try{
      // A recovery failure is only logged, so the service still starts without those records.
      recoverMsgReceivedRecords();
    }
    catch (Exception e){
      Logger.instance().logWarning(getClass(), "Failed to recover all MessageReceivedRecords (" + e.getMessage() + ")");
    }
    
    // Initialize service components
    setPriority(1);  	
    // Starts the task thread that runs runTask.
    start();
    
    _senders  = new Vector();
    _receivers = new Vector();
    _consumers  = new Vector();
    
    _sessionMonitors = new Hashtable();
  }
  
  //
  // The following section contains utility
  // methods for creating and releasing this processor
  // 
  
  /**
   * Constructs the MIS Connection Access. It provides the services that
   * allows the user application to send or receive messages and files over the Internet.
   * All the session information, contacts, subscriptions and records will
   * be stored in the default storage.
   * @param aServerDomain Domain of the MIS_SERVER.
   * @param aServerPort Port of the MIS_SERVER.
   */

  public static void construct(String aServerDomain, int aServerPort){
    if ( _instance == null ){
      _instance = new MisConnectionAccess(aServerDomain, aServerPort);
    }
  }        
  
  public static MisConnectionAccess instance() {
    
  	return ( _instance );
  }
  
  /**
   * Releases the MIS Connection Access. It shuts down the within session handlers and processors.
   */
  
  public static void release(){
    if ( _instance != null ){
      Logger.instance().logOut("Releasing MisConnectionAccess");
      _instance.terminate();
      _instance.waitUntilDied( 10000 );
      Logger.instance().logOut("Released MisConnectionAccess");
      
      Logger.instance().logOut("Releasing All MisSenders");
      _instance.closeAllSenders();
      Logger.instance().logOut("Released All MisSenders");
      
      Logger.instance().logOut("Releasing All SessionReceivers");
      _instance.closeAllReceivers();
      Logger.instance().logOut("Released All SessionReceivers");

      Logger.instance().logOut("Releasing All ServiceConsumers");
      _instance.closeAllConsumers();
      Logger.instance().logOut("Released All ServiceConsumers");

      Logger.instance().logOut("Releasing All SessionMonitors");
      _instance.closeAllSessions();
      Logger.instance().logOut("Released All SessionMonitors");
    }
    
    _instance = null;
  }
  

//
// The following section contains the
// system listener functionality
// 
  public void setMisSystemListener(MisSystemListener aListener) {
    if (aListener == null) {
      // A null listener raises an Error rather than an Exception, so ordinary catch (Exception)
      // blocks do not catch it.
      throw (new Error("You must specify a valid system listener for a MisHandler."));
    }
    _sysListener = aListener;
  }

  public MisSystemListener getMisSystemListener() {
    return (_sysListener);
  }
  

//
// The following section contains 
// methods for managing the received records  
//  
  
  public void pushOneMsgReceivedRecord(String receiver, MsgReceivedRecord record){
    // Appends the record to the receiver's queue, creating the queue on first use. The monitor is
    // then woken under a separate lock; the two locks are never held together here.
    synchronized(_receivedRecords){
      Vector records = (Vector)_receivedRecords.get(receiver);
      if (records == null){
        records = new Vector();
        _receivedRecords.put(receiver, records);
      } 
      records.addElement(record);
    }
    
    synchronized(_receivedRecordMonitors){
      MsgReceivedMonitor msg_received_monitor = (MsgReceivedMonitor)_receivedRecordMonitors.get(receiver);
      // With no monitor, because no session is opened, the record stays queued until popped.
      if (msg_received_monitor != null){
        msg_received_monitor.doAysncService();
      } 
    }
  }
  
  /**
   * Removes and returns the oldest record queued for the receiver, or null when none is queued; an
   * unknown receiver gets an empty queue created as a side effect.
   */
  public MsgReceivedRecord popOneMsgReceivedRecord(String receiver){
    MsgReceivedRecord record = null;
    synchronized(_receivedRecords){
      Vector records = (Vector)_receivedRecords.get(receiver);
      if (records == null){
        records = new Vector();
        _receivedRecords.put(receiver, records);
      }
      if (records.size() > 0){
        record = (MsgReceivedRecord)records.elementAt(0); 
        records.removeElementAt(0);
      }
      return (record);
    }    
  }
  
  /**
   * Updates the current geopoint of the SessionMonitor of a user. This
   * includes the current latitude and longitude, which are passed on
   * in millionths of a degree.
   * @param aUserName The user whose session is updated.
   * @param aLatitude The current latitude.
   * @param aLongitude The current longitude.
   * @param aTimestamp The time that the current location is sensed.
   * @param aAttachedData Data attached to the location update, may be null.
   * @return Return false if no session is opened for the user
   */
  
  public boolean updateCurrentLocation(String aUserName, double aLatitude, double aLongitude, long aTimestamp, byte[] aAttachedData){
    boolean result = true;
    SessionMonitor session_monitor = null;
    
    synchronized(_sessionMonitors){
      // Only the lookup holds the map lock, so the location update below does not block other
      // session lookups.
      session_monitor = (SessionMonitor)_sessionMonitors.get(aUserName);
    }
    if (session_monitor == null){
      result = false; 
    }
    else{
      // Degrees become millionths by truncating toward zero, e.g. 1.5 becomes 1500000 and
      // -0.0000015 becomes -1. The attached data length is 0 when the data is null.
      session_monitor.updateCurrentLocation((long)(1000000 * aLatitude), (long)(1000000 * aLongitude), aTimestamp, 
                                            aAttachedData, (aAttachedData == null ? 0 : aAttachedData.length));
      result = true;
    }
    
    return (result);
  }
  
  public boolean isSessionOpened(String aUserName){
    synchronized(_sessionMonitors){
      // True for an opened session even while it is not connected to a server.
      return (_sessionMonitors.get(aUserName) != null);
    }
  }
  
  public boolean isSessionConnected(String aUserName){
    synchronized(_sessionMonitors){
      SessionMonitor session_monitor = (SessionMonitor)_sessionMonitors.get(aUserName);
      // False when no session is opened for the user; otherwise the monitor's own connection
      // state.
      return (session_monitor == null ? false : session_monitor.isConnected());
    }    
  }
  
  /**
   * Open the session of the MIS system for a user. An already opened session
   * of the user is closed first. This method starts the SessionMonitor
   * that manages the login/logout process for the user and loads the
   * stored commands of the user.
   * @param aListener The observer that the system will provide notifications about new
   * messages and files if any
   * @param aUserName The name to identifies an user
   * @param aPassword The password to validate the user.
   * @param aExtraInfo Something attached in the the login command.
   * @param aDuration Duration between reconnection. 
   * @param aLoginBeforeReconnect passed on to the SessionMonitor
   * @return Return true if the session can be opened smoothly
   */
  
  public boolean openSession(MsgReceivedObserver aListener, String aUserName, String aPassword, Buffer aExtraInfo, long aDuration, boolean aLoginBeforeReconnect){
    boolean result = true;

    // Reopening a session for the same user first fully closes the old one, so the new password,
    // listener and duration take effect.
    if (isSessionOpened(aUserName) == true) {
      closeSession(aUserName);
    }
    
    try{
      // Starts a monitor to keep session connecting
      synchronized(_sessionMonitors){
        SessionMonitor session_monitor = (SessionMonitor)_sessionMonitors.get(aUserName);
        // The monitor is created and started only if the map has none for the user, checked under
        // the same lock as the insert.
        if (session_monitor == null){
          session_monitor = new SessionMonitor(aUserName, aPassword, aExtraInfo, aDuration, aListener, aLoginBeforeReconnect);
          session_monitor.start();
          _sessionMonitors.put(aUserName, session_monitor);
        }
      }
  
      synchronized(_receivedRecordMonitors){
        MsgReceivedMonitor msg_received_monitor = (MsgReceivedMonitor)_receivedRecordMonitors.get(aUserName);
        if (msg_received_monitor == null){
          msg_received_monitor = new MsgReceivedMonitor(aUserName, aListener);
          msg_received_monitor.start();
          _receivedRecordMonitors.put(aUserName, msg_received_monitor);
        }
      }
  
      //Re-submit all available commands to deliver
      InboxCommandStore.instance().loadStoredCommands(aUserName);
    }
    catch (Exception e){
      // On any failure, both monitors are torn down again; exceptions from that cleanup are
      // swallowed, and the caller only sees false.
      result = false;
      try{
        closeSession(aUserName);
      }
      catch (Exception ee){
        
      }
      Logger.instance().logWarning(getClass(), "Failed to open session for \"" + aUserName + "\" (" + e.getMessage() + ")");      
    }

    return (result);
  }
  
  /**
   * Stops the session monitor and the received record monitor of a user
   * and logs the user out from the last connected server if there is one.
   */
  
  public void closeSession(String aUserName){
    String last_connected_name = "";
    int last_connected_port = 0;
    
    // Loaded commands are cleared before the monitors stop.
    InboxCommandStore.instance().clearLoadedCommands(aUserName);
    
    synchronized(_sessionMonitors){
      SessionMonitor session_monitor = (SessionMonitor)_sessionMonitors.get(aUserName);
      
      if (session_monitor != null){
        // The server address is read before the monitor is terminated, because the logout below
        // needs it after the monitor is gone.
        last_connected_name = session_monitor.getLastConnectedName();
        last_connected_port = session_monitor.getLastConnectedPort();
         
        session_monitor.terminate();
        // The wait has no time limit and runs while holding the session map lock, so other session
        // lookups wait until the monitor stops.
        session_monitor.waitUntilDied();
        _sessionMonitors.remove(aUserName);
      }
    }
    
    synchronized(_receivedRecordMonitors){
      MsgReceivedMonitor msg_received_monitor = (MsgReceivedMonitor)_receivedRecordMonitors.get(aUserName);
      if (msg_received_monitor != null){
        msg_received_monitor.terminate();
        msg_received_monitor.waitUntilDied(10000);
  
        _receivedRecordMonitors.remove(aUserName);
      }
    }
    
    // Logout is sent only if the monitor reported a non-empty server name and a positive port; a
    // failed logout is ignored.
    if (last_connected_name.equals("") == false && last_connected_port > 0) {
      LogoutCmd cmd = new LogoutCmd(aUserName, last_connected_name, last_connected_port);
      try {
        cmd.execute();
      }
      catch(Exception e) {
        
      }
    }
  }
  
//
// The following section contains the 
// common framework for managing a kind of commands
// 
  protected void runTask(){
    // check counts down 1000 per one-second pass and is reset to INTERVAL after each pool
    // adjustment. The adjustment therefore runs on the first pass (check -1000) and then on every
    // 20th pass, when check reaches 0.
    long INTERVAL = 20000;
    long check = 0;
    
 	  while (isTerminated() == false){
      try{
        Thread.sleep(1000);
        check -= 1000;
      }
      catch (Exception e){
        
      }
      
      //
      // Process all unassigned commands
      //
      try{
        // Runs every pass, even on passes that skip pool accounting, so stored commands are
        // dispatched about once a second.
        processUnconsumedCommands();
      }
      catch (Exception e){
        Logger.instance().logWarning(getClass(), "Failed to process unconsumed commands (" + e.getMessage() + ")");      
      }

      if (check > 0){
        continue;
      }
      
      int send_command_count = 0;
      int receive_command_count = 0;
      int service_command_count = 0;
 
      // Each pool is summed under its own lock, one pool at a time.
      synchronized(_senders){
        Enumeration iter = _senders.elements();
        while (iter.hasMoreElements()){
          MisSender sender = (MisSender)iter.nextElement(); 
          send_command_count += sender.getCommandCount();
        }
      }
      
      synchronized(_receivers){
        Enumeration iter = _receivers.elements();
        while (iter.hasMoreElements()){
          SessionReceiver receiver = (SessionReceiver)iter.nextElement(); 
          receive_command_count += receiver.getCommandCount();
        }        
      }
      
      synchronized(_consumers){
        Enumeration iter = _consumers.elements();
        while (iter.hasMoreElements()){
          ServiceConsumer consumer = (ServiceConsumer)iter.nextElement(); 
          service_command_count += consumer.getCommandCount();
        }           
      }      
      
      try{
        adjustMessageProcessors(send_command_count, receive_command_count, service_command_count);
      }
      catch (Exception e){
        Logger.instance().logWarning(getClass(), "Failed to adjust message processor (" + e.getMessage() + ")");      
      }

      Logger.instance().logOut("There are " + send_command_count + " [Send Command], " + receive_command_count + " [Receive Command], " + 
                                               service_command_count + " [Service Command]  are still queued");
      check = INTERVAL;
      
      // When the inbox and all processors are empty, the loop blocks for up to 2 * 60000 until an
      // async call wakes it, instead of polling every second.
      if (InboxCommandStore.instance().hasAnyUnconsumedCommands() == false && send_command_count == 0 && receive_command_count == 0 && service_command_count == 0){
        //
        // Sleep until being asked to work for an user
        //
        try{
           waitForAsyncCall(2 * 60000);
        }
        catch (Exception ee){
        
        }
      }
      
      if (isTerminated() == true){
        break;
      }
    }
  }
  
  /**
   * Dispatches at most MAX_COMMAND_CYCLE (5) commands per call, so one pass of runTask moves at
   * most five commands. The call stops early when the inbox buffer is empty.
   */
  private void processUnconsumedCommands() throws CheckedExceptionBox{
    int MAX_COMMAND_CYCLE = 5;
    int cycle = 0; 
    MisSender sender = null;
    SessionReceiver receiver = null;
    ServiceConsumer consumer = null;
    
    while (cycle++ < MAX_COMMAND_CYCLE){
      MisCommand cmd = InboxCommandStore.instance().popFromBuffer(); 

      if (cmd == null){
        break;
      }

      // command types 0, 2, 4, 6 are handled by senders
      if (cmd.getType() == MisCommand.MIS_COMMAND_TO_SEND_TEXT || cmd.getType() == MisCommand.MIS_COMMAND_TO_SEND_FILE || cmd.getType() == MisCommand.MIS_COMMAND_TO_BROADCAST_TEXT || cmd.getType() == MisCommand.MIS_COMMAND_TO_BROADCAST_FILE){
        synchronized(_senders){
          if (_senders.size() == 0){
            // An empty pool gets one processor first, so the modulo below never divides by zero;
            // Java monitors are reentrant, so the nested lock taken in addMessageProcessor on the
            // same Vector does not block.
            addMessageProcessor(true, false, false);
          }
          
          //pick a sender by the current time
          sender = (MisSender)_senders.elementAt((int)(new Date().getTime() % _senders.size()));
        }
      }
      // command types 1, 3, 5, 7 are handled by receivers
      else if (cmd.getType() == MisCommand.MIS_COMMAND_TO_RECEIVE_TEXT || cmd.getType() == MisCommand.MIS_COMMAND_TO_RECEIVE_FILE || cmd.getType() == MisCommand.MIS_COMMAND_TO_DOWNLOAD_TEXT || cmd.getType() == MisCommand.MIS_COMMAND_TO_DOWNLOAD_FILE){
        synchronized(_receivers){
          if (_receivers.size() == 0){
            addMessageProcessor(false, true, false);
          }
          
          //pick a receiver by the current time
          receiver = (SessionReceiver)_receivers.elementAt((int)(new Date().getTime() % _receivers.size()));
        }
      }
      // command type 8 is handled by consumers
      else if (cmd.getType() == MisCommand.MIS_COMMAND_TO_CALL_ASYNC_SERVICE){
        
        synchronized(_consumers){
          if (_consumers.size() == 0){
            addMessageProcessor(false, false, true);
          }
          
          //pick a consumer by the current time
          consumer = (ServiceConsumer)_consumers.elementAt((int)(new Date().getTime() % _consumers.size()));
        }
      }
      
      switch (cmd.getType()){
      case MisCommand.MIS_COMMAND_TO_SEND_TEXT:
      case MisCommand.MIS_COMMAND_TO_SEND_FILE:
        // A send whose sender has no opened session is delivered directly. With an opened but
        // disconnected session, the command goes back into the inbox buffer for a later pass.
        if (isSessionOpened(((MisSendCommand)cmd).getSender()) == false){
          sender.pushOneCommand(cmd);
        }
        else{
          if (isSessionConnected(((MisSendCommand)cmd).getSender()) == false){
            InboxCommandStore.instance().pushInBuffer(cmd);
          }
          else{
            sender.pushOneCommand(cmd);          
          }
        }
      break;
      case MisCommand.MIS_COMMAND_TO_RECEIVE_TEXT:
      case MisCommand.MIS_COMMAND_TO_RECEIVE_FILE:
      case MisCommand.MIS_COMMAND_TO_DOWNLOAD_FILE:
        // Receives and downloads require a connected session for the receiver; otherwise they are
        // put back into the inbox buffer.
        if (isSessionConnected(((MisReceiveCommand)cmd).getReceiver()) == false){
          InboxCommandStore.instance().pushInBuffer(cmd);
        }
        else{
          receiver.pushOneCommand(cmd);
        }
      break;
      case MisCommand.MIS_COMMAND_TO_BROADCAST_TEXT:
      case MisCommand.MIS_COMMAND_TO_BROADCAST_FILE:
        sender.pushOneCommand(cmd);
      break;
      case MisCommand.MIS_COMMAND_TO_CALL_ASYNC_SERVICE:
        consumer.pushOneCommand(cmd);
      break;        
      default:
        // Unsupported commands are dropped through closeCommand, which deletes their stored state;
        // a failure there is ignored.
        Logger.instance().logWarning(getClass(), "Deleted an unsupported Command [" + cmd.getUUID() + "]");
        try{
          closeCommand(cmd, false);
        }
        catch (Exception e){
          
        }
        break;
      }
      
    }
  }
  
  /**
   * Settles a finished command, then deletes it from the inbox store. result tells whether the
   * command succeeded. Any failure is logged and rethrown wrapped in CheckedExceptionBox.
   */
  public void closeCommand(MisCommand cmd, boolean result) throws CheckedExceptionBox{  

    //Delete All The History
    try{
      DAOIntr dao = null;
      
      switch (cmd.getType()){
      case MisCommand.MIS_COMMAND_TO_SEND_TEXT:
      case MisCommand.MIS_COMMAND_TO_SEND_FILE:
      case MisCommand.MIS_COMMAND_TO_BROADCAST_TEXT:
      case MisCommand.MIS_COMMAND_TO_BROADCAST_FILE:
        // Sent and broadcast commands drop their sent-status entity whatever the result.
        dao = DAOFactory.getDataSentStatusDAO();
        dao.deleteEntity(new DataSentStatusPK(cmd.getUUID()));
      break;

      case MisCommand.MIS_COMMAND_TO_RECEIVE_TEXT:
        if (result == true){
          ReceiveMessageCmd received_cmd = (ReceiveMessageCmd)cmd;
          // A successful text receive queues a record with the download path and attached file
          // length; a notice count of 0 marks it as not yet seen.
          MsgReceivedRecord record = new MsgReceivedRecord(received_cmd.getUUID(), received_cmd.getMessageName(), received_cmd.getReceiver(),
                                                           0, MessageTypeDefs.TEXT_MSG, 
                                                           received_cmd.getDownloadPath(), received_cmd.getAttachedFileLength(),
                                                           received_cmd.getPriority(), true);
          pushOneMsgReceivedRecord(received_cmd.getReceiver(), record);
        }
      break;
      case MisCommand.MIS_COMMAND_TO_RECEIVE_FILE:
        if (result == true){
          ReceiveFileCmd received_cmd = (ReceiveFileCmd)cmd;
          // A successful file receive queues a record with an empty path and length 0.
          MsgReceivedRecord record = new MsgReceivedRecord(received_cmd.getUUID(), received_cmd.getFileName(), received_cmd.getReceiver(),
                                                           0, MessageTypeDefs.FILE_MSG, 
                                                           "", 0,
                                                           received_cmd.getPriority(), true);
          pushOneMsgReceivedRecord(received_cmd.getReceiver(), record);
        }
      break;
      case MisCommand.MIS_COMMAND_TO_DOWNLOAD_FILE:
        DownloadFileCmd received_cmd = (DownloadFileCmd)cmd;
        // A download record is queued on success and on failure; result is passed into the record.
        MsgReceivedRecord record = new MsgReceivedRecord(received_cmd.getUUID(), received_cmd.getFileName(), received_cmd.getReceiver(),
                                                         0, MessageTypeDefs.FILE_DOWNLOAD_MSG, 
                                                         received_cmd.getDownloadPath(), 0,
                                                         received_cmd.getPriority(), result);
        pushOneMsgReceivedRecord(received_cmd.getReceiver(), record);
      break;        
      case MisCommand.MIS_COMMAND_TO_CALL_ASYNC_SERVICE:
        //leave everything on storage
      break;
      default:
        // This exception is caught by the outer catch, which logs a second warning and wraps it
        // again. The command itself is then not deleted.
        String warning = "Failed to close a unsupported command. (Command Type = " + cmd.getType() + ")";
        Logger.instance().logWarning(getClass(), warning);
        throw (new CheckedExceptionBox(warning));
      }
      
      // Failed receives and downloads also drop their received-status entity.
      if (result == false && (cmd.getType() == MisCommand.MIS_COMMAND_TO_RECEIVE_TEXT || cmd.getType() == MisCommand.MIS_COMMAND_TO_RECEIVE_FILE || cmd.getType() == MisCommand.MIS_COMMAND_TO_DOWNLOAD_FILE)){
        dao = DAOFactory.getDataReceivedStatusDAO();
        dao.deleteEntity(new DataReceivedStatusPK(cmd.getUUID()));
      }
    }
    catch (Exception e){
      Logger.instance().logWarning(getClass(), "Failed to delete the stored records for a closed command. (" + e.getMessage() + ")");
      throw (new CheckedExceptionBox(e));
    }

    //Delete the command
    try{
      // Runs only after the stored status was handled without error.
      InboxCommandStore.instance().deleteCommand(cmd.getUUID());
    }
    catch (Exception e){
      Logger.instance().logWarning(getClass(), "Failed to delete stored command [" + cmd.getUUID() + "]");
      throw (new CheckedExceptionBox(e));
    }
  }
  
  /**
   * Computes each pool's backlog as the matching stored inbox commands plus the queued count
   * passed in for that pool. Dead processors are terminated, waited for with a limit of 30000 and
   * removed. Live processors are never removed here.
   */
  private void adjustMessageProcessors(int aSendCommandCount, int aReceiveCommandCount, int aServiceCommandCount) throws CheckedExceptionBox{
  	Vector cmd_types = new Vector();
  	cmd_types.addElement(new Integer(0));
  	cmd_types.addElement(new Integer(2));
  	cmd_types.addElement(new Integer(4));
  	cmd_types.addElement(new Integer(6));
  	
    //Check the currently sending commands
  	long cmd_count = InboxCommandStore.instance().getInboxCommandCount(cmd_types);
    cmd_count += aSendCommandCount;
    Enumeration iter = null;
  	
    //kill MisSender if it is died    
    synchronized(_senders){
      Vector invalid_senders = new Vector();
      iter = _senders.elements();
      while (iter.hasMoreElements()){
        MisSender sender = (MisSender)iter.nextElement();
        if (sender.isStillAlive() == false){
          invalid_senders.addElement(sender);
        }
      }
      
      iter = invalid_senders.elements();
      while (iter.hasMoreElements()){        
        MisSender sender = (MisSender)iter.nextElement();
        sender.terminate();
        sender.waitUntilDied(30000);
 
        _senders.removeElement(sender);
        Logger.instance().logOut("Removed a instance of MisSender. (Remained Count = " + _senders.size() + ")");
      }

      // Grows the pool until its size exceeds backlog / 5 in integer division, e.g. a backlog of
      // 12 gives 2, so the pool grows to 3; a backlog of 0 still keeps one processor.
      while (cmd_count / 5 >= _senders.size()){
        addMessageProcessor(true, false, false);
      }
    }
  	
  	// The same Vector is refilled with the receive command types for the receiver pool.
  	cmd_types.removeAllElements();
  	cmd_types.addElement(new Integer(1));
  	cmd_types.addElement(new Integer(3));
  	cmd_types.addElement(new Integer(5));
  	cmd_types.addElement(new Integer(7));
  	cmd_count = InboxCommandStore.instance().getInboxCommandCount(cmd_types);    
    cmd_count += aReceiveCommandCount;
    
    //kill SessionReceiver if it is died    
    synchronized(_receivers){
      Vector invalid_receivers = new Vector();
      iter = _receivers.elements();
      while (iter.hasMoreElements()){
        SessionReceiver receiver = (SessionReceiver)iter.nextElement();
        if (receiver.isStillAlive() == false){
          invalid_receivers.addElement(receiver);
        }
      }
      
      iter = invalid_receivers.elements();
      while (iter.hasMoreElements()){        
        SessionReceiver receiver = (SessionReceiver)iter.nextElement();
        receiver.terminate();
        receiver.waitUntilDied(30000);
 
        _receivers.removeElement(receiver);
        Logger.instance().logOut("Removed a instance of SessionReceiver. (Remained Count = " + _receivers.size() + ")");
      }        

      while (cmd_count / 5 >= _receivers.size()){
        addMessageProcessor(false, true, false);
      }      
    }
	  
    // Only type 8, asynchronous service calls, counts for consumers.
    cmd_types.removeAllElements();
  	cmd_types.addElement(new Integer(8));
  	cmd_count = InboxCommandStore.instance().getInboxCommandCount(cmd_types);    
    cmd_count += aServiceCommandCount;
    
    //kill ServiceConsumer if it is died    
    synchronized(_consumers){
      Vector invalid_consumers = new Vector();
      iter = _consumers.elements();
      while (iter.hasMoreElements()){
        ServiceConsumer consumer = (ServiceConsumer)iter.nextElement();
        if (consumer.isStillAlive() == false){
          invalid_consumers.addElement(consumer);
        }
      }
      
      iter = invalid_consumers.elements();
      while (iter.hasMoreElements()){        
        ServiceConsumer consumer = (ServiceConsumer)iter.nextElement();
        consumer.terminate();
        consumer.waitUntilDied(30000);
 
        _consumers.removeElement(consumer);
        Logger.instance().logOut("Removed a instance of ServiceConsumer. (Remained Count = " + _consumers.size() + ")");
      }        

      while (cmd_count / 5 >= _consumers.size()){
        addMessageProcessor(false, false, true);
      }
    }
  }
  
  /**
   * Each requested kind of processor is started before it is added to its pool, so a pooled
   * processor is already running; several kinds can be added in one call.
   */
  private void addMessageProcessor( boolean aNewMisSender, boolean aNewSessionReceiver, boolean aNewServiceConsumer ) throws CheckedExceptionBox{
    if (aNewMisSender){
      MisSender aMisSender = new MisSender();
      aMisSender.start();
      
      synchronized(_senders){
        _senders.addElement(aMisSender);
      }
      // The logged count is read after the lock is released.
      Logger.instance().logOut("Added a new instance of MisSender to provide service. (Current Count = " + _senders.size() + ")");
    }
    
    if (aNewSessionReceiver){
      SessionReceiver aSessionReceiver = new SessionReceiver();
      aSessionReceiver.start();
      
      synchronized(_receivers){
        _receivers.addElement(aSessionReceiver);
      }
      Logger.instance().logOut("Added a new instance of SessionReceiver to provide service. (Current Count = " + _receivers.size() + ")");
    }
    
    if (aNewServiceConsumer){
      ServiceConsumer aServiceConsumer = new ServiceConsumer();
      aServiceConsumer.start();
      
      synchronized(_consumers){
        _consumers.addElement(aServiceConsumer);
      }
      Logger.instance().logOut("Added a new instance of ServiceConsumer to provide service. (Current Count = " + _consumers.size() + ")");
    }    
  }
  
  /**
   * Takes one monitor under the lock and releases it before closeSession, which locks the map
   * again and removes that user's entry. The loop repeats until the map is empty.
   */
  private void closeAllSessions(){
    while (true){
      SessionMonitor session_monitor = null;
      
      synchronized(_sessionMonitors){
        if (_sessionMonitors.size() > 0){
          session_monitor = (SessionMonitor)_sessionMonitors.elements().nextElement();
        }
      }
    
      if (session_monitor == null){
        return;
      }
      else{
        closeSession(session_monitor.getUserName());
      }
    }
  }
  
  /**
   * Processors are stopped one after another, each wait limited to 30000, all while holding the
   * pool lock; the pool is emptied afterwards.
   */
  private void closeAllSenders(){
    synchronized(_senders){
      Enumeration iter = _senders.elements();
      while (iter.hasMoreElements()){
        MisSender sender = (MisSender)iter.nextElement();
        
        sender.terminate();
        sender.waitUntilDied(30000);
      }
      
      _senders.removeAllElements();
    }    
  }
  
  private void closeAllReceivers(){
    synchronized(_receivers){
      Enumeration iter = _receivers.elements();
      while (iter.hasMoreElements()){
        SessionReceiver receiver = (SessionReceiver)iter.nextElement();
        
        receiver.terminate();
        receiver.waitUntilDied(30000);
      }
      
      _receivers.removeAllElements();
    }    
  }
  
  private void closeAllConsumers(){
    synchronized(_consumers){
      Enumeration iter = _consumers.elements();
      while (iter.hasMoreElements()){
        ServiceConsumer consumer = (ServiceConsumer)iter.nextElement();
        
        consumer.terminate();
        consumer.waitUntilDied(30000);
      }
      
      _consumers.removeAllElements();
    }    
  }
  
  /**
   * Reloads stored received entries that are checked ("T") but not yet noticed by the client
   * ("F"), keeping their notice count. Their priority is passed through Priority and its value
   * used.
   */
  private void recoverMsgReceivedRecords() throws IOException{
    DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
    Hashtable keys = new Hashtable();
    keys.put("checked", "T");
    keys.put("client_noticed", "F");
    Enumeration iter = dao.findByFields(keys).elements();
    
    while (iter.hasMoreElements()){
      DataReceivedStatusDTO dto = (DataReceivedStatusDTO)iter.nextElement();
      
      // message types 0 and 2 carry a message name, types 1, 3 and 4 a file
      switch (dto.getMsgType()){
      case MessageTypeDefs.TEXT_MSG:
      case MessageTypeDefs.TEXT_BROADCAST_MSG:
        pushOneMsgReceivedRecord(dto.getReceiver(), 
                                 new MsgReceivedRecord(dto.getUUID(), dto.getMsgName(), dto.getReceiver(), 
                                                       dto.getClientNoticedCount(), dto.getMsgType(), 
                                                       "", 0, (new Priority(dto.getPriority())).getValue(), true));
        break;
      case MessageTypeDefs.FILE_MSG:
      case MessageTypeDefs.FILE_BROADCAST_MSG:     
      case MessageTypeDefs.FILE_DOWNLOAD_MSG: 
        pushOneMsgReceivedRecord(dto.getReceiver(), 
                                 new MsgReceivedRecord(dto.getUUID(), dto.getFileName(), dto.getReceiver(), 
                                                       dto.getClientNoticedCount(), dto.getMsgType(), 
                                                       dto.getDownloadPath(), dto.getAttachedFileLength(),
                                                       (new Priority(dto.getPriority())).getValue(), true));        
        break;
      }
    }    
  }
}
