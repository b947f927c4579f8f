/*
 * Hooks called when a MisDialog is shown and when it is dismissed.
 */
package com.zalteno.cone;

public interface IMisDialogMonitor
{
    void onDialogShown(MisDialog aDialog);
    
    void onDialogDismissed(MisDialog aDialog);
}
