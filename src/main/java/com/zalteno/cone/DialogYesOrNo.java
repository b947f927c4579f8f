/*
 * Abstract base for a two-button yes/no question dialog that is shown as soon as it is
 * constructed. Every constructor stores the owning activity first (either given, or taken from
 * MisPageDisplay's native activity). It then stores the question, optional parameters, button
 * labels, sound id and cancelable flag, and finally calls putDialogIntoSystem. That method wraps
 * the labels in OK and BACK soft commands and builds a MisDialog whose listener routes clicks to
 * doYesCommand or doNoCommand by comparing labels. It then registers this object as the dialog's
 * monitor and hands the dialog to MisPageContainer. Subclasses override the command and monitor
 * hooks and read parameters back through getParameter.
 */
package com.zalteno.cone;

import android.app.Activity;
import android.content.res.Resources;

import com.zalteno.misui.ResourceConfiguration;

/**
 * This is abstraction of yes or no question dialog class, in the standard styl.
 */
public abstract class DialogYesOrNo implements IMisDialogMonitor
{
    /**
     * Owner of the dialog and the source of Resources for the default labels; when it is null, the
     * default labels resolve to "UNKNOWN".
     */
    private Activity _activity = null;
    /**
     * Assigned by putDialogIntoSystem, which every constructor calls last, so it is null only
     * while construction is still running.
     */
    private MisDialog _handle = null;
    
    private String _question = "";
    /**
     * Caller-supplied payload, held as the same array reference; it may be null, which
     * getParameter treats as no parameters.
     */
    private Object[] _parameters = null;
    /**
     * The yes and no labels are both the button text and the keys the click listener matches
     * against; if they are equal, every click takes the yes branch.
     */
    private String _yes_command_name = "";
    private String _no_command_name = "";
    /**
     * Integer.MIN_VALUE is the value stored when no sound is given; it is passed to MisDialog
     * unchanged.
     */
    private int _sound_resource_id = Integer.MIN_VALUE;
    private boolean _cancelable = true;
    
    /**
     * Set the question string for show, this will use default buttons.
     */
    public DialogYesOrNo(String question)
    {
        // Assigned before the labels are resolved, because getI18nResourceString reads
        // this._activity.
        this._activity = MisPageDisplay.instance().getNativeActivity();
        
        this._question = question;
        this._parameters = null;
        // Default labels are the localized OK and Cancel strings from the common resource
        // configuration.
        this._yes_command_name = this.getI18nResourceString(ResourceConfiguration.COMMON.Command_Text_OK);
        this._no_command_name = this.getI18nResourceString(ResourceConfiguration.COMMON.Command_Text_Cancel);
        this._sound_resource_id = Integer.MIN_VALUE;
        this._cancelable = true;
        
        // Runs last so the dialog is built from the values just stored; it also runs before any
        // subclass constructor body, so subclass fields are not yet set while the dialog is
        // created and shown.
        this.putDialogIntoSystem();
    }
    
    /**
     * Set the question string for show, this will use default buttons.
     */
    public DialogYesOrNo(String question, Object[] parameters)
    {
        this._activity = MisPageDisplay.instance().getNativeActivity();
        
        this._question = question;
        this._parameters = parameters;
        this._yes_command_name = this.getI18nResourceString(ResourceConfiguration.COMMON.Command_Text_OK);
        this._no_command_name = this.getI18nResourceString(ResourceConfiguration.COMMON.Command_Text_Cancel);
        this._sound_resource_id = Integer.MIN_VALUE;
        this._cancelable = true;
        
        this.putDialogIntoSystem();
    }
    
    /**
     * Set the question string for show.
     */
    public DialogYesOrNo(
        String question, Object[] parameters, String yes_command_name, String no_command_name)
    {
        this._activity = MisPageDisplay.instance().getNativeActivity();
        
        this._question = question;
        this._parameters = parameters;
        this._yes_command_name = yes_command_name;
        this._no_command_name = no_command_name;
        this._sound_resource_id = Integer.MIN_VALUE;
        this._cancelable = true;
        
        this.putDialogIntoSystem();
    }
    
