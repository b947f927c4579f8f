/*
 * Activates a mail account on the MIS server by building an ActivateMailCmd from the caller's
 * settings, running it synchronously and reporting the command's result; any exception during
 * execution is logged and turned into false.
 */
package com.norretix.mis.jcore;

import com.norretix.mis.service.ActivateMailCmd;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;

/**
 * Mail Access.
 *
 */
public class MisMailAccessImpl implements MisMailAccess
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean activateMailService(
        String aUser, String aMailAddress, String aSMTPServer, String aPOP3Server,
        String aMailAccount, String aMailPassword, boolean aIsSSLRequired, boolean aIsAutoPushRequired,
        OutputStream aResponse)
    {
        boolean aResult = false;
        ActivateMailCmd aCmd = new ActivateMailCmd(aUser, aMailAddress, aSMTPServer,
                                                   aPOP3Server, aMailAccount, aMailPassword,
                                                   aIsSSLRequired, aIsAutoPushRequired, aResponse);

        try
        {
            aCmd.execute();
        }
        catch (Exception e)
        {
            // Only the exception message reaches the log; nothing is written to the response
            // stream on this path.
            Logger.instance().logErr(getClass(), "Failed to activate mail. (" + e.getMessage() + ")");
            return false;
        }

        // Reached only when execute returned normally, so the command's own result decides
        // success.
        aResult = aCmd.getResult();
        return aResult;
    }

}
