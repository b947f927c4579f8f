/*
 * Wraps an indeterminate, non-cancelable Android ProgressDialog and tells registered
 * IMisWaittingMonitor objects when waiting starts and ends. show() displays the dialog, creates a
 * Handler on the calling thread and, about 10 ms later on a Timer thread, reports the start if the
 * dialog is still shown. dismiss() reports the end at once and closes the dialog either directly
 * or through that Handler when called from another thread. Instances are told apart by an id taken
 * from a static counter.
 */
package com.zalteno.cone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norretix.util.basic.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 *  Progress dialog that notifies its monitors when started and terminated
 */
public class MisWaitting
	{ 
		private static int _id_count = 0;
		
		private int _id = -1;
		
		private Activity _activity = null;
		private String _title = "";
		private String _message = "";
		private boolean _shown = false;
		private Vector _monitors = null;
		private ProgressDialog _dialog = null;
		private Handler _dismiss_handler = null;
		
		public MisWaitting()
		{
			// MisPageDisplay.construct() must have run first; before that, instance() returns
			// null.
			this(MisPageDisplay.instance().getNativeActivity(), "", "");
			return;
		}

		public MisWaitting(String aMessage)
		{
			this(MisPageDisplay.instance().getNativeActivity(), "", aMessage);
			return;
		}

		public MisWaitting(String aTitle, String aMessage)
		{
			this(MisPageDisplay.instance().getNativeActivity(), aTitle, aMessage);
			return;
		}
		
		public MisWaitting(Activity aActivity)
		{
			this(aActivity, "", "");
			return;
		}

		public MisWaitting(Activity aActivity, String aMessage)
		{
			this(aActivity, "", aMessage);
			return;
		}
		
		public MisWaitting(Activity aActivity, String aTitle, String aMessage)
		{
			_id = _id_count ++;
			
			_activity = aActivity;
			_title = aTitle;
			_message = aMessage;
			_shown = false;
			
			_monitors = new Vector();
			
			return;
		}
		
		public void addMonitor(IMisWaittingMonitor aMonitor)
		{
			// Duplicates are judged by the monitor's equals.
			if ( _monitors.contains(aMonitor) )
			{
				return;
			}
			
			_monitors.addElement(aMonitor);
			
			return;
		}
		
		public int getId()
		{
			return _id;
		}
		
		public String getTitle()
		{
			return _title;
		}
		
		public String getMessage()
		{
			return _message;
		}
		
		/**
		 *  Note: The dismiss handler is bound to the calling thread
		 */
		public void show()
		{
			_shown = true;
			_dialog = ProgressDialog.show(_activity, _title, _message, true, false);
			
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{	                     
					@Override
					public void onCancel(DialogInterface aDialogInterface)
					{
						dismiss();
						return;
					}
				}

			);
			
			// new Handler() binds to the Looper of the thread calling show(), so that thread needs
			// a Looper; dismiss compares its own thread against this one.
			_dismiss_handler = new Handler()
				{
					@Override
					public void handleMessage(Message aMessage)
					{	
						if ( _dialog != null )
						{
							try {
								_dialog.dismiss();

								View current_view = MisPageDisplay.instance().getNativeActivity().getWindow().peekDecorView();
								if ( current_view != null )
								{
									current_view.requestFocus();
								}
							} catch ( Throwable e ) {
								Logger.instance().logWarning(getClass(), "Failed to dismiss MisWaitting! (" + e.getMessage() + ")");
							}
							_dialog = null;
						}
						
						return;
					}
				}
			
			;
			
			final Timer timer = new Timer();
			// Scheduled with a 10 ms delay and period but cancels itself on its first run, so
			// monitors get one start notice on the Timer thread, and none if dismiss came first.
			timer.schedule(new TimerTask()
				{	     
					@Override
					public void run()
					{
						// Notify started!
						synchronized ( _monitors )
						{
							if ( _shown )
							{
								for ( int idx = 0; idx < _monitors.size(); idx ++ )
								{
									IMisWaittingMonitor monitor = (IMisWaittingMonitor) _monitors.elementAt(idx);
									monitor.onWaittingStarted(getWaittingInstance());
								}
							}
						}
						
						timer.cancel();
						return;
					}
				}

			, 10L, 10L
			
			);
			
			return;
		}
		
		public void dismiss()
		{
			// Monitors are notified on every call, even if the dialog was never shown or was
			// already dismissed.
			synchronized ( _monitors )
			{
				_shown = false;
				
				// Notify terminated!
				for ( int idx = 0; idx < _monitors.size(); idx ++ )
				{
					IMisWaittingMonitor monitor = (IMisWaittingMonitor) _monitors.elementAt(idx);
					monitor.onWaittingTerminated(getWaittingInstance());
				}
			}
			
			// Prepare to dismiss in correct thread
			if ( (_dismiss_handler != null) 
					&&
			     (_dismiss_handler.getLooper().getThread().getId() != Thread.currentThread().getId()) 
			)
			{
				_dismiss_handler.sendEmptyMessage(0);
			}
			else
			{
				if ( _dialog != null )
				{
					try {
						_dialog.dismiss();

						// Focus goes back to the decor view of MisPageDisplay's activity, which
						// need not be _activity.
						View current_view = MisPageDisplay.instance().getNativeActivity().getWindow().peekDecorView();
						if ( current_view != null )
						{
							current_view.requestFocus();
						}
					} catch ( Throwable e ) {
						Logger.instance().logWarning(getClass(), "Failed to dismiss MisWaitting! (" + e.getMessage() + ")");
					}
					_dialog = null;
				}
			}
			
			return;
		}
		
		/**
		 * Query if the waitting is being shown
		 */
		public boolean isShown()
		{
			return _shown;
		}
		
		@Override
		public int hashCode()
		{
			String object_sn = "(" + getId() + ")";
			return object_sn.hashCode();
		}
		
		@Override
		public boolean equals(Object aObj)
		{
			// Equality depends only on class name and id, matching hashCode, which also uses only
			// the id.
			return ( this.getClass().getName().equals(aObj.getClass().getName())
					 &&
					 ( this.getId() == ((MisWaitting) aObj).getId() )
				   );
		}
		
		/**
		 * Get the waitting instance, used in inner classes
		 */
		private MisWaitting getWaittingInstance()
		{
			// The anonymous classes in show() call this to pass the outer instance, since this
			// inside them is the anonymous object.
			return this;
		}
	}
