/*
 * General checked failure of a record store, for example when RecordStoreFac rejects the
 * configured storage type.
 */
package com.norretix.storage.rms;

public class RecordStoreException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RecordStoreException()
	{
	    super("");
	}
	
	public RecordStoreException(String msg)
	{
	    super(msg);
	}
}
