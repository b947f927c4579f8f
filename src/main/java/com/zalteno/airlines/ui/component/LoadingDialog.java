/*
 * Keeps at most one loading overlay in the process, managed through static showDialog and
 * hideDialog calls guarded by a shared lock. The first showDialog creates and shows the dialog.
 * Later calls reuse it and only update its message, cancel button and cancel callback, ignoring
 * the new context. hideDialog dismisses it and clears the reference, so the next showDialog builds
 * a fresh one. The cancel button runs the stored callback, then hides the dialog.
 */
package com.zalteno.airlines.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalteno.tna.apps.R;

public class LoadingDialog extends Dialog
{
    /**
     * Guards _instance so that creating, updating and clearing the single dialog cannot interleave
     * across threads.
     */
    private static Object _instance_lock = new Object();
    private static LoadingDialog _instance = null;

    /**
     * LOADING_BACKGROUND goes behind the spinner block when ENABLE_CUSTOM_BACKGROUND is true, and
     * on the window itself otherwise.
     */
    private static int LOADING_BACKGROUND = R.drawable.loading_dialog_bg; 
    private static int CUSTOM_BACKGROUND = R.drawable.loading; 
    
    /**
     * True gives a full-screen window with CUSTOM_BACKGROUND; false gives a window sized to its
     * content.
     */
    private static boolean ENABLE_CUSTOM_BACKGROUND = true;
    
    private Runnable _on_canceled_callback = null;
    
    private Button _cancel_button = null;
    private TextView _message_label = null;
    
    // ----- Static method -------------------------------------------------------------------------------------------------------------------------
    
    public static void showDialog(Context aContext, Runnable aCancelCallback)
    {
        // This overload only replaces the callback, so the message and button stay as before. A
        // newly built dialog keeps its default message and a visible button with the default
        // cancel text.
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                _instance = new LoadingDialog(aContext);
                _instance.show();
            }
            
