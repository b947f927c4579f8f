package com.norretix.mis.jcore;

import com.norretix.except.CheckedExceptionBox;

/**
 * The entrance of core component almost. This interface provides all methods is open for
 * client that used for reach MisCore.
 *
 */
public interface MisMessageAccess
{
    /**
     * Broadcast a un-rich message in-session to a specific channel.
     *
     * @param aUUID UUID of calling, which is used for identifying a invocation.
     * @param aChannel Channel that the un-rich message will be broadcasted to.
     * @param aContent The message to be sent.
     * @param aAttachedFilePath Path of file that will be attached to the message.
     * @param aAgent The agent class or module in charge of handling this message.
     * @param aTimestamp Timestamp of the message issued.
     * @return Whether this message broadcast request has been processed.
     */
    public boolean broadcastMessage(
        String aUUID, String aChannel, byte[] aContent, String aAttachedFilePath,
        String aAgent, long aTimestamp);

    /**
     * Broadcast a rich message in-session to a specific channel.
     *
     * @param aUUID UUID of calling, which is used for identifying a invocation.
     * @param aChannel Channel that the rich message will be broadcasted to.
     * @param aContent The message object to be sent.
     * @param aAttachedFilePath Path of file that will be attached to the message.
     * @param aAgent The agent class or module in charge of handling this message.
     * @param aRichType The message type.
     * @param aTimestamp The timestamp of the message issued.
     * @return Whether this message broadcast request has been processed.
     */
    public boolean broadcastRichMessage(
        String aUUID, String aChannel, byte[] aContent, String aAttachedFilePath,
        String aAgent, String aRichType, long aTimestamp);

    /**
     * Check how many bytes have been downloaded for a file specified by "aFileId".
     *
     * @param aFileId The Server-Id of the data that will be checked.
     * @return Length of data downloaded so far.
     * @throws CheckedExceptionBox If the check failed.
     */
    public long checkDownloadedLength(String aFileId) throws CheckedExceptionBox;

    /**
     * Request the download of a file from remote MIS server.
     *
     * @param aFileId Specified Server-Id that the file was saved in remote server.
     * @param aUUID UUID of calling, which is used for identifying a invocation.
     * @param aFileName File's name.
     * @param aFilePath File's location in local storage.
     * @param aFileSize File's size counted with bytes.
     * @param aIntervalTime Interval value passed along with the request.
     */
    public void downloadFile(
        String aFileId, String aUUID, String aFileName, String aFilePath, long aFileSize,
        int aIntervalTime)
        throws CheckedExceptionBox;

    /**
     * Notify remote MIS server that a file was received.
     *
     * @param aFileId Specified Server-Id that the file is saved in remote server.
     * @param aSenderId Sender id.
     * @param aFileName File name.
     * @param aFileSize File size counted with bytes.
     * @param aIntervalTime Interval value passed along with the notice.
     */
    public void receiveFile(
        String aFileId, String aSenderId, String aFileName, long aFileSize, int aIntervalTime)
        throws CheckedExceptionBox;

    /**
     * Notify remote MIS server that a message was received.
     *
     * @param aMessageId Specified Server-Id that the message is saved in remote server.
     * @param aContentType Content type of the message.
     * @param aSenderId Sender id.
     * @param aTimestamp Timestamp of the message.
     * @param aIntervalTime Interval value passed along with the notice.
     */
    public void receiveMessage(
        String aMessageId, String aContentType, String aSenderId, long aTimestamp,
        int aIntervalTime)
        throws CheckedExceptionBox;

    /**
     * Send a file in-session to remote MIS server.
     *
     * @param aUUID UUID of calling, which is used for identifying a invocation.
     * @param aDestination The destination that the file will be sent to.
     * @param aAgent The agent class or module in charge of handling this file.
     * @param aFileName The name of the file.
     * @param aFilePath The local device path of the file that will send.
     * @param aFileSize The size of the file will be sent.
     * @return Whether this file send request has been processed.
     */
    public boolean sendFile(
        String aUUID, String aDestination, String aAgent,
        String aFileName, String aFilePath, long aFileSize);

    /**
     * Send a un-rich message in-session for specified contact.
     *
     * @param aUUID UUID of calling, which is used for identifying a invocation.
     * @param aDestination The channel or destination contact that this message will be
     *            sent to.
     * @param aContent The message to be sent.
     * @param aAttachedFilePath Path of file that will be attached to the message.
     * @param aAgent The agent class or module in charge of handling this message.
     * @param aTimestamp The timestamp of the message issued.
     * @return Whether this message send request has been processed.
     */
    public boolean sendMessage(
        String aUUID, String aDestination, byte[] aContent, String aAttachedFilePath,
        String aAgent, long aTimestamp);

    /**
     * Send a rich message in-session for specified contact.
     *
     * @param aUUID UUID of calling, which is used for identifying a invocation.
     * @param aDestination The channel or destination contact that this message will be
     *            sent to.
     * @param aContent The message to be sent.
     * @param aAttachedFilePath Path of file that will be attached to the message.
     * @param aAgent The agent class or module in charge of handling this message.
     * @param aRichType The message type.
     * @param aTimestamp The timestamp of the message issued.
     * @return Whether this message send request has been processed.
     */
    public boolean sendRichMessage(
        String aUUID, String aDestination, byte[] aContent, String aAttachedFilePath,
        String aAgent, String aRichType, long aTimestamp);
}
