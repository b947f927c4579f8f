/*
 * Checked exception declared by every RecordStore method and by the enumeration's record-loading
 * methods.
 */
package com.norretix.storage.rms;

public class RecordStoreNotOpenException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RecordStoreNotOpenException()
	{
	    super("");
	}
	
	public RecordStoreNotOpenException(String msg)
	{
	    super(msg);
	}
}
