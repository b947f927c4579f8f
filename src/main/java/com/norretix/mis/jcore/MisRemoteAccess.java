package com.norretix.mis.jcore;

import com.norretix.util.Buffer;

import java.io.OutputStream;

/**
 * The entrance of core component almost. This interface provides all methods is open for
 * client that used for reach MisCore.
 *
 */
public interface MisRemoteAccess
{
    /**
     * This method calls remote message service asynchronously.
     *
     * @param aUUID Calling id that indicates the uniqueness of this invocation.
     * @param aCaller Source of the message request.
     * @param aDestination Destination of the message request.
     * @param aAgent Agent module that in charge of handling this message in remote server.
     * @param aMessage The content of the message.
     * @param aAttachedFilePath File path that will be attached if exist.
     * @return Whether this operation has finished correctly. Exception may still occurred
     *         in any part in the remote MIS server even this method returned "true".
     */
    public boolean callAsyncMessageService(
        String aUUID, String aCaller, String aDestination, String aAgent, Buffer aMessage,
        String aAttachedFilePath);

    /**
     * This method will send a message request to MIS server, and wait until it get a
     * response from server.
     *
     * @param aCaller Source of the message request.
     * @param aDestination Destination of the message request.
     * @param aAgent Agent module that in charge of handling this message in remote server.
     * @param aMessage The content of the message.
     * @param aAttachedFilePath File path that will be attached if exist.
     * @param aResponse Response for MIS server processed the request.
     * @return Whether this operation has finished correctly. Exception may still occurred
     *         in any part in the remote MIS server even this method returned "true".
     */
    public boolean callMessageService(
        String        aCaller,
        String        aDestination,
        String        aAgent,
        Buffer        aMessage,
        String        aAttachedFilePath,
        OutputStream  aResponse);

    /**
     * Call ROD service in MIS server and write its binary result to "aResponse".
     *
     * @param aCaller Source of the request.
     * @param aAgent Agent module that in charge of handling this message in remote server.
     * @param aParameters The parameters for this call.
     * @param aResponse Response for MIS server processed the request.
     * @return Whether this operation has finished correctly. Exception may still occurred
     *         in any part in the remote MIS server even this method returned "true".
     */
    public boolean callRodService(
        String        aCaller,
        String        aAgent,
        Buffer        aParameters,
        OutputStream  aResponse);
}
