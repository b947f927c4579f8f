/*
 * Runs as a task thread that buffers commands and executes them one at a time, oldest created
 * first. `pushOneCommand` inserts each command into a buffer kept newest-to-oldest and wakes the
 * thread. `runTask` pops from the oldest end, executes the command or reuses its stored result,
 * and records it in the inbox store. It then closes the command and counts it. `isStillAlive` is
 * polled from outside and uses that count to judge whether the thread is stuck. Whenever the task
 * stops or is judged dead, all buffered commands are handed back to the inbox buffer.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.MisTask;
import com.norretix.mis.jcore.MisSystemListener;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.util.UUIDGenerator;
import com.norretix.util.basic.DateTime;
import com.norretix.util.basic.Logger;

import java.util.Date;
import java.util.Vector;

public class ServiceConsumer extends MisTask {
	
  private String _uuid = "";
  private Vector _commands = null;
  
  private long _lastChkTime = 0;
  private int _executedCommandCount = 0;
  
  /**
   * The task name embeds one freshly generated UUID and `_uuid` gets another, since `_uuid` starts
   * empty here.
   */
  public ServiceConsumer() throws CheckedExceptionBox {

    super("ServiceConsumer" + (new UUIDGenerator()).getUUID());

    if ((_uuid == null) || (_uuid.length() == 0)) {
      
      try {
        _uuid = (new UUIDGenerator()).getUUID();
      }
      catch (Exception e1) {}
    }

    _commands = new Vector();

    _lastChkTime =
        DateTime.getGmtTimeValue(new Date());

    _executedCommandCount = 0;

    setPriority(3);
  }
  
  /**
   * After the parent marks the task terminated, any commands still buffered are handed back so
   * they are not lost.
   */
  public synchronized void terminate() {
    
    super.terminate();

    pushAllCommandsBackToInbox();
  }
  
  /**
   * Acts once per 10-minute window (600000 ms). If commands are waiting but none ran since the
   * last window, it returns false and drains the buffer back to the inbox. Either way, the window
   * and the counter reset.
   */
  public boolean isStillAlive() {
    
    boolean still_alive = true;

    long current_timestamp =
        DateTime.getGmtTimeValue(new Date());
    
    if ((current_timestamp - 
        _lastChkTime) > 
        (10 * 60000)) {

      if ((getCommandCount() > 0) &&
          (_executedCommandCount == 0)) {

        Logger.instance().logWarning(this.getClass(), 
                                     "There's one instance of ServiceConsumer \"" + getTaskName() + "\" has already died!");

        pushAllCommandsBackToInbox();

        still_alive = false;
      }

      _lastChkTime = current_timestamp;
      _executedCommandCount = 0;
    }

    return still_alive;
  }
  
  public int getCommandCount() {
    
    synchronized (_commands) {
      return _commands.size();
    } // End of "sync(..)"
  }
  
  public void pushOneCommand(MisCommand cmd) {
    
    synchronized (_commands) {
      
      int size = _commands.size();
      MisCommand comparee;
      boolean inserted = false;
      
      // Keep the buffer ordered from newest to oldest
      for (int idx = 0; idx < size; ++idx) {
      
        comparee = (MisCommand)(_commands.elementAt(idx));
        
        if (comparee.getCreatedTime() <=
            cmd.getCreatedTime()) {
          
          _commands.insertElementAt(cmd, idx);

          inserted = true;

          break;
        }
      }

      if (inserted == false) {
        
        _commands.addElement(cmd);
      }
    }

    doAysncService();
  }
  
  /**
   * Takes from the end of the buffer, which holds the oldest command, and returns null when the
   * buffer is empty.
   */
  public MisCommand popOneCommand() {
    
    synchronized (_commands) {
      
      MisCommand cmd;
      
      if (_commands.size() == 0) {
        
        cmd = null;
      }
      else {
        
        cmd = (MisCommand)(_commands.elementAt(_commands.size() - 1));

        _commands.removeElementAt(_commands.size() - 1);
      }

      return cmd;
    } // End of "sync(..)"
  }
  
  public void runTask() {
    
    MisSystemListener sys_listener =
        MisConnectionAccess.instance().getMisSystemListener();

    while (isTerminated() == false) {
    
      if (getCommandCount() == 0) {
        
        try {
          // An empty buffer waits up to two minutes for `doAysncService` to wake the thread, then
          // loops to recheck the termination flag and the count.
          waitForAsyncCall(2 * 60 * 1000);
        }
        catch (Exception e) {
          
          Logger.instance().logWarning(this.getClass(),
                                       "There are " +
                                       getCommandCount() +
                                       " commands still buffered in \"" + getTaskName() + "\".");
        }

        if (isTerminated() == true) {
      	
          break;
        }

        continue;
      }

      try {
        // One second passes before each pop.
        Thread.sleep(1000);
      }
      catch (Exception ie) {}
    	
      MisCommand command = popOneCommand();

      if (command == null) {
    		
        continue;
      }

      try {
    	
        Logger.instance().logOut("One service command has been detected and ready to execute");

        boolean result = false;

        // A command that already ran keeps its recorded result instead of running again.
        if (command.hasExecuted()) {
    		
          result = command.getExecutedResult();
        }
        else {
    		
          if (command.isExecutable()) {
    			
            result = command.execute();

            if (result == false) {
    	    	
              Logger.instance().logWarning(this.getClass(), "Failed to complete command [" + command.getUUID() + "]");
            }
          }
          else {
    	    	
            Logger.instance().logWarning(this.getClass(), "Failed to execute a command [" + command.getUUID() + "] since it is not executable");
          }
        }

        command.setExecuted(true);
        command.setExecutedResult(result);
    	  
        InboxCommandStore.instance().storeCommand(command);

        // Once the task is terminated, the stored command is neither reported nor closed, and the
        // loop exits on its next check.
        if (isTerminated() == true) {
      	    
          continue;
        }

        if (command.getType() == MisCommand.MIS_COMMAND_TO_CALL_ASYNC_SERVICE) {
    		  
          sys_listener.onAsyncServiceDone(command.getUUID(), result, ((CallRemoteServiceCmd)command).getResponse());  
        }

        MisConnectionAccess.instance().closeCommand(command,
                                                    result);
    	  
        command = null;

        _executedCommandCount += 1;
      }
      catch (Exception e) {
    		
        // On any exception the command goes back into the buffer, unless it was already closed and
        // set to null, so it will be tried again.
        if (command != null) {
            
          pushOneCommand(command);
        }
      }
    } // End of "while(...)"

    pushAllCommandsBackToInbox();

    return;
  }
  
  private void pushAllCommandsBackToInbox() {

    while (true) {
      
      MisCommand cmd = popOneCommand();

      if (cmd == null) {
        
        break;
      }

      InboxCommandStore.instance().pushInBuffer(cmd);
    }
  }
  
  /**
   * The hash comes from `_uuid`, which is generated on demand if null, while `equals` compares
   * task names instead.
   */
  public int hashCode() {
  
    if (_uuid == null) {
    
      try {
        _uuid = (new UUIDGenerator()).getUUID();
      }
      catch (Exception e) {}
    }

    return _uuid.hashCode();
  }
  
  public boolean equals(Object obj) {
   
    if ((obj instanceof ServiceConsumer) == false) {
      
      return false;
    }

    return (getTaskName().equals(((ServiceConsumer)(obj)).getTaskName()));
  }
}
