/*
 * Callback registered through I18nBundle.addMonitor, invoked after each actual locale or resource
 * change.
 */
package com.norretix.util;

public interface I18nBundleMonitor {

    public void onI18nResourceChanged(String aLocale, int aResourceId);
}
