/*
 * Shows a message dialog with an optional icon, title, text input and up to two buttons, and
 * reports which button was pressed to the hosting activity. Static helpers fill in defaults and
 * all call the full alertMessage, which packs every option into fragment arguments and shows a
 * retained fragment; onCreate copies them into fields, and onCreateView hides each part whose
 * value is 0 or empty. A button tap calls onCancelClicked or onConfirmClicked, which notify
 * whichever listener interfaces the activity implements, and only then dismisses. Typed text
 * survives recreation through the saved state.
 */
package com.zalteno.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.tna.apps.R;

public class AlertView extends DialogFragment {

    /**
     * Bit combinations of the platform InputType class and variation flags, passed straight to
     * EditText.setInputType; DEFAULT and TEXT are the same value.
     */
    public static final int INPUT_TYPE_DEFAULT = InputType.TYPE_CLASS_TEXT;
    public static final int INPUT_TYPE_TEXT = InputType.TYPE_CLASS_TEXT;
    public static final int INPUT_TYPE_EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    public static final int INPUT_TYPE_NUMBER = InputType.TYPE_CLASS_NUMBER;
    public static final int INPUT_TYPE_TEXT_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    public static final int INPUT_TYPE_NUMBER_PASSWORD = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    /**
     * Starting value of _dialogId; onCreate replaces it with the stored ID, which the short
     * helpers set to 0.
     */
    public static final int ALERT_VIEW_DIALOG_ID_DEFAULT = -1;



    /**
     * Input dialog with confirm and cancel buttons and no icon; the entered text reaches an
     * AlertViewInputListener when confirmed.
     */
    public static void alertInputMessage(Activity aActivity, int aDialogId, String aTitle, String aMessage, int aInputType, String aDefaultInputText) {
        alertMessage(aActivity, aDialogId, 0, aTitle, aMessage, R.string.confirm, R.string.cancel, true, aInputType, aDefaultInputText, null);
    }

