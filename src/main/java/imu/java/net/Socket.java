/*
 * Opens a TCP connection through java.net.Socket by host name and takes its input and output
 * streams at construction. It exposes those streams, plus timeout get and set calls that rewrap
 * the platform exception in this package's SocketException. Construction either completes or
 * closes whatever was opened and throws an IOException naming the host, the port and the cause's
 * message. close tears down in a fixed order and leaves every field null, so a later close finds
 * nothing to act on.
 */
package imu.java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Socket
{
	private java.net.Socket	_sock_con	= null;
	private InputStream		_sock_in	= null;
	private OutputStream	_sock_out	= null;
	
	
	public Socket(InetAddress addr, int port)
		throws IOException
	{
		_sock_con	= null;
		_sock_in	= null;
		_sock_out	= null;
		
		try {
			// Only the host name is used; an InetAddress that holds just bytes passes a null name
			// here.
			_sock_con = new java.net.Socket(addr.getHostName(), port);
		} catch (Exception e) {
			// Errors from the cleanup are swallowed so that the caller sees the connect failure.
			try{close();}catch (Exception ee){}
			
			throw new IOException(
				"Failed to create socket connection to " +
					"\"" + addr.getHostName() + ":" + port + "\" " +
					"(" + e.getMessage() + ")"
			);
		}
		
		try {
			_sock_in = _sock_con.getInputStream();
		} catch (Exception e) {
			try{close();}catch (Exception ee){}
			
			throw new IOException(
				"Failed to open input stream of " +
				"\"" + addr.getHostName() + ":" + port + "\" " +
				"(" + e.getMessage() + ")"
			);
		}
		
		try {
			_sock_out = _sock_con.getOutputStream();
		} catch (Exception e) {
			try{close();}catch (Exception ee){}
			
			throw new IOException(
				"Failed to open output stream of " +
				"\"" + addr.getHostName() + ":" + port + "\" " +
				"(" + e.getMessage() + ")"
			);
		}
	}
	
	
	public InputStream getInputStream()
		throws IOException
	{		
		return _sock_in;
	}
	
	public OutputStream getOutputStream()
		throws IOException
	{
		return _sock_out;
	}
	
	public void setSoTimeout(int timeout)
		throws SocketException
	{
		if (_sock_con == null)
			throw new SocketException("No Connection been created.");
		
		try {
			_sock_con.setSoTimeout(timeout);
		} catch (java.net.SocketException e) {
			throw new SocketException(e.getMessage());
		}
	}
	
	public int getSoTimeout()
		throws SocketException
	{
		if (_sock_con == null)
			throw new SocketException("No Connection been created.");
		
		try {
			return _sock_con.getSoTimeout();
		} catch (java.net.SocketException e) {
			throw new SocketException(e.getMessage());
		}
	}
	
	public void close() throws IOException
	{
		try {
			if (_sock_con != null) {
				_sock_con.shutdownInput();
				_sock_con.shutdownOutput();
			}
			if (_sock_in != null) {
				_sock_in.close();
				_sock_in = null;
			}
			if (_sock_out != null) {
				_sock_out.close();
				_sock_out = null;
			}
			if (_sock_con != null) {
				_sock_con.close();
				_sock_con = null;
			}
		} catch (Exception e) {
			// Any failure still forces the socket closed and clears all three fields; the thrown
			// exception does not carry the original message.
			try{if (_sock_con != null) _sock_con.close();}catch (Exception ee){}
			_sock_con	= null;
			_sock_in	= null;
			_sock_out	= null;
			
			throw new IOException("Failed to close socket as expected.");
		}
	}
}
