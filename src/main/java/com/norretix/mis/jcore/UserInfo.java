/*
 * Holds one user's login details and server address, with hand-written serialization for the
 * imu.java.io streams. writeObject and readObject pass each string field through DataCodec and
 * must keep the same field order. clone rebuilds a new instance holding every field.
 */
package com.norretix.mis.jcore;

import com.norretix.util.basic.DataCodec;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.io.Serializable;

import java.io.IOException;

/*
 * 用户信息
 */
public class UserInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	//用户账号
	private String _userName = null;
	
	//用户名称
	private String _realName = null;

	//用户密码
	private String _password = null;
	
	//终端串号
	private String _imei = null;
	
	//服务器IP
	private String _ip = null;
	
	//服务器端口
	private int _port = 0;
	
	//用户是否已经认证
	private boolean _authorized = false; 
	
	/**
	 * Constructors start with empty strings, a built-in IMEI taken from a byte literal, server
	 * port 6996 and authorized false.
	 */
	public UserInfo(){
		_userName = "";
		_realName = "";
		_password = "";
		_imei = new String(new byte[]{100, 101, 109, 111});
		_ip = "";
		_port = 6996;
	}
	
	public UserInfo(String userName){
		
		_userName = userName;
		_realName = "";
		_password = "";
		_imei = new String(new byte[]{100, 101, 109, 111});
		_ip = "";
		_port = 6996;
	}
	
	public UserInfo(String userName, String password){
		
		_userName = userName;
		_realName = "";
		_password = password;
		// This constructor uses a different built-in IMEI byte literal from the other two.
		_imei = new String(new byte[]{105, 110, 116, 101, 103, 114, 97, 116, 111, 114});
		_ip = "";
		_port = 6996;
	}

	public void setUserName(String user_name){_userName = user_name;}
	public String getUserName(){return _userName;}
	
	public void setRealName(String real_name){_realName = real_name;}
	public String getRealName(){return _realName;}
	
	public void setPassword(String password){_password = password;}
	public String getPassword(){return _password;}
	
	public void setImei(String imei){_imei = imei;}
	public String getImei(){return _imei;}
	
	public void setServerIp(String ip){_ip = ip;}
	public String getServerIp(){return _ip;}
	
	public void setServerPort(int port){_port = port;}
	public int getServerPort(){return _port;}
	
	public void setAuthorized(boolean bVal){_authorized = bVal;}
	public boolean hasAuthorized(){return _authorized;}
	
	/**
	 * Each string is turned into bytes with the platform default charset, passed through
	 * DataCodec.encode and written with writeUTF; port and the authorized flag follow raw. A null
	 * field throws NullPointerException at getBytes, and the setters do not prevent null.
	 */
	public void writeObject(ObjectOutputStream out) throws IOException{
		out.writeUTF(new String(DataCodec.encode(_userName.getBytes())));
		out.writeUTF(new String(DataCodec.encode(_realName.getBytes())));
		out.writeUTF(new String(DataCodec.encode(_password.getBytes())));
		out.writeUTF(new String(DataCodec.encode(_imei.getBytes())));
		out.writeUTF(new String(DataCodec.encode(_ip.getBytes())));
		out.writeInt(_port);
		out.writeBoolean(_authorized);
	}

	/**
	 * Reads in exactly the order writeObject wrote, reversing the DataCodec step; reordering
	 * either side corrupts every later field.
	 */
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		_userName = new String(DataCodec.decode(in.readUTF().getBytes()));
		_realName = new String(DataCodec.decode(in.readUTF().getBytes()));
		_password = new String(DataCodec.decode(in.readUTF().getBytes()));
		_imei = new String(DataCodec.decode(in.readUTF().getBytes()));
		_ip = new String(DataCodec.decode(in.readUTF().getBytes()));
		_port = in.readInt();
		_authorized = in.readBoolean();
	}

	public Object clone(){
		// Starts from the two-argument constructor, then overwrites its built-in IMEI with this
		// instance's value so the copy matches field for field. String fields are shared
		// references.
		UserInfo user = new UserInfo(_userName, _password);
		user.setRealName(_realName);
		user.setAuthorized(_authorized);
		user.setImei(_imei);
		user.setServerIp(_ip);
		user.setServerPort(_port);
		return user;
	}
}
