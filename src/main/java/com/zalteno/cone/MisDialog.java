/*
 * Builds and shows an Android AlertDialog from a message, a dialog type, a mode and a list of soft
 * commands. It also plays a sound and can close itself after a timeout. The constructor stores the
 * settings and collects the commands in sorted order without duplicates. show() builds the dialog,
 * wires up to three buttons or a list of items, and creates a Handler on the calling thread. Every
 * close path, whether a click, a cancel or the timeout, goes through dismiss(), which stops the
 * timer and sound, notifies registered monitors and closes the dialog on the thread that showed
 * it.
 */
package com.zalteno.cone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norretix.util.basic.Logger;
import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.util.SoundAlert;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MisDialog
{
	/**
	 * Unique per instance and taken from _id_count; hashCode and equals rely on it alone.
	 */
	private int                _id = -1;

	private Activity           _activity = null;

	private String             _title = "";

	private String             _message = "";

	private MisDialogType      _dialog_type = INFO;

	private MisDialogMode      _dialog_mode = DIALOG_WITH_BUTTONS;

	/**
	 * Milliseconds before show() closes the dialog on its own; FOREVER (0) schedules no timer.
	 */
	private int                _timeout = FOREVER;

	/**
	 * Kept sorted and without duplicates by addCommand; the index in this vector is the button
	 * slot or list position used in show().
	 */
	private Vector             _commands = new Vector();

	private ISoftCommandListener _command_listener = null;

	/**
	 * Integer.MIN_VALUE means no custom sound, so playSound() picks one from the dialog type.
	 */
	private int                _sound_resource_id = Integer.MIN_VALUE;

	private boolean            _cancelable = true;

	private Vector             _monitors = null;

	/**
	 * Both are set only when a timeout is scheduled; dismiss() cancels them and clears the task,
	 * which is how it tells whether a timer is pending.
	 */
	private TimerTask          _timeout_task = null;
	private Timer              _timeout_timer = null;

	private boolean            _shown = false;

	/**
	 * Null before show() and after dismissal; the null checks in dismiss() and the handler keep a
	 * second close from touching a released dialog.
	 */
	private AlertDialog        _dialog = null;

	/**
	 * Reset to null on each show() and set by a click listener just before the command listener is
	 * called.
	 */
	private SoftCommand        _selected_command = null;

	/**
	 * Created at the end of show() on the showing thread; dismiss() uses it to hand the close back
	 * to that thread.
	 */
	private Handler            _dismiss_handler = null;

	public static final int    FOREVER = 0;

	public static MisDialogType         INFO = MisDialogType.INFO;

	public static MisDialogType         CONFIRMATION = MisDialogType.CONFIRMATION;

	public static MisDialogType         QUESTION = MisDialogType.QUESTION;
	
	public static MisDialogType         WARNING = MisDialogType.WARNING;
	
	public static MisDialogType         ERROR = MisDialogType.ERROR;

	public static MisDialogMode         DIALOG_WITH_BUTTONS = MisDialogMode.DIALOG_WITH_BUTTONS;
	
	public static MisDialogMode         DIALOG_WITH_MULTI_CHOICES = MisDialogMode.DIALOG_WITH_MULTI_CHOICES;

	/**
	 * Shared counter that feeds _id; each constructed dialog advances it by one.
	 */
	private static int         _id_count = 0;

	public MisDialog(String aMessage, MisDialogType aDialogType, MisDialogMode aDialogMode,
		int aTimeout, SoftCommand aCommands[], ISoftCommandListener aCommandListener, int aSoundResourceId)
	{
		this(MisPageDisplay.instance().getNativeActivity(), "", aMessage, aDialogType, aDialogMode,
			aTimeout, aCommands, aCommandListener, aSoundResourceId, true);
	}

	public MisDialog(String aTitle, String aMessage, MisDialogType aDialogType, MisDialogMode aDialogMode,
		int aTimeout, SoftCommand aCommands[], ISoftCommandListener aCommandListener, int aSoundResourceId)
	{
		this(MisPageDisplay.instance().getNativeActivity(), aTitle, aMessage, aDialogType, aDialogMode,
			aTimeout, aCommands, aCommandListener, aSoundResourceId, true);
	}

	public MisDialog(String aTitle, String aMessage, MisDialogType aDialogType, MisDialogMode aDialogMode,
		int aTimeout, SoftCommand aCommands[], ISoftCommandListener aCommandListener, int aSoundResourceId,
		boolean aCancelable)
	{
		this(MisPageDisplay.instance().getNativeActivity(), aTitle, aMessage, aDialogType, aDialogMode,
			aTimeout, aCommands, aCommandListener, aSoundResourceId, aCancelable);
	}

	public MisDialog(Activity aActivity, String aMessage, MisDialogType aDialogType, MisDialogMode aDialogMode,
		int aTimeout, SoftCommand aCommands[], ISoftCommandListener aCommandListener, int aSoundResourceId)
	{
		this(aActivity, "", aMessage, aDialogType, aDialogMode, aTimeout, aCommands, aCommandListener, aSoundResourceId, true);
	}

	public MisDialog(Activity aActivity, String aTitle, String aMessage, MisDialogType aDialogType,
		MisDialogMode aDialogMode, int aTimeout, SoftCommand aCommands[], ISoftCommandListener aCommandListener,
		int aSoundResourceId)
	{
		this(aActivity, aTitle, aMessage, aDialogType, aDialogMode, aTimeout, aCommands, aCommandListener, aSoundResourceId, true);
	}

	/**
	 * Every other constructor ends here: those without an activity take the native activity from
	 * MisPageDisplay, and those without aCancelable pass true.
	 */
	public MisDialog(Activity aActivity, String aTitle, String aMessage, MisDialogType aDialogType,
		MisDialogMode aDialogMode, int aTimeout, SoftCommand aCommands[], ISoftCommandListener aCommandListener,
		int aSoundResourceId, boolean aCancelable)
	{
		_id = _id_count ++;

		_activity = aActivity;

		_title = aTitle;

		_message = aMessage;

		_dialog_type = aDialogType;

		_dialog_mode = aDialogMode;

		_timeout = aTimeout;

		_command_listener = aCommandListener;

		_sound_resource_id = aSoundResourceId;

		_cancelable = aCancelable;

		_monitors = new Vector();

		int t_idx;
		// A null command array leaves the dialog with no buttons or items.
		if (aCommands != null)
		{
			for (t_idx = 0; t_idx < aCommands.length; t_idx ++)
			{
				// addCommand drops duplicates and re-sorts, so array order is not kept; the length
				// check below counts the raw array, duplicates included, so four entries holding a
				// duplicate still switch to list mode.
				addCommand(aCommands[t_idx]);
			}

			// More than three commands do not fit as buttons, so show them as a list
			if (aCommands.length > 3)
			{
				_dialog_mode = DIALOG_WITH_MULTI_CHOICES;
			}
		}
	}

	/**
	 * A monitor already present (by equals) is not added again, so it is not notified twice for
	 * one event.
	 */
	public void addMonitor(IMisDialogMonitor aMonitor)
	{
		if (!_monitors.contains(aMonitor))
		{
			_monitors.addElement(aMonitor);
		}
	}

	public int getId()
	{
		return _id;
	}

	/**
	 * Must run on a thread with a Looper, normally the UI thread, because it creates the
	 * AlertDialog and a Handler bound to the current thread; each call builds a fresh dialog and
	 * handler.
	 */
	public void show()
	{
		_shown = true;

		_selected_command = null;

		final int t_timeout = _timeout;
		// With _timeout 5000, the task first runs about 5 seconds later, closes the dialog through
		// dismiss(), then cancels itself so the 10 ms repeat period never fires again.
		if (t_timeout != FOREVER)
		{
			(_timeout_timer = new Timer()).schedule(_timeout_task = new TimerTask()
				{
					public void run()
					{
						dismiss();

						cancel();
					}
				}, t_timeout, 10);
		}

		// Monitors get onDialogShown about 100 ms later on this timer's background thread, not the
		// UI thread; the task cancels its timer after the first run.
		final Timer t_shown_timer = new Timer();
		t_shown_timer.schedule(new TimerTask()
			{
				public void run()
				{
					for (int t_idx = 0; t_idx < _monitors.size(); t_idx ++)
					{
						((IMisDialogMonitor)_monitors.elementAt(t_idx)).onDialogShown(getDialogInstance());
					}

					t_shown_timer.cancel();
				}
			}, 100, 10);
		
		playSound();
		
		final AlertDialog.Builder dlg_builder = new AlertDialog.Builder(_activity);

		dlg_builder.setCancelable(_cancelable);

		// In list mode the message becomes the title and _title is unused, leaving the body for
		// the item list; no icon is set in this mode.
		if (_dialog_mode.equals(DIALOG_WITH_MULTI_CHOICES))
		{
			if ((_message != null) && !_message.equals(""))
			{
				dlg_builder.setTitle(_message);
			}
		}
		else
		{
			dlg_builder.setMessage(_message);

			// A blank or whitespace-only title falls back to the type's default title string, so a
			// WARNING dialog gets the warning title resource.
			if (!_title.trim().equals(""))
			{
				dlg_builder.setTitle(_title.trim());
			}
			else
			{
				if (resolveDialogTitleStringId() != Integer.MIN_VALUE)
				{
					dlg_builder.setTitle(getI18nResourceString(resolveDialogTitleStringId()));
				}
			}
		}

		if (_dialog_mode.equals(DIALOG_WITH_BUTTONS))
		{
			if (resolveDialogIconResourceId() != Integer.MIN_VALUE)
			{
				dlg_builder.setIcon(resolveDialogIconResourceId());
			}
		}

		CharSequence t_labels[] = null;
		if (_dialog_mode.equals(DIALOG_WITH_MULTI_CHOICES))
		{
			t_labels = new CharSequence[_commands.size()];
		}

		int t_idx;
		// In button mode only indexes 0, 1 and 2 get buttons, mapped to positive, neutral and
		// negative; any further command gets no button, which the constructor avoids by switching
		// to list mode above three.
		for (t_idx = 0; t_idx < _commands.size(); t_idx ++)
		{
			final SoftCommand t_command = (SoftCommand)_commands.elementAt(t_idx);

			if (_dialog_mode.equals(DIALOG_WITH_MULTI_CHOICES))
			{
				t_labels[t_idx] = t_command.getLabel();
			}
			else if (_dialog_mode.equals(DIALOG_WITH_BUTTONS))
			{
				if (t_idx == 0)
				{
					dlg_builder.setPositiveButton(t_command.getLabel(), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (which == DialogInterface.BUTTON_POSITIVE)
								{
									_selected_command = (SoftCommand)_commands.elementAt(0);

									if (_command_listener != null)
									{
										// The current page is passed only when this dialog's
										// activity has the same class name as the native activity
										// from MisPageDisplay; for any other activity the listener
										// gets null.
										if (_activity.getClass().getName().equals(MisPageDisplay.instance().getNativeActivity().getClass().getName()))
										{
											_command_listener.onCommandClicked(_selected_command, MisPageContainer.instance().getCurrentPage());
										}
										else
										{
											_command_listener.onCommandClicked(_selected_command, null);
										}
									}

									// Each click path ends in dismiss() so timers, sound and
									// monitors are cleaned up the same way as on a timeout.
									dismiss();
								}
							}
						});
				}
				else if (t_idx == 1)
				{
					dlg_builder.setNeutralButton(t_command.getLabel(), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (which == DialogInterface.BUTTON_NEUTRAL)
								{
									_selected_command = (SoftCommand)_commands.elementAt(1);

									if (_command_listener != null)
									{
										if (_activity.getClass().getName().equals(MisPageDisplay.instance().getNativeActivity().getClass().getName()))
										{
											_command_listener.onCommandClicked(_selected_command, MisPageContainer.instance().getCurrentPage());
										}
										else
										{
											_command_listener.onCommandClicked(_selected_command, null);
										}
									}

									dismiss();
								}
							}
						});
				}
				else if (t_idx == 2)
				{
					dlg_builder.setNegativeButton(t_command.getLabel(), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (which == DialogInterface.BUTTON_NEGATIVE)
								{
									_selected_command = (SoftCommand)_commands.elementAt(2);

									if (_command_listener != null)
									{
										if (_activity.getClass().getName().equals(MisPageDisplay.instance().getNativeActivity().getClass().getName()))
										{
											_command_listener.onCommandClicked(_selected_command, MisPageContainer.instance().getCurrentPage());
										}
										else
										{
											_command_listener.onCommandClicked(_selected_command, null);
										}
									}

									dismiss();
								}
							}
						});
				}
			}
		}

		if (_dialog_mode.equals(DIALOG_WITH_MULTI_CHOICES))
		{
			dlg_builder.setItems(t_labels, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// which is the list position and matches the command index, because
						// t_labels was filled in _commands order.
						_selected_command = (SoftCommand)_commands.elementAt(which);

						if ((_command_listener != null) && (_selected_command != null))
						{
							if (_activity.getClass().getName().equals(MisPageDisplay.instance().getNativeActivity().getClass().getName()))
							{
								_command_listener.onCommandClicked(_selected_command, MisPageContainer.instance().getCurrentPage());
							}
							else
							{
								_command_listener.onCommandClicked(_selected_command, null);
							}
						}

						dismiss();
					}
				});
		}

		// Back key or outside taps, allowed only when _cancelable is true, route through dismiss()
		// so monitors and the timeout are handled as for a click.
		dlg_builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					dismiss();
				}
			});

		_dialog = dlg_builder.create();

		_dialog.show();

		// Lets dismiss() close the dialog on the thread that created it
		_dismiss_handler = new Handler()
			{
				public void handleMessage(Message aMessage)
				{
					if (_dialog != null)
					{
						try
						{
							_dialog.dismiss();

							// After closing, focus goes to the native activity's window decor view
							// when one exists, not to _activity's.
							View t_current_view = MisPageDisplay.instance().getNativeActivity().getWindow().peekDecorView();
							if (t_current_view != null)
							{
								t_current_view.requestFocus();
							}
						}
						catch (Throwable t)
						{
							Logger.instance().logWarning(getClass(),
								"Failed to dismiss MisDialog! (" + t.getMessage() + ")");
						}

						// Cleared even when the dismiss threw, so later calls skip this block.
						_dialog = null;
					}
				}
			};
	}

	/**
	 * Can be called from any thread and more than once; every call stops the sound and notifies
	 * monitors, even when no dialog is open.
	 */
	public void dismiss()
	{
		if (_timeout_task != null)
		{
			_timeout_task.cancel();
			_timeout_timer.cancel();

			_timeout_task = null;
		}

		// Stops the shared SoundAlert instance.
		SoundAlert.instance().stop();

		_shown = false;

		for (int t_idx = 0; t_idx < _monitors.size(); t_idx ++)
		{
			((IMisDialogMonitor)_monitors.elementAt(t_idx)).onDialogDismissed(getDialogInstance());
		}

		if (_dismiss_handler != null)
		{
			// When called from another thread, such as the timeout timer, the close is posted to
			// the handler so the dialog is dismissed on the thread that created it.
			if (_dismiss_handler.getLooper().getThread().getId() != Thread.currentThread().getId())
			{
				_dismiss_handler.sendEmptyMessage(0);
			}
			else if (_dialog != null)
			{
				try
				{
					_dialog.dismiss();

					View t_current_view = MisPageDisplay.instance().getNativeActivity().getWindow().peekDecorView();
					if (t_current_view != null)
					{
						t_current_view.requestFocus();
					}
				}
				catch (Throwable t)
				{
					Logger.instance().logWarning(getClass(),
						"Failed to dismiss MisWaitting! (" + t.getMessage() + ")");
				}

				_dialog = null;
			}
		}
		else if (_dialog != null)
		{
			try
			{
				_dialog.dismiss();

				View t_current_view = MisPageDisplay.instance().getNativeActivity().getWindow().peekDecorView();
				if (t_current_view != null)
				{
					t_current_view.requestFocus();
				}
			}
			catch (Throwable t)
			{
				Logger.instance().logWarning(getClass(),
					"Failed to dismiss MisWaitting! (" + t.getMessage() + ")");
			}

			_dialog = null;
		}
	}

	public boolean isShown()
	{
		return _shown;
	}

	/**
	 * Derived only from _id, matching equals; for id 7 the hash is that of the string "(7)".
	 */
	public int hashCode()
	{
		String t_hash_code = "(" + getId() + ")";

		return t_hash_code.hashCode();
	}

	/**
	 * Two dialogs are equal when their classes have the same name and their ids match; separate
	 * constructions get different ids from the counter.
	 */
	public boolean equals(Object aObj)
	{
		return ((getClass().getName().equals(aObj.getClass().getName()))
			&& (getId() == ((MisDialog)aObj).getId()));
	}

	/**
	 * Skips a command that equals one already present; otherwise inserts it before the first
	 * element for which aCommand.compare returns a negative value, or appends it. If compare puts
	 * the new command before the second of three, it lands at index 1.
	 */
	private void addCommand(SoftCommand aCommand)
	{
		int t_idx;
		for (t_idx = 0; t_idx < _commands.size(); t_idx ++)
		{
			SoftCommand t_command = (SoftCommand)_commands.elementAt(t_idx);

			if (aCommand.equals(t_command))
			{
				return;
			}
		}

		int t_insert_idx = -1;
		for (t_idx = 0; t_idx < _commands.size(); t_idx ++)
		{
			SoftCommand t_command = (SoftCommand)_commands.elementAt(t_idx);

			if (aCommand.compare(t_command) < 0)
			{
				t_insert_idx = t_idx;
				break;
			}
		}

		if (t_insert_idx < 0)
		{
			_commands.addElement(aCommand);
		}
		else
		{
			_commands.insertElementAt(aCommand, t_insert_idx);
		}
	}

	/**
	 * With no custom sound, the per-type sound from ResourceConfiguration is played with false as
	 * the second argument; a custom resource is played with true.
	 */
	private void playSound()
	{
		if (_sound_resource_id == Integer.MIN_VALUE)
		{
			if (_dialog_type.equals(INFO))
			{
				SoundAlert.instance().play(ResourceConfiguration.COMMON.Sound_Dialog_Info, false);
			}
			else if (_dialog_type.equals(WARNING))
			{
				SoundAlert.instance().play(ResourceConfiguration.COMMON.Sound_Dialog_Warning, false);
			}
			else if (_dialog_type.equals(ERROR))
			{
				SoundAlert.instance().play(ResourceConfiguration.COMMON.Sound_Dialog_Error, false);
			}
			else if (_dialog_type.equals(CONFIRMATION))
			{
				SoundAlert.instance().play(ResourceConfiguration.COMMON.Sound_Dialog_Confirmation, false);
			}
			else if (_dialog_type.equals(QUESTION))
			{
				SoundAlert.instance().play(ResourceConfiguration.COMMON.Sound_Dialog_Question, false);
			}
		}
		else
		{
			SoundAlert.instance().play(_sound_resource_id, true);
		}
	}
	
	/**
	 * Maps the type to its default title string id, or Integer.MIN_VALUE when it matches none of
	 * the five constants.
	 */
	private int resolveDialogTitleStringId()
	{
		return ((_dialog_type.equals(INFO))?ResourceConfiguration.COMMON.Alert_Title_Information:((_dialog_type.equals(CONFIRMATION))?ResourceConfiguration.COMMON.Alert_Title_Confirmation:((_dialog_type.equals(WARNING))?ResourceConfiguration.COMMON.Alert_Title_Warnning:((_dialog_type.equals(ERROR))?ResourceConfiguration.COMMON.Alert_Title_Error:((_dialog_type.equals(QUESTION))?ResourceConfiguration.COMMON.Alert_Title_Question:Integer.MIN_VALUE)))));
	}
	
	/**
	 * Same mapping as the title, but for the icon drawable; show() skips setIcon on
	 * Integer.MIN_VALUE.
	 */
	private int resolveDialogIconResourceId()
	{
		return ((_dialog_type.equals(INFO))?ResourceConfiguration.COMMON.Image_Dialog_Info_Type:((_dialog_type.equals(CONFIRMATION))?ResourceConfiguration.COMMON.Image_Dialog_Confirmation_Type:((_dialog_type.equals(WARNING))?ResourceConfiguration.COMMON.Image_Dialog_Warning_Type:((_dialog_type.equals(ERROR))?ResourceConfiguration.COMMON.Image_Dialog_Error_Type:((_dialog_type.equals(QUESTION))?ResourceConfiguration.COMMON.Image_Dialog_Question_Type:Integer.MIN_VALUE)))));
	}

	/**
	 * Lets the anonymous timer tasks pass the outer dialog to monitors.
	 */
	private MisDialog getDialogInstance()
	{
		return this;
	}
	
	/**
	 * Falls back to "UNKNOWN" for the sentinel id, a null activity, null resources or a null
	 * string; a missing resource such as id 42 yields "ID(42) Not Found".
	 */
	private String getI18nResourceString(int aStringResourceId)
	{
		String t_string = "UNKNOWN";
		
		if (aStringResourceId == Integer.MIN_VALUE)
		{
			return t_string;
		}
		
		if (_activity == null)
		{
			return t_string;
		}
		
		Resources t_resource = _activity.getResources();
		if (t_resource == null)
		{
			return t_string;
		}
		
		try
		{
			t_string = t_resource.getString(aStringResourceId);
		}
		catch (Resources.NotFoundException nfe)
		{
			t_string = "ID(" + Integer.toString(aStringResourceId) + ") Not Found";
		}
		
		if (t_string == null)
		{
			t_string = "UNKNOWN";
		}

		return t_string;
	}
}
