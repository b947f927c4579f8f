/*
 * Turns P2P messages handed over by the messaging engine into stored messages in box 0. Only types
 * 0 and 4 are accepted, and each is cloned and given a category, channel and box. With no
 * attachment to fetch (zero length or empty path), the clone is merged with any stored copy of the
 * same id, stored, and announced to DataReceivedBullitin. A type 4 message with an attachment is
 * stored at once, with its first file pointing at a download address. A type 0 one is kept as
 * unchecked while its file is requested; onAmsMessageAttachmentDownloaded later re-enters
 * onAmsMessageReceived with an empty path and zero length, so it is stored through the first path.
 */
package com.zalteno.airlines.logic;

import com.norretix.mis.except.TransactionRolledbackException;
import com.norretix.mis.jcore.MisHandler;
import com.norretix.mobjs.ams.AmigoAttachedFile;
import com.norretix.mobjs.ams.AmigoEmmsMessage;
import com.norretix.mobjs.ams.AmigoMessage;
import com.norretix.util.basic.DateTime;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.AmsMessageBox;
import com.zalteno.airlines.model.AmsMessageStore;
import com.zalteno.airlines.ui.DataReceivedBullitin;

import java.util.Date;

public class AmsMessageHandler {

	/**
	 * Created lazily by instance() and kept for the life of the process; the constructor is
	 * protected, so outside callers reach the handler only through instance().
	 */
	private static AmsMessageHandler _instance = null;

	public static AmsMessageHandler instance() {
		if ( _instance==null ) {
			_instance = new AmsMessageHandler();
		}
		return(_instance);
	}

	protected AmsMessageHandler() {
	}

	public void onAmsMessageSent(AmigoEmmsMessage aMessage) {
		
	}
	
