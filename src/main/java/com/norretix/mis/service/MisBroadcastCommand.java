/*
 * Adds a sender and a channel to the base command and extends its serialized form with them. It
 * cannot run on its own, because the no-argument execute always throws. writeObject appends the
 * two strings after the base fields, each UTF-8 encoded, passed through DataCodec and written with
 * writeUTF. readObject reverses these steps in the same order, so the two methods must keep
 * matching field orders.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;

import java.io.IOException;

public abstract class MisBroadcastCommand extends MisCommand
{
	private String _sender 											= "";
	private String _channel 										= "";
	
	public MisBroadcastCommand()
	{
		super();
		
		_sender 					= "";
		_channel 					= "";
	}
	
	public MisBroadcastCommand(String uuid, String sender, String channel)
	{
		super(uuid);
		_sender 					= sender;
		_channel 					= channel;
	}
	
	public String getSender()
	{
		return _sender;
	}
	
	public String getChannel()
	{
		return _channel;
	}
	
	@Override
	public boolean execute() throws CheckedExceptionBox, ServerOverloadedException
	{
		// A subclass must override this to be runnable, and the execute form that takes a
		// connection stays abstract.
		throw new CheckedExceptionBox("MisBroadcastCommand::execute() is not supported");
	}
	
	@Override
	public void writeObject(ObjectOutputStream out) throws IOException {
		super.writeObject(out);
		
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(getSender()))));
		out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(getChannel()))));
	}

	@Override
	public void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		super.readObject(in);
	
		_sender = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
		_channel = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
	}

}
