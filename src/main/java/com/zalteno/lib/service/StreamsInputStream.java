/*
 * Wraps an InputStream to count the bytes returned by the no-argument read() and tell an optional
 * listener the running total about every 1024 bytes. Other read methods are not overridden, so
 * bytes they return are counted only when they call read().
 */
package com.zalteno.lib.service;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInputStream 介面中有很多方法，會直接執行真正的 read 方法，下列僅提供 read 方法的監聽器，若有實作得到的位元組數，實作前必須慎思
 *
 */
public class StreamsInputStream extends DataInputStream {
	
	long _received_length = 0;
	long _notify_length = 0;
	StreamsInputStreamListener _listener;
	
	public static interface StreamsInputStreamListener {
		void onDataReceived(long aReceivedLength);
	}
	
	public StreamsInputStream(InputStream in) {
		super(in);
		_listener = null;
	}
	public void setListener(StreamsInputStreamListener aListener) {
		_listener = aListener;
	}
	
	@Override
	public int read() throws IOException {
		// The end-of-stream value -1 is counted too.
		int value = super.read();
		addReceivedLength();
		return value;
	}
	// 賦值告知是否已接收 
	void addReceivedLength() {
		_received_length = _received_length + 1;
		// 每超過 1024 個單位通知一次
		if (_received_length - _notify_length > 1024) {
			// The test is strict, so the first report is 1025, the next 2050.
			_notify_length = _received_length;
			if (_listener != null) {
				_listener.onDataReceived(_notify_length);
			}
		}
	}
}
