/*
 * Wraps an output stream, counts the bytes passed through write(int), and reports the running
 * total to an optional listener as progress.
 */
package com.zalteno.lib.service;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StreamsOutputStream extends DataOutputStream {

	public static interface StreamsOutputStreamListener
	{
		public void onDataSend(long aSendLength);
	}

	long _write_length = 0;
	long _notify_length = 0;
	StreamsOutputStreamListener _listener = null;

	public StreamsOutputStream(OutputStream out) {
		super(out);
	}
	public void setListener(StreamsOutputStreamListener aListener){
		_listener = aListener;
	}
	
	
	@Override
	public void write(int oneByte) throws IOException {
		super.write(oneByte);
		addWriteLength();
	}
	
	// notifies the listener after every 1024 bytes written
	void addWriteLength(){
		_write_length += 1;
		// A notification needs strictly more than 1024 new bytes: the first fires at 1025 bytes
		// written and the next at 2050, each passing the total so far.
		if(_write_length - _notify_length > 1024){
			_notify_length = _write_length;
			if(_listener != null){
				_listener.onDataSend(_notify_length);
			}
		}
	}
}
