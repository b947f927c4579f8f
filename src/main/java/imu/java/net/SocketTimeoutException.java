/*
 * Timeout error raised by SocketReader; as an InterruptedIOException subtype, its toString returns
 * only the message.
 */
package imu.java.net;

import java.io.InterruptedIOException;

public class SocketTimeoutException extends InterruptedIOException
{
	private static final long serialVersionUID = 1L;
	
	public SocketTimeoutException(String msg)
	{
		super(msg);	
	}
	
	
	public String toString()
	{
		return getMessage();
	}
}
