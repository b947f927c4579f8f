/*
 * Performs a remote call over its own MisConnection. execute() opens the connection with
 * createConnection, which sends OPEN_COMMAND plus an init request chosen by the call type. It then
 * hands the connection to execute(MisConnection) and closes it on both success and failure. The
 * exchange sends caller, destination (message calls only), agent, the request buffer and, for
 * message calls, an optional attached file, then reads the server's verdict in
 * checkAcknowledgement. That method stores the outcome in _result, _response_str and the optional
 * response stream, which execute and the getters then report. writeObject and readObject serialize
 * the call description in matching order.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.File;
import imu.java.io.FileInputStream;
import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.net.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CallRemoteServiceCmd extends MisCommand {
	/**
	 * REMOTE_MESSAGE_CALL adds the destination, an early acknowledgement on newer servers and the
	 * attached file; any other value, including UNKNOWN_RPC_TYPE, follows the same path as
	 * REMOTE_ROD_CALL.
	 */
	public static final int REMOTE_MESSAGE_CALL 	= 0;
	public static final int REMOTE_ROD_CALL			= 1;
	public static final int UNKNOWN_RPC_TYPE		= -1;
	
	private static final long serialVersionUID = 1L;

	private String _caller = "";
	private String _destination = "";
	private String _agent = "";
	private String _attachedFilePath = "";
	
	/**
	 * Must be non-null before execute, which reads its length without a check; isExecutable
	 * rejects a null request.
	 */
	private Buffer _request = null;
	/**
	 * Optional sink for response bytes, set only by the constructor that takes it and never
	 * serialized.
	 */
	private OutputStream _response = null;
	/**
	 * Holds the response bytes decoded as UTF-8, or "Transaction Canceled"; left unchanged when
	 * the server sends an empty response.
	 */
	private String _response_str = "";
	private boolean _result = false;
	private int _type = UNKNOWN_RPC_TYPE;

	public CallRemoteServiceCmd() {
		_caller = "";
		_destination = "";
		_agent = "";
		_request = null;
		_response = null;
		_response_str = "";
		_result = false;
		_type = UNKNOWN_RPC_TYPE;
		_attachedFilePath = "";
	}
	
	/**
	 * No response stream is attached here, so response text is available through getResponse
	 * alone.
	 */
	public CallRemoteServiceCmd(String uuid, String caller, String destination, String agent, 
			Buffer request, int type) 
	{
		super(uuid);
		_caller = caller == null ? "" : caller;
		_destination = destination == null ? "" : destination;
		_agent = agent == null ? "" : agent;
		_request = request;
		_response = null;
		_response_str = "";
		_result = false;
		_type = type;
		_attachedFilePath = "";
	}
	
	/**
	 * Unlike the other constructor, this one passes no UUID to the superclass.
	 */
	public CallRemoteServiceCmd(String caller, String destination, String agent, 
			Buffer request, OutputStream response, int type) 
	{
		_caller = caller == null ? "" : caller;
		_destination = destination == null ? "" : destination;
		_agent = agent == null ? "" : agent;
		_request = request;
		_response = response;
		_response_str = "";
		_result = false;
		_type = type;
		_attachedFilePath = "";
	}
	
	/**
	 * Both call types report the same command type.
	 */
	@Override
	public int getType() {
		return MisCommand.MIS_COMMAND_TO_CALL_ASYNC_SERVICE;
	}
	
	public void setAttachedFilePath(String attachedFilePath) {
		_attachedFilePath = attachedFilePath == null ? "" : attachedFilePath;
	}
	
	public String getAttachedFilePath() {
		return _attachedFilePath;
	}
	
	public boolean getResult() {
		return _result;
	}
	
	public String getResponse() {
		return _response_str;
	}
	
	@Override
	public boolean isExecutable() {
		// valid never changes. The result is true exactly when a set attachment path names an
		// existing non-directory file and caller, destination, agent and request are all present.
		// Destination is required even for calls that never send it.
		boolean valid = true;
		boolean file_exist = true;
		if (!getAttachedFilePath().equals("")) {
			File file = new File(getAttachedFilePath());
			file_exist = (file.exists() && !file.isDirectory());
			if (!file_exist) {
				Logger.instance().logWarning(
						getClass(),
						"Detected a incomplete command since the file \"" + getAttachedFilePath() + "\" is not exist"
						);
			}
		}
		
		boolean caller_vaild = false;
		boolean destination_valid = false;
		boolean agent_valid = false;
		boolean content_valid = false;
		
		if (_caller.equals("")) {
			Logger.instance().logWarning(getClass(), "Detected a incomplete command since the Caller is empty");
		} else {
			caller_vaild = true;
		}
		
		if (_destination.equals("")) {
			Logger.instance().logWarning(getClass(), "Detected a incomplete command since the Destination is empty");
		} else {
			destination_valid = true;
		}
		
		if (_agent.equals("")) {
			Logger.instance().logWarning(getClass(), "Detected a incomplete command since the Agent is empty");
		} else {
			agent_valid = true;
		}
		
		if (_request == null) {
			Logger.instance().logWarning(getClass(), "Detected a incomplete command since the Message Request is NULL");
		} else {
			content_valid = true;
		}
		
		return (!file_exist || !caller_vaild || !destination_valid || !agent_valid || !content_valid) ? false : valid;
	}

	/* (non-Javadoc)
	 * @see com.norretix.mis.service.MisCommand#execute(com.norretix.mis.service.MisConnection)
	 */
	@Override
	public boolean execute(MisConnection aConnection) throws CheckedExceptionBox,
			ServerOverloadedException {
		// Any Throwable is logged; CheckedExceptionBox and ServerOverloadedException are rethrown
		// unchanged, and anything else is wrapped.
		try {
			Socket socket = aConnection.getSocket();

			OutputStream out = socket.getOutputStream();
			
			// Reset so that an early return below reports false unless the server's
			// acknowledgement set it.
			_result = false;
			
			DataExchange.sendProperty(out, _caller, "UTF8", true);
			
			if (_type == REMOTE_MESSAGE_CALL) {
				DataExchange.sendProperty(out, _destination, "UTF8", true);
			}
			
			DataExchange.sendProperty(out, _agent, "UTF8", true);

			// Servers above protocol 14 acknowledge the header of a message call before the body;
			// a negative answer returns false before any body or END_OF_REQUEST is sent.
			if (_type == REMOTE_MESSAGE_CALL && 
				aConnection.isServerProtocolVersionGreaterThan(14)) 
			{
				checkAcknowledgement(socket);
				if (!getResult()) {
					return getResult();
				}
			}

			// The length is always sent and the bytes only when it is positive, so an empty
			// request costs just the length field.
			DataExchange.sendLong(out, _request.getLength(), true);
			if (_request.getLength() > 0) {
				DataExchange.sendData(out, _request.getData(), true);
			}
			
			// An empty path sends length 0 and no file; otherwise file.length() bytes are streamed
			// from offset 0.
			if (_type == REMOTE_MESSAGE_CALL) {
				long fileLength = 0;
				if (getAttachedFilePath().equals("")) { 
					fileLength = 0;
				} else {
					File file = new File(getAttachedFilePath());
					fileLength = file.length();
				}
				DataExchange.sendLong(out, fileLength, true);
				if (fileLength > 0) {
					sendFileToServer(getAttachedFilePath(), out, 0);
				}
			}

			// The final verdict lands in _result; END_OF_REQUEST follows whether it was success or
			// failure, as long as reading it did not throw.
			checkAcknowledgement(socket);
			
			DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
			
			return _result;
		} catch (Throwable e1) {
			Logger.instance().logWarning(getClass(), "Failed to call remote service (" + e1.getMessage() + ")");
			if (e1 instanceof CheckedExceptionBox) {
				throw (CheckedExceptionBox)e1;
			} else if (e1 instanceof ServerOverloadedException) {
				throw (ServerOverloadedException)e1;
			} else {
				throw new CheckedExceptionBox(e1);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.norretix.mis.service.MisCommand#execute()
	 */
	@Override
	public boolean execute() throws CheckedExceptionBox,
			ServerOverloadedException {
		// createConnection either returns a connection or closes it itself and throws, so the
		// connection is closed on both paths below.
		MisConnection connection = createConnection();
		try {
			_result = execute(connection);
		} catch (Throwable e1) {
			if (connection != null) {
				connection.close();
			}
			if (e1 instanceof CheckedExceptionBox) {
				throw (CheckedExceptionBox)e1;
			} else if (e1 instanceof ServerOverloadedException) {
				throw (ServerOverloadedException)e1;
			} else {
				throw new CheckedExceptionBox(e1);
			}
		}
		
		if (connection != null) {
			connection.close();
		}
		return _result;
	}
	
	/**
	 * Opens the file at path and streams it from off; failures become a CheckedExceptionBox
	 * carrying only a fixed message.
	 */
	private void sendFileToServer(String path, OutputStream out, long off) throws CheckedExceptionBox {
		CheckedExceptionBox except = null;
		
		InputStream fin = null;
		try {
			fin = new FileInputStream(new File(path));
			
			DataExchange.sendRawDataStream(fin, out, off);
		} catch (Exception e) {
			String warning = "Failed to send file content to server";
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
	 * Reads a status code under the acknowledgement timeout and restores the previous timeout
	 * afterwards, also after a failed read if the old value had been obtained.
	 */
	private void checkAcknowledgement(Socket socket) throws CheckedExceptionBox {
		int cmd = -1;
		int timeout = -1;
		try {
			timeout = socket.getSoTimeout();
			socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
			InputStream in = socket.getInputStream();

			cmd = DataExchange.readProtocol(in, true);
			
			socket.setSoTimeout(timeout);
		} catch (Exception e) {
			if (timeout >= 0) {
				try {
					socket.setSoTimeout(timeout);
				} catch (Exception e2) {
					;
				}
			}
			Logger.instance().logWarning(
					getClass(), 
					"Failed to read the result of a call_remote_service command (" + e.getMessage() + ")"
					);
			
			throw new CheckedExceptionBox(e);
		}
		
		try {
			int res_len = 0;
			byte[] res_buf = null;
			switch (cmd) {
			case ProtocolTable.FAILED_TO_CALL_ROD:
				_result = false;
				break;
			case ProtocolTable.SUCCEED_TO_CALL_SERVICE:
				_result = true;
				break;
			case ProtocolTable.FAILED_TO_CALL_SERVICE:
				// The error text's length arrives as a protocol integer and is followed by that
				// many bytes, which go to the response stream if one is set and are decoded into
				// _response_str.
				res_len = DataExchange.readProtocol(socket.getInputStream(), true);
				if (res_len > 0) {
					res_buf = DataExchange.readData(socket.getInputStream(), res_len, true);
					if (_response != null) {
						_response.write(res_buf, 0, res_len);
						_response.flush();
					}
					_response_str = UTF8StrCodec.decode(res_buf);
				}
				_result = false;
				break;
			case ProtocolTable.SUCCEED_TO_CALL_ROD:
				// The result length is a long; values above Integer.MAX_VALUE are rejected, and
				// zero or negative ones read nothing, e.g. -5 gives res_len 0 and still a true
				// result.
				long res_size = DataExchange.readLong(socket.getInputStream(), false);
				if (res_size > Integer.MAX_VALUE) {
					throw new CheckedExceptionBox("Received an invalid response length of call_remote_service command");
				}
				res_len = res_size > 0 ? (int)res_size : 0;
				if (res_len > 0) {
					res_buf = DataExchange.readData(socket.getInputStream(), res_len, true);
					if (_response != null) {
						_response.write(res_buf, 0, res_len);
						_response.flush();
					}
					_response_str = UTF8StrCodec.decode(res_buf);
				}
				_result = true;
				break;
			case ProtocolTable.TRANSACTION_CANCELED:
				_response_str = "Transaction Canceled";
				_result = false;
				break;
			// Unknown codes yield false with a warning rather than an exception.
			default:
				_result = false;
				Logger.instance().logWarning(
						getClass(), 
						"Received a unknown response of call_remote_service command");
				break;
			}
		} catch (Exception e) {
			Logger.instance().logWarning(
					getClass(), 
					"Failed to receive the response of a call_remote_service command (" + e.getMessage() + ")"
					);
			
			throw new CheckedExceptionBox(e);
		}
	}
	
	/**
	 * Sends OPEN_COMMAND, then REQUEST_TO_INIT_CALLSERVICE_PROC for message calls or
	 * REQUEST_TO_INIT_CALLROD_PROC otherwise; on failure the connection is closed before the
	 * wrapped error is thrown.
	 */
	private MisConnection createConnection() throws CheckedExceptionBox {
		MisConnection connection = new MisConnection();
		OutputStream out = connection.getOutputStream();
		
		try {
			DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
			DataExchange.sendProtocol(out, (_type == REMOTE_MESSAGE_CALL) ? 
					ProtocolTable.REQUEST_TO_INIT_CALLSERVICE_PROC : ProtocolTable.REQUEST_TO_INIT_CALLROD_PROC, true);
		} catch (Exception e) {
			Logger.instance().logWarning(
					getClass(), 
					"Failed to open a valid connection to call remote service (" + e.getMessage() + ")");
			if (connection != null) {
				connection.close();
			}
			throw new CheckedExceptionBox(e);
		}
		
		return connection;
	}
	
	/**
	 * Each string is UTF-8 encoded, passed through DataCodec and written with writeUTF. Result and
	 * type follow, then the request as an int length plus its bytes; a null request is written as
	 * length 0.
	 */
	@Override
	public void writeObject(ObjectOutputStream out) throws IOException {
		super.writeObject(out);
		
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(_caller))));
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(_destination))));
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(_agent))));
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(_attachedFilePath))));
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(_response_str))));
		out.writeBoolean(_result);
		out.writeInt(_type);
		
		out.writeInt(_request == null ? 0 : _request.getLength());
		if (_request != null) {
			out.write(_request.getData(), 0, _request.getLength());
		}
	}
	
	@Override
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.readObject(in);
		
		_caller = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
		_destination = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
		_agent = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
		_attachedFilePath = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
		_response_str = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
		_result = in.readBoolean();
		_type = in.readInt();
		
		int request_len = in.readInt();
		// A fresh Buffer is created even for length 0, so a deserialized command always has a
		// non-null request.
		_request = new Buffer();
		if (request_len > 0) {
			byte[] data = DataExchange.readData(in, request_len, false);
			_request.setData(data);
		}
	}
}
