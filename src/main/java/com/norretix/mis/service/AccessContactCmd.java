/*
 * Sends one contact request (add, delete or update) for an owner and account to the server over
 * its own MisConnection. createConnection announces the request type, and execute then sends owner
 * and account. For add or update, execute reads whether the contact exists, sends the six contact
 * fields, and reads the server's final code into _accessed before sending END_OF_REQUEST. Setters
 * must be called before execute for their values to be sent, and delete sends none of them. An add
 * for a contact that already exists ends early and reports success without sending the fields.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;

import java.io.OutputStream;

public class AccessContactCmd {

    /**
     * Command type codes; any other value makes createConnection send no request code after
     * OPEN_COMMAND.
     */
    public static final int ADD_CONTACT = 0;
    public static final int DEL_CONTACT = 1;
    public static final int UPT_CONTACT = 2;

    private static final long serialVersionUID = 1;

    private String _owner = "";
    private String _account = "";
    private int _command_type = ADD_CONTACT;
    private String _group = "";
    private String _first_name = "";
    private String _last_name = "";
    private String _mail = "";
    private String _mobile = "";
    private String _description = "";

    /**
     * True after a success code, or when an add finds the contact already present.
     */
    private boolean _accessed = false;

    /**
     * Contact fields start empty; set them before execute, since add and update send them as they
     * are.
     */
    public AccessContactCmd(String aOwner, String aAccount, int aCommandType) {
        _owner = aOwner;
        _account = aAccount;
        _command_type = aCommandType;
        _group = "";
        _first_name = "";
        _last_name = "";
        _mail = "";
        _mobile = "";
        _description = "";
        _accessed = false;
    }

    public boolean isContactAccessed() {
        return _accessed;
    }

    public void setGroup(String attr) {
        _group = attr;
    }

    public String getGroup() {
        return _group;
    }

    public void setFirstName(String attr) {
        _first_name = attr;
    }

    public String getFirstName() {
        return _first_name;
    }

    public void setLastName(String attr) {
        _last_name = attr;
    }

    public String getLastName() {
        return _last_name;
    }

    public void setMail(String attr) {
        _mail = attr;
    }

    public String getMail() {
        return _mail;
    }

    public void setMobile(String attr) {
        _mobile = attr;
    }

    public String getMobile() {
        return _mobile;
    }

    public void setDescription(String attr) {
        _description = attr;
    }

    public String getDescription() {
        return _description;
    }


    public void execute() throws CheckedExceptionBox {
        MisConnection connection = null;
        OutputStream out = null;
        CheckedExceptionBox except = null;

        connection = this.createConnection();
        out = connection.getOutputStream();

        try {
            // Owner and account identify the contact for every command type.
            DataExchange.sendProperty(out, _owner, "UTF8", true);
            DataExchange.sendProperty(out, _account, "UTF8", true);

            // Delete skips the existence check and the field payload and goes straight to the
            // final acknowledgement.
            if (_command_type == ADD_CONTACT || _command_type == UPT_CONTACT) {

                int cmd = DataExchange.readProtocol(connection.getInputStream(), true);

                if (_command_type == ADD_CONTACT) {
                    // An existing contact turns an add into a success: the connection is closed
                    // here and execute returns without END_OF_REQUEST, and the finally block then
                    // calls close a second time.
                    if (cmd == ProtocolTable.CONTACT_EXIST) {
                        connection.close();
                        _accessed = true;
                        return;
                    }
                    else if (cmd == ProtocolTable.CONTACT_INVALID) {
                        // CONTACT_INVALID aborts the add; any code other than the three contact
                        // codes gets the unrecognized message.
                        throw new Exception("Invalid Owner or Account [" + _owner + ":" + _account + "]");
                    }
                    else if (cmd != ProtocolTable.CONTACT_NOT_EXIST) {
                        throw new Exception("Unrecognized Acknowledgement");
                    }
                } else if (_command_type == UPT_CONTACT) {
                    // An update needs the contact to exist: CONTACT_NOT_EXIST aborts and only
                    // CONTACT_EXIST continues.
                    if (cmd == ProtocolTable.CONTACT_NOT_EXIST) {
                        throw new Exception("Contact does not exist [" + _owner + ":" + _account + "]");
                    }
                    else if (cmd != ProtocolTable.CONTACT_EXIST) {
                        throw new Exception("Unrecognized Acknowledgement");
                    }
                }

                // Field order is fixed: group, first name, last name, mail, mobile, description.
                DataExchange.sendProperty(out, _group, "UTF8", true);
                DataExchange.sendProperty(out, _first_name, "UTF8", true);
                DataExchange.sendProperty(out, _last_name, "UTF8", true);
                DataExchange.sendProperty(out, _mail, "UTF8", true);
                DataExchange.sendProperty(out, _mobile, "UTF8", true);
                DataExchange.sendProperty(out, _description, "UTF8", true);
            }

            // Sets _accessed from the server's final code; a read failure throws and skips
            // END_OF_REQUEST.
            checkAcknowledgement(connection);
            DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);

        } catch (Exception e) {
            Logger.instance().logWarning(getClass(),
                    "Failed to access contact " + "(" + e.getMessage() + ")");
            // The existence aborts thrown above also end here; they are logged and rethrown after
            // the connection is closed.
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
     * Waits for the final code with the configured acknowledgement timeout and restores the
     * socket's earlier timeout afterwards, also on failure once that timeout has been read.
     */
    private void checkAcknowledgement(MisConnection connection) throws CheckedExceptionBox {

        // -1 means the old timeout was not yet read, so the catch does not try to restore it.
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
                    "Failed to read the result of a access_contact command " + "(" + e.getMessage() + ")");
            throw new CheckedExceptionBox(e);
        }

        // Map the server's acknowledgement code to the command result
        switch (cmd) {
            // Success codes of all three types map alike, so the result does not check that the
            // code matches _command_type.
            case ProtocolTable.SUCCEED_TO_ADD_CONTACT:
            case ProtocolTable.SUCCEED_TO_DEL_CONTACT:
            case ProtocolTable.SUCCEED_TO_UPT_CONTACT:
                _accessed = true;
                break;
            // Failure codes leave _accessed false without an exception, so callers must check
            // isContactAccessed.
            case ProtocolTable.FAILED_TO_ADD_CONTACT:
            case ProtocolTable.FAILED_TO_DEL_CONTACT:
            case ProtocolTable.FAILED_TO_UPT_CONTACT:
                _accessed = false;
                break;
            // Unknown codes count as not accessed and are only logged.
            default:
                _accessed = false;
                Logger.instance().logWarning(getClass(),
                        "Received a unknown response of access_contact command");
        }
    }

    /**
     * Opens a connection and sends OPEN_COMMAND plus the request code for the command type; on a
     * send failure it closes the connection and throws.
     */
    private MisConnection createConnection() throws CheckedExceptionBox {
        MisConnection connection = null;
        OutputStream out = null;

        connection = new MisConnection();
        out = connection.getOutputStream();

        try {
            DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);

            if (_command_type == ADD_CONTACT) {
                DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_ADDCONTACT_PROC, true);
            } else if (_command_type == DEL_CONTACT) {
                DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_DELCONTACT_PROC, true);
            } else if (_command_type == UPT_CONTACT) {
                DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_UPTCONTACT_PROC, true);
            }

        } catch (Exception e) {
            Logger.instance().logWarning(getClass(),
                    "Failed to open a valid connection to access contact "
                    + "("+e.getMessage()+")");
            if (connection != null) {
                connection.close();
            }

            throw new CheckedExceptionBox(e);
        }

        return connection;
    }
}
