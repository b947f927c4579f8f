package com.norretix.mis.jcore;

import com.norretix.util.Buffer;

/**
 * The entrance of core component almost. This interface provides all methods is open for
 * client that used for reach MisCore.
 *
 */
public interface MisSessionAccess
{
    /**
     * Close an opened session.
     *
     * @param aUserName User name that the session is working for.
     */
    public void closeSession(String aUserName);

    /**
     * Opens a MIS in-session listener to help to receive messages.
     *
     * @param aListener MisMessageListener serving the user.
     * @param aUserName User name that the message listener is working for.
     * @param aPassword User password.
     * @param aExtraInfo Extra information sent along with the login.
     * @param aDuration Session duration.
     * @param aLoginBeforeReconnect Whether to log in again before reconnecting.
     * @return Whether the session has been opened.
     */
    public boolean openSession(MisMessageListener aListener, String aUserName,
           String aPassword, Buffer aExtraInfo, long aDuration, boolean aLoginBeforeReconnect);

    /**
     * Close all opened sessions.
     */
    public void releaseAllSessions();
}
