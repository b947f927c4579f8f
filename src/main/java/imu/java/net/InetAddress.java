/*
 * Holds either a host name or a raw address, never both: getByName keeps the name unresolved for
 * Socket to pass on, while getLocalHost builds a four-byte address from nextByte calls and leaves
 * the name null.
 */
package imu.java.net;

import imu.java.security.SecureRandom;

public class InetAddress
{
	public static final InetAddress getLocalHost()
	{
		SecureRandom srand = new SecureRandom();
		
		return new InetAddress(
			new byte[]{
				srand.nextByte(),
				srand.nextByte(),
				srand.nextByte(),
				srand.nextByte()
			}
		);
	}
	
	public static InetAddress getByName(String host)
		throws UnknownHostException
	{
		return new InetAddress(host);
	}
	
	private String	_host	= null;
	private byte[]	_addr	= null;
	
	
	protected InetAddress(String host)
	{
		_host = host;
	}
	
	protected InetAddress(byte[] addr)
	{
		_addr = addr;
	}
	
	
	public String getHostName()
	{
		return _host;
	}
	
	public byte[] getAddress()
	{
		return _addr;
	}
}
