/*
 * Sends one message, and optionally one attached file, to a server over an existing connection's
 * socket. The transfer can resume from where the server says it already is. `isExecutable` checks
 * the fields before sending. `execute` then runs a fixed request/acknowledge exchange: it sends a
 * request and the UUID, reads a reply, sends sender, name, duration and sizes, and uploads only
 * the bytes the server still lacks. Each acknowledgement is read by `checkAcknowledgement` under a
 * temporary acknowledgement timeout. `writeObject` and `readObject` persist the fields and must
 * keep the same field order.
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SendMessageCmd extends MisSendCommand {

  private static final long serialVersionUID = 1L;
  
  /**
   * The message name defaults to empty, but `setMessageName` never stores an empty value.
   */
  private String _msgName = "";
  /**
   * This stays null until `setMessageContent` is called, or after `readObject` meets a zero
   * length; `isExecutable` rejects that state.
   */
  private byte[] _msgContent = null;
  /**
   * An empty path means no attachment; `execute` then sends a file length of 0.
   */
  private String _attachedFilePath = "";
  private long _duration = 0;
  private String _serviceId = "";
  
  public SendMessageCmd() {}
  
  public SendMessageCmd(String uuid, 
                        String sender, 
                        String receiver) {
    
    super(uuid, 
          sender, 
          receiver);
  }
  
  public int getType() {
    return MisCommand.MIS_COMMAND_TO_SEND_TEXT;
  }

  /**
   * A null or empty name is replaced by the marker "<NULL>", so after any call the stored name is
   * non-empty.
   */
  public void setMessageName(String msgName) {
    if (msgName == null) {
      
      msgName = "<NULL>";
    }
    else if (msgName.length() == 0) {
      
      msgName = "<NULL>";
    }
    _msgName = msgName;
  }

  public String getMessageName() {
    
    return _msgName;
  }
  
  public void setServiceId(String aServiceId) {
    _serviceId = aServiceId;
  }
  
  public String getServiceId() {
    return _serviceId;
  }

  /**
   * A null or empty array is replaced by the bytes of "<NULL>" in the platform default charset, so
   * after this call the content is at least one byte long.
   */
  public void setMessageContent(byte[] msgContent) {
    
    if (msgContent == null) {
      
      msgContent = "<NULL>".getBytes();
    }
    else if (msgContent.length == 0) {
      
      msgContent = "<NULL>".getBytes();
    }
    _msgContent = msgContent;
  }

  public byte[] getMessageContent() {
    
      return _msgContent;
  }
  
  public void setAttachedFilePath(String aAttachedFilePath) {
    
    _attachedFilePath = aAttachedFilePath;
  }
  
  public String getAttachedFilePath() {
    
    return _attachedFilePath;
  }
  
  public void setDuration(long duration) {
    
    _duration = duration;
  }
  
  public long getDuration() {
    
    return _duration;
  }
    
  /**
   * Runs every check even after one fails, so every missing field is logged, and returns true only
   * if all of them pass.
   */
  public boolean isExecutable() {
    
    boolean ok = true;
    boolean uuid_valid = false,
            sender_vaild = false,
            receiver_valid = false,
            content_valid = false,
            file_exist;

    // An attachment counts as present only if the path exists and is not a directory; with no path
    // set, the file check passes.
    if (getAttachedFilePath().equals("") == false) {
      
      File file = new File(getAttachedFilePath());
      
      if ((file.exists() == true) &&
          (file.isDirectory() == false)) {
        
        file_exist = true;
      }
      else {
        
        file_exist = false;
      }

      if (file_exist == false) {
        
        Logger.instance().logWarning(this.getClass(), 
                                     "Detected a incomplete command since the attached file \"" + 
                                     getAttachedFilePath() + 
                                     "\" is not exist");
      }
    }
    else {
     
      file_exist = true;
    }

    if (getUUID().equals("") == true) {
      
      Logger.instance().logWarning(this.getClass(),
                                   "Detected a incomplete command since the UUID is empty");
    }
    else {
      
      uuid_valid = true;
    }

    if (getSender().equals("") == true) {
      
      Logger.instance().logWarning(this.getClass(),
                                   "Detected a incomplete command since the Sender is empty");
    }
    else {
      
      sender_vaild = true;
    }

    if (getReceiver().equals("") == true) {
      
      Logger.instance().logWarning(this.getClass(),
                                   "Detected a incomplete command since the Receiver is empty");
    }
    else {
      
      receiver_valid = true;
    }

    // Only null is rejected here, because the setter never leaves an empty array.
    if (getMessageContent() == null) {
      
      Logger.instance().logWarning(this.getClass(),
                                   "Detected a incomplete command since the Message Content is NULL");
    }
    else {
      
      content_valid = true;
    }

    if ((uuid_valid == false) ||
        (sender_vaild == false) ||
        (receiver_valid == false) ||
        (content_valid == false) ||
        (file_exist == false)) {
      
      ok = false;
    }

    return ok;
  }
  
  /**
   * Returns true when the server reports the message done, or when all acknowledgements succeed.
   * It returns false for an unknown account or a cancelled transaction, and rethrows
   * `ServerOverloadedException` unwrapped. Any other failure is thrown as a `CheckedExceptionBox`.
   * The socket's timeout is swapped around each acknowledgement read and restored afterwards.
   */
  public boolean execute(MisConnection aConnection) throws CheckedExceptionBox,
                                                           ServerOverloadedException {
    
    Socket socket;
    CheckedExceptionBox except;

    socket = aConnection.getSocket();
    except = null;

    try {
      
      OutputStream out;
      InputStream in;
      long attachedFileLength;

      // The attached file's size is taken once, before the handshake, and this value is compared
      // with what the server reports later.
      if (getAttachedFilePath().equals("") == true) {
        
        attachedFileLength = 0;
      }
      else {
        
        File file = new File(getAttachedFilePath());

        attachedFileLength = file.length();
      }

      out = socket.getOutputStream();
      in = socket.getInputStream();

      DataExchange.sendProtocol(out, 
                                ProtocolTable.REQUEST_TO_SEND_TEXT, 
                                true);

      DataExchange.sendProperty(out,
                                getUUID(),
                                "UTF8",
                                true);

      int cmd;
      long timeout;

      // The socket's own timeout is saved so that only this one reply waits under the
      // acknowledgement timeout; it is then restored with an int cast, since it was held in a
      // long.
      timeout = socket.getSoTimeout();
      socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());

      cmd = DataExchange.readProtocol(in, 
                                      true);

      socket.setSoTimeout((int)(timeout));

      // The first reply decides the path: unknown account ends with false, COMMAND_DONE means the
      // server already holds this UUID and ends with true, overload throws, and any other code
      // continues the transfer.
      if (cmd == ProtocolTable.USER_ACCOUNT_NOT_EXIST) {
        
        Logger.instance().logWarning(this.getClass(),
                                     "Failed to send message to server (No Such a Account Exist)");

        return false;
      }
      else if (cmd == ProtocolTable.COMMAND_DONE) {
        
        return true;
      }
      else if (cmd == ProtocolTable.SERVER_IS_OVERLOADED) {
        
        String warning = "Failed to send message to server (Server is overloaded)";

        Logger.instance().logWarning(this.getClass(),
                                     warning);

        // This is thrown inside the try and is passed on to the caller unwrapped.
        throw new ServerOverloadedException(warning);
      }
      else {
        
        // Sender, name and duration follow in this order, which the server side must read in the
        // same order.
        DataExchange.sendProperty(out,
                                  getSender(),
                                  "UTF8",
                                  true);

        DataExchange.sendProperty(out, 
                                  getMessageName(),
                                  "UTF8",
                                  true);

        DataExchange.sendLong(out, 
                              getDuration(), 
                              true);

        // Only servers reporting a protocol version above 14 receive the service id and the two
        // sizes; older servers get the duration directly followed by the acknowledgement wait.
        if (aConnection.isServerProtocolVersionGreaterThan(14) == true) {
          
          DataExchange.sendProperty(out, 
                                    this.getServiceId(), 
                                    "UTF8", 
                                    true);
          
          DataExchange.sendLong(out, 
                                getMessageContent().length, 
                                false);
          
          DataExchange.sendLong(out, 
                                attachedFileLength, 
                                false);
        }

        // Here an in-progress reply also counts as failure, because the server must say it is
        // ready before any data goes out.
        if (checkAcknowledgement(socket) == false ) {
          
          String warning = "Failed to send message since server is not ready to receive the message";
          
          Logger.instance().logWarning(this.getClass(),
                                       warning);
          
          throw new CheckedExceptionBox(warning);
        }
        else {
          
          long sentLength, remainedLength;

          // The server reports how many content bytes it already holds. For 100 bytes of content
          // and a reported 40, the remainder sent back is 60; a report of 120 gives 0, so the
          // value never goes negative.
          sentLength = DataExchange.readLong(in, true);

          if (sentLength >= this.getMessageContent().length) {
            
            remainedLength = 0;
          }
          else {
            
            remainedLength = this.getMessageContent().length - sentLength;
          }

          DataExchange.sendLong(out, remainedLength, true);

          // A false reply (in progress) means the server still expects content, so the bytes from
          // offset `sentLength` on are streamed; a done reply skips the upload entirely.
          if (checkAcknowledgement(socket) == false) {
            
            sendMessageToServer(getMessageContent(), 
                                out, 
                                sentLength);
          }

          // This acknowledgement must confirm storage for the attachment; an in-progress reply is
          // treated as failure.
          if (checkAcknowledgement(socket) == false) {
            
            String warning = "Failed send message since server can't prepare storage to receive message";
            
            Logger.instance().logWarning(this.getClass(),
                                         warning);
            
            throw new CheckedExceptionBox(warning);
          }
          else {
            
            // The same resume calculation is repeated for the attachment; with no attachment the
            // length is 0, so the remainder is always 0.
            sentLength = DataExchange.readLong(in, true);

            if (sentLength >= attachedFileLength) {
              
              remainedLength = 0;
            }
            else {
              
              remainedLength = attachedFileLength - sentLength;
            }

            DataExchange.sendLong(out, remainedLength, true);

            // If the server already reports the file done, the method returns at once without the
            // final verification read.
            if (checkAcknowledgement(socket) == false) {
              
              sendFileToServer(getAttachedFilePath(), out, sentLength);
            }
            else {
              
              return true;
            }

            // This final read confirms that the server has everything after the file upload; a
            // true result falls through to the closing `return true`.
            if (checkAcknowledgement(socket) == false) {
              
              String warning = "Failed to send message since server can't verify all message conent has received";
              
              Logger.instance().logWarning(this.getClass(),
                                           warning);

              throw new CheckedExceptionBox(warning);
            } // End of "ALL message content send"
          }
        }
      }
    } // End of "try"
    catch (ServerOverloadedException e) {
      
      throw e;
    }
    catch (TransactionCanceledException e) {
      
      Logger.instance().logWarning(this.getClass(),
                                   "Failed to send message to server (TRANSACTION_CANCELED)");

      return false;
    }
    catch (Exception e) {
    
    	Logger.instance().logWarning(this.getClass(),
    			                         "Failed to finish the send message process (" + e.getMessage() + ")");

        except = new CheckedExceptionBox(e);
    }

    if (except != null) {
      
      throw except;
    }

    return true;
  }
  
  /**
   * Reads one status code under the configured acknowledgement timeout and maps it to true (done
   * or ready), false (still in progress) or an exception.
   */
  private boolean checkAcknowledgement(Socket socket) throws CheckedExceptionBox,
                                                             TransactionCanceledException {
    
    boolean result;
    String warning;
    int cmd, timeout;

    // A value of -1 marks that the original timeout was never read, so the catch block must not
    // try to restore it.
    timeout = -1;

    try {
      
      timeout = socket.getSoTimeout();

      socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());

      cmd = DataExchange.readProtocol(socket.getInputStream(), true);

      socket.setSoTimeout(timeout);
    }
    catch (Exception e) {
      
      // The original timeout is restored even on failure so the connection keeps its normal read
      // timeout; any error during this restore is ignored.
      if (timeout >= 0) {
        
        try {
          socket.setSoTimeout(timeout);
        }
        catch (Exception ie) {}
      }

      Logger.instance().logWarning(this.getClass(), 
      		                         "Failed to read the status of a send message command (" + e.getMessage() + ")");

      throw new CheckedExceptionBox(e);
    }

    // Done-style codes give true and in-progress codes give false. Each failure code, and any
    // unrecognised code, is logged and thrown.
    switch (cmd) {
    
      case ProtocolTable.COMMAND_DONE :
        
        result = true;
        
        break;
        
      case ProtocolTable.COMMAND_IN_PROCSS :
        
        result = false;
        
        break;
        
      case ProtocolTable.SUCCEED_TO_PREPARE_STORAGE :
        
        result = true;
        
        break;
        
      case ProtocolTable.RECEIVE_MESSAGE_DONE :
        
        result = true;
        
        break;
        
      case ProtocolTable.RECEIVE_MESSAGE_IN_PROGRESS :
        
        result = false;
        
        break;
        
      case ProtocolTable.FAILED_TO_PREPARE_STORAGE :
        
        warning = "Server get failed to prepare storage to receive a message";

        Logger.instance().logWarning(this.getClass(),
                                     warning);

        throw new CheckedExceptionBox(warning);
        
      case ProtocolTable.FAILED_TO_STORE_DATA :
        
        warning = "Server get failed to store a message to prepared storage";

        Logger.instance().logWarning(this.getClass(),
                                     warning);

        throw new CheckedExceptionBox(warning);
        
      case ProtocolTable.FAILED_TO_MARK_COMMAND :
        
        warning = "Server get failed to verify that it has received all the message";

        Logger.instance().logWarning(this.getClass(),
                                     warning);

        throw new CheckedExceptionBox(warning);
        
      case ProtocolTable.COMMAND_UNKNOWN_STATUS :
        
        warning = "Server get failed to determine the current status of a message";

        Logger.instance().logWarning(this.getClass(),
                                     warning);

        throw new CheckedExceptionBox(warning);
        
      // This case uses its own exception type so that `execute` can tell a cancellation apart and
      // return false instead of throwing.
      case ProtocolTable.TRANSACTION_CANCELED :
        
        warning = "Server get failed to serv this send messge command [" + getUUID() + "] (TRANSACTION_CANCELED)";

        Logger.instance().logWarning(this.getClass(),
                                     warning);

        throw new TransactionCanceledException(warning);
        
      default :
        
        String warning1 = "Failed to read the acknowledgement from server (A unrecognized acknowledgement was received)";

        Logger.instance().logWarning(this.getClass(),
                                     warning1);

        throw new CheckedExceptionBox(warning1);
    }

    return result;
  }
  
  /**
   * Wraps the content array in a stream and sends it starting at byte offset `off`. Any error
   * becomes a `CheckedExceptionBox` carrying only the fixed warning text, thrown after the stream
   * is closed in the finally block.
   */
  private void sendMessageToServer(byte[] content, OutputStream out, long off) throws CheckedExceptionBox {
    
    CheckedExceptionBox except;

    except = null;

    {
        InputStream source = null;

        try {
          
          source = new ByteArrayInputStream(content);

          DataExchange.sendRawDataStream(source,
                                         out,
                                         off);
        }
        catch (Exception e) {
          
          String warning = "Failed to send message content to server";

          Logger.instance().logWarning(this.getClass(),
                                       warning);

          except = new CheckedExceptionBox(warning);
        }
        finally {
          
          try {
          
            QcHelp.safeCloseInputStream(source);
          }
          catch (Exception e) {}
        }
    }

    if (except != null) {
      
      throw except;
    }

    return;
  }
  
  /**
   * Works like `sendMessageToServer`, but reads from the file at `path`; the file is opened here,
   * after the server has acknowledged, and closed in the finally block.
   */
  private void sendFileToServer(String path, OutputStream out, long off) throws CheckedExceptionBox {
    
    CheckedExceptionBox except;

    except = null;

    {
        InputStream source = null;

        try {
          
          source = new FileInputStream(new File(path));

          DataExchange.sendRawDataStream(source,
                                         out,
                                         off);
        }
        catch (Exception e) {
          
          String warning = "Failed to send file content to server";

          Logger.instance().logWarning(this.getClass(),
                                       warning);

          except = new CheckedExceptionBox(warning);
        }
        finally {
          try {
            QcHelp.safeCloseInputStream(source);
          }
          catch (Exception e) {}
        }
    }

    if (except != null) {
      
      throw except;
    }

    return;
  }
  
  /**
   * The order must match `readObject` exactly: parent fields, name, content length and bytes,
   * attachment path, duration, then service id.
   */
  public void writeObject(ObjectOutputStream out) throws IOException {
    
    super.writeObject(out);

    {
      long content_length;

      if (_msgContent == null) {
        
        content_length = 0;
      }
      else {
        
        content_length = _msgContent.length;
      }

      // The name is UTF-8 encoded before `DataCodec`, while the path and service id use the
      // platform default charset via `getBytes()`.
      out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(getMessageName()))));
      out.writeLong(_msgContent == null ? 0 : _msgContent.length);
      // Bytes follow the length only when it is positive, so `readObject` reads no data for a zero
      // length.
      if (content_length > 0) {
        out.write(_msgContent);
      }
      out.writeUTF(new String(DataCodec.encode(getAttachedFilePath().getBytes())));
      out.writeLong(getDuration());
      out.writeUTF(new String(DataCodec.encode(getServiceId().getBytes())));
    }
  }
  
  /**
   * Reads the fields back in the order `writeObject` wrote them. A zero stored length leaves the
   * content null, which `isExecutable` then rejects.
   */
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

    super.readObject(in);

    _msgName = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));

    {
      long content_length;

      content_length = in.readLong();

      _msgContent = null;

      if (content_length > 0) {
        // The stored length is cast to int here, so only content lengths that fit in an int can be
        // read back.
        _msgContent = DataExchange.readData(in, (int)(content_length), false);
      }
    }

    _attachedFilePath = new String(DataCodec.decode(in.readUTF().getBytes()));

    _duration = in.readLong();

    // If the stream fails or ends before the service id, the id falls back to empty instead of
    // failing the whole read.
    try {
    	setServiceId(new String(DataCodec.decode(in.readUTF().getBytes())));
    }
    catch (Throwable tw) {
    	setServiceId("");
    }
  }
}