    /**
     * Only a confirm button is shown, since the cancel ID 0 hides the cancel button and the icon
     * ID 0 hides the icon.
     */
    public static void alertMessage(Activity aActivity, String aTitle, String aMessage) {
        alertMessage(aActivity, 0, 0, aTitle, aMessage, R.string.confirm, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    /**
     * The error, warning and info helpers differ only in the icon resource, and each passes a null
     * title, which leaves the title label hidden.
     */
    public static void alertErrorMessage(Activity aActivity, String aMessage) {
        alertMessage(aActivity, 0, AppConfig.ALERT_ICON_ERROR, null, aMessage, R.string.confirm, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertErrorMessage(Activity aActivity, int aDialogId, String aMessage) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_ERROR, null, aMessage, R.string.confirm, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertErrorMessage(Activity aActivity, int aDialogId, String aMessage, int aConfirmTitleId) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_ERROR, null, aMessage, aConfirmTitleId, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertErrorMessage(Activity aActivity, int aDialogId, String aMessage, int aConfirmTitleId, int aCancelTitleId) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_ERROR, null, aMessage, aConfirmTitleId, aCancelTitleId, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertWarnningMessage(Activity aActivity, String aMessage) {
        alertMessage(aActivity, 0, AppConfig.ALERT_ICON_WARNNING, null, aMessage, R.string.confirm, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertWarnningMessage(Activity aActivity, int aDialogId, String aMessage) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_WARNNING, null, aMessage, R.string.confirm, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertWarnningMessage(Activity aActivity, int aDialogId, String aMessage, int aConfirmTitleId) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_WARNNING, null, aMessage, aConfirmTitleId, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertWarnningMessage(Activity aActivity, int aDialogId, String aMessage, int aConfirmTitleId, int aCancelTitleId) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_WARNNING, null, aMessage, aConfirmTitleId, aCancelTitleId, false, INPUT_TYPE_DEFAULT, null, null);
    }

    /**
     * The only overload that passes arg, which is handed back through ServiceAlertViewListener.
     */
    public static void alertWarnningMessage(Activity aActivity, int aDialogId, String aMessage, int aConfirmTitleId, int aCancelTitleId, String arg) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_WARNNING, null, aMessage, aConfirmTitleId, aCancelTitleId, false, INPUT_TYPE_DEFAULT, null, arg);
    }

    public static void alertInfoMessage(Activity aActivity, String aMessage) {
        alertMessage(aActivity, 0, AppConfig.ALERT_ICON_INFO, null, aMessage, R.string.confirm, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertInfoMessage(Activity aActivity, int aDialogId, String aMessage) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_INFO, null, aMessage, R.string.confirm, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertInfoMessage(Activity aActivity, int aDialogId, String aMessage, int aConfirmTitleId) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_INFO, null, aMessage, aConfirmTitleId, 0, false, INPUT_TYPE_DEFAULT, null, null);
    }

    public static void alertInfoMessage(Activity aActivity, int aDialogId, String aMessage, int aConfirmTitleId, int aCancelTitleId) {
        alertMessage(aActivity, aDialogId, AppConfig.ALERT_ICON_INFO, null, aMessage, aConfirmTitleId, aCancelTitleId, false, INPUT_TYPE_DEFAULT, null, null);
    }

    /**
     * Every helper ends here; icon and button string IDs of 0 leave those parts out, and the input
     * type matters only when inputEnable is true.
     */
    public static void alertMessage(Activity aActivity, int aDialogId, int aIconResourceId, String aTitle, String aMessage, int aConfirmTitleId, int aCancelTitleId, boolean inputEnable, int inputType, String aDefaultInputText, String arg) {
        AlertView alert_view = new AlertView();
        Bundle args = new Bundle();
        args.putInt("dialog_id", aDialogId);
        args.putInt("icon_resource_id", aIconResourceId);
        args.putString("title", aTitle);
        args.putString("message", aMessage);
        args.putInt("confirm_string_id", aConfirmTitleId);
        args.putInt("cancel_string_id", aCancelTitleId);
        args.putBoolean("input_enable", inputEnable);
        args.putInt("input_type", inputType);
        args.putString("default_input_text", aDefaultInputText);

        args.putString("arg", arg);

        alert_view.setArguments(args);
        // Keeps this fragment object, and so its fields, when the host activity is recreated,
        // instead of building a new one.
        alert_view.setRetainInstance(true);

        alert_view.show(aActivity.getFragmentManager(), "alert_view");
    }

    /**
     * Dialog ID echoed to every listener callback so the host can tell alerts apart.
     */
    int _dialogId = ALERT_VIEW_DIALOG_ID_DEFAULT;
    int _iconResourceId = 0;
    /**
     * String resource IDs for the button labels; 0 hides that button.
     */
    int _cancelStringId = 0;
    int _confirmStringId = 0;
    String _title = "";
    String _message = "";

    boolean _input_enable = false;
    int _input_type = 0;
    /**
     * Current input text: the default or saved text on creation, refreshed from the field on save
     * and on confirm.
     */
    String _input_text = "";

    /**
     * Passed back unchanged through ServiceAlertViewListener; null when the helper supplied none.
     */
    String _arg = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the keys alertMessage writes; title and message fall back to empty, while arg has
        // no fallback.
        _dialogId = getArguments().getInt("dialog_id");
        _iconResourceId = getArguments().getInt("icon_resource_id");
        _title = getArguments().getString("title", "");
        _message = getArguments().getString("message", "");
        _confirmStringId = getArguments().getInt("confirm_string_id");
        _cancelStringId = getArguments().getInt("cancel_string_id");
        _input_enable = getArguments().getBoolean("input_enable");
        _input_type = getArguments().getInt("input_type");
        _arg = getArguments().getString("arg");

        // A saved state means the fragment is being recreated, so the user's typed text takes the
        // place of the default.
        if (savedInstanceState != null) {
            _input_text = savedInstanceState.getString("input_text", "");
        } else {
            _input_text = getArguments().getString("default_input_text", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The field is part of the layout even when the input area is hidden, so its text is read
        // for every dialog.
        EditText input_field = (EditText) getView().findViewById(R.id.input_field);
        _input_text = input_field.getText().toString();
        outState.putString("input_text", _input_text);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent so only the layout is
        // drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Back presses and outside touches are ignored, so the dialog closes through its buttons.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        View view = inflater.inflate(R.layout.alert_view, container);
        ImageView icon_view = (ImageView) view.findViewById(R.id.icon_view);
        TextView title_label = (TextView) view.findViewById(R.id.title_label);
        TextView message_label = (TextView) view.findViewById(R.id.message_label);

        View input_view = view.findViewById(R.id.input_view);

        Button cancel_button = (Button) view.findViewById(R.id.cancel_button);
        Button confirm_button = (Button) view.findViewById(R.id.confirm_button);
        View button_bar = view.findViewById(R.id.button_bar);
        View separator_view = view.findViewById(R.id.separator_view);

        EditText input_field = (EditText) view.findViewById(R.id.input_field);

        // With both IDs 0 the whole bar and its separator are hidden, leaving a dialog with no
        // buttons.
        if (_cancelStringId == 0 && _confirmStringId == 0) {
            button_bar.setVisibility(View.GONE);
            separator_view.setVisibility(View.GONE);
        }

        // Both buttons share one listener, which tells them apart by view ID.
        if (_cancelStringId != 0) {
            cancel_button.setText(_cancelStringId);
            cancel_button.setOnClickListener(_on_click_listener);
        } else {
            cancel_button.setVisibility(View.GONE);
        }

        if (_confirmStringId != 0) {
            confirm_button.setText(_confirmStringId);
            confirm_button.setOnClickListener(_on_click_listener);
        } else {
            confirm_button.setVisibility(View.GONE);
        }

        if (_iconResourceId == 0) {
            icon_view.setVisibility(View.GONE);
        } else {
            icon_view.setVisibility(View.VISIBLE);
            icon_view.setImageResource(_iconResourceId);
        }

        message_label.setText(_message);

        // Covers both null and an empty string, such as the null title from the error, warning and
        // info helpers.
        if (_title != null && _title.length() > 0) {
            title_label.setVisibility(View.VISIBLE);
            title_label.setText(_title);
        } else {
            title_label.setVisibility(View.GONE);
        }

        if (_input_enable) {
            // The field shows _input_text, which is the saved text after recreation and the
            // default otherwise.
            input_view.setVisibility(View.VISIBLE);
            input_field.setInputType(_input_type);
            input_field.setText(_input_text);
        } else {
            input_view.setVisibility(View.GONE);
        }

        return view;
    }

    View.OnClickListener _on_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than the cancel button counts as confirm; dismiss runs after the
            // handler so onConfirmClicked can still read the input field.
            if (v.getId() == R.id.cancel_button) {
                AlertView.this.onCancelClicked(v);
            } else {
                AlertView.this.onConfirmClicked(v);
            }

            dismiss();
        }
    };

    /**
     * An activity may implement both listener types; each one it implements is called,
     * AlertViewListener first.
     */
    public void onCancelClicked(View aView) {
        Activity activity = getActivity();

        if (activity instanceof AlertViewListener) {
            AlertViewListener listener = (AlertViewListener) activity;
            listener.onAlertViewCanceled(_dialogId);
        }

        if (activity instanceof ServiceAlertViewListener) {
            ServiceAlertViewListener listener = (ServiceAlertViewListener) activity;
            listener.onServiceAlertViewCanceled(_dialogId, _arg);
        }
    }

    /**
     * Callbacks run in a fixed order: the typed text to AlertViewInputListener, only for input
     * dialogs, then AlertViewListener, then ServiceAlertViewListener with arg.
     */
    public void onConfirmClicked(View aView) {
        Activity activity = getActivity();

        if (_input_enable) {
            // The text is read here because the dialog is dismissed right after this returns.
            EditText input_field = (EditText) getView().findViewById(R.id.input_field);
            _input_text = input_field.getText().toString();

            if (activity instanceof AlertViewInputListener) {
                AlertViewInputListener listener = (AlertViewInputListener) activity;
                listener.onAlertViewConfirmdText(_dialogId, _input_text);
            }
        }

        if (activity instanceof AlertViewListener) {
            AlertViewListener listener = (AlertViewListener) activity;
            listener.onAlertViewConfirmed(_dialogId);
        }

        if (activity instanceof ServiceAlertViewListener) {
            ServiceAlertViewListener listener = (ServiceAlertViewListener) activity;
            listener.onServiceAlertViewConfirmed(_dialogId, _arg);
        }
    }
}
