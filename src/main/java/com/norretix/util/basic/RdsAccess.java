/*
 * Wraps each record store and record enumeration call in a static method that turns the store's
 * checked exceptions into IOException, so callers handle one exception type. A caller opens a
 * store with openRecordStore and passes that handle to the record methods. It may walk records
 * through enumerateRecords and the next/current helpers, then closes the store with
 * safeCloseRecordStore. Each store method reads the store name first so its error message can name
 * the store, and maps the specific exceptions to messages with a reason in brackets. Only the
 * general RecordStoreException is logged before being rethrown. The class holds no mutable state,
 * so calls share nothing.
 */
package com.norretix.util.basic;

import com.norretix.storage.rms.InvalidRecordIDException;
import com.norretix.storage.rms.RecordComparator;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordFilter;
import com.norretix.storage.rms.RecordStore;
import com.norretix.storage.rms.RecordStoreEntity;
import com.norretix.storage.rms.RecordStoreException;
import com.norretix.storage.rms.RecordStoreFac;
import com.norretix.storage.rms.RecordStoreFullException;
import com.norretix.storage.rms.RecordStoreNotFoundException;
import com.norretix.storage.rms.RecordStoreNotOpenException;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.util.Date;

//=================================================================================================
/**
 * This class is used to wrap record store access methods and to convert
 * record store exceptions into IOExceptions.
 * 
 */
//=================================================================================================
public class RdsAccess
{
	private static final boolean TIME_COST_LOG = false;
	
	/**
	 * Open the record store.
	 * <p>
	 * If the record store does not exist, it will be created.
	 * 
	 * @param aRecordStoreName the name of the record store
	 * 
	 * @return The valid record store reference
	 * 
	 * @throws IOException If failed to open the record store
	 */
	public static final RecordStore openRecordStore(String aRecordStoreName)
	   throws IOException
	{
		// Starts as null so the check after the try can catch a factory that returns nothing
		// without throwing.
		RecordStore rs = null;
		try
		{
			(new Date()).getTime();
			// The second argument asks the factory to create the store when it is absent, as the
			// method's contract states; a not-found exception is still mapped below.
			rs = RecordStoreFac.openRecordStore(aRecordStoreName, true);
			(new Date()).getTime();
		}
		catch (RecordStoreFullException rsfe)
		{
			// Only the message survives: in the full and not-found cases the original exception is
			// neither chained nor logged, so the reason in brackets is all a caller sees.
			throw new IOException("Failed to open record store \"" + aRecordStoreName + "\" (Record Store is full)");
		}
		catch (RecordStoreNotFoundException rsnfe)
		{
			throw new IOException("Failed to open record store \"" + aRecordStoreName + "\" (Record Store is not found)");
		}
		catch (RecordStoreException rse)
		{
			// Unexpected failures are logged with message and stack before being replaced, because
			// the thrown IOException carries neither the cause nor its trace.
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to open record store \"" + aRecordStoreName + "\" (Unexpected Exception)");
		}
		if (rs == null)
			throw new IOException("Failed to open record store \"" + aRecordStoreName + "\"");

