/*
 * Adapts a raw input stream so that reads go through a SocketReader, which applies the stored
 * timeout. A timeout of 0 makes reads block directly on the wrapped stream. The reader's worker is
 * started at construction and terminated by close.
 */
package imu.java.net;

import java.io.IOException;
import java.io.InputStream;

class SocketInputStream extends InputStream
{
	private InputStream	_in	= null;
	private int			_timeout	= 0;
	private SocketReader	_reader	= null;
	
	public SocketInputStream(InputStream in)
	{
		_in = in;
		_timeout = 0;
		
		// If the reader cannot be built, the failure is dropped and _reader stays null.
		try{
			_reader = new SocketReader(_in);
		}catch (Exception e){
			// Do nothing
		}
	}
	
	public void setSoTimeout(int timeout)
		throws SocketException
	{
		// The value is only stored here; it takes effect at the next read, which passes it to the
		// reader.
		_timeout = timeout;
	}
	
	public int getSoTimeout()
		throws SocketException
	{
		return _timeout;
	}
	
	public void close() throws IOException
	{
		if (_in == null)
			throw new IOException("No input stream been created.");
		
		_in.close();
		_in = null;
		
		_reader.terminate();
	}
	
	public int read(byte[] data) throws IOException
	{
		int length = 0;
		if (_in == null)
			throw new IOException("No input stream been created.");
		length = ((data.length == 0) ? length :
					_reader.loadData(
							data,
							0, data.length,
							getSoTimeout()
					)
		);
		
		return length;
	}
	
	public int read(byte[] data, int off, int len) throws IOException
	{
		int length = 0;
		if (_in == null)
			throw new IOException("No input stream been created.");
		length = ((len == 0) ? length :
					_reader.loadData(
							data,
							off, len,
							getSoTimeout()
					)
		);
		
		return length;
	}
	
	public int read() throws IOException
	{
		if (_in == null)
			throw new IOException("No input stream been created.");
		
		return _reader.loadInt(getSoTimeout());
	}
}
