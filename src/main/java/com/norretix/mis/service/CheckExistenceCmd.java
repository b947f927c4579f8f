/*
 * Asks the server, over a new MisConnection, whether an account exists, and records the answer as
 * a code that getResult returns. execute calls createConnection, which sends OPEN_COMMAND and then
 * the existence-check request. execute then sends the account, reads one reply protocol under the
 * acknowledgement timeout, and sends END_OF_REQUEST. Any failure is logged and wrapped in a
 * CheckedExceptionBox, which is thrown only after the connection has been closed. getResult is 2
 * until a recognized reply has been read.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;

public class CheckExistenceCmd {

    private static final long serialVersionUID = 1L;

    private String _account = null;
    /**
     * Reply code: 0 means the account exists, 1 means it does not, and 2 means no recognized reply
     * has been read.
     */
    private int _result = 2;

    public CheckExistenceCmd(String account) {
        this._account = account;
        this._result = 2;
    }
    
    public int getResult() {
        return this._result;
    }

    public void execute() throws CheckedExceptionBox {
        // createConnection either returns the connection it built after sending the opening
        // protocols, or closes it and throws, so execute never continues on a half-opened
        // connection.
        MisConnection connection = this.createConnection();
        OutputStream out = connection.getOutputStream();

        // The failure is held rather than thrown at once so that the finally block closes the
        // connection first; it is rethrown at the end of the method.
        CheckedExceptionBox except = null;
        try {
            try {
                DataExchange.sendProperty(out, this._account, "UTF8", true);

                // The reply is read before END_OF_REQUEST is sent, so END_OF_REQUEST goes out only
                // once a reply has arrived.
                this.checkAcknowledgement(connection);

                DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);
            } catch (Exception e) {
                Logger.instance().logWarning(this.getClass(),
                        "Failed to check existence of account (" + e.getMessage() + ")");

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

        // -1 marks that the socket's own timeout was never read, so the catch block restores it
        // only when getSoTimeout succeeded.
        int timeout = -1;
        try {
            
            timeout = connection.getSocket().getSoTimeout();
            // Only the single reply read is bounded by the configured acknowledgement timeout; the
            // saved timeout is put back right after it.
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
                    "Failed to read the result of a check_existence command (" + e.getMessage() + ")");

            // Any failure here, including the read timing out, reaches execute as a
            // CheckedExceptionBox, and _result keeps its earlier value.
            throw new CheckedExceptionBox(e);
        }

        // For example, a USER_ACCOUNT_NOT_EXIST reply sets the result to 1, while any unlisted
        // protocol value sets it to 2 and logs a warning.
        switch (cmd) {
        case ProtocolTable.USER_ACCOUNT_EXIST:
            this._result = 0;
            break;
        case ProtocolTable.USER_ACCOUNT_NOT_EXIST:
            this._result = 1;
            break;
        default:
            this._result = 2;
            Logger.instance().logWarning(this.getClass(), "Received a unknown response of check_existence command");
            break;
        }        
    }

    /**
     * Opens the connection and names the operation before execute sends any data: OPEN_COMMAND
     * first, then the existence-check request.
     */
    private MisConnection createConnection() throws CheckedExceptionBox {
        MisConnection connection = new MisConnection();
        OutputStream out = connection.getOutputStream();

        try {
            DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
            DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_CHECK_USER_ACCOUNT_EXISTENCE, true);
        } catch (Exception e) {
            Logger.instance().logWarning(this.getClass(),
                    "Failed to open a valid connection to check existence of account (" + e.getMessage() + ")");

            // The connection is closed here because the caller never receives it when this method
            // throws.
            if (connection != null) connection.close();
            throw new CheckedExceptionBox(e);
        }

        return connection;
    }

}
