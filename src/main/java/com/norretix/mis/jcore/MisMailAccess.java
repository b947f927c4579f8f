package com.norretix.mis.jcore;

import java.io.OutputStream;

/**
 * The entrance of core component almost. This interface provides all methods is open for
 * client that used for reach MisCore.
 *
 */
public interface MisMailAccess
{
    /**
     * Activates local user's mail account in remote MIS server.
     *
     * @param aUser The user the mail service is activated for.
     * @param aMailAddress The mail address.
     * @param aSMTPServer The send mail server address.
     * @param aPOP3Server The receive mail server address.
     * @param aMailAccount The mail account.
     * @param aMailPassword The account password.
     * @param aIsSSLRequired Whether SSL is required.
     * @param aIsAutoPushRequired Whether auto-push is required.
     * @param aResponse Stream receiving the server response.
     * @return Whether the operation has succeeded.
     */
    public boolean activateMailService(
        String        aUser,
        String        aMailAddress,
        String        aSMTPServer,
        String        aPOP3Server,
        String        aMailAccount,
        String        aMailPassword,
        boolean       aIsSSLRequired,
        boolean       aIsAutoPushRequired,
        OutputStream  aResponse);
}
