/*
 * Uploads a message payload and a file to a server over a connection's socket as a broadcast to a
 * channel, resuming each upload from an offset the server reports. isExecutable checks the fields
 * first. execute then sends a request and the UUID and reads a reply that decides whether to
 * upload at all. It sends the metadata, then the message bytes, then the file bytes, with each
 * stage gated by checkAcknowledgement. Every status read briefly swaps the socket timeout for the
 * acknowledgement timeout and then restores it. writeObject and readObject move the same fields in
 * one fixed order.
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

/**
 * UUID, sender and channel come from MisBroadcastCommand through its constructor and getters; this
 * class adds the file name and path, the message payload, the duration and the service id.
 */
public class BroadcastFileCmd extends MisBroadcastCommand
{
    private static final long serialVersionUID = 1;

    /**
     * Both default to "" so the equals("") checks in isExecutable and execute work before the
     * setters are called; the path is what execute opens, while the name is only sent as metadata.
     */
    private String _fileName = "";
    private String _filePath = "";

    /**
     * Stays null until setMessageContent or readObject fills it; execute reads its length, so
     * isExecutable rejects a null value before that happens.
     */
    private byte[] _msgContent = null;
    private long _duration = 0;

    /**
     * Sent only to servers whose protocol version is greater than 14.
     */
    private String _serviceId = "";

    public BroadcastFileCmd(){}

    public BroadcastFileCmd(String uuid, 
                            String sender, 
                            String channel)
    {
        super(uuid, sender, channel);
    }

    /**
     * Type code the command framework uses to tell this command from other MisCommand kinds.
     */
    public int getType()
    {
        return MisCommand.MIS_COMMAND_TO_BROADCAST_FILE;
    }

    public void setServiceId(String aServiceId)
    {
        _serviceId = aServiceId;
    }

    public String getServiceId()
    {
        return _serviceId;
    }

    public void setFileName(String fileName)
    {
        _fileName = fileName;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public void setFilePath(String filePath)
    {
        _filePath = filePath;
    }

    public String getFilePath()
    {
        return _filePath;
    }

    /**
     * Null or empty input is replaced with the default-charset bytes of "<NULL>", so once set the
     * content is never empty; for example, a zero-length array is stored as a 6-byte placeholder
     * that gets uploaded like any other payload.
     */
    public void setMessageContent(byte[] msgContent)
    {
        if(msgContent == null) msgContent = "<NULL>".getBytes();
        else if(msgContent.length == 0) msgContent = "<NULL>".getBytes();

        _msgContent = msgContent;
    }

    public byte[] getMessageContent()
    {
        return _msgContent;
    }

    public void setDuration(long duration)
    {
        _duration = duration;
    }

    public long getDuration()
    {
        return _duration;
    }

    /**
     * Each check runs and logs on its own, so one call reports every missing field before the
     * combined result is returned.
     */
    public boolean isExecutable()
    {
        boolean file_exist = false;
        boolean uuid_valid = false;
        boolean sender_vaild = false;
        boolean channel_valid = false;
        boolean content_valid = false;
        boolean name_valid = false;

        // With an empty path no warning is logged but file_exist stays false, so a command without
        // a file path is never executable; a path naming a directory is also rejected.
        if(!getFilePath().equals(""))
        {
            File file = new File(getFilePath());
    
            if(file.exists() && (!file.isDirectory())) file_exist = true;
            else file_exist = false;
    
            if(!file_exist)
            {
                Logger.instance().logWarning(
                    this.getClass(),
                    "Detected a incomplete command since the file \"" + getFilePath() + "\" is not exist"
                );
            }
        }

        if(getUUID().equals(""))
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since the UUID is empty"
            );
        }
        else uuid_valid = true;

