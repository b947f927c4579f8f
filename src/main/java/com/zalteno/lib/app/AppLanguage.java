/*
 * Always returns the fixed code zh_tw, whatever the device language.
 */
package com.zalteno.lib.app;

public class AppLanguage {
	public static String getCurrentLanguage() {
		return "zh_tw";
	}
}
