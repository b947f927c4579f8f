package com.zalteno.cone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norretix.util.basic.Logger;

/**
 * Building an instance shows a waiting indicator at once. When the indicator reports it has
 * started, this class runs doPreAction, then doAsyncCommand, then dismisses the indicator, then
 * runs doPostAction.
 */
public abstract class AsyncWaittingIndicator implements IMisWaittingMonitor
{
	/*=============================================
		p u b l i c 	i n t e r f a c e
	 *=============================================*/
	public AsyncWaittingIndicator(  )
	{
		this( "", null );
	}
	public AsyncWaittingIndicator( String aMessage )
	{
		this( aMessage, null );
	}
	public AsyncWaittingIndicator( Object[] aParameters )
	{
		this( "", aParameters );
	}
	public AsyncWaittingIndicator( String aMessage, Object[] aParameters )
	{
        _activity = MisPageDisplay.instance().getNativeActivity();
        _message = aMessage;
        _parameters = aParameters;
		// This runs inside the superclass constructor, so fields declared in a subclass are not
		// yet assigned when the indicator is put up.
		putWaittingIntoSystem();
	}
	public AsyncWaittingIndicator( Activity aActivity )
	{
		this( aActivity, "", null );
	}
	public AsyncWaittingIndicator( Activity aActivity, String aMessage )
	{
		this( aActivity, aMessage, null );
	}
	public AsyncWaittingIndicator( Activity aActivity, Object[] aParameters )
	{
		this( aActivity, "", aParameters );
	}
	public AsyncWaittingIndicator( Activity aActivity, String aMessage, Object[] aParameters )
	{
		_activity = aActivity;
		_message = aMessage;
		_parameters = aParameters;
		putWaittingIntoSystem();
	}

    /* h e l p e r */
	protected abstract void doAsyncCommand();


	protected void doPreAction()
	{
		// Do Nothing;
	}
	protected void doPostAction()
	{
		// Do Nothing;
	}

	protected void doUiTask( int aTaskId, Bundle aTaskParameters )
	{
        // Do nothing
	}
	protected void submitUiTaskCommand( int aTaskId, Bundle aTaskParameters )
	{
		// The task is posted only when the caller is on a different thread from the handler's
		// Looper. On that same thread it runs inline.
		if ( _ui_handler != null &&
				( _ui_handler.getLooper().getThread().getId() != Thread.currentThread().getId() ) )
		{
			Message msg = Message.obtain();
			// handleMessage unboxes obj as an Integer, so the task id must travel in obj. The
			// Bundle travels as message data.
			msg.obj = new Integer( aTaskId );
			msg.setData( aTaskParameters );
			_ui_handler.sendMessage( msg );
		}
		else
		{
			// Failures of an inline task are logged and swallowed, never rethrown to the caller.
			try
			{
				doUiTask( aTaskId, aTaskParameters );
			}
			catch( Throwable tr )
			{
				Logger.instance().logWarning( this.getClass(), "Failed to submitUiTaskCommand! (" + tr.getMessage() + ")" );
			}
		}
	}

    protected Object[] getParameters()
    {
        return _parameters;
    }
    protected Object getParameter( int aIndex )
    {
        Object result = null;
        // A null array, a negative index or an index past the end all give null rather than
        // throwing.
        if( _parameters != null && aIndex >= 0 && aIndex < _parameters.length )
        {
            result = _parameters[ aIndex ];
        }
        else
        {
            result = null;
        }
        return result;
    }

	/*=============================================
		I n t e r f a c e :   i M i s W a i t t i n g M o n i t o r
	 *=============================================*/
	@Override
	public void onWaittingStarted( MisWaitting aWaitting )
	{
		try
		{
			doPreAction();
		}
		catch( Throwable tr )
		{
			Logger.instance().logOut( "Failed to doAsyncCommand (" + tr.getMessage() + ")" );
			tr.printStackTrace();
		}

		try
		{
			doAsyncCommand();
		}
		catch( Throwable tr )
		{
			Logger.instance().logOut( "Failed to doAsyncCommand (" + tr.getMessage() + ")" );
			tr.printStackTrace();
		}
		// Every earlier failure is caught, so the indicator is dismissed even when the command
		// threw. doPostAction runs only after dismissal.
		_handle.dismiss();

		try
		{
			doPostAction();
		}
		catch( Throwable tr )
		{
			Logger.instance().logOut( "Failed to doPostAction (" + tr.getMessage() + ")" );
			tr.printStackTrace();
		}
	}
	@Override
	public void onWaittingTerminated( MisWaitting aWaitting )
	{
	}

    public MisWaitting getWaittingHandle()
    {
        return _handle;
    }

	/*=============================================
		p r i v a t e 	m e m b e r s
	 *=============================================*/
	private Activity		_activity;
	private MisWaitting _handle;
	private String		 _message;
	private Object[] _parameters;
	/**
	 * A Handler made with no arguments binds to the Looper of the thread that ran the constructor,
	 * and that thread needs one.
	 */
	private Handler 	_ui_handler;
	/*=============================================
		p r i v a t e 	h e l p e r s
	 *=============================================*/
	private void putWaittingIntoSystem()
	{
		/* create a handler */
		_ui_handler = new Handler( )
		{
			/* (non-Javadoc)
			 * @see android.os.Handler#handleMessage(android.os.Message)
			 */
			@Override
			public void handleMessage( Message aMessage )
			{
				doUiTask( ( ( Integer ) aMessage.obj ).intValue(), aMessage.getData() );
			}
		};

		MisWaitting waitting = new MisWaitting( _activity, _message );
		waitting.addMonitor( AsyncWaittingIndicator.this );
		// The handle is stored before showing, because onWaittingStarted dismisses through it.
		_handle = waitting;
		MisPageContainer.instance().showWaitting( waitting );
	}

}
