/*
 * Asks the server to deactivate subscriptions for an account and records whether it confirmed
 * success. execute gets a connection from createConnection, which has already sent OPEN_COMMAND
 * and the deactivation request. It then sends the account and the subscriptions string, reads one
 * reply under the acknowledgement timeout, and sends END_OF_REQUEST. The connection is closed in
 * every case, and any failure is logged and rethrown as a CheckedExceptionBox after the close.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;

public class DelSubscriptionCmd {
    
    private static final long serialVersionUID = 1L;

    private String _account = null;
    private String _subscriptions = null;
    
    /**
     * True only after the server explicitly reported success; it stays false for a new command
     * when execute throws.
     */
    private boolean _deactivated = false;

    public DelSubscriptionCmd(String account, String subscriptions) {
        this._account = account;
        this._subscriptions = subscriptions;
        
        this._deactivated = false;
    }
    
    public boolean isSubscriptionDeactivated() {
        return this._deactivated;
    }

    public void execute() throws CheckedExceptionBox {
        MisConnection connection = this.createConnection();
        OutputStream out = connection.getOutputStream();

        CheckedExceptionBox except = null;
        try {
            try {
                // The account and the subscriptions are sent as two UTF8 properties, in this
                // order, and the server reads them in the same order.
                DataExchange.sendProperty(out, this._account, "UTF8", true);
                DataExchange.sendProperty(out, this._subscriptions, "UTF8", true);

                this.checkAcknowledgement(connection);

                // END_OF_REQUEST is sent only after a reply has been read; if the read fails,
                // control skips it and goes to the catch.
                DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
            } catch (Exception e) {
                Logger.instance().logWarning(this.getClass(),
                        "Failed to del subscriptions (" + e.getMessage() + ")");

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

        // -1 marks that the socket's original timeout was never read, so the catch block restores
        // it only when getSoTimeout succeeded.
        int timeout = -1;
        try {
            
            timeout = connection.getSocket().getSoTimeout();
            // The single reply read is bounded by the configured acknowledgement timeout; the
            // previous timeout is restored straight after it.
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
                    "Failed to read the result of a del_subscriptions command (" + e.getMessage() + ")");

            throw new CheckedExceptionBox(e);
        }

        // Only SUCCEED_TO_DEACTIVATE_SUBSCRIPTION sets the flag. An explicit failure, a canceled
        // transaction and an unknown reply all leave it false, and only the unknown case is
        // logged, so callers cannot tell these outcomes apart from the flag alone.
        switch (cmd) {
        case ProtocolTable.SUCCEED_TO_DEACTIVATE_SUBSCRIPTION:
            this._deactivated = true;
            break;
        case ProtocolTable.FAILED_TO_DEACTIVATE_SUBSCRIPTION:
            this._deactivated = false;
            break;
        case ProtocolTable.TRANSACTION_CANCELED:
            this._deactivated = false;
            break;
        default:
            this._deactivated = false;
            Logger.instance().logWarning(this.getClass(), "Received a unknown response of del_subscription command");
            break;
        }
    }

    /**
     * The connection is opened by sending OPEN_COMMAND and then the request to start deactivation.
     * On a send failure it is closed here, because the caller never receives it.
     */
    private MisConnection createConnection() throws CheckedExceptionBox {
        MisConnection connection = new MisConnection();
        OutputStream out = connection.getOutputStream();

        try {
            DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
            DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_DEACTIVATION_PROC, true);
        } catch (Exception e) {
            Logger.instance().logWarning(this.getClass(),
                    "Failed to open a valid connection to deactivate subscriptions (" + e.getMessage() + ")");

            if (connection != null)
                connection.close();
            throw new CheckedExceptionBox(e);
        }

        return connection;
    }

}
