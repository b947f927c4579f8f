package com.zalteno.cone;

/**
 * Soft command listener in misui.
 */
public interface ISoftCommandListener {

    /**
     * Command clicked.
     */
    void onCommandClicked(SoftCommand aCommand, IMisPage aPage);
}
