/*
 * Asks the server which server a client should be dispatched to, and first brings the local server
 * table up to date. execute gets a connection from createConnection, which has sent the open and
 * IP dispatcher init protocols, and then sends the hash of the MisServerStore. If the server
 * answers SERVER_TBL_CORRUPTED, the method reads a length-prefixed table and a 16-byte hash and
 * replaces the store. It then sends whether the connection is public or private, reads a
 * "host:port" answer into the two fields, and ends with END_OF_REQUEST. The getters are meant to
 * be read after execute.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.model.MisServerStore;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.InputStream;
import java.io.OutputStream;

public class ResetDispatchedServerCmd
{
  private final static long serialVersionUID = 1L;
  
  /**
   * Stays "" and 0 unless execute receives a usable "host:port" answer.
   */
  private String _dispatchedServerName = null;
  private int    _dispatchedServerPort = 0;
  
  public ResetDispatchedServerCmd()
  {
    _dispatchedServerName = "";
  }
  
  public String getDispatchedServerName()
  {
    return _dispatchedServerName;
  }
  
  public int getDispatchedServerPort()
  {
    return _dispatchedServerPort;
  }
  
  public void execute()
      throws CheckedExceptionBox
  {
    final MisConnection connection = createConnection();
    final OutputStream out = connection.getOutputStream();
    final InputStream in = connection.getInputStream();
    CheckedExceptionBox except = null;
    
    try
    {
      /*
       * Send a ClusterTable hash code to issue a RequestClusterTable Command
       */
      DataExchange.sendData(out, MisServerStore.instance().getHash(), true);
      // Any reply other than SERVER_TBL_CORRUPTED is treated as the table being current, and the
      // update block is skipped.
      int sync_cmd = DataExchange.readProtocol(in, true);
      if (sync_cmd == ProtocolTable.SERVER_TBL_CORRUPTED)
      {
        /* A new ClusterTable was detected, updating to a new ClusterTable */
        long cluster_tbl_length = DataExchange.readLong(in, true);
        // The length arrives as a long, but readData takes an int, so out-of-range values are
        // rejected before the cast; for example, 3000000000 would otherwise wrap to a negative
        // length.
        if (cluster_tbl_length < 0 || cluster_tbl_length > Integer.MAX_VALUE)
        {
          throw new Exception("Invalid ClusterTable length (" + cluster_tbl_length + ")");
        }
        byte[] cluster_tbl_data = DataExchange.readData(in,
            (int) cluster_tbl_length, true);
        // A fixed 16-byte hash follows the table bytes and is passed to updateStore together with
        // the parsed profiles.
        byte[] cluster_tbl_hash = DataExchange.readData(in, 16, true);
        
        MisServerStore.instance().updateStore(null,
            MisServerStore.parseServerProfilesFromBinary(cluster_tbl_data),
            cluster_tbl_hash, null, 0);
      }
      
      /*
       * Send the network type of a client
       */
      int network_type;
      // The server is told which network the client sits on before it chooses a server.
      if (connection.isPublicConnection())
      {
        network_type = ProtocolTable.PUBLIC_CONNECTION;
      }
      else
      {
        network_type = ProtocolTable.PRIVATE_CONNECTION;
      }
      DataExchange.sendProtocol(out, network_type, true);
      
      /* Read the dispatched server information */
      int dispatched_server_len = DataExchange.readData(in, 1, true)[0] & 0xFF;
      // The length byte was masked with 0xFF, so it ranges from 0 to 255. The text is decoded with
      // the platform default charset.
      byte[] temp = DataExchange.readData(in, dispatched_server_len, true);
      String data_str = new String(temp);
      if (!data_str.equals("0.0.0.0:0") &&
          data_str.indexOf(":") >= 0)
      {
        try
        {
          _dispatchedServerName = data_str.substring(0, data_str.indexOf(":"));
          _dispatchedServerPort = Integer.parseInt(data_str.substring(data_str.indexOf(":") + 1));
        }
        catch (Exception e)
        {
          Logger.instance().logWarning(getClass(),
              "Failed to parse the dispatched URL (" + e.getMessage() + ")");
          
          // If the part after the colon is not a number, as in "hostA:x", the method falls back to
          // the server this connection already reached.
          _dispatchedServerName = connection.getServerName();
          _dispatchedServerPort = connection.getServerPort();
        }
      }
      
      DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
    }
    catch (Exception e)
    {
      Logger.instance().logWarning(getClass(),
          "Failed to finish the reset_dispatched_server process (" +
          e.getMessage() + ")");
      // Held until the finally block has closed the connection, then rethrown.
      except = new CheckedExceptionBox(e);
    }
    finally
    {
      if (connection != null)
      {
        connection.close();
      }
    }
    
    if (except != null)
    {
      throw except;
    }
  }
  
  /**
   * Sends OPEN_COMMAND then REQUEST_TO_INIT_IPDISPATCHER_PROC; on failure it closes the connection
   * and throws the wrapped error.
   */
  private MisConnection createConnection()
      throws CheckedExceptionBox
  {
    final MisConnection connection = new MisConnection();
    final OutputStream out = connection.getOutputStream();
    
    try
    {
      DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
      DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_IPDISPATCHER_PROC, true);
    }
    catch (Exception e)
    {
      Logger.instance().logWarning(getClass(),
          "Failed to open a valid connection to execute reset_dispatched_server process (" +
          e.getMessage() +
          ")");
      
      if (connection != null)
      {
        connection.close();
      }
      
      throw new CheckedExceptionBox(e);
    }
    
    return connection;
  }
}
