/*
 * Asks a question in a MisDialog of type DIALOG_WITH_MULTI_CHOICES and passes the SoftCommand the
 * user clicks to the subclass's doChoiceCommand. Each constructor fills the fields, using the
 * display's native activity when none is given, Integer.MIN_VALUE for the sound id and true for
 * cancelable. It then calls putDialogIntoSystem, which builds the dialog with an inline click
 * listener, registers this object as monitor and shows it through MisPageContainer. Both monitor
 * callbacks are empty, so this class never closes the dialog itself; getDialogHandle exposes the
 * dialog for that.
 */
package com.zalteno.cone;

import android.app.Activity;

public abstract class DialogMultiChoices implements IMisDialogMonitor
{
    /*=============================================
		p u b l i c 	i n t e r f a c e
	 *=============================================*/
	public DialogMultiChoices( String question, SoftCommand[] choices )
	{
		_activity = MisPageDisplay.instance().getNativeActivity();
		_question = question;
		_parameters = null;
		_choices = choices;
		// Integer.MIN_VALUE is the no-sound value for the constructors that take no
		// sound_resource_id.
		_sound_resource_id = Integer.MIN_VALUE;
		_cancelable = true;
		// Called last, after every field it reads has been assigned; a subclass constructor body
		// runs only after the dialog is already shown.
		putDialogIntoSystem();
	}
	public DialogMultiChoices( String question, Object[] parameters, SoftCommand[] choices )
	{
		_activity = MisPageDisplay.instance().getNativeActivity();
		_question = question;
		_parameters = parameters;
		_choices = choices;
		_sound_resource_id = Integer.MIN_VALUE;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogMultiChoices( String question, Object[] parameters, SoftCommand[] choices, int sound_resource_id )
	{
		_activity = MisPageDisplay.instance().getNativeActivity();
		_question = question;
		_parameters = parameters;
		_choices = choices;
		_sound_resource_id = sound_resource_id;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogMultiChoices( String question, Object[] parameters, SoftCommand[] choices, int sound_resource_id, boolean cancelable )
	{
		_activity = MisPageDisplay.instance().getNativeActivity();
		_question = question;
		_parameters = parameters;
		_choices = choices;
		_sound_resource_id = sound_resource_id;
		_cancelable = cancelable;
		putDialogIntoSystem();
	}
	public DialogMultiChoices( Activity activity, String question, SoftCommand[] choices )
	{
		_activity = activity;
		_question = question;
		_parameters = null;
		_choices = choices;
		_sound_resource_id = Integer.MIN_VALUE;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogMultiChoices( Activity activity, String question, Object[] parameters, SoftCommand[] choices )
	{
		_activity = activity;
		_question = question;
		_parameters = parameters;
		_choices = choices;
		_sound_resource_id = Integer.MIN_VALUE;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogMultiChoices( Activity activity, String question, Object[] parameters, SoftCommand[] choices, int sound_resource_id )
	{
		_activity = activity;
		_question = question;
		_parameters = parameters;
		_choices = choices;
		_sound_resource_id = sound_resource_id;
		_cancelable = true;
		putDialogIntoSystem();
	}
	public DialogMultiChoices( Activity activity, String question, Object[] parameters, SoftCommand[] choices, int sound_resource_id, boolean cancelable )
	{
		_activity = activity;
		_question = question;
		_parameters = parameters;
		_choices = choices;
		_sound_resource_id = sound_resource_id;
		_cancelable = cancelable;
		putDialogIntoSystem();
	}

    /* h e l p e r */
	protected void doChoiceCommand( SoftCommand aChoice )
	{
	}

    protected Object[] getParameters()
    {
        return _parameters;
    }
    protected Object getParameter( int aIndex )
    {
        Object result = null;
        // A null array and an out-of-range index both give null, the same result as a stored null.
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
    protected SoftCommand[] getChoices()
    {
        // Returns the array given to the constructor, which is the same array handed to the
        // dialog, so getChoice indices refer to those choices.
        return _choices;
    }
    protected SoftCommand getChoice( int aIndex )
    {
        SoftCommand result = null;
        // Same bounds rule as getParameter: getChoice(3) on a three-element array returns null.
        if( _choices != null && aIndex >= 0 && aIndex < _choices.length )
        {
            result = _choices[ aIndex ];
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
	}
	/**
	 * Empty, so nothing runs when the dialog closes without a choice unless a subclass overrides
	 * it.
	 */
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
	private String		    _question;
	private Object[]        _parameters;
	private SoftCommand[]   _choices;
	private int             _sound_resource_id;
	private boolean         _cancelable;
	/*=============================================
		p r i v a t e 	h e l p e r s
	 *=============================================*/
	private void putDialogIntoSystem()
	{
		// The title is empty and the choices come from getChoices; each click is routed through
		// the anonymous listener below.
		MisDialog dialog = new MisDialog( _activity, 
				"",
				_question,
				MisDialog.INFO,
				MisDialog.DIALOG_WITH_MULTI_CHOICES,
				0,
				getChoices(),
				new ISoftCommandListener()
				{
					@Override
					public void onCommandClicked( SoftCommand aCommand, IMisPage aPage )
					{
						// A throwing doChoiceCommand is only printed, so the exception never
						// reaches MisDialog's click handling.
						try
						{
							doChoiceCommand( aCommand );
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
		// The handle is stored before showDialog so getDialogHandle returns the dialog as soon as
		// it is shown.
		_handle = dialog;
		MisPageContainer.instance().showDialog( dialog );
	}
}
