/*
 * Lets a host activity receive the text typed into a confirmed AlertView.
 */
package com.zalteno.ui;

public interface AlertViewInputListener {

    void onAlertViewConfirmdText(int aDialogId, String aText);

}
