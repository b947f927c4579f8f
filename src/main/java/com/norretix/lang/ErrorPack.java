/*
 * Holds a mutable error code and message pair, which start as UNKNOWN_ERROR and an empty string
 * until the setters replace them.
 */
package com.norretix.lang;

public class ErrorPack
{
	/**
	 * Integer.MAX_VALUE marks a code that no caller has set yet.
	 */
	public static final int UNKNOWN_ERROR =  Integer.MAX_VALUE;
	
	private int _error_code = UNKNOWN_ERROR;
	private String _error_msg = "";
	
	public ErrorPack()
	{
		_error_code = UNKNOWN_ERROR;
		_error_msg = "";
	}
	
	public void setErrorCode(int aErrorCode) 
	{
		_error_code = aErrorCode;
	}
	
	public int getErrorCode() 
	{
		return _error_code;
	}
	
	public void setErrorMessage(String aErrorMesaage) 
	{
		_error_msg = aErrorMesaage;
	}
	
	public String getErrorMessage() 
	{
		return _error_msg;
	}
}