    /**
     * Set the question string for show.
     */
    public DialogYesOrNo(
        String question, Object[] parameters, String yes_command_name, String no_command_name,
        int sound_resource_id)
    {
        this._activity = MisPageDisplay.instance().getNativeActivity();
        
        this._question = question;
        this._parameters = parameters;
        this._yes_command_name = yes_command_name;
        this._no_command_name = no_command_name;
        this._sound_resource_id = sound_resource_id;
        this._cancelable = true;
        
        this.putDialogIntoSystem();
    }
    
    /**
     * Only this constructor and the matching one taking an Activity let the caller make the dialog
     * non-cancelable; all others pass true.
     */
    public DialogYesOrNo(
        String question, Object[] parameters, String yes_command_name, String no_command_name,
        int sound_resource_id, boolean cancelable)
    {
        this._activity = MisPageDisplay.instance().getNativeActivity();
        
        this._question = question;
        this._parameters = parameters;
        this._yes_command_name = yes_command_name;
        this._no_command_name = no_command_name;
        this._sound_resource_id = sound_resource_id;
        this._cancelable = cancelable;
        
        this.putDialogIntoSystem();
    }
    
    /**
     * Set the question string for show, this will use default buttons.
     */
    public DialogYesOrNo(Activity activity, String question)
    {
        // Uses the given activity instead of the MisPageDisplay one, including for resolving the
        // default labels.
        this._activity = activity;
        
        this._question = question;
        this._parameters = null;
        this._yes_command_name = this.getI18nResourceString(ResourceConfiguration.COMMON.Command_Text_OK);
        this._no_command_name = this.getI18nResourceString(ResourceConfiguration.COMMON.Command_Text_Cancel);
        this._sound_resource_id = Integer.MIN_VALUE;
        this._cancelable = true;
        
        this.putDialogIntoSystem();
    }
    
    /**
     * Set the question string for show, this will use default buttons.
     */
    public DialogYesOrNo(Activity activity, String question, Object[] parameters)
    {
        this._activity = activity;
        
        this._question = question;
        this._parameters = parameters;
        this._yes_command_name = this.getI18nResourceString(ResourceConfiguration.COMMON.Command_Text_OK);
        this._no_command_name = this.getI18nResourceString(ResourceConfiguration.COMMON.Command_Text_Cancel);
        this._sound_resource_id = Integer.MIN_VALUE;
        this._cancelable = true;
        
        this.putDialogIntoSystem();
    }
    
    /**
     * Set the question string for show.
     */
    public DialogYesOrNo(
        Activity activity, String question, Object[] parameters, String yes_command_name, 
        String no_command_name)
    {
        this._activity = activity;
        
        this._question = question;
        this._parameters = parameters;
        this._yes_command_name = yes_command_name;
        this._no_command_name = no_command_name;
        this._sound_resource_id = Integer.MIN_VALUE;
        this._cancelable = true;
        
        this.putDialogIntoSystem();
    }
    
    /**
     * Set the question string for show.
     */
    public DialogYesOrNo(
        Activity activity, String question, Object[] parameters, String yes_command_name, 
        String no_command_name, int sound_resource_id)
    {
        this._activity = activity;
        
        this._question = question;
        this._parameters = parameters;
        this._yes_command_name = yes_command_name;
        this._no_command_name = no_command_name;
        this._sound_resource_id = sound_resource_id;
        this._cancelable = true;
        
        this.putDialogIntoSystem();
    }
    
    public DialogYesOrNo(
        Activity activity, String question, Object[] parameters, String yes_command_name, 
        String no_command_name, int sound_resource_id, boolean cancelable)
    {
        this._activity = activity;
        
        this._question = question;
        this._parameters = parameters;
        this._yes_command_name = yes_command_name;
        this._no_command_name = no_command_name;
        this._sound_resource_id = sound_resource_id;
        this._cancelable = cancelable;
        
        this.putDialogIntoSystem();
    }
    
