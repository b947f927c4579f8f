/*
 * Asks the server to reopen, lock, close or delete one user account over a new MisConnection, and
 * records whether the server reported success. execute gets a connection from createConnection,
 * which has already sent the open and init protocols. It then sends the user name and the protocol
 * for the chosen method, and checks that the account exists. checkAcknowledgement reads the final
 * outcome into _result before END_OF_REQUEST is sent. Failures are logged, the connection is
 * closed in the finally block, and the error is then rethrown, so getResult is meaningful only
 * after execute returns normally.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.InputStream;
import java.io.OutputStream;

public class ResetAccountCmd
{
  /**
   * These codes select which account protocol execute sends; any other value makes execute throw
   * before anything is read back.
   */
  public final static int REOPEN_COMMAND = 0;
  public final static int LOCK_COMMAND = 1;
  public final static int CLOSE_COMMAND = 2;
  public final static int DELETE_COMMAND = 3;
  
  /**
   * Stays false until checkAcknowledgement reads the server's final reply, and stays false if
   * execute fails before that.
   */
  private boolean _result = false;
  private String _user_name = null;
  private int _method = REOPEN_COMMAND;
  
  public ResetAccountCmd(final String aUserName,
                         final int aMethod)
  {
    _result = false;
    _user_name = aUserName;
    _method = aMethod;
  }
  
  public boolean getResult()
  {
    return _result;
  }
  
  public void execute()
      throws CheckedExceptionBox
  {
    // If createConnection throws, it has already closed its own connection, so execute never holds
    // a half-opened one.
    final MisConnection connection = createConnection();
    final InputStream in = connection.getInputStream();
    final OutputStream out = connection.getOutputStream();
    CheckedExceptionBox except = null;
    
    try
    {
      // The user name is written before the action code, so both travel in one request ahead of
      // any reply.
      DataExchange.sendProperty(out, _user_name, "UTF8", true);
      if (_method == REOPEN_COMMAND)
      {
        DataExchange.sendProtocol(out, ProtocolTable.REOPEN_ACCOUNT, true);
      }
      else if (_method == LOCK_COMMAND)
      {
        DataExchange.sendProtocol(out, ProtocolTable.LOCK_ACCOUNT, true);
      }
      else if (_method == CLOSE_COMMAND)
      {
        DataExchange.sendProtocol(out, ProtocolTable.CLOSE_ACCOUNT, true);
      }
      else if (_method == DELETE_COMMAND)
      {
        DataExchange.sendProtocol(out, ProtocolTable.DELETE_ACCOUNT, true);
      }
      else
      {
        // Thrown inside the try so it is logged, wrapped and rethrown only after the connection
        // has been closed.
        throw new Exception("method(" + _method + ") is not supported in \"" +
                             getClass().getName() + "\"");
      }
      
      // This first reply only says whether the account exists; the result of the action itself
      // comes from checkAcknowledgement.
      int ret = DataExchange.readProtocol(in, true);
      if (ret == ProtocolTable.USER_ACCOUNT_NOT_EXIST)
      {
        throw new Exception("Failed to reset account [" + _user_name + "] (Not Found)");
      }
      else if (ret != ProtocolTable.USER_ACCOUNT_EXIST)
      {
        throw new Exception("A unrecognized acknowledgement was received");
      }
      
      checkAcknowledgement(connection);
      DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
    }
    catch (Exception e)
    {
      Logger.instance().logWarning(getClass(),
          "Failed to finish the reset_account process (" +
          e.getMessage() + ")");
      // Held rather than thrown so the finally block closes the connection first; it is rethrown
      // once the connection is closed.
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
  
  private void checkAcknowledgement(MisConnection connection)
      throws CheckedExceptionBox
  {
    int timeout = -1;
    int cmd;
    
    try
    {
      // Saves the current read timeout so the reply can be read under the acknowledgement timeout
      // and the old value restored afterwards.
      timeout = connection.getSocket().getSoTimeout();
      connection.getSocket().setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
      cmd = DataExchange.readProtocol(connection.getInputStream(), true);
      connection.getSocket().setSoTimeout(timeout);
    }
    catch (Exception e)
    {
      // timeout is still -1 when getSoTimeout itself failed, so there is no previous value to
      // restore.
      if (timeout >= 0)
      {
        try
        {
          connection.getSocket().setSoTimeout(timeout);
        }
        catch (Exception ex)
        {
          ;
        }
      }
      Logger.instance().logWarning(getClass(),
          "Failed to read the result of a reset_account command (" +
          e.getMessage() + ")");
      throw new CheckedExceptionBox(e);
    }
    
    switch (cmd)
    {
    case ProtocolTable.FAILED_TO_RESET_ACCOUNT:
      _result = false;
      break;
    case ProtocolTable.SUCCEED_TO_RESET_ACCOUNT:
      _result = true;
      break;
    // Any reply other than FAILED_TO_RESET_ACCOUNT sets the result to true, including codes not
    // listed here.
    default:
      _result = true;
      break;
    }
  }
  
  /**
   * Sends OPEN_COMMAND then REQUEST_TO_INIT_RESETACCOUNT_PROC; if either write fails, the
   * connection is closed and the error is wrapped in CheckedExceptionBox.
   */
  private MisConnection createConnection()
      throws CheckedExceptionBox
  {
    final MisConnection connection = new MisConnection();
    final OutputStream out = connection.getOutputStream();
    
    try
    {
      DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
      DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_RESETACCOUNT_PROC, true);
    }
    catch (Exception e)
    {
      Logger.instance().logWarning(getClass(),
          "Failed to open a valid connection to execute reset_account process (" +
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
