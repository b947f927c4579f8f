/*
 * IOException subtype whose toString returns only the message, without the class name prefix.
 */
package imu.java.net;

import java.io.IOException;

public class SocketException
	extends IOException
{
	private static final long serialVersionUID = 1L;
	
	public SocketException(String msg)
	{
		super(msg);	
	}
	
	
	public String toString()
	{
		return getMessage();
	}
}
