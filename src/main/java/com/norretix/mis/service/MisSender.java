/*
 * Runs a background task that queues outgoing MisCommand objects, runs them one at a time against
 * a MIS server and records the results. Callers add commands with pushOneCommand, which keeps the
 * queue ordered by creation time and wakes the task. runTask pops the oldest command, opens a
 * sender or broadcaster connection for its receiver or channel, executes it and hands it to
 * InboxCommandStore and MisConnectionAccess. A failure puts the command back and closes the
 * connection, and a ServerOverloadedException pauses sending for ten minutes. On termination, or
 * when a liveness check fails, the queued commands go back to the inbox buffer.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.MisTask;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.jcore.MisSystemListener;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.mis.model.MisServerStore;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.UUIDGenerator;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.DateTime;
import com.norretix.util.basic.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

public class MisSender extends MisTask {

  /**
   * Identity used by hashCode; the task name carries a separately generated UUID.
   */
  private String _uuid = "";
  /**
   * Pending commands, newest created first, so the oldest sits at the end; every access
   * synchronizes on the vector itself.
   */
  private Vector _commands = null;
  private MisConnection _connection = null;
  /**
   * Guards opening and closing of _connection in runTask and closeConnection.
   */
  private Object _connection_lock = null;
  private String _lastConnectedName = null;
  private int _lastConnectedPort = 0;
  /**
   * Start of the current liveness window checked by isStillAlive; _executedCommandCount counts the
   * commands completed within that window.
   */
  private long _lastChkTime = 0L;
  private int _executedCommandCount = 0;
  private boolean _serverIsOverloaded = false;
  /**
   * Time the server reported overload; runTask clears the flag once more than 600000 ms (ten
   * minutes) have passed since then.
   */
  private long _overloadedTimestamp = 0L;

  public MisSender() throws CheckedExceptionBox {
    super("MisSender_" + (new UUIDGenerator()).getUUID());

    if ((_uuid == null) || (_uuid.length() == 0)) {
      try {
        _uuid = (new UUIDGenerator()).getUUID();
      } catch (Exception ex) {
      }
    }

    _commands = new Vector();
    _connection = null;
    _connection_lock = new Object();
    _lastConnectedName = "";
    _lastConnectedPort = 0;
    _lastChkTime = DateTime.getGmtTimeValue((new Date()));
    _executedCommandCount = 0;
    _serverIsOverloaded = false;
    _overloadedTimestamp = 0L;
    setPriority(3);
  }

  /**
   * Stops the task and closes any open connection directly, without sending the close-sender
   * protocol. It then returns every queued command to the inbox buffer and forgets the server
   * address.
   */
  public synchronized void terminate() {
    super.terminate();

    if (_connection != null) {
      _connection.close();
    }

    pushAllCommandsBackToInbox();
    _lastConnectedName = "";
    _lastConnectedPort = 0;
  }

  public boolean isStillAlive() {
    boolean still_alive = true;

    long current_timestamp = DateTime.getGmtTimeValue((new Date()));
    // The check runs only when sending is not paused by overload and more than 600000 ms have
    // passed since _lastChkTime. For example, with 3 commands queued and none executed in that
    // window, the sender counts as dead: its commands go back to the inbox and false is returned.
    // The window restarts either way.
    if ( (!_serverIsOverloaded) &&
        ( (current_timestamp - _lastChkTime) > 600000L ) ) {
      //**If it's not in matter of server overloaded, we'll monitor the
      //executed count in the checking period and purge all commands in
      //main memory to prevent MisSender to still hold a zombie status.**
      if ( (getCommandCount() > 0) && (_executedCommandCount == 0) ) {
        Logger.instance().logWarning(getClass(),
            "There's one instance of MisSender \"" + getTaskName() +
            "\" has already died!");
        pushAllCommandsBackToInbox();
        still_alive = false;
      }

      _lastChkTime = current_timestamp;
      _executedCommandCount = 0;
    }

    return still_alive;
  }

  public int getCommandCount() {
    synchronized(_commands) {
      return _commands.size();
    }
  }

  /**
   * Inserts before the first element whose created time is not later than cmd's, which keeps
   * newest-first order. For example, times [30,20,10] plus 25 give [30,25,20,10]. A tie goes in
   * front of the existing equal entry, so the earlier one still pops first.
   */
  public void pushOneCommand(MisCommand cmd) {
    synchronized(_commands) {
      boolean inserted = false;

      for (int i = 0; i < _commands.size(); i++) {
        MisCommand comparee = (MisCommand) _commands.elementAt(i);
        if (comparee.getCreatedTime() <= cmd.getCreatedTime()) {
          _commands.insertElementAt(cmd, i);
          inserted = true;
          break;
        }
      }

      if (!inserted) {
        _commands.addElement(cmd);
      }
    }

    // Wakes runTask if it is waiting for work.
    doAysncService();
  }

  /**
   * Removes the last element, which is the oldest command, or returns null when the queue is
   * empty.
   */
  public MisCommand popOneCommand() {
    synchronized(_commands) {
      MisCommand cmd;

      if (_commands.size() == 0) {
        cmd = null;
      } else {
        cmd = (MisCommand) _commands.elementAt(_commands.size() - 1);
        _commands.removeElementAt(_commands.size() - 1);
      }

      return cmd;
    }
  }

  /**
   * Scans from the oldest end for the first command whose receiver (send types) or channel
   * (broadcast types) equals aDestination. Commands of other types count as having an empty
   * destination. Returns null if nothing matches.
   */
  public MisCommand popOneCommand(String aDestination) {
    MisCommand cmd = null;

    synchronized(_commands) {
      if (_commands.size() == 0) {
        return null;
      }

      int size = _commands.size();
      for (int idx = size - 1; idx >= 0; idx--) {
        MisCommand tmp = (MisCommand) _commands.elementAt(idx);

        String theDestination = "";
        if ( (tmp.getType() == MisCommand.MIS_COMMAND_TO_SEND_TEXT) ||
             (tmp.getType() == MisCommand.MIS_COMMAND_TO_SEND_FILE) ) {
          theDestination = ( (MisSendCommand) tmp).getReceiver();
        } else if ( (tmp.getType() == MisCommand.MIS_COMMAND_TO_BROADCAST_TEXT) ||
                   (tmp.getType() == MisCommand.MIS_COMMAND_TO_BROADCAST_FILE) ) {
          theDestination = ( (MisBroadcastCommand) tmp).getChannel();
        }

        if (theDestination.equals(aDestination)) {
          cmd = tmp;
          _commands.removeElementAt(idx);
          break;
        }
      } //** end of for block **//

      return cmd;
    }
  }

  public void runTask() {
    MisCommand command;
    String destination = "";
    boolean reconnect = false;

    try {
      // Asks for a dispatched server address first; any failure falls back to the last address
      // kept in MisServerStore.
      ResetDispatchedServerCmd aDispatchedSvrCmd = new ResetDispatchedServerCmd();
      aDispatchedSvrCmd.execute();
      _lastConnectedName = aDispatchedSvrCmd.getDispatchedServerName();
      _lastConnectedPort = aDispatchedSvrCmd.getDispatchedServerPort();
    } catch (Exception ex) {
      _lastConnectedName = MisServerStore.instance().getLastConnectedName();
      _lastConnectedPort = MisServerStore.instance().getLastConnectedPort();
    }

    while (!isTerminated()) {
      // When the queue is idle or sending is paused by overload, the task waits up to 120000 ms
      // for a wake-up instead of polling.
      if ( (getCommandCount() == 0) || (_serverIsOverloaded) ) {
        try {
          waitForAsyncCall(120000L);
        } catch (Exception ex) {
          Logger.instance().logWarning(getClass(),
              "There are " + getCommandCount() +
              " commands still buffered in \"" + getTaskName() + "\".");
        }

        // While there is no overload, _overloadedTimestamp is 0, so this test passes after every
        // idle wait and the liveness window also restarts.
        if ((DateTime.getGmtTimeValue(new Date()) - _overloadedTimestamp) >
            600000L) {
          _serverIsOverloaded = false;
          _overloadedTimestamp = 0L;
          _lastChkTime = DateTime.getGmtTimeValue((new Date()));
          _executedCommandCount = 0;
        }

        if (isTerminated()) {
          break;
        } else {
          continue;
        }
      }

      try {
        // One-second pause before each command is picked.
        Thread.sleep(1000);
      } catch (Exception ex) {
      }

      // After a command for some destination, the oldest queued command for that same destination
      // is taken first. Otherwise, or when none is left for it, the oldest command overall is
      // taken.
      if (destination.equals("")) {
        reconnect = true;
        command = popOneCommand();
      } else {
        command = popOneCommand(destination);
        if (command == null) {
          reconnect = true;
          destination = "";
          command = popOneCommand();
        }
      }

      try {
        if (reconnect) {
          closeConnection();
        }

        if (command == null) {
          continue;
        }

        Logger.instance().logOut("One send command has been detected and ready to execute");
        //***Judge whether the command should be queued again***//
        if ( (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_TEXT) ||
            (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_FILE) ) {
          // A send command whose sender has an opened but unconnected session is requeued, and the
          // loop waits 3 seconds before picking again rather than spinning on it.
          String sender = ( (MisSendCommand) command).getSender();

          if ( (MisConnectionAccess.instance().isSessionOpened(sender)) &&
              (!MisConnectionAccess.instance().isSessionConnected(sender)) ) {
            Logger.instance().logOut("The Session is not connected and the send command will still be queued");
            pushOneCommand(command);

            try {
              Thread.sleep(3000);
            } catch (Exception ex) {
            }
            continue;
          }
        }

        boolean result = false;
        // A command already marked executed is not run again; its stored result is reported
        // instead.
        if (command.hasExecuted()) {
          result = command.getExecutedResult();
        } else if (command.isExecutable()) {
          if ( (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_TEXT) ||
              (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_FILE) ) {
            destination = ( (MisSendCommand) command).getReceiver();
          } else if ( (command.getType() == MisCommand.MIS_COMMAND_TO_BROADCAST_TEXT) ||
                     (command.getType() == MisCommand.MIS_COMMAND_TO_BROADCAST_FILE) ) {
            destination = ( (MisBroadcastCommand) command).getChannel();
          }

          // The connection is opened lazily under the lock: a sender connection for send types, a
          // broadcaster connection for broadcast types. For any other type the field is left as it
          // is.
          synchronized(_connection_lock) {
            if (_connection == null) {
              if ( (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_TEXT) ||
                  (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_FILE) ) {
                _connection = createSenderConnection(destination);
              } else if ( (command.getType() == MisCommand.MIS_COMMAND_TO_BROADCAST_TEXT) ||
                         (command.getType() == MisCommand.MIS_COMMAND_TO_BROADCAST_FILE) ) {
                _connection = createBroadcasterConnection(destination);
              }
            }
          }

          result = command.execute(_connection);
          if (!result) {
            Logger.instance().logWarning(getClass(),
                "Failed to complete command [" + command.getUUID() + "]");
          }
        } else {
          Logger.instance().logWarning(getClass(),
              "Failed to execute a command [" + command.getUUID() +
              "] since it is not executable");
        }

        // Results are recorded even for failed or non-executable commands, so those complete with
        // false rather than being retried.
        command.setExecuted(true);
        command.setExecutedResult(result);
        InboxCommandStore.instance().storeCommand(command);

        if (!isTerminated()) {
          //***Notice the mis_system_listener that the message has been posted***//
          if ( (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_TEXT) ||
              (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_FILE) ) {
            try {
              MisSystemListener sys_listener = MisConnectionAccess.
                  instance().getMisSystemListener();
              if (sys_listener != null) {
                sys_listener.onMessageSent(command.getUUID(), result);
              }
            } catch (Exception ex) {}
          }

          // Setting command to null after closeCommand stops the catch block below from requeuing
          // a command that has already been completed.
          MisConnectionAccess.instance().closeCommand(command, result);
          command = null;
          _executedCommandCount++;
        }
      } catch (Exception ex) {
        // Any exception before completion puts the command back in the queue, drops the connection
        // and clears the destination, so the next pick starts from the oldest command.
        if (command != null) {
          pushOneCommand(command);
        }

        closeConnection();
        destination = "";
        // Overload sends the loop into its idle branch until ten minutes have passed.
        if (ex instanceof ServerOverloadedException) {
          _serverIsOverloaded = true;
          _overloadedTimestamp = DateTime.getGmtTimeValue(new Date());
        }
      } //** end of exception handling block **//
      //** End of while block **//
    }

    // On exit, the remaining commands return to the inbox buffer instead of staying with this
    // task.
    closeConnection();
    pushAllCommandsBackToInbox();
  }

  /**
   * Opens a connection to the last known server and sends OPEN_COMMAND,
   * REQUEST_TO_INIT_SENDER_PROC and then destination as a UTF8 property. On failure it closes the
   * connection if it is connected and logs the problem. It then rethrows an overload unchanged and
   * wraps anything else in CheckedExceptionBox.
   */
  private MisConnection createSenderConnection(String destination) throws CheckedExceptionBox, ServerOverloadedException {
    MisConnection connection = null;
    try {
      connection = new MisConnection(_lastConnectedName, _lastConnectedPort);
      OutputStream out = connection.getOutputStream();

      DataExchange.sendProtocol(out, ProtocolTable.OPEN_COMMAND, true);
      DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_SENDER_PROC, true);
      DataExchange.sendProperty(out, destination, "UTF8",
                                true);

      return connection;
    } catch (Exception ex) {
      try {
        if ( (connection != null) && (connection.isConnected()) ) {
          connection.close();
        }
      } catch (Exception inner) {
      }

      Logger.instance().logWarning(getClass(),
          "Failed to open a connection (" + _lastConnectedName + ":" +
          String.valueOf(_lastConnectedPort) + ") to execute MIS sender process");

      if (ex instanceof ServerOverloadedException) {
        throw (ServerOverloadedException) ex;
      } else {
        throw new CheckedExceptionBox(ex);
      }
    }
  }

  /**
   * Opens the named channel on the server and reads one reply. Only FAILED_TO_OPEN_CHANNEL counts
   * as a refusal; any other reply goes on to REQUEST_TO_INIT_BROADCASTER_PROC. Errors are handled
   * as in createSenderConnection.
   */
  private MisConnection createBroadcasterConnection(String destination) throws
      CheckedExceptionBox, ServerOverloadedException {
    MisConnection connection = null;
    try {
      connection = new MisConnection(_lastConnectedName, _lastConnectedPort);
      InputStream in = connection.getInputStream();
      OutputStream out = connection.getOutputStream();

      /**Trigger the broadcaster channel at Server side.**/
      DataExchange.sendProtocol(out, ProtocolTable.OPEN_CHANNEL, true);
      DataExchange.sendProperty(out, destination, "UTF8", true);
      switch (DataExchange.readProtocol(in, true)) {
        case ProtocolTable.FAILED_TO_OPEN_CHANNEL: {
          String warning = "Failed to open a connection to server (Can't Open Channel)";
          Logger.instance().logWarning(getClass(), warning);
          throw new CheckedExceptionBox(warning);
        }
        default:
          break;
      }

      /**Notice the server to let the broadcaster being able to read data.**/
      DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_BROADCASTER_PROC, true);

      return connection;
    } catch (Exception ex) {
      if ( (connection != null) && (connection.isConnected()) ) {
        connection.close();
      }

      Logger.instance().logWarning(getClass(),
          "Failed to open a connection (" + _lastConnectedName + ":" +
          String.valueOf(_lastConnectedPort) + ") to execute MIS sender process");

      if (ex instanceof ServerOverloadedException) {
        throw (ServerOverloadedException) ex;
      } else {
        throw new CheckedExceptionBox(ex);
      }
    }
  }

  /**
   * Drains the queue, oldest first, into InboxCommandStore's buffer until popOneCommand returns
   * null.
   */
  private void pushAllCommandsBackToInbox() {
    while (true) {
      MisCommand cmd = popOneCommand();
      if (cmd != null) {
        InboxCommandStore.instance().pushInBuffer(cmd);
      } else {
        break;
      }
    }
  }

  /**
   * Sends REQUEST_TO_CLOSE_SENDER as a best effort before closing. The field is set to null even
   * if the connection had already dropped, so runTask opens a new one next time.
   */
  private void closeConnection() {
    synchronized(_connection_lock) {
      if (_connection != null) {
        if (_connection.isConnected()) {
          try {
            DataExchange.sendProtocol(_connection.getOutputStream(),
                                      ProtocolTable.REQUEST_TO_CLOSE_SENDER, true);
          } catch (Exception ex) {
          }
          _connection.close();
        }
        _connection = null;
      }
    }
  }

  /**
   * Hashes on _uuid and generates it first if it is null.
   */
  public int hashCode() {
    if (_uuid == null) {
      try {
        _uuid = (new UUIDGenerator()).getUUID();
      } catch (Exception ex) {
      }
    }
    return _uuid.hashCode();
  }

  /**
   * Two senders are equal when their task names match; each name embeds a fresh UUID made in the
   * constructor.
   */
  public boolean equals(Object obj) {
    if (! (obj instanceof MisSender)) {
      return false;
    } else {
      return getTaskName().equals( ( (MisSender) obj).getTaskName());
    }
  }
}
