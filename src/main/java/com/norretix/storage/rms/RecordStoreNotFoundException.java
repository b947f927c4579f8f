/*
 * Checked exception declared by both RecordStoreFac methods, which look up a store by its name.
 */
package com.norretix.storage.rms;

public class  RecordStoreNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RecordStoreNotFoundException()
	{
	    super("");
	}
	
	public RecordStoreNotFoundException(String msg)
	{
	    super(msg);
	}
}
