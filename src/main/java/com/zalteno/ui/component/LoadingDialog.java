/*
 * Shows one shared modal loading dialog, built entirely in code, with a large spinner, an optional
 * message and an optional cancel button. The static showDialog overloads create and show the
 * instance under a lock on the first call. Every call then reapplies whichever text and cancel
 * callback that overload covers. hideDialog dismisses the instance and clears the slot, so the
 * next showDialog builds a fresh dialog with the context passed then. The default text and
 * background resource ids sit in static fields that are read only while the dialog is built, so
 * their setters must run before the first show. Pressing cancel runs the stored callback first,
 * then hides the dialog.
 */
package com.zalteno.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog  {
	/**
	 * Guards _instance for all static show and hide calls, so two threads cannot both build a
	 * dialog.
	 */
	private static Object _instance_lock = new Object();
	/**
	 * Holds the one live dialog, or null when none is shown; only showDialog sets it and only
	 * hideDialog clears it.
	 */
	private static LoadingDialog _instance = null;
	
	/**
	 * These are resource ids passed to setText(int). They are read only in buildContentView, so
	 * changing them affects only dialogs built afterwards.
	 */
	private static int _loading_message = 0;
	private static int _cancel_message  = 0;
	private static int LOADING_BACKGROUND = 0;
	private static int CUSTOM_BACKGROUND = 0;
	/**
	 * This field is private and is never assigned anywhere else, so the constructor and
	 * buildContentView always take the full-screen branch.
	 */
	private static boolean ENABLE_CUSTOM_BACKGROUND = true;

	/**
	 * When cancel is pressed this runs before the dialog hides; if it is null, pressing cancel
	 * only hides the dialog.
	 */
	private Runnable _on_canceled_callback = null;
	private Button   _cancel_button  = null;
	private TextView _message_label = null;
	
	// public: static
	// ------------------------------------------------------------------------------------
	public static void showDialog(Context aContext, Runnable aCancelCallback) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				// Construction builds every view, so the resource setters must already have been
				// called.
				_instance = new LoadingDialog(aContext);
				_instance.show();
			}
			
			// This replaces any callback set by an earlier call, including with null.
			_instance.setCancelCallback(aCancelCallback);
		}
	}
	
	public static void showDialog(Context aContext, String aMessage, String aCancelTitle, Runnable aCancelCallback) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new LoadingDialog(aContext);
				_instance.show();
			}
			
			_instance.setMessage(aMessage);
			_instance.setCancelTitle(aCancelTitle);
			_instance.setCancelCallback(aCancelCallback);
		}
	}
	
	/**
	 * This overload hides the cancel button and drops the callback, so the dialog can then only be
	 * closed through hideDialog.
	 */
	public static void showDialog(Context aContext, String aMessage) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new LoadingDialog(aContext);
				_instance.show();
			}
			
			_instance.setMessage(aMessage);
			_instance.setCancelTitle(null);
			_instance.setCancelCallback(null);
		}
	}
	
	/**
	 * The current message is kept, but the cancel button and callback are removed.
	 */
	public static void showDialog(Context aContext) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new LoadingDialog(aContext);
				_instance.show();
			}
			
			_instance.setCancelTitle(null);
			_instance.setCancelCallback(null);
		}
	}
	
	/**
	 * Does nothing when no dialog is shown, so calling it twice is harmless.
	 */
	public static void hideDialog() {
		synchronized(_instance_lock) {
			if (_instance != null) {
				_instance.dismiss();
				_instance = null;
			}
		}
	}
	
	// public
	// ------------------------------------------------------------------------------------
	public void setMessage(String aMessage) {
		// If the views have not been built yet, this does nothing. A null or empty message hides
		// the label rather than leaving a blank line.
		if (_message_label != null) {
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
		// An empty or null title hides the button, so the user cannot trigger the callback; for
		// example, setCancelTitle("") makes the dialog non-dismissable by touch.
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
	
	public void setCancelCallback(Runnable aCallback) {
		_on_canceled_callback = aCallback;
	}
	
	// protected / private
	// ------------------------------------------------------------------------------------
	protected LoadingDialog(Context context) {
		super(context);
		
		// The no-title feature has to be requested before setContentView, or the window rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildContentView(context));
		// Back presses and outside touches do not close the dialog; only the cancel button or
		// hideDialog can.
		setCancelable(false);
		if (ENABLE_CUSTOM_BACKGROUND) {
			// The window fills the screen and uses the custom background, while the centred
			// loading block carries LOADING_BACKGROUND itself.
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
		// # Content View

		LinearLayout content_view = new LinearLayout(context);
		{
			FrameLayout.LayoutParams content_layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			{
				content_layout.gravity = Gravity.CENTER;
			}
			content_view.setLayoutParams(content_layout);
			
			content_view.setGravity(Gravity.CENTER);
			content_view.setOrientation(LinearLayout.VERTICAL);
		}

		// Converts 10 dp to pixels and rounds up; at density 2.625 that is 26.25, which becomes 27
		// px. The same value is reused for padding and margins.
		int padding = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
		
		// ## loading block
		LinearLayout loading_block = new LinearLayout(context);
		{
			LinearLayout.LayoutParams loading_block_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			{
				loading_block_layout.gravity = Gravity.CENTER;
			}
			loading_block.setOrientation(LinearLayout.VERTICAL);
			loading_block.setPadding(padding, padding, padding, padding);
			loading_block.setLayoutParams(loading_block_layout);
			if (ENABLE_CUSTOM_BACKGROUND) {
				loading_block.setBackgroundResource(LOADING_BACKGROUND);
			}
		}
		content_view.addView(loading_block);
		{
			// ### loading bar
			ProgressBar loading_bar = null;
			{
				loading_bar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
			}
			loading_block.addView(loading_bar);
			// A colour of 0 is transparent, so the loading block's background shows through.
			loading_bar.setBackgroundColor(0);

			// ### loading message
			_message_label = new TextView(context);
			{
				_message_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				_message_label.setTextColor(0xFFFFFFFF);
				_message_label.setPadding(0, padding, 0, 0);
				// Shows the default message resource until setMessage replaces or hides it.
				_message_label.setText(_loading_message);
				_message_label.setBackgroundColor(0);
			}
			loading_block.addView(_message_label);
		}

		// The minimum button size is 100 × 50 dp, which is 200 × 100 px at density 2.
		int button_width = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics()));
		int button_height  = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()));

		// ## cancel button
		_cancel_button = new Button(context);
		{
			_cancel_button.setText(_cancel_message);
			_cancel_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			
			_cancel_button.setMinHeight(button_height);
			_cancel_button.setMinWidth(button_width);
			_cancel_button.setPadding(padding, padding, padding, padding);					

			LinearLayout.LayoutParams cancel_button_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			{
				// The top margin matches the padding so the button sits below the loading block.
				cancel_button_layout.topMargin = padding;
			}
			_cancel_button.setLayoutParams(cancel_button_layout);
			_cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback runs while _instance still refers to this dialog. If the
					// callback calls showDialog, that call reuses this dialog, and the hideDialog
					// that follows still dismisses it.
					onCancelClicked();
					hideDialog();
				}
			});
			
			content_view.addView(_cancel_button);
		}
		
		return content_view;
	}
	
	private void onCancelClicked() {
		if (_on_canceled_callback != null) {
			_on_canceled_callback.run();
		}
	}
	
	// public: static
	// ------------------------------------------------------------------------------------
	public static void setLoadingMessage(int aValue) {
		// Static configuration setters take effect only for dialogs constructed afterwards.
		_loading_message = aValue;
	}
	
	public static void setCancelMessage(int aValue) {
		_cancel_message = aValue;
	}
	
	public static void setLoadingBackground(int aValue) {
		LOADING_BACKGROUND = aValue;
	}
	
	public static void setCustomBackground(int aValue) {
		CUSTOM_BACKGROUND = aValue;	}
}
