/*
 * Contract for a named store of records, each addressed by an int id and carrying a meta-info
 * buffer alongside its byte content. The single-record methods take the data as a slice of
 * numBytes starting at offset. The batch methods take and return RecordStoreEntity arrays.
 * enumerateRecords combines a RecordFilter and a RecordComparator to choose and order records.
 * Every method declares RecordStoreNotOpenException.
 */
package com.norretix.storage.rms;

import com.norretix.util.Buffer;

public interface RecordStore
{
    public int addRecord(Buffer aMetaInfo, byte[] data, int offset, int numBytes) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException;
    
    public RecordStoreEntity[] addRecords(RecordStoreEntity[] records) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException;
    
    public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException;
    
    public void deleteRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException;
    
    public int[] deleteRecords(int[] recordId) throws RecordStoreNotOpenException, RecordStoreException;
    
    public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator) throws RecordStoreNotOpenException;
    
    public String getName() throws RecordStoreNotOpenException;
    
    public int getNumRecords() throws RecordStoreNotOpenException;
    
    public byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException;

    public long getSizeAvailable() throws RecordStoreNotOpenException;
    
    public void setRecord(int recordId, Buffer aMetaInfo, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException;
    
    public RecordStoreEntity[] setRecords(RecordStoreEntity[] records) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException;                                            
}
