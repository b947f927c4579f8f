/*
 * Acts as the engine's system, message and location listener for the app. It tracks session state,
 * classifies incoming message bytes, and passes AMS messages and finished unchecked downloads on
 * to AmsMessageHandler. UI work is funnelled through a Handler bound to the thread that called
 * construct: submitUiTaskCommand posts an IUiTaskExecutor there, or runs it directly when already
 * on that thread. construct must run before instance() returns anything but null, and release
 * clears it again.
 */
package com.zalteno.airlines.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norretix.lbs.GpsLocation;
import com.norretix.lbs.UserLocationListener;
import com.norretix.mis.except.TransactionRolledbackException;
import com.norretix.mis.jcore.MisMessageListener;
import com.norretix.mis.jcore.MisSystemListener;
import com.norretix.mis.svr.cmd.MisSvrCommand;
import com.norretix.mobjs.ams.AmigoMessage;
import com.norretix.mobjs.eform.EmsForm;
import com.norretix.mobjs.lbs.LbsContact;
import com.norretix.mobjs.lbs.LbsData;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.AmsMessageStore;
import com.zalteno.cone.IApplicationProcessor;

import java.io.ByteArrayInputStream;

public class ApplicationController 
implements MisSystemListener, MisMessageListener, UserLocationListener {
	
	/**
	 * Set only by construct; further construct calls are ignored until release sets it back to
	 * null.
	 */
	private static ApplicationController _instance = null;
	public static void construct(IApplicationProcessor aProc) {
		if ( _instance==null ) {
			_instance = new ApplicationController(aProc);
		}
	}
	
	private IApplicationProcessor _app_proc = null;
	// 0 = connected, 1 = disconnected, 2 = occupied
	private int _session_status = 1;
	/**
	 * Becomes true on the first connect and stays true across later disconnects.
	 */
	private boolean _session_initialized = false;
	private long _last_loc_update_time = 0;
	private GpsLocation _last_memo_alerted_loc = new GpsLocation(0.0,0.0,0L);
	private Handler _ui_handler = null;
	
	protected ApplicationController(IApplicationProcessor aProc) {
		_app_proc = aProc;
		_session_status = 1;
		
		// A no-argument Handler binds to the constructing thread's Looper, so construct must be
		// called on a thread that has one, or Android throws.
		_ui_handler = new Handler() {
			public void handleMessage(Message aMessage) {
				// Each posted Message carries the executor in obj and its parameters in the data
				// Bundle, as set in submitUiTaskCommand.
				IUiTaskExecutor executor = (IUiTaskExecutor)(aMessage.obj);
				executor.doUiTask(aMessage.getData());
			}
		};		
	}

	/**
	 * Returns null before construct and after release; callers such as DataModelEventHandler and
	 * LoginThread dereference it directly.
	 */
	public static ApplicationController instance() {
		return(_instance);
	}
	
	public static void release() {
		_instance = null;
	}
	
	public IApplicationProcessor getApplicationProc() { return(_app_proc); }

	public void submitUiTaskCommand(IUiTaskExecutor aExecutor, Bundle aTaskParameters) {
		// The two thread ids are compared. From another thread the task is queued and runs later,
		// outside the try below; on the handler's own thread it runs immediately, and any
		// Throwable is only logged.
		if ( _ui_handler!=null &&
		     _ui_handler.getLooper().getThread().getId()!=Thread.currentThread().getId() ) {
			Message msg = Message.obtain();
			msg.obj = aExecutor;		
			msg.setData(aTaskParameters);
			_ui_handler.sendMessage(msg);
		} else {
			try {
				aExecutor.doUiTask(aTaskParameters);
			} catch ( Throwable t ) {
				Logger.instance().logWarning(getClass(),"Failed to submitUiTaskCommand! (" + t.getMessage() + ")");
			}
		}		
	}
	
	/* Interface : UserLocationListener -- Begin... */
	public void onCurrentLocationChanged(double aLatitude, double aLongitude, long aLocatedTime) {
	}
	/* Interface : UserLocationListener -- End... */
	
	public void setSessionStatus(int aStatus) { _session_status = aStatus; }
	public int getSessionStatus() { return(_session_status); }
	/**
	 * Sets status 0 on every connect. _session_initialized then marks that at least one connect
	 * has happened.
	 */
	public void onSessionConnected() { 
		setSessionStatus(0);
		
		if ( !_session_initialized ) {
		}
		
		_session_initialized = true;
	}
	public void onSessionDisconnected() {
		setSessionStatus(1);
	}
	public void onSessionOccupied() {
		setSessionStatus(2);
	}
	public void onSessionKeepAliveNoticed() {
	}

	public void onAuthorizationFailed(int aResult, int aErrorCode, String aErrorMessage) {
		DebugLogger.println(aResult + " : onAuthorizationFailed");
	}
	
	public void onMessageReceived(String aMessageName, byte[] aMessageContent, long aMessageLength, String aDownloadPath, long aAttachedFileLength, int aPriority) throws TransactionRolledbackException {
		// Null or zero-length content is only logged; nothing is thrown, so the engine treats the
		// message as handled.
		if ( aMessageContent==null || aMessageLength==0 ) {
			String warning = "Failed to process an invalid received message";
			Logger.instance().logWarning(getClass(),warning);
		} else {
			// All six checks run, but the if-chain below fixes priority: contact, location and LBS
			// buffers are dropped first, then EMS forms, and only what is left and AMS-valid is
			// decoded.
			boolean is_valid_ams = AmigoMessage.isValidBuffer(aMessageContent);
			boolean is_valid_ems = EmsForm.isValidBuffer(aMessageContent);
            boolean is_valid_cnt = LbsContact.isValidBuffer(aMessageContent);
			boolean is_valid_loc = com.norretix.mobjs.lbs.GpsLocation.isValidBuffer(aMessageContent);
			boolean is_valid_lbs = LbsData.isValidBuffer(aMessageContent);
			boolean is_valid_multi_lbs = LbsData.isMultiValidBuffer(aMessageContent);
			if ( is_valid_cnt || is_valid_loc || is_valid_lbs || is_valid_multi_lbs ) {
				/* ****************************************************************************************************************************** //
				 * NOT ALLOW these messages even though they can transfer without any error;
				 * These object-type messages will be processed here to cause some system inappropriate manipulation...
				 * ****************************************************************************************************************************** */				
			} else if ( is_valid_ems ) {
				// EMS forms are not handled here
			} else if ( is_valid_ams ) {
				AmigoMessage message = null;
				ByteArrayInputStream bin = null;				
				
				try {

					DebugLogger.println("onMessageReceived");
					bin = new ByteArrayInputStream(aMessageContent);
					
					// The message object is created from the raw bytes, then importFromBinary
					// fills it from a fresh stream over the same bytes. A failure in either is
					// logged and the message dropped without rollback.
					message = AmsMessageStore.instantiateMessage(aMessageContent);
					
					message.importFromBinary(bin);
				} catch ( Throwable t ) {
					Logger.instance().logWarning(getClass(),"Failed to handle a Received AMS Message! (" + t.getMessage() + ")");
					return;
				} finally {
					// The stream is closed in finally whether or not decoding failed.
					try { QcHelp.safeCloseInputStream(bin); } catch ( Exception ignored ) {}
				}
				
				// Called outside the try, so a TransactionRolledbackException from storing
				// propagates to the engine instead of being logged here.
				AmsMessageHandler.instance().onAmsMessageReceived(message,aDownloadPath,aAttachedFileLength,aPriority);
			}
		}
	}
	public void onMessageBroadcasted(String aMessageName, byte[] aMessageContent, long aMessageLength, int aPriority) throws TransactionRolledbackException {
	}
	public void onFileReceived(String aFileName, String aFilePath, int aPriority) throws TransactionRolledbackException {
	}
	public void onFileBroadcasted(byte[] aMessageContent, long aMessageLength, String aFileName, String aDownloadPath, long aAttachedFileLength, int aPriority) throws TransactionRolledbackException {
	}
	/**
	 * A download for a message kept as unchecked (an AMS message's attachment) is passed to
	 * AmsMessageHandler. A store failure rolls back, so the engine notices the download again.
	 */
	public void onFileDownloaded(String aUuid, String aFileName, String aFilePath, int aPriority, boolean aResult) throws TransactionRolledbackException {
		AmigoMessage message = null;
		try {
			// A load failure rolls back; a null result (no unchecked entry for this uuid) is
			// ignored without error.
			message = AmsMessageStore.instance().loadUncheckedMessage(aUuid);
		} catch ( Throwable t ) {
			throw new TransactionRolledbackException("Failed to load an unchecked AMS Message. (" + t.getMessage() + ")");
		}
		if ( message!=null ) {
			// true marks the message as auto-downloaded, so the handler deletes its unchecked
			// entry afterwards.
			AmsMessageHandler.instance().onAmsMessageAttachmentDownloaded(message,aUuid,aFileName,aFilePath,aPriority,aResult,true);
		}
	}
	public String getCurrentVersion() {
		return(SystemConfig.instance().getProjectVersion());
		
	}
	public void onCommandReceived(MisSvrCommand aCommand) throws TransactionRolledbackException {
	}
	public boolean isStorageAvailable(String aStoragePath, long aLength) {
		DebugLogger.println(" %%%%%%%%% aStoragePath = " + aStoragePath + "%%%%%%%% ");
		DebugLogger.println(" %%%%%%%%% aLength = " + aLength + "%%%%%%%% ");
		
		// Example: an empty path leaves size at -1 and returns true; free size 1000 with aLength
		// 1000 gives 0 and returns false, since strictly more space than aLength is required. A
		// negative size from FileAccess also counts as available. aStoragePath must not be null.
		long size = -1;
		if ( !aStoragePath.equals("") ) {
			size = FileAccess.getAvailableDriveSize(aStoragePath);
			DebugLogger.println(" %%%%%%%%% size = " + size + "%%%%%%%% ");
		}
		
		return size<0 || size-aLength>0;
	}

	@Override
	public void onMessageSent(String aUUID, boolean aResult) {
	}
	@Override
	public void onAsyncServiceDone(String aUUID, boolean aResult,
			String aResponse) {
	}

	/**
	 * Always declines the update by returning false.
	 */
	@Override
	public boolean onVersionUpdated(final String aCurrentVersion,
			final String aLatestVersion, final String aLatestPackageName,
			final long aLatestPackageSize) {
		return false;
	}
	
}
