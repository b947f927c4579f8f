/*
 * Checked exception that FileBasedRecordEnumeration throws when its cursor would leave the list.
 */
package com.norretix.storage.rms;

public class InvalidRecordIDException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidRecordIDException()
	{
	    super("");
	}
	
	public InvalidRecordIDException(String msg)
	{
	    super(msg);
	}
}
