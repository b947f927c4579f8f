/*
 * Opens a socket to a server, falling back through the cluster table, and performs the opening
 * handshake before any command uses the streams. The constructor builds a try order with the
 * requested server first, then the other stored profiles. It connects to the first server that
 * accepts a socket and records it as last connected in MisServerStore. It then sets a read timeout
 * by platform, announces protocol version 14 and the project name, and reads the server's protocol
 * version.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.MisServerProfile;
import com.norretix.mis.model.MisServerStore;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.UUIDGenerator;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import imu.java.net.InetAddress;
import imu.java.net.Socket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class MisConnection
{
	private String _uuid 					= "";
	private Socket _socket 					= null;
	private String _domain 					= "";
	/**
	 * Only an initial value, which each successful constructor overwrites with the port of the
	 * chosen profile.
	 */
	private int _port 						= 6996;
	private InputStream _in 				= null;
	private OutputStream _out 				= null;
	private boolean _publicNetwork			= true;
	private int _serverProtocol				= 0;
	
	public MisConnection() throws CheckedExceptionBox
	{
		this(MisServerStore.instance().getLastConnectedName(), MisServerStore.instance().getLastConnectedPort());
	}

	public MisConnection(String aServerName, int aServerPort) throws CheckedExceptionBox
	{		
		MisServerProfile servers[] 			= MisServerStore.instance().getServerProfiles();
		Vector<MisServerProfile> cluster 	= new Vector<MisServerProfile>();
		boolean has_connected 				= false;
		boolean has_found_in_cluster_table 	= false;
		
		// Only the first profile that matches the name (ignoring case) and the port moves to the
		// front, and a later duplicate keeps its table position. If nothing matches, a new profile
		// built from the requested address is put first, so that address is tried first in every
		// case.
		for(int idx = 0; idx < servers.length; idx ++)
		{
			if(aServerName.equalsIgnoreCase(servers[idx].getServerName()) && 
					aServerPort == servers[idx].getServerPort() &&
					!has_found_in_cluster_table)
			{
				has_found_in_cluster_table 		= true;
				cluster.insertElementAt(servers[idx], 0);
			}
			else
			{
				cluster.addElement(servers[idx]);
			}
		}
		
		if(!has_found_in_cluster_table)
		{
			MisServerProfile profile 	= new MisServerProfile(aServerName, aServerPort, true);
			cluster.insertElementAt(profile, 0);
		}
		
		Enumeration<MisServerProfile> iter 	= cluster.elements();
		while(iter.hasMoreElements())
		{
			MisServerProfile profile 		= (MisServerProfile)iter.nextElement();

			try
			{
				_domain 				= profile.getServerName();
				_port 					= profile.getServerPort();
				// Each attempt overwrites _domain, _port and the streams, so after the loop they
				// describe the server that accepted the socket.
				_socket 				= new Socket(InetAddress.getByName(_domain), _port);
				_in 					= _socket.getInputStream();
				_out 					= _socket.getOutputStream();
				_publicNetwork			= profile.isPublicNetwork();
			}
			catch(Exception e)
			{
				Logger.instance().logWarning(getClass(), "Failed to construct connection to " + aServerName + ":" + aServerPort + " (" + e.getMessage() + ")");
				has_connected			= false;
				if(_socket != null)
				{
					close();
					_socket 			= null;
				}
				continue;
			}
			
			try
			{
				// Recording the reached server is best effort, and a failure here does not undo
				// the connection.
				MisServerStore.instance().updateStore(null, null, null, _domain, _port);
			}
			catch(Exception e){} //It doesn't matter actually
			
			has_connected 		= true;
			break;
		}
		
		if(!has_connected)
		{
			String warning = "Failed to connect to " + aServerName + ":" + aServerPort;
			Logger.instance().logWarning(getClass(), warning);
			throw new CheckedExceptionBox(warning);
		}
		
		try
		{
			UUIDGenerator uuider	= new UUIDGenerator();
			_uuid 					= uuider.getUUID();

			// Platform type 1 gets a 60-second read timeout, while 0, 2 and any other value get 90
			// seconds.
			switch(JCoreConfig.instance().getPlatformType())
			{
			case 0:
			case 2:
				_socket.setSoTimeout(90000);
				break;
			case 1:
				_socket.setSoTimeout(60000);
				break;
			default:
				_socket.setSoTimeout(90000);
				break;
			}
			
			DataExchange.sendProtocol(_out, ProtocolTable.PROTOCOL_VERSION_NOTIFIED, true);
			DataExchange.sendProtocol(_out, getProtocolVersion(), false);
			DataExchange.sendProtocol(_out, ProtocolTable.PROJECT_NAME_NOTIFIED, true);
			DataExchange.sendProperty(_out, JCoreConfig.instance().getProjectName(), "UTF8", false);
			DataExchange.sendProtocol(_out, ProtocolTable.VERIFY_CONNECTED, true);
			// A reply equal to VERIFY_CONNECTED is recorded as version 13, and any other reply is
			// kept as the server's version number.
			_serverProtocol = DataExchange.readProtocol(_in, true);
			if(_serverProtocol == ProtocolTable.VERIFY_CONNECTED)
			{
				_serverProtocol = 13;
			}
		}
		catch(Exception e)
		{
			Logger.instance().logWarning(getClass(), "Failed to handshake with server \"" + _domain + ":" + _port + "\" when establishing new connection (" + e.getMessage() + ")");
			if(_socket != null)
			{
				close();
				_socket 		= null;
			}
			throw new CheckedExceptionBox(e);
		}
	}
	
	/**
	 * Errors while closing are only logged. The socket reference is cleared either way, so
	 * isConnected turns false, but the stream fields keep their old values.
	 */
	public void close()
	{
		try
		{
			if(_socket != null)
				_socket.close();
		}
		catch(Exception e)
		{
			Logger.instance().logWarning(getClass(), "Failed to close a connection. (" + e.getMessage() + ")");
		}
		
		_socket = null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if((obj == null) || !(obj instanceof MisConnection))
		{
			return false;
		}
		
		return getUUID().equals(((MisConnection)obj).getUUID());
	}
	
	public boolean isPublicConnection()
	{
		return _publicNetwork;
	}
	
	public String getUUID()
	{
		return _uuid;
	}
	
	public String getServerName()
	{
		return _domain;
	}
	
	public int getServerPort()
	{
		return _port;
	}
	
	public Socket getSocket()
	{
		return _socket;
	}
	
	public boolean isConnected()
	{
		return (_socket != null);
	}
	
	public InputStream getInputStream() 
	{
		return _in;
	}

	public OutputStream getOutputStream()
	{
		return _out;
	}
	
	private int getProtocolVersion()
	{
		return 14;
	}
	
	public int getServerProtocolVersion()
	{
		return _serverProtocol;
	}
	
	/**
	 * The comparison is inclusive, so a server at version 13 passes for 13 but not for 14.
	 */
	public boolean isServerProtocolVersionGreaterThan(int aCompareeVersion)
	{
		return getServerProtocolVersion() >= aCompareeVersion;
	}
}
