/*
 * Submits a user's mail-account settings to the server and records whether activation succeeded.
 * createConnection opens a MisConnection and sends the mail-activation request code. execute sends
 * six UTF-8 text fields and two flag codes, then checkAcknowledgement reads the final code. On
 * failure the server's explanation is read, copied to the caller's stream if one was given, and
 * kept as text for getResponse. END_OF_REQUEST is sent last, and execute's finally block closes
 * the connection.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.UTF8StrCodec;

import java.io.OutputStream;

public class ActivateMailCmd {

    private static final long serialVersionUID = 1;

    private String _user_name = "";
    private String _mail_address = "";
    private String _smtp_server = "";
    private String _pop3_server = "";
    private String _mail_account = "";
    private String _mail_password = "";
    private boolean _is_ssl_required = false;
    private boolean _is_auto_push_required = false;

    private boolean _result = false;
    /**
     * Optional caller stream that receives the raw failure text; null skips the copy.
     */
    private OutputStream _response = null;
    /**
     * Decoded failure text; stays empty on success or when the text cannot be read.
     */
    private String _response_str = "";


    public ActivateMailCmd(String aUserName, String aMailAddress, String aSMTPServer,
            String aPOP3Server, String aMailAccount, String aMailPassword,
            boolean aIsSSLRequired, boolean aIsAutoPushRequired, OutputStream aResponse) {

        _user_name = aUserName;
        _mail_address = aMailAddress;
        _smtp_server = aSMTPServer;
        _pop3_server = aPOP3Server;
        _mail_account = aMailAccount;
        _mail_password = aMailPassword;
        _is_ssl_required = aIsSSLRequired;
        _is_auto_push_required = aIsAutoPushRequired;

        _result = false;
        _response = aResponse;
        _response_str = "";
    }

    public boolean getResult() {
        return _result;
    }

    /**
     * Empty unless the server reported failure and sent an explanation with a positive length.
     */
    public String getResponse() {
        return _response_str;
    }

    public void execute() throws CheckedExceptionBox {
        MisConnection connection = null;
        OutputStream out = null;
        CheckedExceptionBox except = null;

        connection = this.createConnection();
        out = connection.getOutputStream();

        try {
            // Text fields go in this fixed order: user, address, SMTP server, POP3 server,
            // account, password.
            DataExchange.sendProperty(out, _user_name, "UTF8", true);
            DataExchange.sendProperty(out, _mail_address, "UTF8", true);
            DataExchange.sendProperty(out, _smtp_server, "UTF8", true);
            DataExchange.sendProperty(out, _pop3_server, "UTF8", true);
            DataExchange.sendProperty(out, _mail_account, "UTF8", true);
            DataExchange.sendProperty(out, _mail_password, "UTF8", true);
            // Each flag is sent as 1 for true or 0 for false through sendProtocol's three-argument
            // form.
            DataExchange.sendProtocol(out, (_is_ssl_required)? 1 : 0, 2, true);
            DataExchange.sendProtocol(out, (_is_auto_push_required)? 1 : 0, 2, true);

            // The final code is read before END_OF_REQUEST, and a failure code also consumes the
            // explanation text from the stream.
            checkAcknowledgement(connection);
            DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);

        } catch (Exception e) {
            Logger.instance().logWarning(getClass(),
                    "Failed to activate mail " + "(" + e.getMessage() + ")");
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
     * Reads the final code under the acknowledgement timeout and restores the previous timeout; on
     * FAILED_TO_ACTIVATE_MAIL it goes on to read the explanation under that restored timeout.
     */
    private void checkAcknowledgement(MisConnection connection) throws CheckedExceptionBox {

        // -1 means the old timeout was never read, so the catch leaves the socket timeout alone.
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
                    "Failed to read the result of a activate_mail command " + "(" + e.getMessage() + ")");
            throw new CheckedExceptionBox(e);
        }

        switch (cmd) {
        case ProtocolTable.SUCCEED_TO_ACTIVATE_MAIL:
            _result = true;
            break;
        case ProtocolTable.FAILED_TO_ACTIVATE_MAIL:
            _result = false;

            // On failure the server sends a length-prefixed response text
            try {
                // The length arrives as a protocol code; zero or negative means no text follows
                // and _response_str stays empty.
                int res_len = DataExchange.readProtocol(connection.getInputStream(), true);
                if (res_len > 0) {
                     byte[] res_buf = DataExchange.readData(connection.getInputStream(), res_len, true);
                     if (_response != null) {
                         _response.write(res_buf, 0, res_len);
                         _response.flush();
                     }
                     // The same bytes that were copied to the caller's stream are decoded for
                     // getResponse.
                     _response_str = UTF8StrCodec.decode(res_buf);
                }
            } catch (Throwable e) {
                // Any problem reading, copying or decoding the text, even an Error, is absorbed,
                // so _result stays false and no exception leaves this method.
                _response_str = "";
            }
            break;
        // Unknown codes count as failure, and no explanation is read.
        default:
                _result = false;
                Logger.instance().logWarning(getClass(),
                        "Received a unknown response of activate_mail command");
        }
    }

    /**
     * Opens a connection and sends OPEN_COMMAND and the mail-activation request code; on a send
     * failure it closes the connection and throws.
     */
    private MisConnection createConnection() throws CheckedExceptionBox {
        MisConnection connection = null;
        OutputStream out = null;

        connection = new MisConnection();
        out = connection.getOutputStream();

        try {
            DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
            DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_MAILACTIVATION_PROC, true);

        } catch (Exception e) {
            Logger.instance().logWarning(getClass(),
                    "Failed to open a valid connection to activate mail "
                    + "("+e.getMessage()+")");
            if (connection != null) {
                connection.close();
            }

            throw new CheckedExceptionBox(e);
        }

        return connection;
    }
}
