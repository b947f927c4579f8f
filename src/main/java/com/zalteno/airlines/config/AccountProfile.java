/*
 * Serializable holder of one account's settings and connection target: names, password, a device
 * identifier, a server address and port, authorized and visible flags, and a session id. The three
 * constructors differ only in whether they take a user name and password and in which built-in
 * device identifier they set. All three give an empty server address and port 6996. clone builds a
 * copy through the two-argument constructor and then copies the remaining fields with setters.
 */
package com.zalteno.airlines.config;

import java.io.Serializable;

public class AccountProfile implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String _user_name = "";
	private String _real_name = "";
	private String _nickname = "";
	private String _password = "";
	private String _imei = "";
	
	private String _ip = "";
	private int _port = 0;
	
	private boolean _authorized = false;
	private boolean _visible = true;

	/**
	 * Every new profile starts with this same session id, because no constructor assigns it; only
	 * setSessionID changes it.
	 */
	private String _session_id = "BF48E06B-C7F0-1FED-00BF-71900B26B1C7";
	
	
	public AccountProfile()
	{	
		// init values
		_user_name = "";
		_real_name = "";
		_password = "";
		_nickname = "";
		// The default device identifier is built from a byte array with the platform default
		// charset.
		_imei = new String(new byte [] { (byte) 0x64, (byte) 0x65, (byte) 0x6D, (byte) 0x6F });
		
		_ip = "";
		_port = 6996;
	}

	public AccountProfile(String userName)
	{	
		// init values
		_user_name = userName;
		_real_name = "";
		_password = "";
		_nickname = "";
		_imei = new String(new byte [] { (byte) 0x64, (byte) 0x65, (byte) 0x6D, (byte) 0x6F });
		
		_ip = "";
		_port = 6996;
	}

	public AccountProfile(String userName, String password)
	{	
		// init values
		_user_name = userName;
		_real_name = "";
		_password = password;
		_nickname = "";
		// This constructor sets a different built-in byte sequence than the other two constructors
		// do.
		_imei = new String(new byte [] { (byte) 0x69, (byte) 0x6E, (byte) 0x74, (byte) 0x65, (byte) 0x67, (byte) 0x72, (byte) 0x61, (byte) 0x74, (byte) 0x6F, (byte) 0x72 });
		
		_ip = "";
		_port = 6996;
	}

	public void setUserName(String user_name)
	{
		_user_name = user_name;
	}
	
	public String getUserName()
	{
		return _user_name;
	}
	
	public void setRealName(String real_name)
	{
		_real_name = real_name;
	}
	
	public String getRealName()
	{
		return _real_name;
	}	

	public void setNickname(String nickname)
	{
		_nickname = nickname;
	}
	
	public String getNickname()
	{
		return _nickname;
	}
	
	public void setPassword(String password)
	{
		_password = password;
	}
	
	public String getPassword()
	{
		return _password;
	}
	
	public void setImei(String imei)
	{
		_imei = imei;
	}
	
	public String getImei()
	{
		return _imei;
	}
	
	public void setServerIp(String ip)
	{
		_ip = ip;
	}
	
	public String getServerIp()
	{
		return _ip;
	}

	public void setServerPort(int port)
	{
		_port = port;
	}
	
	public int getServerPort()
	{
		return _port;
	}
	
	public void setAuthorized(boolean authorized)
	{
		_authorized = authorized;
	}
	
	public boolean hasAuthorized()
	{
		return _authorized;
	}

	public void setVisible(boolean visible)
	{
		_visible = visible;
	}
	
	public boolean isVisible()
	{
		return _visible;
	}
	
	/**
	 * Returns a new AccountProfile typed as Object, so callers must cast it. The two-argument
	 * constructor sets its own device identifier, and setImei then overwrites it with this
	 * profile's value. The session id is copied too, so the copy carries the same values for every
	 * field.
	 */
	public Object clone()
	{
		AccountProfile user = new AccountProfile(_user_name, _password);
		user.setRealName(_real_name);		
		user.setNickname(_nickname);
		user.setImei(_imei);
		user.setServerIp(_ip);
		user.setServerPort(_port);
		user.setAuthorized(_authorized);
		user.setVisible(_visible);		
		user.setSessionID(_session_id);
		
		return user;		
	}

	public void setSessionID(String aValue)
	{
		_session_id = aValue;
	}
	
	public String getSessionID()
	{
		return _session_id;
	}
}
