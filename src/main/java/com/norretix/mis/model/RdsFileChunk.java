package com.norretix.mis.model;

import com.norretix.mis.except.RdsFileChunkFullException;
import com.norretix.util.basic.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * A fixed 300 * 1024 = 307200-byte buffer filled from the front. _index is the fill level, from 0
 * to FILE_BLOCK_SIZE.
 */
public class RdsFileChunk {
	public static final int FILE_BLOCK_SIZE = 300 * 1024; // 300kb available until the block is full
	
	private byte[] _chunk = null;
	private int _index = 0;
	
	public RdsFileChunk() {
		_chunk = new byte[FILE_BLOCK_SIZE];
		_index = 0;
	}
	
	/**
	 * Returns the backing array itself. Only the first getCurrentSize() bytes are filled.
	 */
	public synchronized byte[] toByteArray() {
		return _chunk;
	}
	
	public synchronized int getAvailableSize() {
		return FILE_BLOCK_SIZE - getCurrentSize();
	}
	
	public synchronized int getCurrentSize() {
		return _index;
	}
	
	public synchronized boolean isFull() {
		return _index == FILE_BLOCK_SIZE;
	}
	
	public synchronized boolean isEmpty() {
		return _index == 0;
	}
	
	/* Read from data[offset] to data[offset + length]
	 * @return the length that has been read from input_data to the chunk */
	public synchronized int read(byte[] data, int offset, int length) throws RdsFileChunkFullException {
		int availalbe_length = getAvailableSize();
		// A full chunk throws before length is checked, so even a zero-length read throws.
		if (availalbe_length == 0) throw new RdsFileChunkFullException();
		if (length == 0) {
			availalbe_length = 0;
		}
		else {
			// If data's length can not fill up the chunk, fill up to there
			if (availalbe_length > length) {
				// Copies min(free, length). For example, with 100 bytes free and 250 offered, 100
				// are copied and the caller must resend the rest.
				availalbe_length = length;
			}
			System.arraycopy(data, offset, _chunk, _index, availalbe_length);
			_index += availalbe_length;
		}
		return availalbe_length;
	}
	
	public synchronized int read(byte[] data) throws RdsFileChunkFullException {
		int availalbe_length = getAvailableSize();
		if (availalbe_length == 0) throw new RdsFileChunkFullException();
		if (data.length == 0) {
			availalbe_length = 0;
		}
		else {
			// If data's length can not fill up the chunk, fill up to there
			if (availalbe_length > data.length) {
				availalbe_length = data.length;
			}
			System.arraycopy(data, 0, _chunk, _index, availalbe_length);
			_index += availalbe_length;
		}
		return availalbe_length;
	}
	
	/**
	 * A negative remainedLength means unbounded: reading goes on until the chunk is full or the
	 * stream ends.
	 */
	public synchronized int read(InputStream in, long remainedLength) throws IOException, RdsFileChunkFullException {
		int availalbe_length = getAvailableSize();
		
		if (availalbe_length == 0) throw new RdsFileChunkFullException();
		if (remainedLength == 0) {
			return 0;
		}
		else {
			// Cast to int only when the value is below the free space, so a long above the int
			// range is never truncated here.
			if (remainedLength > 0 && availalbe_length > remainedLength) { // If the remaining message is shorter than the avaialble size in a chunk
				availalbe_length = (int) remainedLength;
			}
			
			IOException new_exception = null;
			// Copy through a small intermediate buffer
			byte[] buf = new byte[1024];
			// _index should be the correct point for the processing
			int total_read = 0;
			while(availalbe_length > 0) {
				try {
					// At most 1024 bytes are read from the stream per call.
					int length = availalbe_length <= buf.length ? availalbe_length : buf.length;
					int read = in.read(buf, 0, length);
	
					if ( read < 0 ) {
						// Returns -1 only when the stream ends before any byte is copied.
						// Otherwise it returns the bytes copied so far.
						if (total_read == 0) total_read = read;
						break;
					}
					else if ( read > 0 ) {
						// Since there is still space for copying
						availalbe_length -= read;
						
						System.arraycopy(buf, 0, _chunk, _index, read);
						_index += read;
						total_read += read;
					}
				} catch (Exception e) {
					String warning = "Failed to write data from a input " +
							"stream to a file chunk. (" + e.getMessage() + ")";
					Logger.instance().logWarning(getClass(), warning);
					// Bytes copied before the failure stay in the chunk, and _index counts them.
					new_exception = new IOException(warning);
					break;
				}
			}
			if ( new_exception != null ) {
				throw new_exception;
			} else {
				return total_read;
			}
		}		
	}
	
	public synchronized int read(InputStream in) throws IOException, RdsFileChunkFullException {
		return read(in, -1);
	}
	
	public synchronized void clear() {
		// Only the fill level is reset. Old bytes remain in the array.
		_index = 0;
	}
	
}
