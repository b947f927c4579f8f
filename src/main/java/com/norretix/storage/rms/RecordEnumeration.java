package com.norretix.storage.rms;

/**
 * Cursor over the records of a RecordStore, in the order its comparator gives, with only the records
 * its filter accepts.
 */
public interface RecordEnumeration
{
    public int numRecords();

    public boolean hasNextElement();

    public byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

    public int nextRecordId() throws InvalidRecordIDException;

    public byte[] currentRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

    public int currentRecordId() throws InvalidRecordIDException;

    public void destroy();
}
