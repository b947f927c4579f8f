package com.zalteno.ui;

/**
 * Implemented by the host activity. aArg is the value the alert was shown with, handed back unchanged.
 */
public interface ServiceAlertViewListener {

    void onServiceAlertViewConfirmed(int aDialogId, String aArg);

    void onServiceAlertViewCanceled(int aDialogId, String aArg);

}
