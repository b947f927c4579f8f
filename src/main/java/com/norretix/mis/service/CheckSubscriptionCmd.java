/*
 * Sends a user name and a hash to the server and records whether the server reports that user's
 * subscription table as corrupted. execute uses createConnection to send OPEN_COMMAND and the
 * subscription-check request, then sends the name and the hash bytes. It reads one reply under the
 * acknowledgement timeout and finishes with END_OF_REQUEST. Failures are logged, wrapped in a
 * CheckedExceptionBox and thrown after the connection is closed. isSubscriptionCorrupted is
 * meaningful only after execute returns normally.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;

public class CheckSubscriptionCmd {

    /**
     * Result flag; if execute throws, it keeps its earlier value, which is false for a new
     * command.
     */
    private boolean _corrupted = false;
    
    private String _user_name = null;
    private byte[] _hash = null;

    public CheckSubscriptionCmd(String aUserName, byte[] aHash) {
        this._corrupted = false;
        this._user_name = aUserName;
        
        // The hash is copied, so later changes to the caller's array do not alter what is sent.
        // The array must not be null, because its length is read here.
        this._hash = new byte[aHash.length];
        System.arraycopy(aHash, 0, this._hash, 0, aHash.length);
    }
    
    public boolean isSubscriptionCorrupted() {
        return this._corrupted;
    }

    public void execute() throws CheckedExceptionBox {
        MisConnection connection = this.createConnection();
        OutputStream out = connection.getOutputStream();

        CheckedExceptionBox except = null;
        try {
            try {
                // The user name goes first as a UTF8 property, then the raw hash bytes; the server
                // reads them in this order.
                DataExchange.sendProperty(out, this._user_name, "UTF8", true);
                DataExchange.sendData(out, this._hash, true);

                this.checkAcknowledgement(connection);

                DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
            } catch (Exception e) {
                Logger.instance().logWarning(this.getClass(),
                        "Failed to finish the check_subscriptions process (" + e.getMessage() + ")");

                except = new CheckedExceptionBox(e);
            }
        } finally {
            if (connection != null)
                connection.close();
        }

        if (except != null) throw except;
    }

    private void checkAcknowledgement(MisConnection connection) throws CheckedExceptionBox {

        int cmd;
        
        // -1 marks that the original socket timeout was not read, so the catch block restores it
        // only when it is known.
        int timeout = -1;
        try {

            timeout = connection.getSocket().getSoTimeout();
            // Only the reply read below uses the acknowledgement timeout; the socket's own timeout
            // is restored after the read and also on failure.
            connection.getSocket().setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());
            
            cmd = DataExchange.readProtocol(connection.getInputStream(), true);
            
            connection.getSocket().setSoTimeout(timeout);
        } catch (Exception e) {
            if (timeout >= 0) {
                try {
                    connection.getSocket().setSoTimeout(timeout);
                } catch (Exception e1) {}
            }
            
            Logger.instance().logWarning(this.getClass(),
                    "Failed to read the result of a check_subscriptions command (" + e.getMessage() + ")");

            throw new CheckedExceptionBox(e);
        }

        // Only SUBSCRIPTION_TBL_TRUSTED clears the flag. SUBSCRIPTION_TBL_CORRUPTED and any
        // unrecognized reply both set it, so an unexpected protocol value is reported as
        // corruption, and unlike the other commands no warning is logged.
        switch (cmd) {
        case ProtocolTable.SUBSCRIPTION_TBL_TRUSTED:
            _corrupted = false;
            break;
        case ProtocolTable.SUBSCRIPTION_TBL_CORRUPTED:
            _corrupted = true;
            break;
        default:
            _corrupted = true;
            break;
        }
    }
    
    /**
     * The operation is named before any data is sent: OPEN_COMMAND, then the request to start the
     * subscription-check process. If either send fails, the connection is closed here, because the
     * caller never receives it.
     */
    private MisConnection createConnection() throws CheckedExceptionBox {
        MisConnection connection = new MisConnection();
        OutputStream out = connection.getOutputStream();

        try {
            DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
            DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_CHKSUBSCRIPTIONS_PROC, true);
        } catch (Exception e) {
            Logger.instance().logWarning(this.getClass(),
                    "Failed to open a valid connection to execute check_subscriptions process (" + e.getMessage()
                            + ")");

            if (connection != null)
                connection.close();
            throw new CheckedExceptionBox(e);
        }

        return connection;
    }
}
