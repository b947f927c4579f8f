/*
 * Base for commands identified by a trimmed UUID, which alone decides equality and hash code, so
 * commands with the same UUID count as one in hash-based collections. Subclasses supply the type
 * code and both execute forms. The created time and the executed flags are plain state set by
 * whoever runs the command. writeObject and readObject handle the UUID, created time, result and
 * executed flag in one fixed order.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.io.Serializable;

import java.io.IOException;

public abstract class MisCommand implements Serializable
{
	public static final int MIS_COMMAND_TO_SEND_TEXT 			= 0x0000;
	public static final int MIS_COMMAND_TO_RECEIVE_TEXT			= 0x0001;
	public static final int MIS_COMMAND_TO_SEND_FILE			= 0x0002;
	public static final int MIS_COMMAND_TO_RECEIVE_FILE			= 0x0003;
	public static final int MIS_COMMAND_TO_BROADCAST_TEXT 		= 0x0004;
	public static final int MIS_COMMAND_TO_DOWNLOAD_TEXT		= 0x0005;
	public static final int MIS_COMMAND_TO_BROADCAST_FILE		= 0x0006;
	public static final int MIS_COMMAND_TO_DOWNLOAD_FILE		= 0x0007;
	public static final int MIS_COMMAND_TO_CALL_ASYNC_SERVICE	= 0x0008;
	public static final int MIS_COMMAND_UNKNOWN 				= 0x0009;
	/**
	 * Counts the codes 0 to 8 that come before MIS_COMMAND_UNKNOWN.
	 */
	public static final int MIS_COMMAND_COUNT 					= 9; 
	
	private String _uuid 					= null;
	private long _createdTime				= 0;
	private boolean _executedResult			= 			false;
	private boolean _executed				= false;
	
	public abstract int getType();
	public abstract boolean execute(MisConnection connection) throws CheckedExceptionBox, ServerOverloadedException;
	public abstract boolean execute() throws CheckedExceptionBox, ServerOverloadedException;
	public abstract boolean isExecutable();
	
	public MisCommand() 
	{
		this("");
	}
	
	/**
	 * The UUID is trimmed when stored and again when read. A null uuid is not accepted here,
	 * because trim is called on it.
	 */
	public MisCommand(String uuid)
	{
		_uuid 							= uuid.trim();
		// Stays 0 until setCreatedTime is called.
		_createdTime 					= 0;
		_executedResult					= false;
		_executed						= false;
	}
	
	public void setUUID(String uuid)
	{
		_uuid 							= uuid.trim();
	}
	
	public String getUUID()
	{
		return _uuid.trim();
	}
	
	public void setCreatedTime(long createdTime)
	{
		_createdTime 					= createdTime;
	}
	
	public long getCreatedTime()
	{
		return _createdTime;
	}
		
	public boolean equals(Object obj)
	{
		MisCommand cmd 				 = (MisCommand)obj;
		return cmd.getUUID().equals(this.getUUID());
	}

	public void setExecutedResult(boolean result)
	{
		_executedResult				= result;
	}
	
	public boolean getExecutedResult()
	{
		return _executedResult;
	}
	
	public void setExecuted(boolean executed)
	{
		_executed 					= executed;
	}
	
	public boolean hasExecuted()
	{
		return _executed;
	}
	
	@Override
	public int hashCode() {
		return getUUID().hashCode();
	}
	
	@Override
	public void writeObject(ObjectOutputStream out) throws IOException 
	{
		// The UUID passes through UTF-8 and then DataCodec before writeUTF. readObject undoes this
		// with getBytes and the two decodes, in reverse order.
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(getUUID()))));
		out.writeLong(getCreatedTime());
		out.writeBoolean(getExecutedResult());
		out.writeBoolean(hasExecuted());
	}

	@Override
	public void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		_uuid 							= UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
		_createdTime 					= in.readLong();
		_executedResult 				= in.readBoolean();
		_executed 						= in.readBoolean();
	}
}
