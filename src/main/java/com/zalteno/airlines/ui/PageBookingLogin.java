/*
 * Runs the booking login step, where the user either signs in with a card number and password or
 * continues as a non-member, and can only go on after ticking a confirmation checkbox.
 * onPageOpened wires the back, next and checkbox controls, then calls setListener to wire the
 * member and non-member rows and the note buttons. The next button reads the shared _is_member
 * flag. Non-members go straight to the member-info page with blank contact records. Members are
 * checked for empty fields, then queried asynchronously through the shared MobileBookingService on
 * a clone of the booking data, whose callbacks hide the loading dialog and either show an error or
 * hand the clone onward.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.model.booking.MobileBookingMemberInfo;
import com.zalteno.airlines.service.MobileBookingService;
import com.zalteno.airlines.service.MobileBookingServiceSetting;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageBookingLogin extends PageBooking {

    /**
     * Used as the title of the alert that shows a stack trace when reading the member record
     * fails.
     */
    private static final String TAG = "PageBookingLogin";

    /**
     * Looked up in onPageOpened and read by the forward listener, so they are set before next can
     * be pressed; both are cleared when birthday verification fails.
     */
    private EditText _fqcardno = null;
    private EditText _password = null;
    /**
     * The only input the forward listener branches on; setListener sets it back to true on every
     * page open.
     */
    private boolean _is_member = true;

    public PageBookingLogin(int aViewId, int aPageType) {
        super(aViewId, aPageType);
    }

    @Override
    public void onInitPage() {

    }

    @Override
    public void onPageOpened() {
        super.onPageOpened();
        // The back button is relabelled and asks for confirmation first: OK leaves through
        // popToAppPortal, while Cancel only closes the dialog.
        Button back = (Button) getActivity().findViewById(R.id.back);
        back.setText(getActivity().getString(R.string.mobile_booking_label_11));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.mobile_booking_label_10))
                        .setPositiveButton(getActivity().getString(R.string.command_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                popToAppPortal();
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.command_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });


        setTitle(getI18nResourceString(R.string.page_login_title));
        // Looked up by the id comfirm as it stands in the layout.
        final Button forwardButton = (Button) getActivity().findViewById(R.id.comfirm);
        forwardButton.setText(getI18nResourceString(R.string.next));
        forwardButton.setOnClickListener(_forward_listener);

        // 勾選核取方塊後才可進行下一步
        forwardButton.setEnabled(false);
        _fqcardno = (EditText) getActivity().findViewById(R.id.fqcardno);
        _password = (EditText) getActivity().findViewById(R.id.password);

        // info2 is hidden here for domestic bookings and again inside setListener.
        if (getDataInstance().isDomestic()) {
            getActivity().findViewById(R.id.info2).setVisibility(View.GONE);
        }
        final CheckBox checkbox = (CheckBox) getActivity().findViewById(com.zalteno.lib.R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enabled state follows the checkbox both ways, so unticking disables next
                // again.
                if (isChecked == true) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }
        });


        // Any Throwable from wiring the rows and note buttons is only printed, so the page still
        // opens with back, next and the checkbox already working.
        try {
            setListener();
        } catch (Throwable aThrowable) {
            aThrowable.printStackTrace();
        }

    }

    @Override
    public void onPageBack() {

    }

    private void setListener() {

        final ImageView is_member = (ImageView) getActivity().findViewById(R.id.is_member);
        final ImageView not_member = (ImageView) getActivity().findViewById(R.id.not_member);

        ViewGroup is_member_layout = (ViewGroup) getActivity().findViewById(R.id.is_member_layout);
        ViewGroup not_member_layout = (ViewGroup) getActivity().findViewById(R.id.not_member_layout);

        // Each page open starts in member mode whatever was picked before; the radio images are
        // not reset here.
        _is_member = true;
        is_member_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The flag and the two radio images change together; the images are only visual,
                // and only the flag decides the forward path.
                _is_member = true;
                is_member.setImageResource(R.drawable.btn_radio_on);
                not_member.setImageResource(R.drawable.btn_radio_off);
            }
        });

        not_member_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                _is_member = false;
                is_member.setImageResource(R.drawable.btn_radio_off);
                not_member.setImageResource(R.drawable.btn_radio_on);
            }
        });


        Button button = (Button) getActivity().findViewById(com.zalteno.lib.R.id.info);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the shared note page with NOTICE_RESOURCE[4]: setNote is called first with
                // TYPE_NORMAL, then with the resource, and the tapped button's label becomes the
                // note title.
                PageBookingNote page = (PageBookingNote) MisPageContainer.instance()
                        .getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);
                page.setNote(PageBookingNote.TYPE_NORMAL);
                page.setNote(PageBookingNote.NOTICE_RESOURCE[4]);
                page.setNoteTitle(((Button) v).getText().toString());

                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
            }
        });

        // 國內線要隱藏第二個說明按鈕
        if (getDataInstance().isDomestic()) {
            getActivity().findViewById(R.id.info2).setVisibility(View.GONE);
        } else {
            // Only non-domestic bookings show this second button, which opens the same note page
            // with NOTICE_RESOURCE[3].
            Button button2 = (Button) getActivity().findViewById(R.id.info2);
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PageBookingNote page = (PageBookingNote) MisPageContainer.instance()
                            .getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);
                    page.setNote(PageBookingNote.TYPE_NORMAL);
                    page.setNote(PageBookingNote.NOTICE_RESOURCE[3]);
                    page.setNoteTitle(((Button) v).getText().toString());

                    MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
                }
            });
        }
    }

    private View.OnClickListener _forward_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The non-member path resets both contact slots to new MobileBookingMemberInfo objects
            // with index 0 and passes the page's own instance, not a clone, to the member-info
            // page.
            if (!_is_member) {
                PageBookingMemberInfo page = (PageBookingMemberInfo) MisPageContainer.instance()
                        .getSpecificPage(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO);
                getDataInstance().setContactInfo(new MobileBookingMemberInfo(getDataInstance(), 0));
                getDataInstance().setContactInfo2(new MobileBookingMemberInfo(getDataInstance(), 0));
                page.setDataInstance(getDataInstance());
                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO, true);
            } else {
                MobileBookingDataInstance instance = getDataInstance();
                // With no data instance the member path does nothing: no dialog, no query and no
                // navigation.
                if (instance != null) {

                    // Each missing field adds a newline plus its message; for example, both fields
                    // empty gives the not_completed text followed by two lines, err_8 and err_9,
                    // and no query is sent.
                    StringBuilder errs = new StringBuilder();
                    String fqcardno = _fqcardno.getText().toString();
                    if (fqcardno == null || fqcardno.length() == 0) {
                        errs.append("\n" + getI18nResourceString(R.string.mobile_booking_main_err_8));
                    }

                    String password = _password.getText().toString();
                    if (password == null || password.length() == 0) {
                        errs.append("\n" + getI18nResourceString(R.string.mobile_booking_main_err_9));
                    }

                    if (errs.length() > 0) {
                        String err_message = getI18nResourceString(R.string.mobile_booking_main_not_completed) + errs.toString();
                        new DialogNotification(err_message, MisDialogType.ERROR, 0);
                    } else {

                        // The query and every later step use this clone instead of the page's
                        // instance; on success the clone, not the original, becomes the
                        // member-info page's data.
                        final MobileBookingDataInstance new_instance = (MobileBookingDataInstance) getDataInstance().clone();


                        // Both callbacks are fields on the shared service and are assigned before
                        // doAsyncQuery, so they are in place when the query ends; each press of
                        // next replaces the ones set by the previous press.
                        final MobileBookingService service = MobileBookingService.getInstance();

                        service.failedCallback = service.new FailedCallBack() {

                            @Override
                            public void run() {
                                // The dialog work is posted with runOnUiThread, and
                                // error_pack.error_message is read inside the posted runnable.
                                Runnable uiRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        String error_message = error_pack.error_message;
                                        LoadingDialog.hideDialog();
                                        new DialogNotification(error_message, MisDialogType.ERROR, 0);
                                    }
                                };
                                getActivity().runOnUiThread(uiRunnable);
                            }
                        };
                        service.finishedCallback = new Runnable() {
                            @Override
                            public void run() {
                                Runnable newUiRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // If verifyBirthday(null) fails, both fields are
                                            // cleared, an err_31 alert is shown, the loading
                                            // dialog is hidden and the method returns without
                                            // navigating.
                                            if (!new_instance.verifyBirthday(null)) {

                                                _fqcardno.setText("");
                                                _password.setText("");

                                                new AlertDialog.Builder(getActivity())
                                                        .setMessage(getActivity().getString(R.string.mobile_booking_main_err_31))
                                                        .setPositiveButton(getActivity().getString(R.string.command_ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }).show();
                                                LoadingDialog.hideDialog();
                                                return;
                                            }

                                            // Member record 0 is filled from emsNode. A Throwable
                                            // from this read or from the birthday check shows its
                                            // full stack trace in an alert titled TAG and stops
                                            // the flow.
                                            new_instance.getMemberInfo(0).read(new_instance.emsNode);
                                        } catch (Throwable aThrowable) {


                                            String message = Util.getStackTrace(aThrowable);
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle(TAG).setMessage(message).show();
                                            LoadingDialog.hideDialog();
                                            return;
                                        }


                                        // Record 0 is marked as a member, and then both contact
                                        // slots on the clone are reset to new
                                        // MobileBookingMemberInfo objects with index 0.
                                        new_instance.getMemberInfo(0).isMember(true);

                                        new_instance.setContactInfo(new MobileBookingMemberInfo(new_instance, 0));
                                        new_instance.setContactInfo2(new MobileBookingMemberInfo(new_instance, 0));

                                        PageBookingMemberInfo page = (PageBookingMemberInfo) MisPageContainer.instance()
                                                .getSpecificPage(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO);

                                        page.setDataInstance(new_instance);
                                        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO, true);
                                        // The loading dialog is hidden only after the page switch
                                        // has been requested.
                                        LoadingDialog.hideDialog();
                                    }
                                };

                                getActivity().runOnUiThread(newUiRunnable);
                            }
                        };

                        // The loading dialog is shown before the query starts, and the runnable
                        // given to it calls service.cancel.
                        LoadingDialog.showDialog(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                service.cancel();
                            }
                        });

                        try {
                            // The request XML is built from the card number and password exactly
                            // as typed, and is sent with the BOOKING_HMWS39 setting.
                            service.doAsyncQuery(new_instance, new_instance.getHMWS39RequestXml(fqcardno, password), MobileBookingServiceSetting.BOOKING_HMWS39);
                        } catch (Exception e) {
                            // An exception from starting the query is only printed; hideDialog is
                            // called only from the two callbacks.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
}
