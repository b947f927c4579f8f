package com.norretix.mis.jcore;

import com.norretix.mis.except.TransactionRolledbackException;
import com.norretix.mis.svr.cmd.MisSvrCommand;

/**
 * Callbacks for one in-session user. MisSessionAccessImpl wraps each listener in a
 * MsgReceivedAdapter when the session is opened.
 */
public interface MisMessageListener
{
    public void onSessionConnected();

    public void onSessionDisconnected();

    public void onSessionOccupied();

    public void onSessionKeepAliveNoticed();

    public void onAuthorizationFailed(int aErrorCode, int aSubCode, String aErrorMessage);

    /**
     * The receiving callbacks may throw TransactionRolledbackException to signal that handling
     * must be rolled back. The session state callbacks above cannot throw it.
     */
    public void onCommandReceived(MisSvrCommand aCommand) throws TransactionRolledbackException;

    /**
     * Event triggered when a broadcast file notice was received.
     *
     * @throws TransactionRolledbackException If handling the event has to be rolled back.
     */
    public void onFileBroadcasted(
            byte[] aExtraInfo, long aTimestamp, String aFileId, String aSenderId,
            long aFileSize, int aPriority)
            throws TransactionRolledbackException;

    /**
     * Event triggered when a broadcast message was received.
     *
     * @throws TransactionRolledbackException If handling the event has to be rolled back.
     */
    public void onMessageBroadcasted(
            String aSenderId, byte[] aMessage, long aTimestamp, int aPriority)
            throws TransactionRolledbackException;

    /**
     * Event triggered when a message was received.
     *
     * @throws TransactionRolledbackException If handling the event has to be rolled back.
     */
    public void onMessageReceived(
            String aMessageId, byte[] aMessage, long aTimestamp, String aSenderId,
            long aIntervalTime, int aPriority)
            throws TransactionRolledbackException;

    /**
     * Event triggered after a file download operation finished, whether successfully or not.
     *
     * @throws TransactionRolledbackException If handling the event has to be rolled back.
     */
    public void onFileDownloaded(
            String aFileId, String aFileName, String aFilePath, int aPriority,
            boolean aOperationSucceeded)
            throws TransactionRolledbackException;

    /**
     * Event triggered when a file was received.
     *
     * @throws TransactionRolledbackException If handling the event has to be rolled back.
     */
    public void onFileReceived(String aFileId, String aSenderId, int aPriority)
            throws TransactionRolledbackException;
}