            _instance.setCancelCallback(aCancelCallback);
        }
    }

    /**
     * Sets all three parts; a null or empty message or title hides the matching widget.
     */
    public static void showDialog(Context aContext, String aMessage, String aCancelTitle, Runnable aCancelCallback)
    {
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                _instance = new LoadingDialog(aContext);
                _instance.show();
            }
            
            _instance.setMessage(aMessage);
            _instance.setCancelTitle(aCancelTitle);
            _instance.setCancelCallback(aCancelCallback);
        }
    }

    public static void showDialog(Context aContext, String aMessage)
    {
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                _instance = new LoadingDialog(aContext);
                _instance.show();
            }
            
            // This form always hides the cancel button and clears the callback, so the overlay can
            // only be closed by hideDialog.
            _instance.setMessage(aMessage);
            _instance.setCancelTitle(null);
            _instance.setCancelCallback(null);
        }
    }
    
    /**
     * Keeps the current message but hides the cancel button and clears the callback.
     */
    public static void showDialog(Context aContext)
    {
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                _instance = new LoadingDialog(aContext);
                _instance.show();
            }
            
            _instance.setCancelTitle(null);
            _instance.setCancelCallback(null);
        }
    }
    
    public static void hideDialog()
    {
        synchronized (_instance_lock)
        {
            // Does nothing when no dialog is showing, so repeated calls are harmless.
            if (_instance != null)
            {
                _instance.dismiss();
                _instance = null;
            }
        }
    }
    
    // ----- Instance method -----------------------------------------------------------------------------------------------------------------------
    
    public void setMessage(String aMessage)
    {
        // Has no effect before buildContentView has created the label; a null or empty message
        // hides it instead of showing blank text.
        if (_message_label != null)
        {
            if (aMessage == null || aMessage.length() == 0)
                _message_label.setVisibility(View.GONE);
            else
            {
                _message_label.setVisibility(View.VISIBLE);
                _message_label.setText(aMessage);
            }
        }
    }
    
    public void setCancelTitle(String aTitle)
    {
        // Has no effect before the button exists; a null or empty title hides the button.
        if (_cancel_button != null)
        {
            if (aTitle == null || aTitle.length() == 0)
                _cancel_button.setVisibility(View.GONE);
            else
            {
                _cancel_button.setVisibility(View.VISIBLE);
                _cancel_button.setText(aTitle);
            }
        }
    }
    
    public void setCancelCallback(Runnable aCallback)
    {
        _on_canceled_callback = aCallback;
    }
    
    /**
     * The content is built before the window is sized, and the size and background depend on
     * ENABLE_CUSTOM_BACKGROUND.
     */
    public LoadingDialog(Context context)
    {
        super(context);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContentView(context));
        
        if (ENABLE_CUSTOM_BACKGROUND)
        {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(CUSTOM_BACKGROUND);
        }
        else
        {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawableResource(LOADING_BACKGROUND);
        }
        
        // With cancel disabled, the back key cannot close the overlay; the cancel button or
        // hideDialog must.
        setCancelable(false);
    }
    
    /**
     * Builds a centered column: the spinner and message inside a padded block, then the cancel
     * button below it. It also assigns _message_label and _cancel_button, which the setters depend
     * on.
     */
    public View buildContentView(Context context)
    {
        LinearLayout content_view = new LinearLayout(context);
        FrameLayout.LayoutParams content_layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        content_layout.gravity = Gravity.CENTER;
        content_view.setLayoutParams(content_layout);
        content_view.setGravity(Gravity.CENTER);
        content_view.setOrientation(LinearLayout.VERTICAL);
        
        // 10dp in pixels, rounded up so the padding is never shorter than the dp value.
        int padding = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics()));
        
        LinearLayout loading_block = new LinearLayout(context);
        LinearLayout.LayoutParams loading_block_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loading_block_layout.gravity = Gravity.CENTER;
        loading_block.setOrientation(LinearLayout.VERTICAL);
        loading_block.setPadding(padding, padding, padding, padding);
        loading_block.setLayoutParams(loading_block_layout);
        
        if (ENABLE_CUSTOM_BACKGROUND)
            loading_block.setBackgroundResource(LOADING_BACKGROUND);
 
        content_view.addView(loading_block);
        
        ProgressBar loading_bar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        loading_block.addView(loading_bar);
        loading_bar.setBackgroundColor(Color.TRANSPARENT);
        
        _message_label = new TextView(context);
        _message_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        _message_label.setTextColor(Color.WHITE);
        _message_label.setPadding(0, padding, 0, 0);
        _message_label.setText(R.string.alert_message_loging);
        _message_label.setBackgroundColor(Color.TRANSPARENT);
        loading_block.addView(_message_label);
        
        // Minimum button size of 100 by 50dp, rounded up to whole pixels.
        int button_width = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, context.getResources().getDisplayMetrics()));
        int button_height = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, context.getResources().getDisplayMetrics()));
        
        _cancel_button = new Button(context);
        _cancel_button.setText(R.string.command_cancel);
        _cancel_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        _cancel_button.setMinHeight(button_height);
        _cancel_button.setMinWidth(button_width);
        _cancel_button.setPadding(padding, padding, padding, padding);
        
        LinearLayout.LayoutParams cancel_button_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancel_button_layout.topMargin = padding;
        _cancel_button.setLayoutParams(cancel_button_layout);
        
        _cancel_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback runs while this instance is still registered, and hideDialog then
                // dismisses it and clears the reference.
                onCancelClicked();
                LoadingDialog.hideDialog();
            }
        });
        
        content_view.addView(_cancel_button);
        
        return content_view;
    }
    
    /**
     * Runs the stored callback, if there is one, on the thread that handled the click.
     */
    private void onCancelClicked()
    {
        if (_on_canceled_callback != null)
            _on_canceled_callback.run();
    }
}
