/*
 * Pairs an error code with its message, both empty by default.
 */
package com.zalteno.airlines.model;

public class ErrorPack {
	public String error_code = "";
	public String error_message = "";

	@Override
	public String toString() {
		return "error_code: " + error_code + ", error_message: " + error_message;
	}
}
