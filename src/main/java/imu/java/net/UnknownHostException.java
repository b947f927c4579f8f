/*
 * IOException subtype declared by InetAddress.getByName; its toString returns only the message.
 */
package imu.java.net;

import java.io.IOException;

public class UnknownHostException extends IOException
{
	private static final long serialVersionUID = 1L;
	
	public UnknownHostException(String msg)
	{
		super(msg);	
	}
	
	
	public String toString()
	{
		return getMessage();
	}
}
