/*
 * Sends a local file to the server over a connection supplied by the caller, resuming from however
 * many bytes the server already holds, and serializes its own fields through writeObject and
 * readObject. isExecutable validates the fields. execute sends the request and UUID, and may stop
 * early if the first reply says the account is missing, the command is done, or the server is
 * overloaded. Otherwise it sends the file details, learns the server's received byte count, sends
 * the remaining length, and streams the rest from that offset. checkAcknowledgement turns each
 * status reply into continue, done, or an exception.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.except.TransactionCanceledException;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.File;
import imu.java.io.FileInputStream;
import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.net.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SendFileCmd
  extends MisSendCommand
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Default to empty or zero; execute treats an empty path as a zero-length file, while
   * isExecutable rejects it.
   */
  private String _fileName = "";
  private String _filePath = "";
  private long   _duration = 0;
  private String _serviceId = "";
  
  public SendFileCmd()
  {
    ;
  }
  
  public SendFileCmd(final String uuid,
                     final String sender,
                     final String receiver)
  {
    super(uuid, sender, receiver);
  }
  
  @Override
  public int getType()
  {
    return MisCommand.MIS_COMMAND_TO_SEND_FILE;
  }
  
  public void setServiceId(final String serviceId)
  {
    _serviceId = serviceId;
  }
  
  public String getServiceId()
  {
    return _serviceId;
  }
  
  public void setFileName(final String fileName)
  {
    _fileName = fileName;
  }
  
  public String getFileName()
  {
    return _fileName;
  }
  
  public void setFilePath(final String filePath)
  {
    _filePath = filePath;
  }
  
  public String getFilePath()
  {
    return _filePath;
  }
  
  public void setDuration(long duration)
  {
    _duration = duration;
  }
  
  public long getDuration()
  {
    return _duration;
  }
  
  @Override
  public boolean isExecutable()
  {
    // Every check runs and logs its own warning even after an earlier one fails, so one call
    // reports all missing fields. An empty path leaves file_exist false without logging a warning.
    boolean file_exist = false;
    boolean uuid_valid = false;
    boolean sender_vaild = false;
    boolean receiver_valid = false;
    boolean name_valid = false;
    
    if (!this.getFilePath().equals(""))
    {
      File file = new File(this.getFilePath());
      if (!file.exists() || file.isDirectory())
      {
        file_exist = false;
      }
      else
      {
        file_exist = true;
      }
      
      if (!file_exist)
      {
        Logger.instance().logWarning(getClass(),
            "Detected a incomplete command since the file \"" +
            this.getFilePath() + "\" is not exist");
      }
    }
    
    if (this.getUUID().equals(""))
    {
      Logger.instance().logWarning(getClass(),
        "Detected a incomplete command since the UUID is empty");
    }
    else
    {
      uuid_valid = true;
    }
    
    if (this.getSender().equals(""))
    {
      Logger.instance().logWarning(getClass(),
        "Detected a incomplete command since the Sender is empty");
    }
    else
    {
      sender_vaild = true;
    }
    
    if (this.getReceiver().equals(""))
    {
      Logger.instance().logWarning(getClass(),
        "Detected a incomplete command since the Receiver is empty");
    }
    else
    {
      receiver_valid = true;
    }
    
    if (this.getFileName().equals(""))
    {
      Logger.instance().logWarning(getClass(),
        "Detected a incomplete command since the File Name is empty");
    }
    else
    {
      name_valid = true;
    }
    
    return (uuid_valid &&
            sender_vaild &&
            receiver_valid &&
            name_valid &&
            file_exist);
  }
  
  @Override
  public boolean execute(final MisConnection aConnection)
    throws CheckedExceptionBox, ServerOverloadedException
  {
    final Socket socket = aConnection.getSocket();
    CheckedExceptionBox except = null;
    
    try
    {
      long fileLength;
      // execute does not call isExecutable, so an empty path here just means a length of 0.
      if (this.getFilePath().equals(""))
      {
        fileLength = 0;
      }
      else
      {
        File file = new File(this.getFilePath());
        fileLength = file.length();
      }
      
      OutputStream out = socket.getOutputStream();
      InputStream in = socket.getInputStream();
      
      /*
       * Send Protocols and File Information to the server.
       */
      DataExchange.sendProtocol(out,
          ProtocolTable.REQUEST_TO_SEND_FILE,
          true);
      
      DataExchange.sendProperty(out,
          this.getUUID(),
          "UTF8",
          true);
      
      // The current read timeout is saved so the first reply can be read under the acknowledgement
      // timeout and the old value restored.
      long timeout = socket.getSoTimeout();
      
      socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
      int cmd = DataExchange.readProtocol(in, true);
      socket.setSoTimeout((int) timeout);
      
      // The first reply can end the command: a missing account returns false, COMMAND_DONE returns
      // true without sending file data, and overload throws. Any other code continues with the
      // file details.
      if (cmd == ProtocolTable.USER_ACCOUNT_NOT_EXIST)
      {
        Logger.instance().logWarning(getClass(),
            "Failed to send file to server (No Such a Account Exist)");
        return false;
      }
      else if (cmd == ProtocolTable.COMMAND_DONE)
      {
        return true;
      }
      else if (cmd == ProtocolTable.SERVER_IS_OVERLOADED)
      {
        String warning = "Failed to send message to server (Server is overloaded)";
        Logger.instance().logWarning(getClass(), warning);
        throw new ServerOverloadedException(warning);
      }
      
      DataExchange.sendProperty(out,
          this.getSender(),
          "UTF8",
          true);
      
      DataExchange.sendProperty(out,
          this.getFileName(),
          "UTF8",
          true);
      
      DataExchange.sendLong(out, this.getDuration(), true);
      
      // The service id and file length are sent only when the server protocol version is above 14;
      // older servers receive just the sender, name and duration.
      if (aConnection.isServerProtocolVersionGreaterThan(14))
      {
        DataExchange.sendProperty(out, this.getServiceId(), "UTF8", true);
        DataExchange.sendLong(out, fileLength, false);
      }
      
      // checkAcknowledgement returns false only for COMMAND_IN_PROCSS; the failure codes throw
      // inside it instead.
      if (!checkAcknowledgement(socket))
      {
        String warning = "Failed to send file since server is not ready to receive the file";
        Logger.instance().logWarning(getClass(), warning);
        throw new CheckedExceptionBox(warning);
      }
      
      /*
       * The Receiver may receives the file last time, so we need to inquire how many bytes that
       * the server have received.
       */
      long byte_received = DataExchange.readLong(in, true);
      // Clamped at zero when the server already holds the whole file. For example, fileLength 1000
      // with byte_received 400 gives 600, and byte_received 1200 gives 0.
      long remained;
      if (byte_received >= fileLength)
      {
        remained = 0;
      }
      else
      {
        remained = fileLength - byte_received;
      }
      
      /*
       * The Receiver have received all the file content
       */
      DataExchange.sendLong(out, remained, true);
      // A true reply means the server needs no more bytes and execute returns here.
      // COMMAND_IN_PROCSS leads to streaming the file from byte_received.
      if (checkAcknowledgement(socket))
      {
        return true;
      }
      
      /*
       * Start to send the file bytes
       */
      sendFileToServer(this.getFilePath(), out, byte_received);
      // After streaming, the server must confirm it holds the full content, or the command fails.
      if (!checkAcknowledgement(socket))
      {
        String warning = "Failed to send file since server can't verify all file conent has received";
        Logger.instance().logWarning(getClass(), warning);
        throw new CheckedExceptionBox(warning);
      }
    }
    catch (ServerOverloadedException e)
    {
      // Rethrown unwrapped, so callers can tell an overloaded server apart from other failures.
      throw e;
    }
    catch (TransactionCanceledException e)
    {
      // A cancel reported by any checkAcknowledgement call is returned as false rather than
      // thrown.
      Logger.instance().logWarning(getClass(),
          "Failed to send file to server (TRANSACTION_CANCELED)");
      return false;
    }
    catch (Exception e)
    {
      Logger.instance().logWarning(getClass(),
          "Failed to finish the send file process (" + e.getMessage() +
          ")");
      // Covers I/O errors and the CheckedExceptionBox thrown by the checks; it is rethrown wrapped
      // after the catch blocks.
      except = new CheckedExceptionBox(e);
    }
    
    if (except != null)
    {
      throw except;
    }
    
    return true;
  }
  
  private boolean checkAcknowledgement(Socket socket)
    throws CheckedExceptionBox, TransactionCanceledException
  {
    int timeout = -1;
    int cmd;
    
    try
    {
      // Same save-and-restore of the read timeout as in execute; the value stays -1 if
      // getSoTimeout fails, so nothing is restored.
      timeout = socket.getSoTimeout();
      socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
      cmd = DataExchange.readProtocol(socket.getInputStream(), true);
      socket.setSoTimeout(timeout);
    }
    catch (Exception e)
    {
      if (timeout >= 0)
      {
        try
        {
          socket.setSoTimeout(timeout);
        }
        catch (Exception e2){;}
      }
      
      Logger.instance().logWarning(getClass(),
          "Failed to read the status of a send file command (" +
          e.getMessage() + ")");
      throw new CheckedExceptionBox(e);
    }
    
    boolean result;
    
    switch (cmd)
    {
    // COMMAND_IN_PROCSS is the only status that yields false; COMMAND_DONE and
    // SUCCEED_TO_PREPARE_STORAGE yield true, and every other code throws.
    case ProtocolTable.COMMAND_IN_PROCSS:
      result = false;
      break;
    case ProtocolTable.COMMAND_DONE:
      result = true;
      break;
    case ProtocolTable.SUCCEED_TO_PREPARE_STORAGE:
      result = true;
      break;
    case ProtocolTable.COMMAND_UNKNOWN_STATUS:
    {
      String warning = "Server get failed to determine the current status of a file";
      Logger.instance().logWarning(getClass(), warning);
      throw new CheckedExceptionBox(warning);
    }
    case ProtocolTable.FAILED_TO_PREPARE_STORAGE:
    {
      String warning = "Server get failed to prepare storage to receive a file";
      Logger.instance().logWarning(getClass(), warning);
      throw new CheckedExceptionBox(warning);
    }
    case ProtocolTable.FAILED_TO_MARK_COMMAND:
    {
      String warning = "Server get failed to verify that it has received all the file content";
      Logger.instance().logWarning(getClass(), warning);
      throw new CheckedExceptionBox(warning);
    }
    case ProtocolTable.FAILED_TO_STORE_DATA:
    {
      String warning = "Server get failed to store a file to prepared storage";
      Logger.instance().logWarning(getClass(), warning);
      throw new CheckedExceptionBox(warning);
    }
    case ProtocolTable.TRANSACTION_CANCELED:
    {
      String warning = "Server get failed to serv this send file command [" + this.getUUID() + "] (TRANSACTION_CANCELED)";
      Logger.instance().logWarning(getClass(), warning);
      // Thrown as its own type so execute can turn it into a false return.
      throw new TransactionCanceledException(warning);
    }
    // Any status not listed is treated as a protocol error.
    default:
    {
      String warning =
        "Failed to read the acknowledgement from server (A unrecognized acknowledgement was received)";
      Logger.instance().logWarning(getClass(), warning);
      throw new CheckedExceptionBox(warning);
    }
    }
    
    return result;
  }
  
  private void sendFileToServer(final String path,
                                OutputStream out,
                                final long off)
    throws CheckedExceptionBox
  {
    InputStream in = null;
    CheckedExceptionBox except = null;
    
    try
    {
      in = new FileInputStream(new File(path));
      // The file is reopened for each send, and the offset is passed so streaming starts at the
      // first byte the server lacks.
      DataExchange.sendRawDataStream(in, out, off);
    }
    catch (Exception e)
    {
      String warning = "Failed to send file content to server";
      Logger.instance().logWarning(getClass(), warning);
      // The underlying cause is replaced by a fixed message, so the log and the exception do not
      // carry the original error text.
      except = new CheckedExceptionBox(warning);
    }
    finally
    {
      try
      {
        // Closing runs even when opening failed and in is still null, and any error from closing
        // is ignored.
        QcHelp.safeCloseInputStream(in);
      }
      catch (Exception e)
      {
        ;
      }
    }
    
    if (except != null)
    {
      throw except;
    }
  }
  
  @Override
  public void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // The write order must match readObject: superclass fields, file name, file path, duration,
    // then service id. The file name goes through UTF8StrCodec, while the path and service id use
    // the platform default charset.
    super.writeObject(out);
    out.writeUTF(new String(
      DataCodec.encode(
        UTF8StrCodec.encode(this.getFileName()))));
    out.writeUTF(new String(
      DataCodec.encode(this.getFilePath().getBytes())));
    out.writeLong(this.getDuration());
    out.writeUTF(new String(
      DataCodec.encode(this.getServiceId().getBytes())));
  }
  
  @Override
  public void readObject(ObjectInputStream in)
    throws IOException,
           ClassNotFoundException
  {
    super.readObject(in);
    _fileName =
      UTF8StrCodec.decode(
          DataCodec.decode(in.readUTF().getBytes()));
    _filePath =
      new String(DataCodec.decode(in.readUTF().getBytes()));
    _duration = in.readLong();
    
    // The service id is read last inside its own try; if reading it fails, for example when the
    // stream ends after the duration, it becomes "" instead of readObject failing.
    try
    {
      this.setServiceId(new String(DataCodec.decode(in.readUTF().getBytes())));
    }
    catch (Throwable e)
    {
      this.setServiceId("");
    }
  }
}
