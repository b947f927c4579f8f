/*
 * Shows one shared modal loading dialog whose views come from a layout resource inflated at
 * construction. The layout id and the ids of its message label and cancel button come from static
 * setters. The showDialog overloads create and show the instance under a lock, then set the
 * message, cancel title and listener, with null meaning hidden or none. Cancellation uses the
 * Dialog's own OnCancelListener: hideDialog calls cancel(), which dismisses the dialog and fires
 * the listener, and the cancel button calls hideDialog.
 */
package com.zalteno.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MSLoadingDialog extends Dialog  {
	private static Object _instance_lock = new Object();
	private static MSLoadingDialog _instance = null;
	
	/**
	 * These are layout and view ids read only while the dialog is built, so they must be set
	 * before the first show.
	 */
	private static int _dialog_progress_resource_id = 0;
	private static int _message_label_resource_id = 0;
	private static int _cancel_button_resource_id = 0;
	private static int LOADING_BACKGROUND = 0;
	private static int CUSTOM_BACKGROUND = 0;
	private static boolean ENABLE_CUSTOM_BACKGROUND = true;

	private Button   _cancel_button  = null;
	private TextView _message_label = null;
	
	// public: static
	// ------------------------------------------------------------------------------------
	public static void showDialog(Context aContext, DialogInterface.OnCancelListener aCancelCallback) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new MSLoadingDialog(aContext);
				_instance.show();
			}
			
			// This overload clears the message and hides the button. The listener then fires only
			// when hideDialog runs.
			_instance.setMessage(null);
			_instance.setCancelTitle(null);			
			_instance.setCancelCallback(aCancelCallback);
		}
	}
	
	public static void showDialog(Context aContext, String aMessage, String aCancelTitle, DialogInterface.OnCancelListener aCancelCallback) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new MSLoadingDialog(aContext);
				_instance.show();
			}
			
			_instance.setMessage(aMessage);
			_instance.setCancelTitle(aCancelTitle);
			_instance.setCancelCallback(aCancelCallback);
		}
	}
	
	public static void showDialog(Context aContext, String aMessage) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new MSLoadingDialog(aContext);
				_instance.show();
			}
			
			_instance.setMessage(aMessage);
			_instance.setCancelTitle(null);
			_instance.setCancelCallback(null);
		}
	}

	public static void showDialog(Context aContext) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new MSLoadingDialog(aContext);
				_instance.show();
			}
			
			_instance.setMessage(null);
			_instance.setCancelTitle(null);
			_instance.setCancelCallback(null);
		}
	}
	
	public static void hideDialog() {
		synchronized(_instance_lock) {
			if (_instance != null) {
				// Uses cancel() rather than dismiss(), so the OnCancelListener fires on every
				// hide, not only on a button press.
				_instance.cancel();
				_instance = null;
			}
		}
	}
	
	// public
	// ------------------------------------------------------------------------------------
	public void setMessage(String aMessage) {
		if (_message_label != null) {
			// A null or empty message hides the label. If the layout has no view with the
			// configured id, the label is null and this does nothing.
			if ((aMessage == null) || (aMessage.length() == 0)) {
				_message_label.setVisibility(View.GONE);
			}
			else {
				_message_label.setVisibility(View.VISIBLE);
				_message_label.setText(aMessage);
			}
		}
	}
	
	public void setCancelTitle(String aTitle) {
		if (_cancel_button != null) {
			if ((aTitle == null || aTitle.length() == 0)) {
				_cancel_button.setVisibility(View.GONE);
			}
			else {
				_cancel_button.setVisibility(View.VISIBLE);
				_cancel_button.setText(aTitle);
			}
		}
	}
	
	/**
	 * Registers the listener on the current singleton, which showDialog always assigns before
	 * calling this; a null value removes the listener.
	 */
	public void setCancelCallback(DialogInterface.OnCancelListener aCallback) {
		_instance.setOnCancelListener(aCallback);
	}
	
	// protected / private
	// ------------------------------------------------------------------------------------
	protected MSLoadingDialog(Context context) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildContentView(context));
		// Back presses and outside touches do not close the dialog, so the listener fires only
		// through hideDialog.
		setCancelable(false);
		if (ENABLE_CUSTOM_BACKGROUND) {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			getWindow().setBackgroundDrawableResource(CUSTOM_BACKGROUND);
		}
		else {
			getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			getWindow().setBackgroundDrawableResource(LOADING_BACKGROUND);
		}
		setCancelable(false);
	}
	
	public View buildContentView(Context context) {
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the layout without a parent; the window takes the view through setContentView.
		ViewGroup content_view = (ViewGroup)inflater.inflate(_dialog_progress_resource_id, null);

		_message_label = (TextView)content_view.findViewById(_message_label_resource_id);

		_cancel_button = (Button)content_view.findViewById(_cancel_button_resource_id);
		// The layout may omit the button; in that case only hideDialog can close the dialog.
		if (_cancel_button != null) {
			_cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View aView) {
					// Routes through hideDialog so the singleton slot is cleared and the cancel
					// listener fires.
					hideDialog();
				}
			});
		}
		
		return content_view;
	}
	
	// public: static
	// ------------------------------------------------------------------------------------
	public static void setLoadingBackground(int aValue) {
		// These setters affect only dialogs constructed after they are called.
		LOADING_BACKGROUND = aValue;
	}	
	
	public static void setCustomBackground(int aValue) {
		CUSTOM_BACKGROUND = aValue;	}
	
	public static void setMessageLabel(int aValue) {
		_message_label_resource_id = aValue;
	}
	
	public static void setCancelButtonResourceID(int aValue) {
		_cancel_button_resource_id = aValue;
	}
	
	public static void setDialogProgressResourceID(int aValue) {
		_dialog_progress_resource_id = aValue;	
	}
}
