/*
 * Sends an account's subscription list to the server and records whether it was activated.
 * createConnection opens a MisConnection and sends the activation request code. execute sends the
 * account and the subscriptions string, then checkAcknowledgement reads the final code before
 * END_OF_REQUEST is sent. Missing channels or categories raise an exception rather than a false
 * result, and execute closes the connection before rethrowing.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;

public class AddSubscriptionCmd {

    private static final long serialVersionUID = 1;

    private String _account = null;
    /**
     * The whole subscription list is sent as a single UTF-8 text field.
     */
    private String _subscriptions = null;

    private boolean _activated = false;

    /**
     * Arguments are stored as given; they are not checked before being sent.
     */
    public AddSubscriptionCmd(String account, String subscriptions) {
        _account = account;
        _subscriptions = subscriptions;
        _activated = false;
    }

    /**
     * False until execute receives the success code; it also stays false after a cancelled
     * transaction or an unknown code.
     */
    public boolean isSubscriptionActivated() {
        return _activated;
    }

    public void execute() throws CheckedExceptionBox {
        MisConnection connection = null;
        OutputStream out = null;
        CheckedExceptionBox except = null;

        connection = this.createConnection();
        out = connection.getOutputStream();

        try {
            // Account is sent before the subscription list.
            DataExchange.sendProperty(out, _account, "UTF8", true);
            DataExchange.sendProperty(out, _subscriptions, "UTF8", true);

            // END_OF_REQUEST is sent only if the acknowledgement check returns normally.
            this.checkAcknowledgement(connection);
            DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);

        } catch (Exception e) {
            // Failures are logged and held until the finally block has closed the connection.
            Logger.instance().logWarning(getClass(),
                    "Failed to add subscriptions (" + e.getMessage() + ")");
            except = new CheckedExceptionBox(e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        if (except != null) {
            throw except;
        }
    }

    /**
     * Reads the final code with the configured acknowledgement timeout in force and puts the
     * socket's earlier timeout back afterwards, also on a read failure once that timeout was read.
     */
    private void checkAcknowledgement(MisConnection connection) throws CheckedExceptionBox {

        // -1 means the earlier timeout was never read, so the catch does not restore it.
        int timeout = -1;
        int cmd = -1;

        try {
            timeout = connection.getSocket().getSoTimeout();

            connection.getSocket().setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());

            cmd = DataExchange.readProtocol(connection.getInputStream(), true);

            connection.getSocket().setSoTimeout(timeout);

        } catch (Exception e) {
            if (timeout >= 0) {
                try {
                    connection.getSocket().setSoTimeout(timeout);
                } catch (Exception ex) {
                }
            }
            Logger.instance().logWarning(getClass(),
                    "Failed to read the result of a add_subscriptions command " + "(" + e.getMessage() + ")");
            throw new CheckedExceptionBox(e);
        }

        // Map the server's acknowledgement code to the command result
        switch (cmd) {
            case ProtocolTable.SUCCEED_TO_ACTIVATE_SUBSCRIPTION:
                _activated = true;
                break;
            case ProtocolTable.FAILED_TO_ACTIVATE_SUBSCRIPTION:
                _activated = false;
                break;
            // Missing channels or categories throw instead of setting _activated, so execute fails
            // rather than reporting false.
            case ProtocolTable.CHANNEL_NOT_EXIST:
                throw new CheckedExceptionBox("Failed to add subscriptions (Some channels are not exist)");
            case ProtocolTable.CATEGORY_NOT_EXIST:
                throw new CheckedExceptionBox("Failed to add subscriptions (Some categories are not exist)");
            // A cancelled transaction is treated as a plain failure without an exception.
            case ProtocolTable.TRANSACTION_CANCELED:
                _activated = false;
                break;
            // Unknown codes leave _activated false and are only logged.
            default:
                _activated = false;
                Logger.instance().logWarning(getClass(),
                        "Received a unknown response of add_subscription command");
        }
    }

    /**
     * Opens a connection and sends OPEN_COMMAND and the activation request code; if sending fails
     * it closes the connection and throws.
     */
    private MisConnection createConnection() throws CheckedExceptionBox {
        MisConnection connection = null;
        OutputStream out = null;

        connection = new MisConnection();
        out = connection.getOutputStream();

        try {
            DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
            DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_ACTIVATION_PROC, true);

        } catch (Exception e) {
            Logger.instance().logWarning(getClass(),
                    "Failed to open a valid connection to activate subscriptions "
                    + "("+e.getMessage()+")");
            if (connection != null) {
                connection.close();
            }

            throw new CheckedExceptionBox(e);
        }

        return connection;
    }
}
