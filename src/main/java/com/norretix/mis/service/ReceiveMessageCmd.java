/*
 * Downloads a text message from the server, appends it to the copy already held locally so a
 * partial download can resume, and records it as received. execute runs a request, acknowledgement
 * and offset exchange. After announcing that storage is ready, it also reads optional
 * attached-file details (a download path and a length) into fields. checkReceivedLength takes the
 * offset from ReceivedMessageStore, receiveMessageFromServer rebuilds and stores the whole
 * message, and messageReceivedDone marks the status row. The name, download path and attached
 * length are serialized after the superclass fields.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.Priority;
import com.norretix.mis.except.ReceiveDataFailedException;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.ReceivedMessageStore;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.util.datastore.DAOIntr;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.net.Socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReceiveMessageCmd extends MisReceiveCommand
{
    private static final long serialVersionUID = 1L;

    public ReceiveMessageCmd()
    { }
    
    public ReceiveMessageCmd(
        String uuid, String receiver,
        long totalLength, int priority)
    {
        super(uuid, receiver, totalLength, priority);
    }
    
    @Override
    public int getType()
    { return MisCommand.MIS_COMMAND_TO_RECEIVE_TEXT; }

    public void setMessageName(String msgName)
    { _msgName = msgName; }

    public String getMessageName()
    { return _msgName; }
    
    /**
     * Empty until execute reads a path from the server or readObject restores one.
     */
    public String getDownloadPath()
    { return _downloadPath; }
    
    public long getAttachedFileLength()
    { return _attachedFileLength; }
    
    /**
     * Checks all three fields even after one fails, logging each empty UUID, receiver or message
     * name; returns true only when all are non-empty.
     */
    @Override
    public boolean isExecutable()
    { 
        boolean uuid_valid = false;
        boolean receiver_valid = false;
        boolean message_valid = false;
        
        if(getUUID().equals(""))
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since "
                + "the UUID is empty");
        }
        else
        { uuid_valid = true; }
        
        if(getReceiver().equals(""))
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since "
                + "the Receiver is empty");
        }
        else
        { receiver_valid = true; }
        
        if(getMessageName().equals(""))
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since "
                + "the Message Name is empty");
        }
        else
        { message_valid = true; }
        
        return (uuid_valid && receiver_valid && message_valid);
    }
    
    /**
     * Returns false when the server reports the message no longer exists, and true once it is
     * stored and marked done. A ServerOverloadedException passes out unwrapped to abort the
     * receive task; any other failure is logged and rethrown in a CheckedExceptionBox.
     */
    @Override
    public boolean execute(MisConnection aConnection)
        throws CheckedExceptionBox, ServerOverloadedException
    {
        Socket socket = aConnection.getSocket();
        OutputStream out = null;
        CheckedExceptionBox except = null;
        
        try
        {
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            
            // Send prefix.
            DataExchange.sendProtocol(
                out, ProtocolTable.REQUEST_TO_RECEIVE_TEXT, true);
            
            // Send uuid.
            DataExchange.sendProperty(out, getUUID(), 
                "UTF8", true);
            
            // Wait for correct init ack.
            long timeout = socket.getSoTimeout();
            // The acknowledgement gets its own timeout, and the earlier socket timeout is put back
            // once the reply arrives.
            socket.setSoTimeout((int)JCoreConfig.instance().
                getAcknowledgementTimeout());
            int cmd = DataExchange.readProtocol(in, true);
            socket.setSoTimeout((int)timeout);
            
            if(cmd == ProtocolTable.MESSAGE_IS_INVALID) 
            {
                // No such message exists anymore, just return warning message here.
                Logger.instance().logWarning(
                    this.getClass(),
                    "Failed to receive message from server (No Such a Message Exist)");
                    
                return false;
            }
            else if(cmd == ProtocolTable.SERVER_IS_OVERLOADED)
            {
                // Throw a special exception to abort the receive task.
                String warning = "Failed to receive message to server (Server is overloaded)";
                Logger.instance().logWarning(this.getClass(), warning);
                throw new ServerOverloadedException(warning);
            }
            else// Correct, go to the next step.
            {
                // Check how much has already been received.
                long receivedLength = checkReceivedLength();

                // Tell server that I am ready to receive, then tell length starting from.         
                DataExchange.sendProtocol(out, ProtocolTable.SUCCEED_TO_PREPARE_STORAGE, true);
                
                // Read the attached file information from server end.
                int downloadPathLength = 
                    DataExchange.readData(in, 1, true)[0] & 0xFF;
                // The length comes from a single byte, so the path is 0 to 255 bytes long; for
                // example, a first byte of 0x1A means 26 path bytes follow, then the attached
                // length. Zero means neither is sent and both fields keep their current values.
                // The path bytes are decoded with the platform default charset.
                if(downloadPathLength > 0)
                {                    
                    _downloadPath =
                        new String(DataExchange.readData(in,
                        downloadPathLength, true));
                    _attachedFileLength = DataExchange.readLong(in, true);
                }
                
                // Begin to receive message
                DataExchange.sendLong(out, receivedLength, true);
                
                long remainedLength = 
                    DataExchange.readLong(in, true);
                
                // Zero remaining skips COMMAND_IN_PROCSS and the transfer but still marks the
                // status row and ends with COMMAND_DONE.
                if(remainedLength == 0)
                {
                    // ASSERT:
                    // Message has been already received.
                    // Update received status.
                    messageReceivedDone();
                    
                    // Telling End and go back to Client ListenLoop.
                    DataExchange.sendProtocol(out, ProtocolTable.COMMAND_DONE, true);
                }
                else
                {
                    // Tell server to start transmitting.
                    DataExchange.sendProtocol(out, ProtocolTable.COMMAND_IN_PROCSS, true);
                    
                    // Receive message.
                    receiveMessageFromServer(in, remainedLength);
                    
                    // Update received status.
                    messageReceivedDone();
                    
                    // Telling End and go back to Client ListenLoop.
                    DataExchange.sendProtocol(out, ProtocolTable.COMMAND_DONE, true);
                }
            }            
        }
        catch(ServerOverloadedException soe)
        { throw soe; }
        catch(ReceiveDataFailedException rdfe)
        {
            // Sends the failure's protocol code to the server; an error while sending is ignored
            // so that the original exception is the one rethrown.
            try
            { DataExchange.sendProtocol(out, rdfe.getErrorType(), true); }
            catch(Exception e)
            { }
            
            Logger.instance().logWarning(
                this.getClass(),
                "Failed to finish the receive file process " +
                "(" + rdfe.getMessage() + ")" );
            
            except = new CheckedExceptionBox(rdfe);
        }
        catch(Exception e)
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Failed to finish the receive file process " +
                "(" + e.getMessage() + ")" );
            
            except = new CheckedExceptionBox(e);
        }

        if(except != null)
        { throw except; }
        
        return true;
    }
    
    /**
     * Writes the status row as a text message with checked "T", client-noticed "F", a notice count
     * of zero and the text form of the priority. A failed update becomes FAILED_TO_MARK_COMMAND
     * for execute to report.
     */
    private void messageReceivedDone()
        throws ReceiveDataFailedException
    {
        DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
        DataReceivedStatusDTO dto = new DataReceivedStatusDTO();
                
        dto.setUUID(this.getUUID());
        dto.setMsgType(MessageTypeDefs.TEXT_MSG);
        dto.setReceiver(this.getReceiver());
        dto.setMsgName(this.getMessageName());
        dto.setChecked("T");
        dto.setClientNoticed("F");
        dto.setClientNoticedCount(0);
        dto.setPriority(new Priority(getPriority()).toString());
        
        try
        { dao.updateEntity(dto); }
        catch(Exception e)
        {
            throw new ReceiveDataFailedException(
                ProtocolTable.FAILED_TO_MARK_COMMAND,
                "Failed to update the status of a message received command" +
                " to indicate that it has been received done."
                );
        }
    }
    
    /**
     * The stored length, an int widened to long, is the offset sent to the server. Any error from
     * the store becomes FAILED_TO_PREPARE_STORAGE.
     */
    private long checkReceivedLength()
        throws ReceiveDataFailedException
    {
        int checkMessageLength = 0;
        try
        { checkMessageLength = 
            ReceivedMessageStore.instance().checkMessageLength(getUUID()); }
        catch(Exception e)
        {
            throw new ReceiveDataFailedException(
                ProtocolTable.FAILED_TO_PREPARE_STORAGE,
                "Failed to check the received length of a message [" + getUUID() + "] "
                + "for receiver [" + getReceiver() + "]");
        }
        
        return checkMessageLength;
    }
    
    /**
     * Rebuilds the whole message in memory: the stored bytes are copied into the buffer, the
     * remainedLength bytes from the socket are appended, and the result replaces the stored
     * message. For example, 300 stored plus 200 remaining stores 500. If reading fails partway,
     * nothing is stored, so the next offset is still the old length.
     */
    private void receiveMessageFromServer(
        InputStream in, long remainedLength)
        throws CheckedExceptionBox, ReceiveDataFailedException
    {
        Exception except = null;
        ByteArrayOutputStream bout = null;
        
        try
        {
            bout = new ByteArrayOutputStream();
            
            // Append the newly received data to what has already been stored.
            byte[] content = ReceivedMessageStore.instance().loadMessage(getUUID());
            DataExchange.sendData(bout, content, false);
            
            DataExchange.sendRawDataStream(in, bout, 0, remainedLength);
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // returns everything written.
            bout.flush();
            bout.close();
            
            content = bout.toByteArray();
            
            ReceivedMessageStore.instance().storeMessage(getUUID(), content);
        }
        catch(IOException ie)
        {
            String warning = "Failed to receive file content from server " +
                             "(" + ie.getMessage() + ")";
            except = new ReceiveDataFailedException(
                ProtocolTable.FAILED_TO_STORE_DATA, warning);
        }
        catch(Exception e)
        {
            String warning = "Failed to receive file content from server " +
                             "(" + e.getMessage() + ")";
            Logger.instance().logWarning(this.getClass(), warning);
            except = new CheckedExceptionBox(warning);
        }
        finally
        {
            try
            { QcHelp.safeCloseOutputStream(bout); }
            catch(Exception e)
            { }
        }

        if(except != null)
        { 
            if(except instanceof ReceiveDataFailedException)
            { throw ((ReceiveDataFailedException)except); }
            else
            { throw ((CheckedExceptionBox)except); }
        }
    }
    
    /**
     * Writes the name, download path and attached length after the superclass fields, in the order
     * readObject reads them back. Both strings are encoded with UTF8StrCodec, passed through
     * DataCodec and turned into a String with the platform default charset.
     */
    @Override
    public void writeObject(ObjectOutputStream out) 
        throws IOException
    { 
        super.writeObject(out);
        
        // Special Writing Processings.
        
        // Message Name writing.
        out.writeUTF(new String(DataCodec.encode(
            UTF8StrCodec.encode(getMessageName()))));
        
        // Download Path writing.
        out.writeUTF(new String(DataCodec.encode(
            UTF8StrCodec.encode(getDownloadPath()))));
        
        // AttachedFileLength writing.
        out.writeLong(getAttachedFileLength());
    }
    
    /**
     * Mirrors writeObject field for field, undoing each encoding step in reverse order.
     */
    @Override
    public void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException
    {
        super.readObject(in);
        
        // Special Reading Processings.
        
        // Message Name reading. 
        _msgName = UTF8StrCodec.decode(
            DataCodec.decode(in.readUTF().getBytes()));
        
        // Download Path reading. 
        _downloadPath = UTF8StrCodec.decode(
            DataCodec.decode(in.readUTF().getBytes()));
        
        // AttachedFileLength reading.
        _attachedFileLength = in.readLong();
    }    

    /**
     * Empty until setMessageName or readObject fills it.
     */
    private String _msgName = "";
    private String _downloadPath = "";
    /**
     * Stays 0 unless the server announced an attachment or readObject restored a value.
     */
    private long _attachedFileLength = 0;
}
