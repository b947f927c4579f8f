package com.zalteno.cone;

import android.app.Activity;

import com.norretix.util.basic.Logger;
import com.zalteno.misui.ResourceConfiguration;

/**
 * A dialog with a single OK button. doPostAction runs at most once per showing, whether the user
 * clicks OK or the dialog is dismissed.
 */
public class DialogNotification implements IMisDialogMonitor
{
	/*=============================================
		p u b l i c 	i n t e r f a c e
	 *=============================================*/
	public DialogNotification( String message, MisDialogType type, int timeout )
	{
		super();

		// Use the display's native activity
        _activity = MisPageDisplay.instance().getNativeActivity();
        _message = message;
        _type = type;
        _timeout = timeout;
        _sound_resource_id = Integer.MIN_VALUE;
        _cancelable = true;
		putDialogIntoSystem();
	}
	public DialogNotification( String message, MisDialogType type, int timeout, int sound_resource_id )
	{
		super();

		// Use the display's native activity
        _activity = MisPageDisplay.instance().getNativeActivity();
		_message = message;
		_type = type;
		_timeout = timeout;
		_sound_resource_id = sound_resource_id;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogNotification( String message, MisDialogType type, int timeout, int sound_resource_id, boolean cancelable )
	{
		super();

		// Use the display's native activity
        _activity = MisPageDisplay.instance().getNativeActivity();
		_message = message;
		_type = type;
		_timeout = timeout;
		_sound_resource_id = sound_resource_id;
		_cancelable = cancelable;
		putDialogIntoSystem();
	}
	public DialogNotification( Activity activity, String message, MisDialogType type, int timeout )
	{
		super();

		_activity = activity;
		_message = message;
		_type = type;
		_timeout = timeout;
		_sound_resource_id = Integer.MIN_VALUE;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogNotification( Activity activity, String message, MisDialogType type, int timeout, int sound_resource_id )
	{
		super();

		_activity = activity;
		_message = message;
		_type = type;
		_timeout = timeout;
		_sound_resource_id = sound_resource_id;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogNotification( Activity activity, String message, MisDialogType type, int timeout, int sound_resource_id, boolean cancelable )
	{
		super();

		_activity = activity;
		_message = message;
		_type = type;
		_timeout = timeout;
		_sound_resource_id = sound_resource_id;
		_cancelable = cancelable;
		putDialogIntoSystem();
	}

    /* h e l p e r */
	protected void doPreAction()
	{
		// do nothing;
	}
	protected void doPostAction()
	{
		// do nothing;
	}

	/*=============================================
		I n t e r f a c e :   i M i s D i a l o g M o n i t o r
	 *=============================================*/
	@Override
	public void onDialogShown( MisDialog aDialog )
	{
		// pre action
		try
		{
			doPreAction();
		}
		catch( Throwable tr )
		{
			Logger.instance().logOut( "Failed to doAsyncCommand (" + tr.getMessage() + ")" );
			tr.printStackTrace();
		}
		
		// reset flag
		_post_action_invoked = false;
	}
	@Override
	public void onDialogDismissed( MisDialog aDialog )
	{
		// An OK click and a dismissal can both arrive for one showing, and the flag keeps the post
		// action to one call. Here the call is not wrapped in try, and the flag is set only after
		// it returns.
		if ( _post_action_invoked != true )
		{
			doPostAction();
			_post_action_invoked = true;
		}
	}

    public MisDialog getDialogHandle()
    {
        return _handle;
    }

	/*=============================================
		p r i v a t e 	m e m b e r s
	 *=============================================*/
    private boolean			_post_action_invoked = false;

    private Activity		_activity;
	private MisDialog  	    _handle;
	private String		    _message;
	private MisDialogType   _type;
	private int             _timeout;
	private int             _sound_resource_id;
	private boolean         _cancelable;
	/*=============================================
		p r i v a t e 	h e l p e r s
	 *=============================================*/
	private void putDialogIntoSystem()
	{
		MisDialog dialog = new MisDialog( _activity, 
				"",
				_message,
				_type,
				MisDialog.DIALOG_WITH_BUTTONS,
				_timeout,
				new SoftCommand[] { new SoftCommand( MisPageDisplay.instance().getI18nResourceString( ResourceConfiguration.COMMON.Command_Text_OK ), SoftCommand.OK, 0 ) }, // set OK
				new ISoftCommandListener()
                {
                    @Override
                    public void onCommandClicked( SoftCommand aCommand, IMisPage aPage )
                    {
                        try
                        {
                            // This is the same once-only guard as onDialogDismissed. A throw here
                            // is caught after the flag check, so the flag stays false.
                            if ( _post_action_invoked != true )
                            {
                                doPostAction();
                                _post_action_invoked = true;
                            }
                        }
                        catch ( Throwable tr )
                        {
                            tr.printStackTrace();
                        }
                    }
                },
				_sound_resource_id,
				_cancelable
				 );
		dialog.addMonitor( this );
		// The handle is stored before the dialog is shown.
		_handle = dialog;
		MisPageContainer.instance().showDialog( dialog );
	}
}
