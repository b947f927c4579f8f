/*
 * Turns client remote-service calls into CallRemoteServiceCmd objects whose payload is the
 * DataCodec-encoded message bytes, with an empty caller replaced by a fixed API tag. The
 * asynchronous path only stores and queues the command in InboxCommandStore and returns at once.
 * The message and ROD paths execute the command in place, let it write to the supplied response
 * stream, and report its result.
 */
package com.norretix.mis.jcore;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.mis.service.CallRemoteServiceCmd;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DateTime;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;
import java.util.Date;

/**
 * Remote access handler.
 *
 */
public class MisRemoteAccessImpl implements MisRemoteAccess
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean callAsyncMessageService(
        String  aUUID,
        String  aCaller,
        String  aDestination,
        String  aAgent,
        Buffer  aMsgContent,
        String  aAttachedFilePath)
    {
        boolean result = false;

        // A null path becomes empty and any other path is trimmed, so the command never carries a
        // null or padded path.
        aAttachedFilePath = ((aAttachedFilePath == null) ? "" : aAttachedFilePath.trim());

        // The do-while(false) block lets each failure break straight to the return with result
        // still false.
        do
        {
            // Asynchronous calls are refused entirely when file sending was disabled through
            // MisHandler.construct.
            if (!JCoreConfig.instance().isFileSendSupported())
            {
                Logger.instance().logWarning(
                    getClass(),
                    "MisRemoteAccess.callAsyncMessageService is not supported. " +
                    "(FileSendSupported was set to FALSE)");
                break;
            }

            Date currentTime = new Date();
            // The creation time stored on the command is a GMT-based value taken from the current
            // clock.
            long currentDateTime = DateTime.getGmtTimeValue(currentTime);

            // Call type 0: message service.
            CallRemoteServiceCmd cmd = new CallRemoteServiceCmd(
                    aUUID,
                    ((aCaller.equals("")) ? "[MIS_CORE_API]" : aCaller),
                    aDestination,
                    aAgent,
                    new Buffer(DataCodec.encode(aMsgContent.getData())),
                    CallRemoteServiceCmd.REMOTE_MESSAGE_CALL);

            cmd.setCreatedTime(currentDateTime);
            cmd.setAttachedFilePath(aAttachedFilePath);

            try
            {
                // A command that is not executable, or one that cannot be persisted, is logged and
                // rethrown as CheckedExceptionBox, so that the outer catch can break out with
                // false.
                if (!cmd.isExecutable())
                {
                    String warning = "Failed to create a executable command [" + aUUID +
                                     "] to execute async message service";
                    Logger.instance().logWarning(getClass(), warning);
                    throw new CheckedExceptionBox(warning);
                }

                try
                {
                    InboxCommandStore.instance().storeCommand(cmd);
                }
                catch (Exception e)
                {
                    String warning = "Failed to store command [" + aUUID + "] in inbox store (" + e.getMessage() + ")";
                    Logger.instance().logWarning(getClass(), warning);
                    throw new CheckedExceptionBox(warning);
                }
            }
            catch (Exception e)
            {
                break;
            }

            // In this method the command enters the in-memory buffer only after it was stored, so
            // every queued command here also has a stored copy.
            InboxCommandStore.instance().pushInBuffer(cmd);
            result = true;
        }
        while (false);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean callMessageService(
        String        aCaller,
        String        aDestination,
        String        aAgent,
        Buffer        aMessage,
        String        aAttachedFilePath,
        OutputStream  aResponse)
    {
        boolean result = false;
        // Call type 0: message service.
        int callType = CallRemoteServiceCmd.REMOTE_MESSAGE_CALL;
        // aCaller must be non-null because equals is called on it; an empty caller becomes the
        // [MIS_CORE_API] tag.
        CallRemoteServiceCmd cmd = new CallRemoteServiceCmd(
                                     ((aCaller.equals("")) ? "[MIS_CORE_API]" : aCaller),
                                     aDestination,
                                     aAgent,
                                     new Buffer(DataCodec.encode(aMessage.getData())),
                                     aResponse,
                                     callType);
        cmd.setAttachedFilePath(aAttachedFilePath);

        try
        {
            cmd.execute();
        }
        catch (Exception e)
        {
            Logger.instance().logErr(
                getClass(),
                "Failed to call remote message service. (" + e.getMessage() + ")");

            String err = "Failed to submit this request.";
            try
            {
                // On failure a fixed text is written to the response stream so the caller can see
                // why no result came; an error while writing is ignored and false is returned.
                aResponse.write(err.getBytes());
            }
            catch (Exception e2)
            {
            }
            return result;
        }

        result = cmd.getResult();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean callRodService(
        String        aCaller,
        String        aAgent,
        Buffer        aParameters,
        OutputStream  aResponse)
    {
        // Call type 1: ROD service.
        int callType = CallRemoteServiceCmd.REMOTE_ROD_CALL;
        // ROD calls go out with an empty destination, so only the caller, the agent, the encoded
        // parameters and the response stream are passed.
        CallRemoteServiceCmd cmd = new CallRemoteServiceCmd(
                                     ((aCaller.equals("")) ? "[MIS_CORE_API]" : aCaller),
                                     "",
                                     aAgent,
                                     new Buffer(DataCodec.encode(aParameters.getData())),
                                     aResponse,
                                     callType);

        try
        {
            cmd.execute();
        }
        catch (Exception e)
        {
            Logger.instance().logErr(
                getClass(),
                "Failed to call remote rod service. (" + e.getMessage() + ")");
            // On this failure path nothing is written to the response stream.
            return false;
        }
        return cmd.getResult();
    }
}
