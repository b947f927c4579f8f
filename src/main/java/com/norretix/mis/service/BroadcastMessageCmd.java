/*
 * Sends a named broadcast message with byte content to a channel over an existing MisConnection,
 * and writes the same fields to and reads them from object streams. execute drives a fixed
 * request/reply exchange. It announces the request with the UUID and reads the server's first
 * reply. It then sends sender, name, duration and, for servers above protocol 14, the service id
 * and content length, and waits for checkAcknowledgement before working out how many content bytes
 * remain and streaming them. Each server reply is read under the configured acknowledgement
 * timeout, and the socket's previous timeout is restored afterwards.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.except.TransactionCanceledException;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.net.Socket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BroadcastMessageCmd extends MisBroadcastCommand {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Holds "<NULL>" instead of null or empty once setMessageName has run.
	 */
	private String _msgName = "";
	
	/**
	 * Stays null until setMessageContent is called; isExecutable rejects the command while it is
	 * null, and execute reads its length without a null check.
	 */
	private byte[] _msgContent = null;
	
	private long _duration = 0;
	
	/**
	 * Sent to the server only when its protocol version is above 14, but always written by
	 * writeObject.
	 */
	private String _serviceId = "";
	
	public BroadcastMessageCmd() {
		
	}
	
	public BroadcastMessageCmd(String uuid, String sender, String channel) {
		super(uuid, sender, channel);
	}
	
	@Override
	public int getType() {
		return MisCommand.MIS_COMMAND_TO_BROADCAST_TEXT;
	}
	
	public void setServiceId(String serviceId) {
		_serviceId = serviceId;
	}
	
	public String getServiceId() {
		return _serviceId;
	}
	
	/**
	 * Null and empty both become "<NULL>", so an unnamed message cannot be told apart from one
	 * literally named "<NULL>".
	 */
	public void setMessageName(String msgName) {
		if (msgName == null) {
			msgName = "<NULL>";
		} else if (msgName.length() == 0) {
			msgName = "<NULL>";
		}
		
		_msgName = msgName;
	}
	
	public String getMessageName() {
		return _msgName;
	}
	
	/**
	 * Null or zero-length content becomes the bytes of "<NULL>", so the content is non-null after
	 * this call.
	 */
	public void setMessageContent(byte[] msgContent) {
		if (msgContent == null) {
			msgContent = "<NULL>".getBytes();
		} else if (msgContent.length == 0) {
			msgContent = "<NULL>".getBytes();
		}
		
		_msgContent = msgContent;
	}
	
	public byte[] getMessageContent() {
		return _msgContent;
	}
	
	public void setDuration(long duration) {
		_duration = duration;
	}
	
	public long getDuration() {
		return _duration;
	}
	
	@Override
	public boolean isExecutable() {
		boolean uuid_valid = false;
		boolean sender_vaild = false;
		boolean channel_valid = false;
		boolean content_valid = false;
		
		if (getUUID().equals("")) {
			Logger.instance().logWarning(getClass(), "Detected a incomplete command since the UUID is empty");
		} else {
			uuid_valid = true;
		}
		
		if (getSender().equals("")) {
			Logger.instance().logWarning(getClass(), "Detected a incomplete command since the Sender is empty");
		} else {
			sender_vaild = true;
		}
		
		if (getChannel().equals("")) {
			Logger.instance().logWarning(getClass(), "Detected a incomplete command since the Channel is empty");
		} else {
			channel_valid = true;
		}
		
		if (getMessageContent() == null) {
			Logger.instance().logWarning(getClass(), "Detected a incomplete command since the Message Content is NULL");
		} else {
			content_valid = true;
		}
		
		return (uuid_valid && sender_vaild && channel_valid && content_valid);
	}

	/**
	 * Returns false for an unknown channel, a MESSAGE_IS_TOO_LONG reply or a cancelled
	 * transaction. Returns true when the server answers COMMAND_DONE early or acknowledges the
	 * uploaded content. Rethrows ServerOverloadedException unchanged and wraps other failures.
	 */
	@Override
	public boolean execute(MisConnection aConnection) throws CheckedExceptionBox,
			ServerOverloadedException {
		Socket socket = aConnection.getSocket();
		CheckedExceptionBox except = null;
		
		try {
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			
			DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_BROADCAST_TEXT, true);
			DataExchange.sendProperty(out, getUUID(), "UTF8", true);
			
			// The earlier timeout is saved so it can be put back once the first reply has been
			// read under the acknowledgement timeout.
			long timeout = socket.getSoTimeout();
			socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
			
			int cmd = DataExchange.readProtocol(in, true);
			
			socket.setSoTimeout((int)timeout);
			// COMMAND_DONE here ends the exchange before sender, name or content are sent; any
			// reply other than the three checked falls through, and the exchange continues.
			if (cmd == ProtocolTable.CHANNEL_NOT_EXIST) {
				Logger.instance().logWarning(getClass(), "Failed to broadcast message to server (No Such a Channel Exist)");
				return false;
			} else if (cmd == ProtocolTable.COMMAND_DONE) {
				return true;
			} else if (cmd == ProtocolTable.SERVER_IS_OVERLOADED) {
				String warning = "Failed to broadcast message to server (Server is overloaded)";
				Logger.instance().logWarning(getClass(), warning);
				throw new ServerOverloadedException(warning);
			}
			
			DataExchange.sendProperty(out, getSender(), "UTF8", true);
			DataExchange.sendProperty(out, getMessageName(), "UTF8", true);
			DataExchange.sendLong(out, getDuration(), true);
			
			// Servers at protocol 14 or below never receive the service id or the content length,
			// so the field order on the wire depends on the server's version.
			if (aConnection.isServerProtocolVersionGreaterThan(14)) {
				DataExchange.sendProperty(out, getServiceId(), "UTF8", true);
				DataExchange.sendLong(out, getMessageContent().length, false);
			}
			
			// Here a COMMAND_IN_PROCSS status, which makes checkAcknowledgement return false, is
			// raised as an error.
			if (!checkAcknowledgement(socket)) {
				String warning = "Failed to broadcast message since server is not ready to receive the message";
				Logger.instance().logWarning(getClass(), warning);
				throw new CheckedExceptionBox(warning);
			}
			
			// The server reports how many content bytes it already holds: with 100 bytes of
			// content and a report of 40, remainedLength is 60, and a report of 100 or more gives
			// 0.
			long sentLength = DataExchange.readLong(in, true);
			long remainedLength = 0;
			if (sentLength >= getMessageContent().length) {
				remainedLength = 0;
			} else {
				remainedLength = getMessageContent().length - sentLength;
			}
			
			DataExchange.sendLong(out, remainedLength, true);
			
			timeout = socket.getSoTimeout();
			socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
			int replyAfterLength = DataExchange.readProtocol(in, true);
			
			socket.setSoTimeout((int)timeout);
			// MESSAGE_IS_TOO_LONG stops without uploading and COMMAND_DONE ends successfully; any
			// other reply continues to the upload.
			if (replyAfterLength == ProtocolTable.MESSAGE_IS_TOO_LONG) {
				return false;
			} else if (replyAfterLength == ProtocolTable.COMMAND_DONE) {
				return true;
			}
			
			// The full content is passed together with the server-reported count as the offset
			// argument.
			sendMessageToServer(getMessageContent(), out, sentLength);
			
			if (!checkAcknowledgement(socket)) {
				String warning = "Failed to broadcast message since server can't verify all message conent has received";
				Logger.instance().logWarning(getClass(), warning);
				throw new CheckedExceptionBox(warning);
			}
		} catch (TransactionCanceledException e) {
			Logger.instance().logWarning(getClass(), "Failed to broadcast message to server (TRANSACTION_CANCELED)");
			return false;
		} catch (ServerOverloadedException e) {
			throw e;
		} catch (Exception e) {
			Logger.instance().logWarning(getClass(), "Failed to finish the broadcast message process (" + e.getMessage() + ")");
			except = new CheckedExceptionBox(e);
		}
		
		if (except != null) {
			throw except;
		}
		
		return true;
	}
	
	/**
	 * Reads one status code under the acknowledgement timeout and maps it. COMMAND_DONE and
	 * SUCCEED_TO_PREPARE_STORAGE give true, and COMMAND_IN_PROCSS gives false.
	 * TRANSACTION_CANCELED throws TransactionCanceledException, and every other code, whether a
	 * known failure or unrecognized, throws CheckedExceptionBox.
	 */
	private boolean checkAcknowledgement(Socket socket) throws CheckedExceptionBox, TransactionCanceledException {
		int cmd = -1;
		int timeout = -1;
		try {
			timeout = socket.getSoTimeout();
			socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
			InputStream in = socket.getInputStream();
			
			cmd = DataExchange.readProtocol(in, true);
			
			socket.setSoTimeout(timeout);				
		} catch (Exception e) {
			// timeout stays -1 if getSoTimeout itself failed, so the old value is restored only
			// when it was actually obtained.
			if (timeout >= 0) {
				try {
					socket.setSoTimeout(timeout);
				} catch (Exception e2) {
					;
				}
			}
			Logger.instance().logWarning(
					getClass(), 
					"Failed to read the status of a broadcast message command (" + e.getMessage() + ")"
					);
			
			throw new CheckedExceptionBox(e);
		}
		
		boolean result = false;
		String warning = "";
		
		switch (cmd) {
		case ProtocolTable.COMMAND_DONE:
			result = true;
			break;
		case ProtocolTable.COMMAND_IN_PROCSS:
			result = false;
			break;
		case ProtocolTable.COMMAND_UNKNOWN_STATUS:
			warning = "Server get failed to determine the current status of a message";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(warning);
		case ProtocolTable.SUCCEED_TO_PREPARE_STORAGE:
			result = true;
			break;
		case ProtocolTable.FAILED_TO_PREPARE_STORAGE:
			warning = "Server get failed to prepare storage to receive a message";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(warning);
		case ProtocolTable.FAILED_TO_MARK_COMMAND:
			warning = "Server get failed to verify that it has received all the message";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(warning);
		case ProtocolTable.FAILED_TO_STORE_DATA:
			warning = "Server get failed to store a message to prepared storage";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(warning);
		case ProtocolTable.TRANSACTION_CANCELED:
			warning = "Server get failed to serv this broadcast message command [" + getUUID() + "] (TRANSACTION_CANCELED)";
			Logger.instance().logWarning(getClass(), warning);
			throw new TransactionCanceledException(warning);
		default:
			warning = "Failed to read the acknowledgement from server (A unrecognized acknowledgement was received)";
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(warning);
		}
		
		return result;
	}
	
	/**
	 * Streams content to out through DataExchange.sendRawDataStream, passing off along. Any
	 * failure becomes a CheckedExceptionBox that carries only a fixed message, not the original
	 * exception.
	 */
	private void sendMessageToServer(byte[] content, OutputStream out, long off) throws CheckedExceptionBox {
		CheckedExceptionBox except = null;
		
		InputStream fin = null;
		try {
			fin = new ByteArrayInputStream(content);
			
			DataExchange.sendRawDataStream(fin, out, off);
		} catch (Exception e) {
			String warning = "Failed to broadcast message content to server";
			Logger.instance().logWarning(getClass(), warning);
			except = new CheckedExceptionBox(warning);
		} finally {
			try {
				QcHelp.safeCloseInputStream(fin);
			} catch (Exception e) {
				;
			}
		}
		
		if (except != null) {
			throw except;
		}
	}
	
	/**
	 * Writes the superclass fields first, then the name (UTF-8 bytes run through DataCodec and
	 * written as a UTF string), the content length as a long, the raw content bytes if any, the
	 * duration and the encoded service id; readObject reads them back in this order.
	 */
	@Override
	public void writeObject(ObjectOutputStream out) throws IOException {
		super.writeObject(out);
		
		long content_length = 0;
		if (_msgContent == null) {
			content_length = 0;
		} else {
			content_length = _msgContent.length;
		}
		
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(getMessageName()))));
		// Null content is written as length 0 with no bytes, so it reads back as null.
		out.writeLong(_msgContent == null ? 0 : _msgContent.length);
		if (content_length > 0) {
			out.write(_msgContent);
		}
		out.writeLong(getDuration());
		out.writeUTF(new String(DataCodec.encode(getServiceId().getBytes())));
	}
	
	@Override
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.readObject(in);
		
		_msgName = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
		long content_length = in.readLong();
		// A length above Integer.MAX_VALUE is rejected because a Java byte array cannot hold it.
		if (content_length > Integer.MAX_VALUE) {
			throw new IOException("Invalid message content length (" + content_length + ")");
		}
		
		// Zero or negative lengths leave the content null.
		_msgContent = null;
		if (content_length > 0) {
			_msgContent = DataExchange.readData(in, (int)content_length, false);
		}
		
		_duration = in.readLong();
		
		// An error while reading the trailing service id leaves it empty instead of failing the
		// whole read.
		try {
			setServiceId(new String(DataCodec.decode(in.readUTF().getBytes())));
		} catch (Throwable e) {
			setServiceId("");
		}
	}
}
