/*
 * Tells a host activity which AlertView dialog ID was confirmed or canceled.
 */
package com.zalteno.ui;

public interface AlertViewListener {


    void onAlertViewConfirmed(int aDialogId);

    void onAlertViewCanceled(int aDialogId);

}
