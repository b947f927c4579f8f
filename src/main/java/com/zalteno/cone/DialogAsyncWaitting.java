/*
 * Shows a modal please-wait MisDialog and, once the dialog reports it is shown, runs the
 * subclass's doAsyncCommand between the optional doPreAction and doPostAction hooks. Every
 * constructor stores the activity, message, parameters and cancel flag, then calls
 * putDialogIntoSystem. That method builds the dialog, registers this object as its monitor and
 * hands the dialog to MisPageContainer. onDialogShown then runs the hooks in order and closes the
 * dialog through the stored handle. Constructors without a message look one up with
 * getI18nResourceString.
 */
package com.zalteno.cone;

import android.app.Activity;
import android.content.res.Resources;

import com.norretix.util.basic.Logger;
import com.zalteno.misui.ResourceConfiguration;

public abstract class DialogAsyncWaitting implements IMisDialogMonitor
{
	/*=============================================
		p u b l i c 	i n t e r f a c e
	 *=============================================*/
	public DialogAsyncWaitting(  )
	{
		super();

		// Use the display's native activity
        _activity = MisPageDisplay.instance().getNativeActivity();
		// _activity must be assigned before this call, because getI18nResourceString reads it to
		// reach the resources; swapping the two lines would always give "UNKNOWN".
		_message = getI18nResourceString( ResourceConfiguration.COMMON.Alert_Text_Please_Wait );
        _parameters = null;
        _cancelable = true;
		// Runs inside the constructor, so the dialog is built and shown before any subclass field
		// initializer or constructor body has run.
		putDialogIntoSystem();
	}
	public DialogAsyncWaitting( Object[] aParameters )
	{
		super();

		// Use the display's native activity
        _activity = MisPageDisplay.instance().getNativeActivity();
        _message = getI18nResourceString( ResourceConfiguration.COMMON.Alert_Text_Please_Wait );
        _parameters = aParameters;
        _cancelable = true;
		putDialogIntoSystem();
	}
	public DialogAsyncWaitting( String aMessage )
	{
		super();

		// Use the display's native activity
        _activity = MisPageDisplay.instance().getNativeActivity();
		_message = aMessage;
        _parameters = null;
        _cancelable = true;
		putDialogIntoSystem();
	}
	public DialogAsyncWaitting( String aMessage, Object[] aParameters )
	{
		super();

		// Use the display's native activity
        _activity = MisPageDisplay.instance().getNativeActivity();
		_message = aMessage;
		_parameters = aParameters;
		_cancelable = true;
		putDialogIntoSystem();
	}
	/**
	 * Only the constructors taking aCancelable can make the dialog non-cancelable; all the others
	 * pass true.
	 */
	public DialogAsyncWaitting( String aMessage, Object[] aParameters, boolean aCancelable )
	{
		super();

		// Use the display's native activity
        _activity = MisPageDisplay.instance().getNativeActivity();
		_message = aMessage;
		_parameters = aParameters;
		_cancelable = aCancelable;
		putDialogIntoSystem();
	}
	public DialogAsyncWaitting( Activity aActivity )
	{
		super();

		_activity = aActivity;
		_message = getI18nResourceString( ResourceConfiguration.COMMON.Alert_Text_Please_Wait );
		_parameters = null;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogAsyncWaitting( Activity aActivity, Object[] aParameters )
	{
		super();

		_activity = aActivity;
        _message = getI18nResourceString( ResourceConfiguration.COMMON.Alert_Text_Please_Wait );
        _parameters = aParameters;
        _cancelable = true;
		putDialogIntoSystem();
	}
	public DialogAsyncWaitting( Activity aActivity, String aMessage )
	{
		super();

		_activity = aActivity;
		_message = aMessage;
		_parameters = null;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogAsyncWaitting( Activity aActivity, String aMessage, Object[] aParameters )
	{
		super();

		_activity = aActivity;
		_message = aMessage;
		_parameters = aParameters;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogAsyncWaitting( Activity aActivity, String aMessage, Object[] aParameters, boolean aCancelable )
	{
		super();

		_activity = aActivity;
		_message = aMessage;
		_parameters = aParameters;
		_cancelable = aCancelable;
		putDialogIntoSystem();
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

    protected Object[] getParameters()
    {
        return _parameters;
    }
    protected Object getParameter( int aIndex )
    {
        Object result = null;
        // A null array and an out-of-range index both give null (index 2 on a two-element array,
        // for example), and so does a stored null.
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
		I n t e r f a c e :   i M i s D i a l o g M o n i t o r
	 *=============================================*/
	@Override
	public void onDialogShown( MisDialog aDialog )
	{
		// Each step has its own catch, so a throwing doPreAction still lets doAsyncCommand run,
		// and a throwing doAsyncCommand still leads to dismiss and doPostAction.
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
		// Dismissal comes after the command and before doPostAction, so the post hook runs once
		// the dialog has already been asked to close.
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
	public void onDialogDismissed( MisDialog aDialog )
	{
	}

    public MisDialog getDialogHandle()
    {
        return _handle;
    }

	/*=============================================
		p r i v a t e 	m e m b e r s
	 *=============================================*/
	private Activity		_activity;
	private MisDialog  	    _handle;
	private String		    _message;
	private Object[]        _parameters;
	private boolean         _cancelable;
	/*=============================================
		p r i v a t e 	h e l p e r s
	 *=============================================*/
	private void putDialogIntoSystem()
	{
		// Passes null for the command array and the listener, and Integer.MIN_VALUE in the
		// position where DialogMultiChoices passes its sound resource id.
		MisDialog dialog = new MisDialog( _activity, 
				"",
				_message,
				MisDialog.INFO,
				MisDialog.DIALOG_WITH_BUTTONS,
				0,
				null,
				null,
				Integer.MIN_VALUE,
				_cancelable
				 );
		dialog.addMonitor( this );
		// _handle is set before showDialog so that onDialogShown can dismiss the dialog even if
		// the container notifies monitors during this call.
		_handle = dialog;
		MisPageContainer.instance().showDialog( dialog );
	}
	/**
	 * Returns "UNKNOWN" for the Integer.MIN_VALUE sentinel, a null activity, null resources or a
	 * null string. An id that the resources lack gives text such as "ID(42) Not Found".
	 */
	private String getI18nResourceString( int aStringResourceId )
	{
		String result = "";

		if ( aStringResourceId == Integer.MIN_VALUE )
		{
			result = "UNKNOWN";
		}
		else
		{
			if ( _activity == null )
			{
				result = "UNKNOWN";
			}
			else
			{
				Resources resources = _activity.getResources();
				if ( resources == null )
				{
					result = "UNKNOWN";
				}
				else
				{
					try
					{
						result = resources.getString( aStringResourceId );
					}
					catch( Resources.NotFoundException tr )
					{
						result = "ID(" + Integer.toString( aStringResourceId ) + ") Not Found";
					}
					if ( result == null )
					{
						result = "UNKNOWN";
					}
				}
			}
		}

		return result;
	}
}
