/*
 * Passes every write and flush straight to the wrapped output stream, and rejects them with an
 * IOException when no stream was given.
 */
package imu.java.net;

import java.io.IOException;
import java.io.OutputStream;

class SocketOutputStream extends OutputStream
{
	private OutputStream _out = null;
	
	public SocketOutputStream(OutputStream out)
	{
		_out = out;
	}
	
	public void close() throws IOException
	{	
		// close on a missing stream does nothing rather than throw, and it does not clear _out, so
		// later writes still reach the closed stream.
		if (_out != null) {
			_out.close();
		}
	}
	
	public void flush() throws IOException
	{
		if (_out == null) {
			throw new IOException("No output stream been created.");
		}
		
		_out.flush();
	}

	public void write(byte[] data) throws IOException
	{
		if (_out == null) {
			throw new IOException("No output stream been created.");
		}
		
		_out.write(data);
	}
	
	public void write(byte[] data, int off, int len) throws IOException
	{
		if (_out == null) {
			throw new IOException("No output stream been created.");
		}
		
		_out.write(data, off, len);
	}

	public void write(int data) throws IOException
	{
		if (_out == null) {
			throw new IOException("No output stream been created.");
		}
		
		_out.write(data);
	}
}
