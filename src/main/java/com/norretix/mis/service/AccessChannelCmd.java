/*
 * Runs one channel-administration request against the server over its own MisConnection: adding a
 * category, adding a channel, deleting a channel, or replacing category or channel icons.
 * createConnection sends OPEN_COMMAND and a request code chosen by the command type. execute then
 * streams the category name, and for every type except ADD_CATEGORY also the channel name. It
 * reads the server's existence answer and aborts when it does not fit the command, then sends that
 * type's payload. Finally it reads the closing acknowledgement into _result and sends
 * END_OF_REQUEST, and its finally block closes the connection.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;

import imu.java.io.File;
import imu.java.io.FileInputStream;

import java.io.InputStream;
import java.io.OutputStream;

public class AccessChannelCmd {

    /**
     * Command type codes given to the constructor; each picks the request code sent on connect,
     * the existence answer accepted and the payload execute sends.
     */
    public static final int UNKNOWN_COMMAND = -1;
    public static final int ADD_CATEGORY = 0;
    public static final int ADD_CHANNEL = 1;
    public static final int DEL_CHANNEL = 2;
    public static final int UPT_CATEGORY_ICON = 3;
    public static final int UPT_CHANNEL_ICON = 4;

    private static final long serialVersionUID = 1;
    
    private String _category = "";
    private String _channel = "";
    private String _project = "";
    private String _title = "";
    private String _description = "";
    private String _icon_path = "";
    private String _icon_mask_path = "";
    private int _priority = 0;
    private int _command_type = UNKNOWN_COMMAND;

    /**
     * Set only by checkAcknowledgement from the server's final code; stays false if execute throws
     * before reaching it.
     */
    private boolean _result = false;


    /**
     * Stores the request fields as given; which ones reach the server depends on command_type,
     * e.g. _project is sent only for the two icon updates and _description only for ADD_CHANNEL.
     */
    public AccessChannelCmd(String category, String channel, String project,
            String title, String description, String icon_path,
            String icon_mask_path, int priority, int command_type) {
        
        _category = category;
        _channel = channel;
        _project = project;
        _title = title;
        _description = description;
        _icon_path = icon_path;
        _icon_mask_path = icon_mask_path;
        _priority = priority;
        _command_type = command_type;
        _result = false;
    }

    /**
     * Meaningful only after execute returns normally; false means the server sent a failure code
     * or a code not mapped in checkAcknowledgement.
     */
    public boolean getResult() {
        return _result;
    }

    public void execute() throws CheckedExceptionBox {
        MisConnection connection = null;
        OutputStream out = null;
        CheckedExceptionBox except = null;

        // createConnection has already sent the open and request codes; if sending them fails it
        // closes the connection itself and throws, so execute never reaches its own try block.
        connection = this.createConnection();
        out = connection.getOutputStream();

        try {
            // The category name is the first field for every command type.
            DataExchange.sendProperty(out, _category, "UTF8", true);

            // ADD_CATEGORY sends no channel name, so the server's existence answer concerns the
            // category alone and only CATEGORY_NOT_EXIST lets the add continue.
            if (_command_type == ADD_CATEGORY) {
                int existance = DataExchange.readProtocol(connection.getInputStream(), true);

                if (existance == ProtocolTable.CATEGORY_EXIST) {
                    throw new Exception("Failed to add category ["
                            + _category + "] (Already Exist)");
                }
                else if (existance != ProtocolTable.CATEGORY_NOT_EXIST) {
                        throw new Exception("A unrecognized acknowledgement was received");
                }
            } else {
                // Every other type also names a channel inside the category before the server
                // answers about existence.
                DataExchange.sendProperty(out, _channel, "UTF8", true);

                int existance = DataExchange.readProtocol(connection.getInputStream(), true);


                // Adding a channel needs an existing category and a missing channel:
                // CATEGORY_NOT_EXIST and CHANNEL_EXIST abort, and only CHANNEL_NOT_EXIST
                // continues.
                if (_command_type == ADD_CHANNEL) {
                    if (existance == ProtocolTable.CATEGORY_NOT_EXIST) {
                        throw new Exception("Failed to add channel ["
                                + _category + ":" + _channel + "] (Category Not Exist)");
                    } else if (existance == ProtocolTable.CHANNEL_EXIST) {
                        throw new Exception("Failed to add channel ["
                                + _category + ":" + _channel + "] (Already Exist)");
                    }
                    else if (existance != ProtocolTable.CHANNEL_NOT_EXIST) {
                        throw new Exception("A unrecognized acknowledgement was received");
                    }
                } else if (_command_type == DEL_CHANNEL) {
                    // Deletion continues only on CHANNEL_EXIST; any code other than
                    // CHANNEL_NOT_EXIST gets the unrecognized-acknowledgement message.
                    if (existance == ProtocolTable.CHANNEL_NOT_EXIST) {
                        throw new Exception("Failed to delete channel ["
                                + _category + ":" + _channel + "] (Not Found)");
                    } else if (existance != ProtocolTable.CHANNEL_EXIST) {
                        throw new Exception("A unrecognized acknowledgement was received");
                    }
                } else if (_command_type == UPT_CATEGORY_ICON || _command_type == UPT_CHANNEL_ICON) {
                    // Icon updates accept either existence code, since the target may be a
                    // category or a channel; either not-exist code aborts.
                    if (existance == ProtocolTable.CATEGORY_NOT_EXIST
                            || existance == ProtocolTable.CHANNEL_NOT_EXIST) {
                        throw new Exception("Failed to upload icon ["
                                + _category + ":" + _channel + "] (Destination Not Exist)");
                    } else if (existance != ProtocolTable.CATEGORY_EXIST
                            && existance != ProtocolTable.CHANNEL_EXIST) {
                        throw new Exception("A unrecognized acknowledgement was received");
                    }
                }
            }

            // Payload order is fixed: title, description only for channels, icon, icon mask, then
            // priority as a protocol code.
            if (_command_type == ADD_CATEGORY || _command_type == ADD_CHANNEL) {
                DataExchange.sendProperty(out, _title, "UTF8", true);
                if (_command_type == ADD_CHANNEL) {
                    DataExchange.sendProperty(out, _description, "UTF8", true);
                }
                // Each icon goes as a length followed by its bytes, so an empty path still sends a
                // zero length and the fields after it stay in place.
                this.sendIconToServer(_icon_path, connection);
                this.sendIconToServer(_icon_mask_path, connection);
                DataExchange.sendProtocol(out, _priority, true);
            }
            else if (_command_type == UPT_CATEGORY_ICON
                    || _command_type == UPT_CHANNEL_ICON) {
                // Icon updates send the project and the two icons, but no title, description or
                // priority.
                DataExchange.sendProperty(out, _project, "UTF8", true);
                this.sendIconToServer(_icon_path, connection);
                this.sendIconToServer(_icon_mask_path, connection);
            }

            // The final code is read before END_OF_REQUEST; DEL_CHANNEL reaches this step straight
            // after its existence check, with no payload.
            checkAcknowledgement(connection);
            DataExchange.sendProtocol(out, ProtocolTable.END_OF_REQUEST, true);

        } catch (Exception e) {
            // Every failure in the exchange, including the existence aborts above, is logged and
            // held so the connection can be closed before it is rethrown.
            Logger.instance().logWarning(getClass(),
                    "Failed to access channel " + "(" + e.getMessage() + ")");
            except = new CheckedExceptionBox(e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        // Rethrown only after the finally block has closed the connection.
        if (except != null) {
            throw except;
        }
    }

    // Sends the file length followed by its content; an empty path or file sends only a zero length
    private void sendIconToServer(String path, MisConnection connection) throws CheckedExceptionBox {
        InputStream fin = null;
        File file = null;
        CheckedExceptionBox except = null;

        try {
            try {
                // A null path makes trim throw; that lands in the catch below and is reported as a
                // failed icon send.
                if (path.trim().equals("")) {
                    DataExchange.sendLong(connection.getOutputStream(), 0, true);
                    return;
                }
                file = new File(path);
                // The length goes before the bytes; when it is zero the method returns without
                // opening the file.
                DataExchange.sendLong(connection.getOutputStream(), file.length(), true);
                if (file.length() == 0) {
                    return;
                }

                fin = new FileInputStream(file);
                DataExchange.sendRawDataStream(fin, connection.getOutputStream(), 0);

            } catch (Exception e) {
                String warning = "Failed to send icon to server";
                Logger.instance().logWarning(getClass(), warning);
                // The caught exception is not kept; the box carries only the fixed warning text.
                except = new CheckedExceptionBox(warning);
            }

        } finally {
            try {
                // Close errors are swallowed so they cannot replace the send failure thrown just
                // after.
                QcHelp.safeCloseInputStream(fin);
            } catch (Exception e) {
            }

            // Thrown from the finally block after the stream is closed; the early returns for
            // empty input leave except null, so nothing is thrown.
            if (except != null) {
                throw except;
            }
        }
    }

    /**
     * Reads the server's final code with the configured acknowledgement timeout in force, then
     * puts the socket's previous timeout back.
     */
    private void checkAcknowledgement(MisConnection connection) throws CheckedExceptionBox {

        // -1 marks that the old timeout was never read, so the catch does not try to restore it.
        int timeout = -1;
        int cmd = -1;

        try {
            timeout = connection.getSocket().getSoTimeout();

            connection.getSocket().setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());

            cmd = DataExchange.readProtocol(connection.getInputStream(), true);

            // Restores the previous timeout so later reads on this socket are not bound by the
            // acknowledgement limit.
            connection.getSocket().setSoTimeout(timeout);

        } catch (Exception e) {
            if (timeout >= 0) {
                try {
                    connection.getSocket().setSoTimeout(timeout);
                } catch (Exception ex) {
                }
            }
            Logger.instance().logWarning(getClass(),
                    "Failed to read the result of a access_channel command " + "(" + e.getMessage() + ")");
            // A read or timeout failure propagates and leaves _result unchanged.
            throw new CheckedExceptionBox(e);
        }

        // Map the server's acknowledgement code to the command result
        switch (cmd) {
            case ProtocolTable.FAILED_TO_ADD_CHANNEL:
                _result = false;
                break;
            case ProtocolTable.SUCCEED_TO_ADD_CHANNEL:
                _result = true;
                break;
            case ProtocolTable.FAILED_TO_ADD_CATEGORY:
                _result = false;
                break;
            case ProtocolTable.SUCCEED_TO_ADD_CATEGORY:
                _result = true;
                break;
            case ProtocolTable.FAILED_TO_REMOVE_CHANNEL:
                _result = false;
                break;
            case ProtocolTable.SUCCEED_TO_REMOVE_CHANNEL:
                _result = true;
                break;
            // Both icon update types share the channel-icon success and failure codes.
            case ProtocolTable.SUCCEED_TO_UPLOAD_CHANNEL_ICON:
                _result = true;
                break;
            case ProtocolTable.FAILED_TO_UPLOAD_CHANNEL_ICON:
                _result = false;
                break;
            // Codes not listed, including those meant for other command types, count as failure
            // and are only logged, not thrown.
            default:
                _result = false;
                Logger.instance().logWarning(getClass(),
                        "Received a unknown response of access_channel command");
        }
    }

    /**
     * Opens a new MisConnection and announces the command with OPEN_COMMAND followed by the
     * request code for _command_type; if a send fails it closes the connection and throws.
     */
    private MisConnection createConnection() throws CheckedExceptionBox {
        MisConnection connection = null;
        OutputStream out = null;

        connection = new MisConnection();
        out = connection.getOutputStream();

        try {
            DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);

            if (_command_type == ADD_CATEGORY) {
                DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_ADDCATEGORY_PROC, true);
            } else if (_command_type == ADD_CHANNEL) {
                DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_ADDCHANNEL_PROC, true);
            } else if (_command_type == DEL_CHANNEL) {
                DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_REMOVECHANNEL_PROC, true);
            } else if (_command_type == UPT_CATEGORY_ICON) {
                DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_UPLOAD_CHANNEL_ICON, true);
            } else if (_command_type == UPT_CHANNEL_ICON) {
                DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_UPLOAD_CHANNEL_ICON, true);
            }

        } catch (Exception e) {
            Logger.instance().logWarning(getClass(),
                    "Failed to open a valid connection to access channel "
                    + "("+e.getMessage()+")");
            // connection is already set here because the constructor call comes before the try.
            if (connection != null) {
                connection.close();
            }

            throw new CheckedExceptionBox(e);
        }

        return connection;
    }
}
