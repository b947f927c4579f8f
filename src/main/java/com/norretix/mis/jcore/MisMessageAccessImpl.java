/*
 * Records outgoing and incoming messages and files as status rows, then builds the matching
 * command and queues it. Each send and broadcast method normalizes its inputs, encodes the name
 * with UTF-8 then MIME and the content with DataCodec, and creates a DataSentStatus row. It then
 * builds a command and checks that it is executable, stores it in InboxCommandStore, and only
 * after that pushes it into the store's buffer. When validation or storing fails, the row is
 * deleted again and false is returned. The receive and download methods follow the same order with
 * DataReceivedStatus rows, but throw CheckedExceptionBox instead of returning false.
 */
package com.norretix.mis.jcore;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.Priority;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.model.dtos.DataReceivedStatusPK;
import com.norretix.mis.model.dtos.DataSentStatusDTO;
import com.norretix.mis.service.BroadcastFileCmd;
import com.norretix.mis.service.BroadcastMessageCmd;
import com.norretix.mis.service.DownloadFileCmd;
import com.norretix.mis.service.MisConnectionAccess;
import com.norretix.mis.service.ReceiveFileCmd;
import com.norretix.mis.service.ReceiveMessageCmd;
import com.norretix.mis.service.SendFileCmd;
import com.norretix.mis.service.SendMessageCmd;
import com.norretix.mis.service.MessageTypeDefs;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DateTime;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.MimeCodec;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.util.datastore.DAOIntr;

import imu.java.io.File;

import java.util.Date;

import platform.depended.ProjectPathResolver;

/** Records the status of sent and received messages and files, and queues
 * the matching commands in the inbox store and its buffer.
 */
class MisMessageAccessImpl implements MisMessageAccess {

	public MisMessageAccessImpl () {

	}

	/**
	 * Delegates with a null attachment. Because sendRichMessage checks file-send support only for
	 * a non-blank attachment, plain messages go through even when file sending is disabled.
	 */
	public boolean sendMessage (
		final String mid,
		final String messageName,
		final byte [] messageContent,
		final String payoffId,
		final String channelName,
		final long duration
	) {
		return sendRichMessage (
			mid, messageName, messageContent, null, payoffId,
			channelName, duration
		);
	}//end sendMessage

