/*
 * Checked exception declared by the RecordStore add and set methods and by
 * RecordStoreFac.openRecordStore.
 */
package com.norretix.storage.rms;

public class RecordStoreFullException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RecordStoreFullException()
	{
	    super("");
	}
	
	public RecordStoreFullException(String msg)
	{
	    super(msg);
	}
}
