/*
 * Keeps a table of the MsgReceivedAdapter wrapping each open session's listener, keyed by user
 * name, while MisConnectionAccess does the actual opening and closing. A session is recorded only
 * after the connection reports success, and closing removes the entry whatever the connection did.
 */
package com.norretix.mis.jcore;

import com.norretix.mis.service.MisConnectionAccess;
import com.norretix.util.Buffer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Session access.
 *
 */
class MisSessionAccessImpl implements MisSessionAccess
{
    /**
     * This hashtable saves all in-session messaging listeners. The key of each entry is
     * user name, and value of each entry is the MsgReceivedAdapter.
     */
    private Hashtable _misListeners = null;

    /**
     * Construct a MisSessionAccessImpl object.
     */
    public MisSessionAccessImpl()
    {
        super();
        _misListeners = new Hashtable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseAllSessions()
    {
        // Keys are copied under the lock and the sessions closed afterwards, so closeSession can
        // lock the table and remove entries without changing the table while it is being
        // enumerated.
        Vector sessions = new Vector();

        synchronized (_misListeners)
        {
            Enumeration iter = _misListeners.keys();
            while (iter.hasMoreElements())
            {
                sessions.addElement(iter.nextElement());
            }
        }

        Enumeration iter = sessions.elements();
        while (iter.hasMoreElements())
        {
            closeSession((String) iter.nextElement());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean openSession(
        MisMessageListener aListener,
        String             aUserName,
        String             aPassword,
        Buffer             aExtraInfo,
        long               aDuration,
        boolean            aLoginBeforeReconnect)
    {
        if (aListener == null)
        {
            throw new Error("You must specify a valid message listener to open session.");
        }

        // The client listener is wrapped in an adapter, and that adapter, not the listener, is
        // what the connection receives and the table stores.
        MsgReceivedAdapter adapter = new MsgReceivedAdapter(aListener);
        boolean result = MisConnectionAccess.instance().openSession(
                           adapter, aUserName, aPassword, aExtraInfo, aDuration, aLoginBeforeReconnect);

        if (result)
        {
            synchronized (_misListeners)
            {
                // A second session for the same user name replaces the earlier adapter in the
                // table.
                _misListeners.put(aUserName, adapter);
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeSession(String userName)
    {
        MisConnectionAccess.instance().closeSession(userName);
        synchronized (_misListeners)
        {
            _misListeners.remove(userName);
        }
    }
}
