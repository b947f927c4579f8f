/*
 * Downloads one file from the server over a command connection and records it as received,
 * resuming where a partial download stopped. execute drives the exchange: it asks for the file by
 * UUID and waits for an acknowledgement. It then reports the bytes already held
 * (checkReceivedLength), reads how many remain, streams those into storage (receiveFileFromServer)
 * and marks the status row done (fileReceivedDone). Both storage helpers work out the target
 * separately from the configured storage type, a per-receiver local path or an RDS entry named by
 * UUID, so that setting must stay the same between the length check and the write.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.Priority;
import com.norretix.mis.except.ReceiveDataFailedException;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.util.datastore.DAOIntr;

import imu.java.io.File;
import imu.java.io.FileOutputStream;
import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.net.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import platform.depended.ProjectPathResolver;

public class ReceiveFileCmd extends MisReceiveCommand
{
    private static final long serialVersionUID = 1L;

    public ReceiveFileCmd()
    { }
    
    public ReceiveFileCmd(
        String uuid, String receiver,
        long totalLength, int priority)
    {
        super(uuid, receiver, totalLength, priority);
    }
    
    @Override
    public int getType()
    { return MisCommand.MIS_COMMAND_TO_RECEIVE_FILE; }
    
    /**
     * Must be set before execution; an empty name makes isExecutable return false.
     */
    public void setFileName(String fileName)
    { _fileName = fileName; }
    
    public String getFileName()
    { return _fileName; }
    
    /**
     * Checks all three fields even after one fails, so each empty UUID, receiver or file name gets
     * its own warning; returns true only when all three are non-empty.
     */
    @Override
    public boolean isExecutable()
    { 
        boolean uuid_valid = false;
        boolean receiver_valid = false;
        boolean file_valid = false;
        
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
        
        if(getFileName().equals(""))
        {
            Logger.instance().logWarning(
                this.getClass(),
                "Detected a incomplete command since "
                + "the File Name is empty");
        }
        else
        { file_valid = true; }
        
        return (uuid_valid && receiver_valid && file_valid);
    }
    
    /**
     * Returns false when the server reports the file no longer exists, and true after the file is
     * stored and marked done. A ServerOverloadedException passes out unwrapped so the caller can
     * abort its receive task. Every other failure is logged and rethrown inside a
     * CheckedExceptionBox.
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
                out, ProtocolTable.REQUEST_TO_RECEIVE_FILE, true);
            
            // Send uuid.
            DataExchange.sendProperty(out, getUUID(), 
                "UTF8", true);
            
            // Wait for correct init ack.
            long timeout = socket.getSoTimeout();
            // The acknowledgement read uses its own timeout, and the previous socket timeout is
            // put back once the acknowledgement arrives so later reads on this connection keep
            // their usual limit.
            socket.setSoTimeout((int)JCoreConfig.instance().
                getAcknowledgementTimeout());
            int cmd = DataExchange.readProtocol(in, true);
            socket.setSoTimeout((int)timeout);
            
            if(cmd == ProtocolTable.MESSAGE_IS_INVALID) 
            {
                // No such file exists anymore, just return warning message here.
                Logger.instance().logWarning(
                    this.getClass(),
                    "Failed to receive file from server (No Such a File Exist)");
                    
                return false;
            }
            else if(cmd == ProtocolTable.SERVER_IS_OVERLOADED)
            {
                // Throw a special exception to abort the receive task.
                String warning = "Failed to receive file to server (Server is overloaded)";
                Logger.instance().logWarning(this.getClass(), warning);
                throw new ServerOverloadedException(warning);
            }
            else// Correct, go to the next step.
            {
                // Check how much has already been received.
                long receivedLength = checkReceivedLength();

                // Tell server that I am ready to receive, then tell length starting from.         
                DataExchange.sendProtocol(out, ProtocolTable.SUCCEED_TO_PREPARE_STORAGE, true);
                // The offset sent is the length already in storage; for example, with 400 bytes on
                // disk the server is told 400 and answers with the count still to send, such as
                // 600 for a 1000-byte file.
                DataExchange.sendLong(out, receivedLength, true);
                
                long remainedLength = 
                    DataExchange.readLong(in, true);
                
                // Zero remaining skips COMMAND_IN_PROCSS and the transfer but still marks the
                // status row and sends COMMAND_DONE, so a request for an already complete file
                // still ends with the row marked.
                if(remainedLength == 0)
                {
                    // ASSERT:
                    // File has been already received.
                    // Update received status.
                    fileReceivedDone();
                    
                    // Telling End and go back to Client ListenLoop.
                    DataExchange.sendProtocol(out, ProtocolTable.COMMAND_DONE, true);
                }
                else
                {
                    // Tell server to start transmitting.
                    DataExchange.sendProtocol(out, ProtocolTable.COMMAND_IN_PROCSS, true);
                    
                    // Receive file.
                    receiveFileFromServer(in, remainedLength);
                    
                    // Update received status.
                    fileReceivedDone();
                    
                    // Telling End and go back to Client ListenLoop.
                    DataExchange.sendProtocol(out, ProtocolTable.COMMAND_DONE, true);
                }
            }            
        }
        catch(ServerOverloadedException soe)
        { throw soe; }
        catch(ReceiveDataFailedException rdfe)
        {
            // Sends the failure's protocol error code to the server; an error while sending is
            // ignored so that the original exception is the one rethrown.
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
     * Writes the status row for this UUID as a file message with checked "T", client-noticed "F"
     * and a notice count of zero, and stores the numeric priority as the text form that Priority
     * gives. A failed update becomes FAILED_TO_MARK_COMMAND, which execute sends back to the
     * server.
     */
    private void fileReceivedDone()
        throws ReceiveDataFailedException
    {
        DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
        DataReceivedStatusDTO dto = new DataReceivedStatusDTO();
                
        dto.setUUID(this.getUUID());
        dto.setMsgType(MessageTypeDefs.FILE_MSG);
        dto.setReceiver(this.getReceiver());
        dto.setFileName(this.getFileName());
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
                "Failed to update the status of a file received command" +
                " to indicate that it has been received done."
                );
        }
    }
    
    /**
     * Makes sure the storage target exists and returns its current length as the resume offset. A
     * missing target is created first, and if that fails the FAILED_TO_PREPARE_STORAGE code is
     * raised for execute to report.
     */
    private long checkReceivedLength()
        throws ReceiveDataFailedException
    {
        File file = null;
        
        // Storage type 0: local file, 1: RDS.
        if(JCoreConfig.instance().getStorageType() == JCoreConfig.FILE_BASE)
        {
            file = new File(receivingFilePath());
        }
        else if(JCoreConfig.instance().getStorageType() == JCoreConfig.RDS_BASE)
        {
            file = new File(File.RDS_FILE_ROOT, getUUID());
        }

        if(!file.exists())
        {
            if( !FileAccess.createFile(
                    file.getPath(), 
                    (JCoreConfig.instance().getStorageType() == JCoreConfig.FILE_BASE))
            )
            {
                throw new ReceiveDataFailedException(
                    ProtocolTable.FAILED_TO_PREPARE_STORAGE,
                    "Failed to create storage to receive file" +
                    " for receiver [" + getReceiver() + "]"
                    );
            }
        }
        
        return file.length();
    }
    
    /**
     * Builds storage/receiving_files/<receiver>/<uuid> and accepts it only if its canonical form
     * lies below the canonical base. For example, a receiver of ".." resolves beside
     * receiving_files, fails the check and throws FAILED_TO_PREPARE_STORAGE. The separator added
     * to the base keeps a sibling such as receiving_files2 from matching. An IOException leaves
     * inside false, so the path is rejected.
     */
    private String receivingFilePath()
        throws ReceiveDataFailedException
    {
        String base = ProjectPathResolver.getStoragePath() +
            File.separatorChar +
            "receiving_files";
        String path = base +
            File.separatorChar +
            getReceiver() + 
            File.separatorChar + 
            getUUID();
        
        boolean inside = false;
        try
        {
            String canonicalBase = new java.io.File(base).getCanonicalPath();
            String canonicalPath = new java.io.File(path).getCanonicalPath();
            inside = canonicalPath.startsWith(canonicalBase + java.io.File.separator);
        }
        catch(IOException e)
        { }
        
        if(!inside)
        {
            throw new ReceiveDataFailedException(
                ProtocolTable.FAILED_TO_PREPARE_STORAGE,
                "Failed to locate storage to receive file" +
                " for receiver [" + getReceiver() + "]"
                );
        }
        return path;
    }
    
    /**
     * Opens the target in append mode so the remainedLength bytes land after the bytes counted by
     * checkReceivedLength. The stream is closed in finally before any error is thrown. An
     * IOException becomes FAILED_TO_STORE_DATA for execute to report; any other failure is logged
     * and boxed without a protocol code.
     */
    private void receiveFileFromServer(
        InputStream in, long remainedLength)
        throws CheckedExceptionBox, ReceiveDataFailedException
    {
        Exception except = null;
        OutputStream fout = null;
        File file = null;
        
        // Storage type 0: local file, 1: RDS.
        if(JCoreConfig.instance().getStorageType() == JCoreConfig.FILE_BASE)
        {
            file = new File(receivingFilePath());
        }
        else if(JCoreConfig.instance().getStorageType() == JCoreConfig.RDS_BASE)
        {
            file = new File(File.RDS_FILE_ROOT, getUUID());
        }
        
        try
        {
            fout = new FileOutputStream(file, true);
            DataExchange.sendRawDataStream(in, fout, 0, remainedLength);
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
            { QcHelp.safeCloseOutputStream(fout); }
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
     * The name follows the superclass fields, in the order readObject expects. It is encoded with
     * UTF8StrCodec, passed through DataCodec and turned into a String with the platform default
     * charset before writeUTF.
     */
    @Override
    public void writeObject(ObjectOutputStream out) 
        throws IOException
    { 
        super.writeObject(out);
        
        // Special Writing Processings.
        
        // File Name information writing.        
        out.writeUTF(new String(DataCodec.encode(
            UTF8StrCodec.encode(getFileName()))));
    }
    
    /**
     * Mirrors writeObject: reads the superclass fields, then the name, undoing each encoding step
     * in reverse order.
     */
    @Override
    public void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException
    {
        super.readObject(in);
        
        // Special Reading Processings.
        
        // File Name information reading. 
        _fileName = UTF8StrCodec.decode(
            DataCodec.decode(in.readUTF().getBytes()));
    }    

    /**
     * Empty until setFileName or readObject fills it.
     */
    private String _fileName = "";
}