	public boolean sendRichMessage (
		final String mid,
		final String messageName,
		final byte [] messageContent,
		final String attachedFilePath,
		final String payoffId,
		final String channelName,
		final long duration
	) {
		// The support check applies only when an attachment path is non-blank after trimming. A
		// null or whitespace-only path is sent as a plain text message regardless of the
		// FileSendSupported setting.
		if ( attachedFilePath != null && attachedFilePath.trim ().length () > 0 &&
		     !JCoreConfig.instance ().isFileSendSupported () ) {
			Logger.instance ().logWarning (
				getClass (),
				"MisMessageAccess.sendRichMessage is not supported." +
				" (FileSendSupported was set to FALSE)"
			);
			return false;
		}

		// A null or blank name becomes "NONE", and any other name is trimmed, so "  hi " becomes
		// "hi". Both null checks must run before trim() to avoid a NullPointerException.
		String _messageName = messageName;
		if ( _messageName == null ) {
			_messageName = "NONE";
		}
		if ( _messageName.trim ().length () == 0 ) {
			_messageName = "NONE";
		}
		_messageName = _messageName.trim ();

		byte [] _messageContent = messageContent;
		// Null content is replaced with a zero-length array, so the codec below is never handed
		// null.
		if ( _messageContent == null ) {
			_messageContent = "".getBytes ();
		}

		// A null attachment path becomes an empty string, so the command always gets a non-null,
		// trimmed path.
		String _localAttachedFilePath = attachedFilePath;
		if ( _localAttachedFilePath == null ) {
			_localAttachedFilePath = "";
		}
		_localAttachedFilePath = _localAttachedFilePath.trim ();

		DAOIntr dao;
		DataSentStatusDTO dto;
		try {
			// From here on, _messageName holds the encoded form. That form is what the status row,
			// the command and the later log messages all carry, not the caller's text.
			_messageName = new String (
				MimeCodec.encode (UTF8StrCodec.encode (_messageName))
			);
			// Any exception from encoding, the DAO lookup or createEntity lands in the catch
			// below. None of those cases leaves a command behind, so returning false there needs
			// no cleanup of the inbox store.
			_messageContent = DataCodec.encode (
				_messageContent, new byte [] { }
			);

			// store a new record in data sent status
			dao = DAOFactory.getDataSentStatusDAO ();
			dto = new DataSentStatusDTO ();
			dto.setUUID (mid);
			// The row is typed TEXT_MSG even when an attachment path is given. The attachment
			// appears only on the command, not in the status row.
			dto.setMsgType (MessageTypeDefs.TEXT_MSG);
			dto.setReceiver (channelName);
			dto.setMsgName (_messageName);
			dto.setChecked ("");

			// The row is created before the command exists. The catch block further down relies on
			// dto and dao having been set here when it deletes the row on failure.
			dao.createEntity (dto);
		}
		catch ( Exception except ) {
			Logger.instance ().logWarning (
				getClass (),
				"Failed to create a DataSentStatus record" +
				" when sending rich message (" +
				except.getMessage () + ")"
			);
			return false;
		}

		String _misUser = payoffId;
		// An open session for payoffId keeps the id as is. Otherwise the id is prefixed, so
		// "alice" becomes "[MIS_CORE_API]alice".
		if ( MisConnectionAccess.instance ().isSessionOpened (_misUser) ) {
			//do nothing
		}
		else {
			_misUser = "[MIS_CORE_API]" + _misUser;
		}
		java.util.Date nowDate = new java.util.Date ();
		// The command's creation time is the GMT time value of the moment the command is built,
		// not of the row creation.
		long nowValue = DateTime.getGmtTimeValue (nowDate);

		SendMessageCmd cmd = new SendMessageCmd (mid, _misUser, channelName);
		cmd.setCreatedTime (nowValue);
		cmd.setMessageContent (_messageContent);
		cmd.setMessageName (_messageName);
		cmd.setDuration (duration);
		cmd.setAttachedFilePath (_localAttachedFilePath);
		try {
			// A non-executable command and a failed store are both turned into CheckedExceptionBox
			// so that one outer catch does the rollback. Any other exception from isExecutable is
			// caught by the same handler.
			if ( !cmd.isExecutable () ) {
				String msg = "Failed to create a executable command [" + mid +
				      "] to send rich message [" + _messageName + "]";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
			try {
				InboxCommandStore.instance ().storeCommand (cmd);
			}
			catch ( Exception except ) {
				String msg = "Failed to store command [" + mid +
				      "] in inbox store (" + except.getMessage () + ")";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
		}
		catch ( Exception except ) {
			try {
				// Removes the status row created above, so a command that never reached the store
				// leaves no sent-status record. If the delete itself fails, it is only logged, and
				// the method still returns false.
				dao.deleteEntity (dto.getPrimaryKey ());
			}
			catch ( Exception exp1 ) {
				Logger.instance ().logWarning (
					getClass (),
					"Failed to delete the DataSentStatus record" +
					"for invalid command [" + mid + "] (" +
					exp1.getMessage () + ")"
				);
			}
			return false;
		}
		// The command is buffered only after storeCommand succeeded. This call sits outside the
		// try, so an exception from it reaches the caller and the status row and stored command
		// both remain.
		InboxCommandStore.instance ().pushInBuffer (cmd);
		return true;
	}//end sendRichMessage

	/**
	 * Unlike sendRichMessage, this checks file-send support first, whatever the arguments. It
	 * sends no content bytes, only the encoded file name and the path.
	 */
	public boolean sendFile (
		final String mid,
		final String fileName,
		final String filePath,
		final String payoffId,
		final String channelName,
		final long duration
	) {
		if ( !JCoreConfig.instance ().isFileSendSupported () ) {
			Logger.instance ().logWarning (
				getClass (),
				"MisMessageAccess.sendFile is not supported." +
				" (FileSendSupported was set to FALSE)"
			);
			return false;
		}

		// Same normalization as for message names: a null or blank file name becomes "NONE", and
		// any other name is trimmed.
		String _fileName = fileName;
		if ( _fileName == null ) {
			_fileName = "NONE";
		}
		if ( _fileName.trim ().length () == 0 ) {
			_fileName = "NONE";
		}
		_fileName = _fileName.trim ();

		// A null path becomes an empty string and the path is trimmed. An empty path is not
		// rejected at this point.
		String _filePath = filePath;
		if ( _filePath == null ) {
			_filePath = "";
		}
		_filePath = _filePath.trim ();

		DAOIntr dao;
		DataSentStatusDTO dto;
		try {
			// Only the file name is encoded. The path is passed to the command as given after
			// trimming.
			_fileName = new String (
				MimeCodec.encode (UTF8StrCodec.encode (_fileName))
			);

			// store a new record in data sent status
			dao = DAOFactory.getDataSentStatusDAO ();
			dto = new DataSentStatusDTO ();
			dto.setUUID (mid);
			// The row is typed FILE_MSG and carries the encoded name in its file-name field rather
			// than its message-name field.
			dto.setMsgType (MessageTypeDefs.FILE_MSG);
			dto.setReceiver (channelName);
			dto.setFileName (_fileName);
			dto.setChecked ("");

			dao.createEntity (dto);
		}
		catch ( Exception except ) {
			Logger.instance ().logWarning (
				getClass (),
				"Failed to create a DataSentStatus record" +
				" when sending file (" + except.getMessage () + ")"
			);
			return false;
		}

		String _misUser = payoffId;
		if ( MisConnectionAccess.instance ().isSessionOpened (_misUser) ) {
			//do nothing
		}
		else {
			_misUser = "[MIS_CORE_API]" + _misUser;
		}
		java.util.Date nowDate = new java.util.Date ();
		long nowValue = DateTime.getGmtTimeValue (nowDate);

		// From here the steps match sendRichMessage: the user id is prefixed when no session is
		// open, then the command is validated, stored and buffered, with the row deleted on
		// failure.
		SendFileCmd cmd = new SendFileCmd (mid, _misUser, channelName);
		cmd.setCreatedTime (nowValue);
		cmd.setFileName (_fileName);
		cmd.setFilePath (_filePath);
		cmd.setDuration (duration);
		try {
			if ( !cmd.isExecutable () ) {
				String msg = "Failed to create a executable command [" + mid +
				      "] to send file [" + _fileName + "]";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
			try {
				InboxCommandStore.instance ().storeCommand (cmd);
			}
			catch ( Exception except ) {
				String msg = "Failed to store command [" + mid +
				      "] in inbox store (" + except.getMessage () + ")";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
		}
		catch ( Exception except ) {
			try {
				dao.deleteEntity (dto.getPrimaryKey ());
			}
			catch ( Exception exp1 ) {
				Logger.instance ().logWarning (
					getClass (),
					"Failed to delete the DataSentStatus record" +
					"for invalid command [" + mid + "] (" +
					exp1.getMessage () + ")"
				);
			}
			return false;
		}
		InboxCommandStore.instance ().pushInBuffer (cmd);
		return true;
	}//end sendFile

	/**
	 * Has no attachment, so there is no file-send support check. The receiver recorded in the row
	 * and given to the command is the group name, not a channel.
	 */
	public boolean broadcastMessage (
		final String mid,
		final String messageName,
		final byte [] messageContent,
		final String payoffId,
		final String groupBuddyName,
		final long duration
	) {
		String _messageName = messageName;
		if ( _messageName == null ) {
			_messageName = "NONE";
		}
		if ( _messageName.trim ().length () == 0 ) {
			_messageName = "NONE";
		}
		_messageName = _messageName.trim ();

		byte [] _messageContent = messageContent;
		if ( _messageContent == null ) {
			_messageContent = "".getBytes ();
		}

		DAOIntr dao;
		DataSentStatusDTO dto;
		try {
			_messageName = new String (
				MimeCodec.encode (UTF8StrCodec.encode (_messageName))
			);
			_messageContent = DataCodec.encode (
				_messageContent, new byte [] { }
			);

			// store a new record in data sent status
			dao = DAOFactory.getDataSentStatusDAO ();
			dto = new DataSentStatusDTO ();
			dto.setUUID (mid);
			// The row type is TEXT_BROADCAST_MSG, which sets this record apart from a direct
			// sendMessage row with the same fields.
			dto.setMsgType (MessageTypeDefs.TEXT_BROADCAST_MSG);
			dto.setReceiver (groupBuddyName);
			dto.setMsgName (_messageName);
			dto.setChecked ("");

			dao.createEntity (dto);
		}
		catch ( Exception except ) {
			Logger.instance ().logWarning (
				getClass (),
				"Failed to create a DataSentStatus record" +
				" when broadcasting message (" +
				except.getMessage () + ")"
			);
			return false;
		}

		String _misUser = payoffId;
		if ( MisConnectionAccess.instance ().isSessionOpened (_misUser) ) {
			//do nothing
		}
		else {
			_misUser = "[MIS_CORE_API]" + _misUser;
		}
		java.util.Date nowDate = new java.util.Date ();
		long nowValue = DateTime.getGmtTimeValue (nowDate);

		// The command is addressed to groupBuddyName and carries the encoded content and name. Its
		// validation, store, rollback and buffer steps match the methods above.
		BroadcastMessageCmd cmd = new BroadcastMessageCmd (
			mid, _misUser, groupBuddyName);
		cmd.setCreatedTime (nowValue);
		cmd.setMessageContent (_messageContent);
		cmd.setMessageName (_messageName);
		cmd.setDuration (duration);
		try {
			if ( !cmd.isExecutable () ) {
				String msg = "Failed to create a executable command [" + mid +
				      "] to broadcast message [" + _messageName + "]";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
			try {
				InboxCommandStore.instance ().storeCommand (cmd);
			}
			catch ( Exception except ) {
				String msg = "Failed to store command [" + mid +
				      "] in inbox store (" + except.getMessage () + ")";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
		}
		catch ( Exception except ) {
			try {
				dao.deleteEntity (dto.getPrimaryKey ());
			}
			catch ( Exception exp1 ) {
				Logger.instance ().logWarning (
					getClass (),
					"Failed to delete the DataSentStatus record" +
					"for invalid command [" + mid + "] (" +
					exp1.getMessage () + ")"
				);
			}
			return false;
		}
		InboxCommandStore.instance ().pushInBuffer (cmd);
		return true;
	}//end broadcastMessage

	/**
	 * Checks file-send support whatever the attachment, even when the attachment is blank.
	 * sendRichMessage, by contrast, checks only for a non-blank path.
	 */
	public boolean broadcastRichMessage (
		final String mid,
		final String messageName,
		final byte [] messageContent,
		final String attachedFilePath,
		final String payoffId,
		final String groupBuddyName,
		final long duration
	) {
		if ( !JCoreConfig.instance ().isFileSendSupported () ) {
			Logger.instance ().logWarning (
				getClass (),
				"MisMessageAccess.broadcastRichMessage is not supported." +
				" (FileSendSupported was set to FALSE)"
			);
			return false;
		}

		String _messageName = messageName;
		if ( _messageName == null ) {
			_messageName = "NONE";
		}
		if ( _messageName.trim ().length () == 0 ) {
			_messageName = "NONE";
		}
		_messageName = _messageName.trim ();

		byte [] _messageContent = messageContent;
		if ( _messageContent == null ) {
			_messageContent = "".getBytes ();
		}

		String _localAttachedFilePath = attachedFilePath;
		if ( _localAttachedFilePath == null ) {
			_localAttachedFilePath = "";
		}
		_localAttachedFilePath = _localAttachedFilePath.trim ();

		DAOIntr dao;
		DataSentStatusDTO dto;
		try {
			_messageName = new String (
				MimeCodec.encode (UTF8StrCodec.encode (_messageName))
			);
			_messageContent = DataCodec.encode (
				_messageContent, new byte [] { }
			);

			// store a new record in data sent status
			dao = DAOFactory.getDataSentStatusDAO ();
			dto = new DataSentStatusDTO ();
			dto.setUUID (mid);
			// The row is typed FILE_BROADCAST_MSG, yet the encoded message name goes into its
			// message-name field, not the file-name field.
			dto.setMsgType (MessageTypeDefs.FILE_BROADCAST_MSG);
			dto.setReceiver (groupBuddyName);
			dto.setMsgName (_messageName);
			dto.setChecked ("");

			dao.createEntity (dto);
		}
		catch ( Exception except ) {
			Logger.instance ().logWarning (
				getClass (),
				"Failed to create a DataSentStatus record" +
				" when broadcasting rich message (" +
				except.getMessage () + ")"
			);
			return false;
		}

		String _misUser = payoffId;
		if ( MisConnectionAccess.instance ().isSessionOpened (_misUser) ) {
			//do nothing
		}
		else {
			_misUser = "[MIS_CORE_API]" + _misUser;
		}
		java.util.Date nowDate = new java.util.Date ();
		long nowValue = DateTime.getGmtTimeValue (nowDate);

		BroadcastFileCmd cmd = new BroadcastFileCmd (
			mid, _misUser, groupBuddyName);
		cmd.setCreatedTime (nowValue);
		cmd.setMessageContent (_messageContent);
		// The encoded message name is reused as the command's file name, and the trimmed
		// attachment path becomes its file path.
		cmd.setFileName (_messageName);
		cmd.setFilePath (_localAttachedFilePath);
		cmd.setDuration (duration);
		try {
			if ( !cmd.isExecutable () ) {
				String msg = "Failed to create a executable command [" + mid +
				      "] to broadcast rich message [" +
				      _messageName + "]";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
			try {
				InboxCommandStore.instance ().storeCommand (cmd);
			}
			catch ( Exception except ) {
				String msg = "Failed to store command [" + mid +
				      "] in inbox store (" + except.getMessage () + ")";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
		}
		catch ( Exception except ) {
			try {
				dao.deleteEntity (dto.getPrimaryKey ());
			}
			catch ( Exception exp1 ) {
				Logger.instance ().logWarning (
					getClass (),
					"Failed to delete the DataSentStatus record" +
					"for invalid command [" + mid + "] (" +
					exp1.getMessage () + ")"
				);
			}
			return false;
		}
		InboxCommandStore.instance ().pushInBuffer (cmd);
		return true;
	}//end broadcastRichMessage

	/**
	 * Records an incoming message and queues a ReceiveMessageCmd. Failures are thrown as
	 * CheckedExceptionBox rather than returned as false. The name is stored exactly as given, with
	 * no trimming, defaulting or encoding.
	 */
	public void receiveMessage (
		final String mid,
		final String messageName,
		final String channelName,
		final long messageContentSize,
		final int priority
	) throws CheckedExceptionBox {
		// store a new record in data received status
		DAOIntr dao;
		DataReceivedStatusDTO dto;
		try {
			dao = DAOFactory.getDataReceivedStatusDAO ();
			dto = new DataReceivedStatusDTO ();
			dto.setUUID (mid);
			dto.setMsgType (MessageTypeDefs.TEXT_MSG);
			dto.setReceiver (channelName);
			dto.setMsgName (messageName);
			dto.setChecked ("");
			dto.setClientNoticed ("");
			// A new row starts with an empty client-noticed flag and a count of 0. The attached
			// file length is set to 0, because the message size travels only on the command.
			dto.setClientNoticedCount (0);
			dto.setAttachedFileLength (0L);
			// The int priority is stored as the string form of a Priority built from it, while the
			// command keeps the raw int.
			dto.setPriority (new Priority (priority).toString ());

			dao.createEntity (dto);
		}
		catch ( Exception except ) {
			String msg = "Failed to create a DataReceivedStatus record" +
			             " when receiving message (" +
			             except.getMessage () + ")";
			Logger.instance ().logWarning (getClass (), msg);
			// Wraps the original exception, so the caller sees the underlying cause rather than
			// just the logged text.
			throw new CheckedExceptionBox (except);
		}

		java.util.Date nowDate = new java.util.Date ();
		long nowValue = DateTime.getGmtTimeValue (nowDate);

		// No user id is involved here. The command carries the channel, the content size and the
		// priority given by the caller.
		ReceiveMessageCmd cmd = new ReceiveMessageCmd (
			mid, channelName, messageContentSize, priority);
		cmd.setCreatedTime (nowValue);
		cmd.setMessageName (messageName);
		try {
			if ( !cmd.isExecutable () ) {
				String msg = "Failed to create a executable command [" + mid +
				      "] to receive message [" + messageName + "]";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
			try {
				InboxCommandStore.instance ().storeCommand (cmd);
			}
			catch ( Exception except ) {
				String msg = "Failed to store command [" + mid +
				      "] in inbox store (" + except.getMessage () + ")";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
		}
		catch ( Exception except ) {
			try {
				dao.deleteEntity (dto.getPrimaryKey ());
			}
			catch ( Exception exp1 ) {
				Logger.instance ().logWarning (
					getClass (),
					"Failed to delete the DataReceivedStatus record" +
					"for invalid command [" + mid + "] (" +
					exp1.getMessage () + ")"
				);
			}
			// Wraps whatever the outer catch received. For a failed validation or a failed store,
			// that is the CheckedExceptionBox thrown just above, so the cause ends up nested one
			// level deeper.
			throw new CheckedExceptionBox (except);
		}
		// Reached only when storeCommand succeeded. As in the send methods, it sits outside the
		// try, so an exception here propagates without deleting the row.
		InboxCommandStore.instance ().pushInBuffer (cmd);
	}//end receiveMessage

	/**
	 * Mirrors receiveMessage with a FILE_MSG row and the name stored as given. fileLength goes
	 * only to the command, and this row gets no attached file length.
	 */
	public void receiveFile (
		final String mid,
		final String fileName,
		final String channelName,
		final long fileLength,
		final int priority
	) throws CheckedExceptionBox {
		// store a new record in data received status
		DAOIntr dao;
		DataReceivedStatusDTO dto;
		try {
			dao = DAOFactory.getDataReceivedStatusDAO ();
			dto = new DataReceivedStatusDTO ();
			dto.setUUID (mid);
			dto.setMsgType (MessageTypeDefs.FILE_MSG);
			dto.setReceiver (channelName);
			dto.setFileName (fileName);
			dto.setChecked ("");
			dto.setClientNoticed ("");
			dto.setClientNoticedCount (0);
			dto.setPriority (new Priority (priority).toString ());

			dao.createEntity (dto);
		}
		catch ( Exception except ) {
			String msg = "Failed to create a DataReceivedStatus record" +
			             " when receiving file (" +
			             except.getMessage () + ")";
			Logger.instance ().logWarning (getClass (), msg);
			throw new CheckedExceptionBox (except);
		}

		java.util.Date nowDate = new java.util.Date ();
		long nowValue = DateTime.getGmtTimeValue (nowDate);

		ReceiveFileCmd cmd = new ReceiveFileCmd (
			mid, channelName, fileLength, priority);
		cmd.setCreatedTime (nowValue);
		cmd.setFileName (fileName);
		try {
			if ( !cmd.isExecutable () ) {
				String msg = "Failed to create a executable command [" + mid +
				      "] to receive file [" + fileName + "]";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
			try {
				InboxCommandStore.instance ().storeCommand (cmd);
			}
			catch ( Exception except ) {
				String msg = "Failed to store command [" + mid +
				      "] in inbox store (" + except.getMessage () + ")";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
		}
		catch ( Exception except ) {
			try {
				dao.deleteEntity (dto.getPrimaryKey ());
			}
			catch ( Exception exp1 ) {
				Logger.instance ().logWarning (
					getClass (),
					"Failed to delete the DataReceivedStatus record" +
					"for invalid command [" + mid + "] (" +
					exp1.getMessage () + ")"
				);
			}
			throw new CheckedExceptionBox (except);
		}
		InboxCommandStore.instance ().pushInBuffer (cmd);
	}//end receiveFile

	/**
	 * Unlike the other receive methods, this one encodes the file name first. It also rejects an
	 * empty result and records the download path on both the row and the command.
	 */
	public void downloadFile (
		final String mid,
		final String fileName,
		final String downloadPath,
		final String channelName,
		final long fileLength,
		final int priority
	) throws CheckedExceptionBox {
		String _fileName;
		DAOIntr dao;
		DataReceivedStatusDTO dto;
		try {
			// The name is UTF-8 encoded, MIME encoded and then UTF-8 decoded. The stored name is
			// therefore the MIME-encoded form read back as a string, not the caller's original
			// text.
			_fileName = UTF8StrCodec.decode (
				MimeCodec.encode (UTF8StrCodec.encode (fileName))
			);

			// The empty check runs on the encoded name before any row exists. A rejected name
			// throws straight to the catch below, so there is nothing to delete.
			if ( _fileName.equals ("") ) {
				throw new Exception ("file name can't be empty");
			}

			// store a new record in data received status
			dao = DAOFactory.getDataReceivedStatusDAO ();
			dto = new DataReceivedStatusDTO ();
			dto.setUUID (mid);
			dto.setMsgType (MessageTypeDefs.FILE_DOWNLOAD_MSG);
			dto.setReceiver (channelName);
			dto.setFileName (_fileName);
			dto.setChecked ("");
			dto.setClientNoticed ("");
			dto.setClientNoticedCount (0);
			// downloadPath is neither trimmed nor defaulted, so a null path goes into the row and
			// the command as null.
			dto.setDownloadPath (downloadPath);
			dto.setPriority (new Priority (priority).toString ());

			dao.createEntity (dto);
		}
		catch ( Exception except ) {
			String msg = "Failed to create a DataReceivedStatus record" +
			             " when downloading file (" +
			             except.getMessage () + ")";
			Logger.instance ().logWarning (getClass (), msg);
			throw new CheckedExceptionBox (except);
		}

		java.util.Date nowDate = new java.util.Date ();
		long nowValue = DateTime.getGmtTimeValue (nowDate);

		// The command is keyed by mid and channel like the other receive commands. It also gets
		// the encoded name and the download path that checkDownloadedLength and later steps work
		// from.
		DownloadFileCmd cmd = new DownloadFileCmd (
			mid, channelName, fileLength, priority);
		cmd.setCreatedTime (nowValue);
		cmd.setFileName (_fileName);
		cmd.setDownloadPath (downloadPath);
		try {
			if ( !cmd.isExecutable () ) {
				String msg = "Failed to create a executable command [" + mid +
				      "] to download file [" + _fileName + "]";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
			try {
				InboxCommandStore.instance ().storeCommand (cmd);
			}
			catch ( Exception except ) {
				String msg = "Failed to store command [" + mid +
				      "] in inbox store (" + except.getMessage () + ")";
				Logger.instance ().logWarning (getClass (), msg);
				throw new CheckedExceptionBox (msg);
			}
		}
		catch ( Exception except ) {
			try {
				dao.deleteEntity (dto.getPrimaryKey ());
			}
			catch ( Exception exp1 ) {
				Logger.instance ().logWarning (
					getClass (),
					"Failed to delete the DataReceivedStatus record" +
					"for invalid command [" + mid + "] (" +
					exp1.getMessage () + ")"
				);
			}
			throw new CheckedExceptionBox (except);
		}
		InboxCommandStore.instance ().pushInBuffer (cmd);
	}//end downloadFile

	/**
	 * Returns -1 when no received-status row exists for mid. Otherwise it returns 0 when the file
	 * does not exist, and the file's reported length when it does.
	 */
	public long checkDownloadedLength (
		final String mid
	) throws CheckedExceptionBox {
		try {
			File downloadedFile = null;

			DAOIntr dao = DAOFactory.getDataReceivedStatusDAO ();
			DataReceivedStatusDTO dto = (DataReceivedStatusDTO) dao.findByPrimaryKey (
				new DataReceivedStatusPK (mid)
			);
			// A missing row is reported as -1 rather than as an exception, so callers can tell
			// "unknown id" apart from "nothing downloaded yet".
			if ( dto == null ) {
				return -1L;
			}
			//Get the file from its corresponding destination
			if ( JCoreConfig.instance ().getStorageType () == JCoreConfig.FILE_BASE ) {
				// With file-based storage the path is <storage
				// path>/receiving_files/<receiver>/<mid>. The receiver is the channel name
				// recorded when the row was created.
				downloadedFile = new File (
					String.valueOf (ProjectPathResolver.getStoragePath ()) +
					File.separatorChar + "receiving_files" +
					File.separatorChar + dto.getReceiver () +
					File.separatorChar + mid
				);
			}
			else if ( JCoreConfig.instance ().getStorageType () == JCoreConfig.RDS_BASE ) {
				// With RDS storage the file is named by mid alone under File.RDS_FILE_ROOT, so the
				// channel plays no part in finding it.
				downloadedFile = new File (
					File.RDS_FILE_ROOT, mid
				);
			}
			//Get the downloaded length
			long downloadedLength = 0;

			// If the storage type is neither FILE_BASE nor RDS_BASE, downloadedFile is still null
			// here. The NullPointerException this raises ends up in the catch below.
			if ( downloadedFile.exists () ) {
				downloadedLength = downloadedFile.length ();
			}
			return downloadedLength;
		}
		catch ( Throwable t ) {
			// Every Throwable is caught, Errors included, and rethrown as a CheckedExceptionBox
			// that carries only the message text, not the cause.
			String msg =
				"Failed to check the downloaded length of a FILE Download Command! " +
				"(" + t.getMessage () + ")";
			throw new CheckedExceptionBox (msg);
		}
	}//end checkDownloadedLength

}//end MisMessageAccessImpl class
