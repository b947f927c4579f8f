package com.zalteno.lib.app;

public abstract class AppNotification {
    /** Raised when a notification is posted. The notification parameter will contain the information the poster has chosen to share */
    public void onNotification(Object aBindObject) {
    }

    /**
     * Called right after the one-argument overload on every post, with the posted name added.
     */
    public void onNotification(String name, Object aBindObject) {
    }
}