        if(getSender().equals(""))
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since the Sender is empty"
            );
        }
        else sender_vaild = true;

        if(getChannel().equals(""))
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since the Channel is empty"
            );
        }
        else channel_valid = true;

        if(getFileName().equals(""))
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since the File Name is empty"
            );
        }
        else name_valid = true;

        // Only null fails here, which can happen only if setMessageContent was never called or
        // readObject read a zero length.
        if(getMessageContent() == null)
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since the Message Content is NULL"
            );
        }
        else content_valid = true;

        if(!uuid_valid || 
           !sender_vaild || 
           !channel_valid || 
           !content_valid ||
           !name_valid ||
           !file_exist
        ) return false;

        return true;
    }

    /**
     * Returns false when the channel does not exist, the message is too long or the transaction is
     * canceled. Returns true when the server already reports the command done or the upload
     * finishes. ServerOverloadedException propagates unchanged, and other failures are logged and
     * rethrown as CheckedExceptionBox.
     */
    public boolean execute(MisConnection aConnection) throws
               CheckedExceptionBox,
               ServerOverloadedException
    {
        Socket socket = aConnection.getSocket();
        CheckedExceptionBox except = null;

        try
        {
            long file_length = 0;
            long sent_length = 0;
            long remained_length = 0;
    
            // With no path the file length is 0, so the server is told there are no file bytes to
            // expect.
            if(getFilePath().equals("")) file_length = 0;
            else
            {
                File file = new File(getFilePath());
                file_length = file.length();
            }

            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();

            // The UUID follows the request code so the server can recognise the command and answer
            // with its current state.
            DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_BROADCAST_FILE, true);
            DataExchange.sendProperty(out, getUUID(), "UTF8", true);

            // The reply is read under the acknowledgement timeout; the finally block puts the
            // previous timeout back even when the read fails, so later traffic on this connection
            // keeps its normal timeout.
            long timeout = socket.getSoTimeout();
            socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
            int cmd;
            try
            {
                cmd = DataExchange.readProtocol(in, true);
            }
            finally
            {
                socket.setSoTimeout((int)timeout);
            }

            if (cmd == ProtocolTable.CHANNEL_NOT_EXIST) 
            {
                Logger.instance().logWarning(
                    this.getClass(),
                    "Failed to broadcast file to server (No Such a Channel Exist)"
                );

                return false;
            }

            // Empty branch: nothing more is sent and execute falls through to return true.
            if (cmd == ProtocolTable.COMMAND_DONE)
            {

            }
            else if(cmd == ProtocolTable.SERVER_IS_OVERLOADED)
            {
                String message = "Failed to broadcast file to server (Server is overloaded)";

                Logger.instance().logWarning(
                    this.getClass(),
                    message
                );

                throw new ServerOverloadedException(message);
            }
            else
            {
                // Any other reply starts the upload; the metadata order here must match what the
                // server reads.
                DataExchange.sendProperty(out, getSender(), "UTF8", true);
                DataExchange.sendProperty(out, getFileName(), "UTF8", true);

                DataExchange.sendLong(out, getDuration(), true);

                // Newer servers also receive the service id and both payload sizes up front.
                if (aConnection.isServerProtocolVersionGreaterThan(14))
                {
                    DataExchange.sendProperty(out, getServiceId(), "UTF8", true);

                    DataExchange.sendLong(out, getMessageContent().length, false);
                    DataExchange.sendLong(out, file_length, false);
                }

                // The boolean result is ignored here; only the exceptions this can throw stop the
                // upload.
                checkAcknowledgement(socket);

                // The server reports how many message bytes it already holds. For a 100-byte
                // message, a reported 40 leaves 60 to send, and a reported 120 is clamped to 0.
                sent_length = DataExchange.readLong(in, true);

				if (sent_length >= getMessageContent().length) remained_length = 0;
				else remained_length = getMessageContent().length - sent_length;

                DataExchange.sendLong(out, remained_length, true);

                // Same timeout swap as above, for the server's reply to the remaining length.
                timeout = socket.getSoTimeout();
                socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
                int cmd1;
                try
                {
                    cmd1 = DataExchange.readProtocol(in, true);
                }
                finally
                {
                    socket.setSoTimeout((int)timeout);
                }

                // RECEIVE_MESSAGE_DONE skips resending; any other reply besides
                // MESSAGE_IS_TOO_LONG resends the content from sent_length.
                if (cmd1 == ProtocolTable.MESSAGE_IS_TOO_LONG) return false;
                else if (cmd1 != ProtocolTable.RECEIVE_MESSAGE_DONE)
                {
                    sendMessageToServer(getMessageContent(), out, sent_length);
                }

                checkAcknowledgement(socket);

                // The same resume logic is applied to the file. A 5000-byte file with 5000
                // reported sends 0; with 3000 reported it sends 2000.
                sent_length = DataExchange.readLong(in, true);

                if (sent_length >= file_length) remained_length = 0;
                else remained_length = file_length - sent_length;

                DataExchange.sendLong(out, remained_length, true);

                // A done-type reply means the server needs no file bytes and the method returns;
                // an in-progress reply falls through to stream the file from the offset.
                if (checkAcknowledgement(socket)) return true;

                sendFileToServer(getFilePath(), out, sent_length);
    
                // After streaming, only a done-type acknowledgement counts as success; an
                // in-progress reply here is treated as an error.
                if (!checkAcknowledgement(socket))
                {
                    String message =
                       "Failed to broadcast file since server can't verify all file conent has received";

                    Logger.instance().logWarning(
                        this.getClass(),
                        message
                    );

                    throw new CheckedExceptionBox(message);
                }
            }
        }
        catch(ServerOverloadedException e2)
        {
            throw e2;
        }
        catch(TransactionCanceledException e1)
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Failed to broadcast file to server (TRANSACTION_CANCELED)"
            );

            return false;
        }
        catch(Exception e)
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Failed to finish the broadcast file process (" + e.getMessage() + ")"
            );

            except = new CheckedExceptionBox(e);
        }

        if(except != null) throw except;

        return true;
    }

    /**
     * Reads one status code under the acknowledgement timeout. Returns true for done-type codes
     * and false for in-progress codes, and throws for every failure or unrecognised code.
     * TRANSACTION_CANCELED gets its own exception type so execute can turn it into a false return.
     */
    private boolean checkAcknowledgement(Socket socket) throws 
                    CheckedExceptionBox,
                    TransactionCanceledException
    {
        // -1 marks that getSoTimeout never succeeded, so the catch block knows there is no saved
        // timeout to restore.
        int timeout = -1;
        int cmd;

        try
        {
            timeout = socket.getSoTimeout();
            socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
            cmd = DataExchange.readProtocol(socket.getInputStream(), true);
            socket.setSoTimeout(timeout);
        }
        catch(Exception e)
        {
            // The timeout is restored only if it was saved; a failure while restoring is ignored
            // so that the original read error is the one reported.
            if(timeout >= 0)
            {
                try
                {
                    socket.setSoTimeout(timeout);
                }
                catch(Exception e1){}
            }

            Logger.instance().logWarning(
                this.getClass(),
                "Failed to read the status of a broadcast file command (" + e.getMessage() + ")"
            );

            throw new CheckedExceptionBox(e);
        }

        switch(cmd)
        {
            case ProtocolTable.COMMAND_DONE:
            case ProtocolTable.SUCCEED_TO_PREPARE_STORAGE:
            case ProtocolTable.RECEIVE_MESSAGE_DONE:
                return true;
            // In-progress codes make execute continue sending data, or treat the stage as
            // unfinished after the file has been sent.
            case ProtocolTable.COMMAND_IN_PROCSS:
            case ProtocolTable.RECEIVE_MESSAGE_IN_PROGRESS:
                return false;
            case ProtocolTable.COMMAND_UNKNOWN_STATUS:
            {
                String warning = "Server get failed to determine the current status of a message";

                Logger.instance().logWarning(
                    this.getClass(),
                    warning
                );

                throw new CheckedExceptionBox(warning);
            }
            case ProtocolTable.TRANSACTION_CANCELED:
            {
                String warning = "Server get failed to serv this broadcast file command [" + getUUID() + "] (TRANSACTION_CANCELED)"; 
                
                Logger.instance().logWarning(
                    this.getClass(),
                    warning
                );

                throw new TransactionCanceledException(warning);
            }
            case ProtocolTable.FAILED_TO_PREPARE_STORAGE:
            {
                String warning = "Server get failed to prepare storage to receive a file";

                Logger.instance().logWarning(
                    this.getClass(),
                    warning
                );

                throw new CheckedExceptionBox(warning);
            }
            case ProtocolTable.FAILED_TO_STORE_DATA:
            {
                String warning = "Server get failed to store a file to prepared storage";

                Logger.instance().logWarning(
                    this.getClass(),
                    warning
                );

                throw new CheckedExceptionBox(warning);
            }
            case ProtocolTable.FAILED_TO_MARK_COMMAND:
            {
                String warning = "Server get failed to verify that it has received all the file content";

                Logger.instance().logWarning(
                    this.getClass(),
                    warning
                );

                throw new CheckedExceptionBox(warning);
            }
            // Any code not listed, including ones valid elsewhere in the protocol, ends the
            // command with an error.
            default:
            {
                String warning = "Failed to read the acknowledgement from server (A unrecognized acknowledgement was received)";
        
                Logger.instance().logWarning(
                    this.getClass(),
                    warning
                );

                throw new CheckedExceptionBox(warning);
            }
        }
    }

    /**
     * Streams content from byte offset off so a resumed upload sends only what the server lacks.
     * Failures are logged and rethrown as CheckedExceptionBox with a fixed message, and the stream
     * is closed in every case.
     */
    private void sendMessageToServer(byte[] content, OutputStream out, long off) throws CheckedExceptionBox
    {
        CheckedExceptionBox except = null;

        InputStream in = null;

        try
        {
            in = new ByteArrayInputStream(content);

            DataExchange.sendRawDataStream(in, out, off);
        }
        catch(Exception e)
        {
            String warning = "Failed to broadcast message content to server";

            Logger.instance().logWarning(
                this.getClass(),
                warning
            );

            except = new CheckedExceptionBox(warning);
        }
        finally
        {
            try
            {
                QcHelp.safeCloseInputStream(in);
            }
            catch(Exception e){}
        }

        if(except != null) throw except;
    }

    /**
     * Works like sendMessageToServer but reads from the file at path, starting at offset off; a
     * missing or unreadable file surfaces as CheckedExceptionBox.
     */
    private void sendFileToServer(String path, OutputStream out, long off) throws CheckedExceptionBox
    {
        CheckedExceptionBox except = null;

        InputStream in = null;

        try
        {
            in = new FileInputStream(new File(path));

            DataExchange.sendRawDataStream(in, out, off);
        }
        catch(Exception e)
        {
            String warning =  "Failed to broadcast file content to server";

            Logger.instance().logWarning(
                this.getClass(),
                warning
            );

            except = new CheckedExceptionBox(warning);
        }
        finally
        {
            try
            {
                QcHelp.safeCloseInputStream(in);
            }
            catch(Exception e){}
        }

        if(except != null) throw except;
    }

    /**
     * After the parent fields, writes these in order: the encoded file name, the encoded path, the
     * content length, the content bytes, the duration and the encoded service id. readObject
     * depends on exactly this order.
     */
    public void writeObject(ObjectOutputStream out) throws IOException
    {
        super.writeObject(out);

        long content_length = (_msgContent == null) ? 0 : _msgContent.length;

        // The name goes through UTF8StrCodec and then DataCodec, while the path and service id use
        // default-charset bytes, so readObject decodes each field with the matching pair.
        out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(getFileName()))));
        out.writeUTF(new String(DataCodec.encode(getFilePath().getBytes())));

        out.writeLong(_msgContent == null ? 0 : _msgContent.length);

        // Bytes are written only for a positive length, matching readObject, which reads bytes
        // only when the length is positive.
        if(content_length > 0) out.write(_msgContent);

        out.writeLong(getDuration());

        out.writeUTF(new String(DataCodec.encode(getServiceId().getBytes())));
    }

    /**
     * Reads the fields back in the order writeObject wrote them. A zero length leaves _msgContent
     * null rather than empty, so such a command fails isExecutable until content is set again.
     */
    public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        super.readObject(in);

        _fileName = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
        _filePath = new String(DataCodec.decode(in.readUTF().getBytes()));

        long content_length = in.readLong();

        _msgContent = null;

        // The long length is cast to int for readData, so the payload must fit in an int-sized
        // count.
        if(content_length > 0) _msgContent = DataExchange.readData(in, (int)content_length, false);

        _duration = in.readLong();

        // The service id is read last; if reading or decoding it throws anything, the id falls
        // back to "" instead of failing deserialization.
        try
        {
            setServiceId(new String(DataCodec.decode(in.readUTF().getBytes())));
        }
        catch(Throwable e)
        {
            setServiceId("");
        }
    }
}
