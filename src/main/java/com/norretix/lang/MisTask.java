package com.norretix.lang;

import com.norretix.util.basic.Logger;

/**
 * This is an encapsulation of task thread.
 * <br> You can use this class like the important java.lang.Thread, there will not some exception you have to process.
 */
public abstract class MisTask extends Thread
{
	/** The task name. **/
	private String _task_name = null ;
	/** Termination flag. **/
	private volatile boolean _terminated = true;
	/** An flag to indicate the tasking status. **/
	private volatile boolean _running = false ;
	/** The mutex to synchronize calling. **/
	private Object _mutex = new Object( ) ;
	
	public MisTask ( String aName )
	{
		_task_name = aName ;
	}
	
	public String getTaskName ( )
	{
		return _task_name ;
	}
	
	/**
	 * Asynchronously do task service.
	 * 
	 * @see #waitForAsyncCall()
	 * @see #waitForAsyncCall(long)
	 */
	public void doAysncService ( )
	{
		// Wakes one thread blocked in waitForAsyncCall. If no thread is waiting, the signal is
		// lost.
		synchronized(_mutex)
		{
			_mutex.notify() ;
		}
	}
	
	/**
	 * Wait for an asynchronous call.
	 * @see #waitForAsyncCall(long)
	 */
	public void waitForAsyncCall ( ) throws InterruptedException
	{
		waitForAsyncCall( 0 ) ;
	}
	
	/**
	 * Wait for an asynchronous call.
	 * 
	 * @param aTimeout the maximal time the task thread should wait,unit is millisecond.
	 * If zero is inserted here,means waiting for ever, until {@link #terminate()} is called.
	 */
	public void waitForAsyncCall ( long aTimeout ) throws InterruptedException
	{
		synchronized(_mutex)
		{
			// Returns after a notify, after the timeout or on a spurious wakeup, so callers
			// recheck their own state.
			if(aTimeout == 0)
				_mutex.wait( ) ;
			else
				_mutex.wait( aTimeout ) ;
		}
	}
	
	/**
	 * Waiting until this whole task thread has died.
	 * <br>This method cannot be called by this task self.
	 * 
	 * @see #waitUntilDied(long)
	 */
	public void waitUntilDied ( )
	{
		waitUntilDied( 0 ) ;
	}
	
	/**
	 * Waiting until this whole task thread has died.
	 * <br>This method cannot be called by this task self.
	 * If a specified timeout is given,and when the time has expired, this task won't be end,
	 * it will be forced to finish.
	 * 
	 * @param aTimeout the maximal time the task thread should wait,unit is millisecond.If zero is inserted here, means waiting for ever.
	 * 
	 * @see #waitUntilDied()
	 */
	public void waitUntilDied ( long aTimeout )
	{
		if(aTimeout == 0)
		{
			// Polls every 100 ms; with zero it loops until run() has finished.
			while(isRunning())
			{
				try { sleep(100) ; } catch (Exception e) { }
			}
		}
		else
		{
			// The remaining time is counted down in 100 ms steps. An interrupted sleep does not
			// reduce it.
			long theTimeout = aTimeout ;
			while(isRunning() && theTimeout > 0)
			{
				try { sleep(100) ; theTimeout -= 100 ;} catch (Exception e) { }
			}
			
			if(isRunning())
			{
				Logger.instance().logWarning( this.getClass() , "Force to terminate task \"" + getTaskName( ) + "\"" ) ;
				
				// interrupt only asks the thread to stop; runTask must react to it.
				try { interrupt() ; } catch (Exception e) { }
			}
		}
		
		// The flags are reset here even if the thread is still alive after the interrupt.
		_terminated = true ;
		_running = false ;
	}
	
	/**
	 * Terminate this task.
	 */
	public void terminate ( )
	{
		// The flag is set before the notify, so a woken task sees it.
		_terminated = true;
		doAysncService( ) ;
	}
	
	/**
	 * Determine if this task has been launched.
	 * 
	 * @see #isTerminated()
	 */
	public boolean isRunning ( )
	{
		return _running ;
	}
	
	/**
	 * Determine if the implementation has been invoked {@link #terminate} or not.
	 * 
	 * @see #isRunning()
	 */
	protected boolean isTerminated ( )
	{
		return _terminated ;
	}
	
	@Override
	public final void run ( )
	{
		// The flags are set on the task thread, so isRunning stays false until the thread has
		// actually started.
		_terminated = false;
		_running = true ;
		
		try
		{
			// Exceptions from runTask are logged and not rethrown.
			runTask( );
		}
		catch(Exception e)
		{
			Logger.instance().logWarning( this.getClass() , "Failed to execute task \"" + getTaskName( ) + "\"" ) ;
		}
		
		_terminated = true;
		_running = false ; 
	}
	
	/**
	 * Subclasses do their work here and should return once isTerminated is true.
	 */
	protected abstract void runTask ( ) ;
}
