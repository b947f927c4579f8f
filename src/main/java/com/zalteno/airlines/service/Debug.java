package com.zalteno.airlines.service;

// ***************************************************** //
// *** To careful: Do not to enable Debug mode!
// ***************************************************** //
public interface Debug {
	public final static boolean ENABLE = false;
}
