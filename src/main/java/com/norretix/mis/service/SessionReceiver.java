/*
 * Runs a background task that drains a priority-ordered queue of receive commands, executing each
 * over one session connection to the last dispatched server and then storing and closing it.
 * pushOneCommand adds commands and wakes the loop, and runTask pops from the end of the queue.
 * runTask prefers commands for the receiver it is already connected to, so the connection is
 * reused until the receiver changes. Commands that cannot run (no session, low storage, a failure)
 * go back on the queue, and on termination or a detected stall every queued command is moved to
 * the inbox buffer. Locks are taken in the order _commands, _workingCommand_lock,
 * _connection_lock.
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

import platform.depended.SystemStatusResolver;

public class SessionReceiver extends MisTask
{
	
	/**
	 * The empty start value makes the constructor always generate an identifier, which hashCode
	 * then uses.
	 */
	private String _uuid = "";
	private Vector _commands = null;
	private MisCommand _workingCommand = null;
	/**
	 * Guards _workingCommand, which pushOneCommand reads from other threads while runTask sets it.
	 */
	private Object _workingCommand_lock = null;
	private MisConnection _connection = null;
	private Object _connection_lock = null;
	private String _lastConnectedName = null;
	private int _lastConnectedPort = 0;
	/**
	 * Start of the current stall-check window used by isStillAlive, in GMT milliseconds.
	 */
	private long _lastChkTime = 0;
	/**
	 * Commands finished since _lastChkTime; a window that ends with zero while commands are queued
	 * counts as a stall.
	 */
	private int _executedCommandCount = 0;
	private boolean _serverIsOverloaded = false;
	/**
	 * Time the overload began; while it is 0, any idle wake-up in runTask passes the 600000 ms
	 * test and resets the stall counters.
	 */
	private long _overloadedTimestamp = 0;
	
	
	public SessionReceiver() throws CheckedExceptionBox
	{
		super("SessionReceiver_"+((new UUIDGenerator()).getUUID()));
		if ((_uuid == null) || (_uuid.length() == 0))
			try{ _uuid = (new UUIDGenerator()).getUUID(); }catch (Exception ex){}
		_commands = new Vector();
		_workingCommand = null;
		_workingCommand_lock = new Object();
		_connection = null;
		_connection_lock = new Object();
		_lastConnectedName = "";
		_lastConnectedPort = 0;
		_lastChkTime = DateTime.getGmtTimeValue(new Date());
		_executedCommandCount = 0;
		_serverIsOverloaded = false;
		_overloadedTimestamp = 0;
		setPriority(3);
	}
	
	/**
	 * Stops the task, drops the live connection and hands all queued commands back to the inbox so
	 * none are lost.
	 */
	public synchronized void terminate()
	{
		super.terminate();
		synchronized (_connection_lock)
		{
			if (_connection != null)
				_connection.close();
			_connection = null;
		}
		pushAllCommandsBackToInbox();
		_lastConnectedName = "";
		_lastConnectedPort = 0;
	}
	
	/**
	 * Checks at most once per 600000 ms window and never while the server is overloaded. For
	 * example, if 5 commands are queued and none ran during the last 10 minutes, the receiver is
	 * reported dead and the 5 commands are moved to the inbox buffer. Either way a new window
	 * starts.
	 */
	public boolean isStillAlive()
	{
		boolean still_alive = true;
		long current_timestamp = DateTime.getGmtTimeValue(new Date());
		if (!_serverIsOverloaded && ((current_timestamp - _lastChkTime) > 600000L))
		{
			if (getCommandCount() > 0 && _executedCommandCount == 0)
			{
				String warning = "There's one instance of SessionReceiver \"" + getTaskName() + "\" has already died!";
				Logger.instance().logWarning(getClass(), warning);
				pushAllCommandsBackToInbox();
				still_alive = false;
			}
			_lastChkTime = current_timestamp;
			_executedCommandCount = 0;
		}
		return still_alive;
	}
	
	public int getCommandCount()
	{
		synchronized (_commands)
		{
			return _commands.size();
		}
	}
	
	/**
	 * Casts to MisReceiveCommand, so only receive commands may be queued. The queue is kept in
	 * ascending priority, so the highest priority value sits at the end. Within equal priority,
	 * created times descend, so the oldest command is popped first. For example, pushing priority
	 * 2 into [1,3] gives [1,2,3].
	 */
	public void pushOneCommand(MisCommand cmd)
	{
		synchronized (_commands)
		{
			// May close the connection of a running lower-priority command before the new one is
			// queued.
			terminateWorkingCmdIfRequired(cmd);
			int size = _commands.size();
			boolean inserted = false;
			MisReceiveCommand comparer = (MisReceiveCommand)cmd;
			// commands are kept ordered so that the one to run next is at the end of the queue
			for (int idx = 0;idx < size;idx++)
			{
				MisReceiveCommand comparee = (MisReceiveCommand)_commands.elementAt(idx);
				if (comparee.getPriority() > comparer.getPriority())
				{
					_commands.insertElementAt(cmd, idx);
					inserted = true;
					break;
				}
				else if (comparee.getPriority() == comparer.getPriority())
				{
					// Scans the equal-priority run and stops before the first command that is no
					// newer than the new one, or before a higher priority.
					for (int jdx = idx;jdx < size;jdx++)
					{
						MisReceiveCommand comparee1 = (MisReceiveCommand)_commands.elementAt(jdx);
						if (comparee1.getPriority() > comparer.getPriority())
						{
							_commands.insertElementAt(cmd, jdx);
							inserted = true;
							break;
						}
						else 	if (comparee1.getCreatedTime() <= comparer.getCreatedTime())
						{
							_commands.insertElementAt(cmd, jdx);
							inserted = true;
							break;
						}
					}
					if (inserted)
						break;
				}
			}
			if (!inserted)
				_commands.addElement(cmd);
		}
		// Wakes runTask if it is waiting in waitForAsyncCall.
		doAysncService();
	}
	
	public MisCommand popOneCommand()
	{
		MisCommand cmd = null;
		synchronized (_commands)
		{
			if (_commands.size() == 0)
				cmd = null;
			else
			{
				cmd = (MisCommand)_commands.elementAt(_commands.size()-1);
				_commands.removeElementAt(_commands.size()-1);
			}
		}
		return cmd;
	}
	
	/**
	 * Searches from the end, so among commands for aDestination the one that would run next is
	 * taken. Returns null when none match. getReceiver must not return null.
	 */
	public MisCommand popOneCommand(String aDestination)
	{
		MisCommand cmd = null;
		synchronized (_commands)
		{
			if (_commands.size() == 0)
				return null;
			else
			{
				int size = _commands.size();
				for (int idx = size-1;idx >= 0;idx--)
				{
					MisCommand tmp = (MisCommand)_commands.elementAt(idx);
					String theDestination = ((MisReceiveCommand)tmp).getReceiver();
					if (theDestination.equals(aDestination))
					{
						cmd = tmp;
						_commands.removeElementAt(idx);
						break;
					}
				}
			}
		}
		return cmd;
	}
	
	/**
	 * First asks ResetDispatchedServerCmd for the server address. If that throws, it falls back to
	 * the address kept in MisServerStore.
	 */
	public void runTask()
	{
		MisCommand command = null;
		String destination = "";
		boolean reconnect = false;
		
		MisSystemListener sys_listener = MisConnectionAccess.instance().getMisSystemListener();
		try
		{
			ResetDispatchedServerCmd aDispatchedSvrCmd = new ResetDispatchedServerCmd();
			aDispatchedSvrCmd.execute();
			_lastConnectedName = aDispatchedSvrCmd.getDispatchedServerName();
			_lastConnectedPort = aDispatchedSvrCmd.getDispatchedServerPort();
			aDispatchedSvrCmd = null;
		}
		catch (Exception ex)
		{
			_lastConnectedName = MisServerStore.instance().getLastConnectedName();
			_lastConnectedPort = MisServerStore.instance().getLastConnectedPort();
		}
		
		while (!isTerminated())
		{
			// Waits up to 120000 ms for a push while idle or overloaded. An overload is cleared
			// only after 600000 ms.
			if (getCommandCount() == 0 || _serverIsOverloaded)
			{
				try{ waitForAsyncCall(120000L); }catch (Exception ex)
				{
					String warning = "There are " + getCommandCount() + " commands still buffered in \"" + getTaskName() + "\".";
					Logger.instance().logWarning(getClass(), warning);
				}
				if ((DateTime.getGmtTimeValue(new Date()) - _overloadedTimestamp) > 600000L)
				{
					_serverIsOverloaded = false;
					_overloadedTimestamp = 0;
					_lastChkTime = DateTime.getGmtTimeValue(new Date());
					_executedCommandCount = 0;
				}
				if (isTerminated())
					break;
			}
			else
			{
				// A pause of 1 s between commands throttles the loop.
				try{ Thread.sleep(1000); }
				catch (Exception ex){}
				
				// With no current destination any command may run. Otherwise it stays on the same
				// receiver, and only a fresh pick forces the connection to be closed.
				if (destination.equals(""))
				{
					reconnect = true;
					command = popOneCommand();
				}
				else
				{
					command = popOneCommand(destination);
					if (command == null)
					{
						reconnect = true;
						destination = "";
						command = popOneCommand();
					}
				}
				
				try
				{
					if (reconnect)
						closeConnection();
					if (command == null)
						continue;
					
					Logger.instance().logOut("One receive command has been detected and ready to execute");
					
					String receiver = ((MisReceiveCommand)command).getReceiver();
					// If the session is not connected, the command is queued again, followed by a
					// 3 s pause.
					if (MisConnectionAccess.instance().isSessionConnected(receiver))
					{
						if (!command.isExecutable())
						{
							// A command that is no longer executable is closed as failed without
							// running.
							MisConnectionAccess.instance().closeCommand(command, false);
							continue;
						}
						if (sys_listener != null && !isTerminated())
						{
							boolean available = false;
							// only the storage availability is checked here
							try{ available = SystemStatusResolver.isStorageAvailable(sys_listener, ((MisReceiveCommand)command).getTotalLength()); }
							catch (Exception ex){}
							if (!available)
							{
								String warning = "Failed to execute a " +
										"receive command [" + command.getUUID() + "] " +
										"since the storage is not enough to receive " +
										((MisReceiveCommand)command).getTotalLength() + " bytes of message data";
								Logger.instance().logWarning(getClass(), warning);
								pushOneCommand(command);
								continue;
							}
						}
						// Marks the command as working so that pushOneCommand can interrupt it for
						// a higher priority.
						setWorkingCommand(command);
						destination = ((MisReceiveCommand)command).getReceiver();
						synchronized (_connection_lock)
						{
							if (_connection == null)
								_connection = createConnection(destination);
						}
						
						boolean result = false;
						// A command that already ran earlier keeps its recorded result instead of
						// running again.
						if (command.hasExecuted())
							result = command.getExecutedResult();
						else
						{
							result = command.execute(_connection);
							if (result == false)
							{
								String warning = "Failed to complete command [" + command.getUUID() + "]";
								Logger.instance().logWarning(getClass(), warning);
							}
						}
						command.setExecuted(true);
						command.setExecutedResult(result);

						// Stores the result before closing the command and clearing the working
						// marker.
						InboxCommandStore.instance().storeCommand(command);
						MisConnectionAccess.instance().closeCommand(command, result);
						command = null;
						setWorkingCommand(null);
						++_executedCommandCount;
						continue;
					}
					else
					{
						Logger.instance().logOut("The Session is not connected and the receive command will still be queued");
						pushOneCommand(command);
					}
				}
				catch (Exception ex2)
				{
					if (command != null)
						pushOneCommand(command);
					setWorkingCommand(null);
					closeConnection();
					destination = "";
					if (ex2 instanceof ServerOverloadedException)
					{
						_serverIsOverloaded = true;
						_overloadedTimestamp = DateTime.getGmtTimeValue(new Date());
					}
					continue;
				}
				try{ Thread.sleep(3000); }
				catch (Exception ex){}
			}
		}
		closeConnection();
		pushAllCommandsBackToInbox();
	}
	
	/**
	 * Only a strictly higher priority value closes the shared connection. Equal or lower
	 * priorities wait their turn.
	 */
	private void terminateWorkingCmdIfRequired(MisCommand aCmd)
	{
		synchronized (_workingCommand_lock)
		{
			if (_workingCommand != null)
			{
				if (aCmd != null)
				{
					MisReceiveCommand newCommand = (MisReceiveCommand)aCmd;
					MisReceiveCommand workingCommand = (MisReceiveCommand)_workingCommand;
					if (newCommand.getPriority() > workingCommand.getPriority())
						closeConnection();
				}
			}
		}
	}
	
	/**
	 * Repeats popOneCommand until the queue is empty, so commands reach the inbox buffer from the
	 * end of the queue first.
	 */
	private void pushAllCommandsBackToInbox()
	{
		while (true)
		{
			MisCommand cmd = popOneCommand();
			if (cmd == null)
				break;
			else
				InboxCommandStore.instance().pushInBuffer(cmd);
		}
	}
	
	/**
	 * Opens a session for the receiver and starts the receiver process. Any reply other than
	 * FAILED_TO_CREATE_SESSION is accepted. A ServerOverloadedException is rethrown unwrapped so
	 * runTask can recognise it, and other errors are wrapped.
	 */
	private MisConnection createConnection(String receiver) throws CheckedExceptionBox, ServerOverloadedException
	{
		MisConnection connection = null;
		try
		{
			connection = new MisConnection(_lastConnectedName, _lastConnectedPort);
			InputStream in = connection.getInputStream();
			OutputStream out = connection.getOutputStream();
			DataExchange.sendProtocol(out, ProtocolTable.OPEN_SESSION, true);
			DataExchange.sendProperty(out, receiver, "UTF8", true);
			int cmd = DataExchange.readProtocol(in, true);
			switch (cmd)
			{
				case ProtocolTable.FAILED_TO_CREATE_SESSION:
					{
						String warning = "Failed to open a connection to server (Can't Open Session)";
						Logger.instance().logWarning(getClass(), warning);
						throw new CheckedExceptionBox(warning);
					}
				default:
					{
						DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_INIT_RECEIVER_PROC, true);
					}
			}
		}
		catch (Exception ex)
		{
			// Closes a half-opened socket so it does not leak when the handshake fails.
			if (connection != null && connection.isConnected())
				connection.close();
			String warning = "Failed to open a connection (" + _lastConnectedName + ":" + _lastConnectedPort + ") to execute MIS receiver process";
			Logger.instance().logWarning(getClass(), warning);
			if (ex instanceof ServerOverloadedException)
				throw (ServerOverloadedException)ex;
			else
				throw new CheckedExceptionBox(ex);
		}
		return connection;
	}
	
	/**
	 * Sends a closing protocol code only while the socket is connected, ignoring send errors. The
	 * field is cleared in every case.
	 */
	private void closeConnection()
	{
		synchronized (_connection_lock)
		{
			if (_connection != null)
			{
				if (_connection.isConnected())
				{
					try{ DataExchange.sendProtocol(_connection.getOutputStream(), 34, true); }
					catch (Exception ex){}
					_connection.close();
				}
				_connection = null;
			}
		}
	}
	
	private void setWorkingCommand(MisCommand command)
	{
		synchronized (_workingCommand_lock)
		{
			_workingCommand = command;
		}
	}
	
	public MisCommand getWorkingCommand()
	{
		synchronized (_workingCommand_lock)
		{
			MisCommand command = _workingCommand;
			return command;
		}
	}
	
	public int hashCode()
	{
		if (_uuid == null)
			try{ _uuid = (new UUIDGenerator()).getUUID(); }catch (Exception ex){}
		return _uuid.hashCode();
	}
	
	/**
	 * Equality uses task names, which hold a generated identifier from the constructor.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof SessionReceiver))
			return false;
		return this.getTaskName().equals(((SessionReceiver)obj).getTaskName());
	}
	
}
