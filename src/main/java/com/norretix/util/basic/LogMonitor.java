/*
 * Receiver for log text, taking it either as plain text or as a line.
 */
package com.norretix.util.basic;

public interface LogMonitor {

	public void logText(String aText);
	
	public void logTextLine(String aText);
	
}