	public void onAmsMessageReceived(AmigoMessage aMessage, String aDownloadPath, long aAttachedFileLength, int aPriority) throws TransactionRolledbackException {
		DebugLogger.println("onAmsMessageReceived");
		DebugLogger.println(aMessage.toString());
		// Only types 0 and 4 pass. Type 4 is labelled EMAIL_MESSAGE below and type 0 AMS_MESSAGE.
		// Any other type is logged and dropped without throwing, so the caller's transaction still
		// commits.
		if ( aMessage.getType()!=0 && aMessage.getType()!=4 ) {
			String warning = "Currently, the P2P method is only valid for Mail and EMMS message.";
			Logger.instance().logWarning(getClass(),warning);
			return;
		}
		
		// All setters below act on this clone, not on aMessage.
		AmigoEmmsMessage message = (AmigoEmmsMessage)aMessage.clone();
		// Example: aAttachedFileLength 0, or aDownloadPath "", takes this branch; that is exactly
		// what onAmsMessageAttachmentDownloaded passes. aDownloadPath must be non-null whenever
		// the length is positive.
		if ( aAttachedFileLength<=0 || aDownloadPath.equals("") ) {			
			// A PICTURE_SHARE category is left as it is; anything else is overwritten from the
			// type.
			if ( !message.getCategory().equals("PICTURE_SHARE") ) {
				message.setCategory((message.getType()==4?"EMAIL_MESSAGE":"AMS_MESSAGE"));
			}
			message.setChannel(AmsMessageBox.getName(0));
			message.setBox(AmsMessageBox.getName(0));
			message.setReceivedTimestamp(DateTime.getGmtTimeValue(new Date()));
			
			try {
				
				// If a message with the same id is already stored, its GPS fields (and its attachments,
				// when the new copy has none) are carried onto the new copy before it is stored.
				AmigoEmmsMessage existed_message = (AmigoEmmsMessage)AmsMessageStore.instance().loadMessage(message.getId());
				// The id comparison guards against the store returning a different message for the
				// requested id; a null result simply skips the merge.
				if ( existed_message!=null && existed_message.getId().equals(message.getId()) ) {
					// Copy GPS information...
					message.setLatitude(existed_message.getLatitude());
					message.setLongitude(existed_message.getLongitude());
					message.setAltitude(existed_message.getAltitude());
					message.setAltPrecision(existed_message.getAltPrecision());
					message.setGpsPrecision(existed_message.getGpsPrecision());
					
					// Copy attached files..
					for ( int i=0; message.getAttachedFileCount()==0 && i<existed_message.getAttachedFileCount(); i++ ) {
						AmigoAttachedFile file = existed_message.getAttachedFile(i);
						message.addAttachedFile(file);
					}
				}
				
				// Store first, then announce. Any Throwable from either becomes a
				// TransactionRolledbackException, which propagates back through
				// ApplicationController.onMessageReceived to the engine.
				AmsMessageStore.instance().storeMessage(message);
				DataReceivedBullitin.instance().addNewReceivedMessage(message);
			} catch ( Throwable t ) {
				String warning = "Failed to store a new received AMS Message. (" + t.getMessage() + ")";
				Logger.instance().logWarning(getClass(),warning);
				throw new TransactionRolledbackException(warning);				
			}						
			
		} else {
			if ( !message.getCategory().equals("PICTURE_SHARE") ) {
				message.setCategory((message.getType()==4?"EMAIL_MESSAGE":"AMS_MESSAGE"));
			}
			
			message.setChannel(AmsMessageBox.getName(0));
			message.setBox(AmsMessageBox.getName(0));
			// Both the type 0 and type 4 paths need the first attachment; without it the message
			// is logged and not stored at all.
			if ( message.getAttachedFile(0)==null ) {
				String warning = "Failed to get the attached info of a received AMS Message";
				Logger.instance().logWarning(getClass(),warning);				
				return;				
			}			
			
			// Only AMS messages (type 0) have their attachments downloaded right away
			boolean auto_downloaded = message.getType()==0;
			try {
				if ( auto_downloaded ) {
					// A type 0 message is only parked as unchecked here, keyed by its id. It is
					// neither time-stamped nor announced until its download finishes.
					AmsMessageStore.instance().storeUncheckedMessage(message);
				} else {
					message.setReceivedTimestamp(DateTime.getGmtTimeValue(new Date()));
					
					// Only the first attachment survives. Its save path becomes a query string,
					// e.g. path "/dl", id "m1", name "a.jpg", length 2048, priority 1 gives
					// "/dl?message_id=m1&file_name=a.jpg&length=2048&priority=1".
					AmigoAttachedFile attached_file = message.getAttachedFile(0);
					message.clearAllAttachedFiles();
					attached_file.setSavePath(aDownloadPath + "?message_id=" + message.getId() + "&file_name=" + attached_file.getName() + "&length=" + aAttachedFileLength + "&priority=" + aPriority);
					message.addAttachedFile(attached_file);
					try {
						AmsMessageStore.instance().storeMessage(message);
						DataReceivedBullitin.instance().addNewReceivedMessage(message);
					} catch ( Throwable t ) {
						String warning = "Failed to store new received AMS Message. (" + t.getMessage() + ")";
						Logger.instance().logWarning(getClass(),warning);				
						throw new TransactionRolledbackException(warning);
					}			
				}
				
				// Type 4 messages end here; only auto-downloaded type 0 messages go on to request
				// a download.
				if ( !auto_downloaded ) { return; }
			} catch ( Throwable t ) {
				String warning = "Failed to store a received AMS Message. (" + t.getMessage() + ")";
				Logger.instance().logWarning(getClass(),warning);
				throw new TransactionRolledbackException(warning);				
			}					
			try {
				DebugLogger.println("Request to download \"" + aDownloadPath + "\" (" + aAttachedFileLength + " bytes)\n" + message.toString());
				// The message id is passed as the download's identifier, which the engine hands
				// back as aUuid to ApplicationController.onFileDownloaded. With several
				// attachments the file requested is named id + ".mfp"; with one, it carries the
				// attachment's own name.
				if ( message.getAttachedFileCount()>1 ) {
					DebugLogger.println("This AMS message has multiple attached file. (count = " + message.getAttachedFileCount() + ")");
					
					DebugLogger.println("Request to download \"" + aDownloadPath + "\" (" + aAttachedFileLength + " bytes)\n" + message.toString());
					MisHandler.instance().getMisMessageAccess().downloadFile(message.getId(), message.getId() + ".mfp", aDownloadPath, SystemConfig.instance().getLogonUser().getUserName(), aAttachedFileLength, aPriority);
				} else {
					AmigoAttachedFile att_file = message.getAttachedFile(0);
					
					DebugLogger.println("This AMS message has only one attached file");
					DebugLogger.println("Request to download \"" + aDownloadPath + "\" (" + aAttachedFileLength + " bytes)\n" + message.toString());
					MisHandler.instance().getMisMessageAccess().downloadFile(message.getId(), att_file.getName(), aDownloadPath, SystemConfig.instance().getLogonUser().getUserName(), aAttachedFileLength, aPriority);
				}
			} catch ( Throwable t ) {
				// A failed request removes the unchecked copy so no download result is waited for.
				// Delete errors are ignored, and nothing is rethrown, so the receive still
				// commits.
				try {
					AmsMessageStore.instance().deleteUncheckedMessage(message.getId());
				} catch ( Throwable t2 ) {}
				
				String warning = "Failed to request to download attached file. (" + t.getMessage() + ")";
				Logger.instance().logWarning(getClass(),warning);										
			}
		}
	}
	