    public MisDialog getDialogHandle()
    {
        return this._handle;
    }
    
    private void putDialogIntoSystem()
    {
        // The yes label becomes the OK command and the no label the BACK command.
        SoftCommand[] cmds = new SoftCommand[]
        {
            new SoftCommand(this._yes_command_name, SoftCommand.OK, 0),
            new SoftCommand(this._no_command_name, SoftCommand.BACK, 0)
        };
        // The dialog gets an empty title, the question as its text, the question style with
        // buttons, and the stored sound id and cancelable flag.
        this._handle = new MisDialog(
            this._activity, "", this._question, MisDialog.QUESTION, 
            MisDialog.DIALOG_WITH_BUTTONS, 0, cmds, new ISoftCommandListener() 
            {
                @Override
                public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) 
                {
                    // Dispatch is by label text, not command type: yes is checked first, so a
                    // label equal to both runs only doYesCommand, and a label matching neither
                    // does nothing.
                    if (aCommand.getLabel().equals(DialogYesOrNo.this._yes_command_name)) 
                    {
                        try
                        {
                            DialogYesOrNo.this.doYesCommand();
                        }
                        catch (Throwable t)
                        {
                            // Any Throwable from a subclass handler is printed and dropped, so it
                            // never reaches the caller of the listener.
                            t.printStackTrace();
                        }
                    }
                    else if (aCommand.getLabel().equals(DialogYesOrNo.this._no_command_name)) 
                    {
                        try
                        {
                            DialogYesOrNo.this.doNoCommand();
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }
                }
            }, this._sound_resource_id, this._cancelable);
        // The monitor is added before the dialog is handed to the container, so this object is
        // already registered when showing starts.
        this._handle.addMonitor(this);
        MisPageContainer.instance().showDialog(this._handle);
    }
    
    /**
     * Empty hook; subclasses override it, or the dismissal hook below, to react to the dialog
     * appearing or closing.
     */
    @Override
    public void onDialogShown(MisDialog aDialog)
    {
        // Nothing at present.
    }
    
    @Override
    public void onDialogDismissed(MisDialog aDialog)
    {
        // Nothing at present.
    }
    
    /**
     * The default click handlers are empty; subclasses override the one whose answer needs action.
     */
    protected void doYesCommand()
    {
        // Nothing at present.
    }
    
    protected void doNoCommand()
    {
        // Nothing at present.
    }
    
    protected Object[] getParameters()
    {
        return this._parameters;
    }
    
    /**
     * Returns null both for a null parameter array and for an index out of range. For example,
     * with two parameters, indexes -1 and 2 give null while 0 and 1 return the stored elements; a
     * stored null element looks the same.
     */
    protected Object getParameter(int aIndex)
    {
        if (this._parameters == null)
            return null;
        else if (aIndex < 0 || aIndex >= this._parameters.length)
            return null;
        else
            return this._parameters[aIndex];
    }
    
    /**
     * Resolves a string resource through the activity, returning "UNKNOWN" when the id is
     * Integer.MIN_VALUE, when no activity or Resources is available, or when the lookup yields
     * null.
     */
    private String getI18nResourceString(int aStringResourceId)
    {
        if (aStringResourceId == Integer.MIN_VALUE)
            return "UNKNOWN";
        
        if (this._activity == null)
            return "UNKNOWN";
        
        Resources resources = this._activity.getResources();
        if (resources == null)
            return "UNKNOWN";
        
        String result = null;
        try
        {
            result = resources.getString(aStringResourceId);
        }
        catch (Resources.NotFoundException e)
        {
            // A missing resource gives a marker naming the id instead of throwing; for example, id
            // 42 yields "ID(42) Not Found".
            result = "ID(" + Integer.toString(aStringResourceId) + ") Not Found";
        }
        
        if (result == null)
            return "UNKNOWN";
        else
            return result;
    }
    
}
