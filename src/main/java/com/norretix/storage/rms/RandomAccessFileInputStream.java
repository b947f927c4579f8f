/*
 * Presents an imu.java.io RandomAccessFile as an InputStream. Before each read or skip, it
 * compares the requested byte count with the file's length minus its pointer. When the request
 * would run past the end, it throws FileCorruptedException instead of returning a short count. The
 * stream keeps no position of its own; every check and read uses the file's pointer, so the file
 * must be positioned before reading.
 */
package com.norretix.storage.rms;

import imu.java.io.RandomAccessFile;

import java.io.IOException;
import java.io.InputStream;

class RandomAccessFileInputStream
	extends InputStream
{

	private RandomAccessFile _file = null;
	
	public RandomAccessFileInputStream(RandomAccessFile aFile)
	{
		this._file = aFile;
	}
	
	/**
	 * Only drops the reference; the file itself is not closed here and stays the caller's to
	 * close.
	 */
	public void close() throws IOException
	{
		this._file = null;
	}
	
	public int read() throws IOException
	{
		long current_length = this._file.length();
		long current_index = this._file.getFilePointer();
		
		// Reading exactly up to the end is allowed: with length 10 and pointer 9 one byte can be
		// read, while at pointer 10 this throws.
		if(1 + current_index > current_length)
			throw new FileCorruptedException("Current Length = [" + current_length + "], " +
					"Current Index  = [" + current_index + "], " +
						"Trying to Read = [" + 1 + " byte]");			
		
		return this._file.read();
	}

	public int read(byte[] data) throws IOException
	{
		long current_length = this._file.length();
		long current_index = this._file.getFilePointer();
		
		if(data.length + current_index > current_length)
			throw new FileCorruptedException("Current Length = [" + current_length + "], " +
					"Current Index  = [" + current_index + "], " +
						"Trying to Read = [" + data.length + " bytes]");
	    		
		return this._file.read(data);
	}

	public int read(byte[] data, int offset, int length) throws IOException
	{
		long current_length = this._file.length();
		long current_index = this._file.getFilePointer();
		
		// Only length is checked against the remaining bytes, and offset is passed on unchanged;
		// with length 100 and pointer 95, asking for 5 bytes passes and 6 throws.
		if(length + current_index > current_length)
			throw new FileCorruptedException("Current Length = [" + current_length + "], " +
					"Current Index  = [" + current_index + "], " +
						"Trying to Read = [" + length + " bytes]");
	    		
		return this._file.read(data, offset, length);
	}	
	
	public long skip(long offset) throws IOException
	{
		long current_length = this._file.length();
		long current_index = this._file.getFilePointer();

		// A negative skip counts as 0, so skip never moves backwards. With pointer 10 and length
		// 50, skip(40) seeks to 50 and returns 40, while skip(41) throws.
		offset = (offset < 0 ? 0 : offset);
		
		if((current_index + offset) > current_length)
			throw new FileCorruptedException("Current Length = [" + current_length + "], " +
					"Current Index  = [" + current_index + "], " +
						"Trying to skip = [" + offset + " bytes]");
		
		this._file.seek(current_index + offset);
		// The result is measured from the pointer after the seek, so it is the distance actually
		// moved.
		return (this._file.getFilePointer() - current_index);
	}		
	
}