	public void onAmsMessageBroadcasted(AmigoMessage aMessage, String aFileName, String aDownloadPath, long aAttachedFileLength, int aPriority) throws TransactionRolledbackException {
		/*
		 * Not support for this method...
		 * */
	}

	/**
	 * A downloaded attachment is copied under the app storage (the engine deletes its own copy
	 * afterwards), and the message goes with it through the path of a message without attachment:
	 * stored and announced. A failed download is only logged. Either way the unchecked copy of an
	 * auto-downloaded message goes.
	 */
	public void onAmsMessageAttachmentDownloaded(AmigoMessage aMessage, String aUuid, String aFileName, String aFilePath, int aPriority, boolean aResult, boolean aAutoDownloaded) throws TransactionRolledbackException {
		// The clone, not aMessage, gets the new save path and is what re-enters
		// onAmsMessageReceived.
		AmigoEmmsMessage message = (AmigoEmmsMessage)aMessage.clone();
		if ( aResult ) {
			// Storage path, uuid and file name are joined with a separator only between uuid and
			// name; e.g. "/store/", "m1" and "a.jpg" give "/store/m1/a.jpg".
			String save_path = SystemConfig.getAppStoragePath() + aUuid + java.io.File.separator + aFileName;
			if ( !FileAccess.copyFile(aFilePath, save_path) ) {
				// Throwing here skips the unchecked-copy delete below, so the unchecked message is
				// kept.
				throw new TransactionRolledbackException("Failed to keep the downloaded file \"" + save_path + "\"");
			}
			message.getAttachedFile(0).setSavePath(save_path);
			// An empty path and zero length force the first branch of onAmsMessageReceived: the
			// clone is time-stamped, merged with any stored copy, stored and announced.
			onAmsMessageReceived(message,"",0,aPriority);
		} else {
			Logger.instance().logWarning(getClass(),"Failed to download attached file \"" + aFileName + "\"");
		}
		// This runs after both a successful and a failed download, so a failed download leaves no
		// unchecked entry behind; delete errors are ignored.
		if ( aAutoDownloaded ) {
			try {
				AmsMessageStore.instance().deleteUncheckedMessage(aUuid);
			} catch ( Throwable t ) {}
		}
	}
	
}
