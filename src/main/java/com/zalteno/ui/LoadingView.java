package com.zalteno.ui;

import android.app.Activity;

import com.zalteno.airlines.ui.component.LoadingDialog;

/**
 * The app's loading overlay (LoadingDialog) under the name the pages call. One overlay shows at a
 * time, so the dialog id is not needed to hide it.
 */
public class LoadingView {

    public static void showLoading(Activity aActivity, int aDialogId, String aMessage) {
        LoadingDialog.showDialog(aActivity, aMessage);
    }

    public static void hideLoading() {
        LoadingDialog.hideDialog();
    }
}