		return rs;
	}
	
	/**
	 * Returns the free space reported by the store, or -1 for a null store instead of throwing, so
	 * callers must treat a negative result as no store.
	 */
	public static final long getSizeAvailable(RecordStore rs) throws IOException
	{	
		if (rs == null)
		{
			return -1;
		}
		
		long size = 0;
		// Message default used when the name could not be read; getName sits inside the try, so if
		// it throws the not-open exception the message keeps this value.
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			// Only the not-open case is mapped here; this method has no general
			// RecordStoreException branch.
			size = rs.getSizeAvailable();
			(new Date()).getTime();
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to get the available size of record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		return size;
	}

	/**
	 * Same null rule as getSizeAvailable: a null store gives -1 rather than an exception, so -1
	 * must not be read as a record count.
	 */
	public static final int getNumRecords(RecordStore rs) throws IOException
	{	
		
		if (rs == null)
		{
			return -1;
		}
		
		int numRecords = 0;
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			numRecords = rs.getNumRecords();
			(new Date()).getTime();
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to get the record count of record store \"" + rds_name + "\" (Record Store is not opened)");		
		}
		
		return numRecords;
	}

	/**
	 * Close the record store
	 * <p>
	 * This method should be called by the calling modules once they no longer
	 * need to access the record store.
	 * 
	 * @param rs the record store to close; nothing is done if it is null
	 */
	public static final void safeCloseRecordStore(RecordStore rs) throws IOException
	{	
		// Closing null is a no-op, so cleanup paths may pass a handle whose open failed and left
		// it null.
		if (rs == null)
		{
			return;
		}
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			// Unlike the null case, a not-open failure here is reported as an IOException rather
			// than ignored.
			rs.closeRecordStore();
			(new Date()).getTime();
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to close record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to close record store \"" + rds_name + "\" (Unexpected Exception)");
		}
	}
	
	/**
	 * Unlike the size and count helpers, a null store is an error here. The new record ID chosen
	 * by the store is returned unchanged, and metaInfo, data, offset and numBytes reach the store
	 * as given, with no range check in this method.
	 */
	public static final int addRecord(RecordStore rs, Buffer metaInfo, byte[] data, int offset, int numBytes) throws IOException
	{
		
		if (rs == null)
			throw new IOException("The passed in record store is null");
		
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			int record_id = rs.addRecord(metaInfo, data, offset, numBytes);
			(new Date()).getTime();
			return record_id;
		}
		catch (RecordStoreFullException rsfe)
		{
			throw new IOException("Failed to add record in record store \"" + rds_name + "\" (Record Store is full)");
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to add record in record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to add record in record store \"" + rds_name + "\" (Unexpected Exception)");
		}
	}
	
	/**
	 * Passes the whole array to the store in one call and returns the store's result array as-is;
	 * a failure gives one message for the batch, with no sign of which entity failed.
	 */
	public static final RecordStoreEntity[] addRecords(RecordStore rs, RecordStoreEntity[] entities) throws IOException
	{
		
		if (rs == null)
			throw new IOException("The passed in record store is null");
		
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			RecordStoreEntity[] added_records = rs.addRecords(entities);
			(new Date()).getTime();
			return added_records;
		}
		catch (RecordStoreFullException rsfe)
		{
			throw new IOException("Failed to add records in record store \"" + rds_name + "\" (Record Store is full)");
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to add records in record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to add records in record store \"" + rds_name + "\" (Unexpected Exception)");
		}
	}

	/**
	 * Replaces the record with the given ID using numBytes bytes of buf starting at offset,
	 * together with metaInfo; an unknown ID becomes the "(Invalid ID)" message.
	 */
	public static final void updateRecord(RecordStore rs, int recordId, Buffer metaInfo, byte[] buf, int offset, int numBytes)
		throws IOException
	{	
		
		if (rs == null)
			throw new IOException("The passed in record store is null");
		
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			rs.setRecord(recordId, metaInfo, buf, offset, numBytes);
			(new Date()).getTime();
		}
		catch (InvalidRecordIDException iride)
		{
			throw new IOException("Failed to update record in record store \"" + rds_name + "\" (Invalid ID)");
		}
		catch (RecordStoreFullException rsfe)
		{
			throw new IOException("Failed to update record in record store \"" + rds_name + "\" (Record Store is full)");
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to update record in record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to update record in record store \"" + rds_name + "\" (Unexpected Exception)");
		}
	}
	
	/**
	 * Batch form of updateRecord through setRecords; unlike the single update, there is no
	 * separate invalid-ID message here.
	 */
	public static final RecordStoreEntity[] updateRecords(RecordStore rs, RecordStoreEntity[] entities) throws IOException
	{
		
		if (rs == null)
			throw new IOException("The passed in record store is null");
		
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			RecordStoreEntity[] updated_records = rs.setRecords(entities);
			(new Date()).getTime();
			return updated_records;
		}
		catch (RecordStoreFullException rsfe)
		{
			throw new IOException("Failed to update records in record store \"" + rds_name + "\" (Record Store is full)");
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to update records in record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to update records in record store \"" + rds_name + "\" (Unexpected Exception)");
		}
	}
	
	/**
	 * Returns whatever byte array the store gives for aRecordId; an unknown ID becomes the
	 * "(Invalid ID)" message.
	 */
	public static final byte[] getRecord(RecordStore rs, int aRecordId) throws IOException
	{	
		
		if (rs == null)
			throw new IOException("The passed in record store is null");
		
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			byte[] record = rs.getRecord(aRecordId);
			(new Date()).getTime();
			return record;
		}
		catch (InvalidRecordIDException iride)
		{
			throw new IOException("Failed to read record from record store \"" + rds_name + "\" (Invalid ID)");
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to read record from record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to read record from record store \"" + rds_name + "\" (Unexpected Exception)");
		}
	}
	
	/**
	 * An unknown ID is reported as "(Invalid ID)"; nothing is returned, so success is known only
	 * by the absence of an exception.
	 */
	public static final void deleteRecord(RecordStore rs, int recordId) throws IOException
	{	
		
		if (rs == null)
			throw new IOException("The passed in record store is null");
		
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			rs.deleteRecord(recordId);
			(new Date()).getTime();
		}
		catch (InvalidRecordIDException iride)
		{
			throw new IOException("Failed to delete record from record store \"" + rds_name + "\" (Invalid ID)");
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to delete record from record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to delete record from record store \"" + rds_name + "\" (Unexpected Exception)");
		}
	}
	
	/**
	 * Returns the store's array for the batch delete as-is. The messages reuse the single-record
	 * wording and have no invalid-ID case.
	 */
	public static final int[] deleteRecords(RecordStore rs, int[] ids) throws IOException
	{	
		
		if (rs == null)
			throw new IOException("The passed in record store is null");
		
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			int[] deleted = rs.deleteRecords(ids);
			(new Date()).getTime();
			return deleted;
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to delete record from record store \"" + rds_name + "\" (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to delete record from record store \"" + rds_name + "\" (Unexpected Exception)");
		}
	}
	
	/**
	 * Only a not-open store is mapped; filter and comparator are passed straight through, so null
	 * values reach the store unchanged. The returned enumeration is then read with nextRecord,
	 * nextRecordId, currentRecord and currentRecordId.
	 */
	public static final RecordEnumeration enumerateRecords(RecordStore rs, RecordFilter filter, RecordComparator comparator) throws IOException
	{	
		
		if (rs == null)
			throw new IOException("The passed in record store is null");
		
		String rds_name = "unknown";
		try 
		{
			rds_name = rs.getName();
			(new Date()).getTime();
			RecordEnumeration iter = rs.enumerateRecords(filter, comparator);
			(new Date()).getTime();
			return iter;
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to enumerate record store \"" + rds_name + "\" (Record Store is not opened)");
		}
	}
	
	/**
	 * Enumeration helpers have no store name to report, so their messages say "a loaded record
	 * store"; a null enumeration is rejected before any call.
	 */
	public static final byte[] nextRecord(RecordEnumeration iter) throws IOException
	{	
		
		if (iter == null)
			throw new IOException("The passed in record enumeration is null");
		
		try
		{
			byte[] record = iter.nextRecord();
			return record;
		}
		catch (InvalidRecordIDException iride)
		{
			throw new IOException("Failed to read next record from a loaded record store (Invalid ID)");
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to read next record from a loaded record store (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to read next record from a loaded record store (Unexpected Exception)");
		}
	}
	
	/**
	 * Only the invalid-ID case is mapped here; any other exception the enumeration throws is not
	 * converted by this method.
	 */
	public static final int nextRecordId(RecordEnumeration iter) throws IOException
	{	
		
		if (iter == null)
			throw new IOException("The passed in record enumeration is null");
	
		try 
		{
			int next_rec_id = iter.nextRecordId();
			return next_rec_id;
		}
		catch (InvalidRecordIDException iride)
		{
			throw new IOException("Failed to read next record id from a loaded record store (Invalid ID)");
		}
	}
	
	/**
	 * Maps the same three cases as nextRecord, with "current" in each message.
	 */
	public static final byte[] currentRecord(RecordEnumeration iter) throws IOException
	{	
		
		if (iter == null)
			throw new IOException("The passed in record enumeration is null");
  
		try 
		{
			byte[] record = iter.currentRecord();
			return record;
		}
		catch (InvalidRecordIDException iride)
		{
			throw new IOException("Failed to read current record from a loaded record store (Invalid ID)");
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new IOException("Failed to read current record from a loaded record store (Record Store is not opened)");
		}
		catch (RecordStoreException rse)
		{
			Logger.instance().logErr("RdsAccess", rse.getMessage());
			Logger.instance().logException("RdsAccess", rse);
			throw new IOException("Failed to read current record from a loaded record store (Unexpected Exception)");
		}
	}
	
	/**
	 * Like nextRecordId, converts only the invalid-ID case.
	 */
	public static final int currentRecordId(RecordEnumeration iter) throws IOException
	{	
		
		if (iter == null)
			throw new IOException("The passed in record enumeration is null");
		
		try 
		{
			int current_rec_id = iter.currentRecordId();
			return current_rec_id;
		}
		catch (InvalidRecordIDException iride)
		{
			throw new IOException("Failed to read current record id from a loaded record store (Invalid ID)");
		}
	}
}
