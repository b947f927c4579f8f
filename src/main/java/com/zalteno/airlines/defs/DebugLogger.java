package com.zalteno.airlines.defs;

/**
 * CLASS
 * 
 * The class which is only used for debug trace.
 */
public class DebugLogger {

	public static void println(String aTag, String aStr) {
	}

	public static void println(String aStr) {
	}

}
