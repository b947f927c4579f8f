package com.norretix.mis.model;

import com.norretix.util.basic.DataCodec;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.io.Serializable;

import java.io.IOException;

public class MisServerProfile implements Serializable {

  private String  _server_name      = null;
  private int     _server_port      = 0;
  private boolean _is_public_network = false;
  
  public MisServerProfile() {
    _server_name       = "127.0.0.1";
    _server_port       = 6996;
    _is_public_network = false;
  }
  
  public MisServerProfile(String aName, int aPort, boolean aIsPublic) {
    _server_name       = aName;
    _server_port       = aPort;
    _is_public_network = aIsPublic;
  }
  
  public void update(String aName, int aPort, boolean aIsPublic) {
    _server_name       = aName;
    _server_port       = aPort;
    _is_public_network = aIsPublic;
  }
  
  public void setServerName(String aServerName) {
    _server_name = aServerName;
  }
  
  public String getServerName() {
    return _server_name;
  }
  
  public void setServerPort(int aServerPort) {
    _server_port = aServerPort;
  }
  
  public int getServerPort() {
    return _server_port;
  }
  
  public void setPublicNetwork(boolean aIsPublicNetwork) {
    _is_public_network = aIsPublicNetwork;
  }
  
  public boolean isPublicNetwork() {
    return _is_public_network;
  }

  @Override
  public String toString() {
    return new StringBuilder(String.valueOf(getServerName()))
               .append(":")
               .append(getServerPort())
               .append(isPublicNetwork() ? " (public)" : "(private)")
               .toString();
  }
  
  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  /**
   * Write a representation of this object to an ObjectOutputStream.
   * 
   */
  @Override
  public void writeObject(ObjectOutputStream out) throws IOException {
    // getBytes here and new String when reading both use the platform default charset, so the
    // round trip relies on both sides sharing it.
    out.writeUTF(new String(DataCodec.encode(getServerName().getBytes())));
    out.writeInt(getServerPort());
    out.writeBoolean(isPublicNetwork());
  }
  
  /**
   * Use this object to build a representation from an ObjectInputStream.
   * 
   */
  @Override
  public void readObject(ObjectInputStream in) 
                         throws IOException
                               ,ClassNotFoundException {
            
    // Fields are restored in the exact order writeObject wrote them.
    _server_name       = new String(DataCodec.decode(in.readUTF().getBytes()));
    _server_port       = in.readInt();
    _is_public_network = in.readBoolean();
  }
  
}
