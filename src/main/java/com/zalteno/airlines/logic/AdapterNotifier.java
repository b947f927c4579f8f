/*
 * A one-method callback contract: implementers react to onNotify, which takes and returns nothing.
 */
package com.zalteno.airlines.logic;

public interface AdapterNotifier {

	void onNotify();
	
}
