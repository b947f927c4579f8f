/*
 * Defines the callbacks an application implements to hear of session events, authorize users, and
 * receive messages, files and server commands. MsgReceivedMonitor calls the message and file
 * callbacks from its polling thread. An exception thrown from one of them, a
 * TransactionRolledbackException for instance, makes the monitor count a failed notice and retry
 * the record later.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.except.TransactionRolledbackException;
import com.norretix.mis.model.MisServerProfile;
import com.norretix.mis.svr.cmd.MisSvrCommand;

public interface MsgReceivedObserver {

    public void onSessionConnected();

    public void onSessionDisconnected();

    public void onSessionKeepAliveNoticed();

    public void onSessionOccupied();

    /**
     * @return boolean true - authenticated is passed
     *                 false - authenticated is failed
     */
    public boolean onDoAuthorization(String userName, String regNo, byte[] password,
                                     MisServerProfile profile) throws
        CheckedExceptionBox;

    /**
     * fileLength receives the byte length of content as decoded by MsgReceivedMonitor.
     */
    public void onMessageReceived(String title, byte[] content,
                                  long fileLength, String attachedFilePath,
                                  long attachedFileLength, int priority) throws
        TransactionRolledbackException;

    public void onFileReceived(String fileName, String path, int priority) throws
        TransactionRolledbackException;

    /**
     * uuid and result come straight from the received record.
     */
    public void onFileDownloaded(String uuid, String fileName,
                                 String path, int priority, boolean result) throws
        TransactionRolledbackException;

    public void onMessageBroadcasted(String msg, byte[] content,
                                     long fileLength,
                                     int priority) throws
        TransactionRolledbackException;

    public void onFileBroadcasted(byte[] content, long fileLength,
                                  String msg, String attachedFilePath,
                                  long attachedFileLength,
                                  int priority) throws
        TransactionRolledbackException;

    public void onCommandReceived(MisSvrCommand cmd) throws
        TransactionRolledbackException;

}
