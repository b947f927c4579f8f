/*
 * Walks a list of FileBasedRecord entries in both directions and loads record bytes from the
 * owning store only when asked. A single cursor, _index, starts at -1, before the first entry. The
 * next methods move it forward by one, the previous methods move it back by one, and the current
 * methods read at the cursor without moving it. Every method except destroy first checks the
 * destroyed flag, so after destroy all of them throw IllegalStateException. The vector is kept by
 * reference, so each call sees its contents at that moment.
 */
package com.norretix.storage.rms;

import java.util.Vector;

public class FileBasedRecordEnumeration
    implements RecordEnumeration
{
    private FileBasedRecordStore _store = null;    
    private boolean _destroyed = false;
    /**
     * -1 means before the first entry, so the first nextRecord returns element 0 and the current
     * methods throw until a move has been made.
     */
    private int _index = -1;
    private Vector _records = null;
    
    public FileBasedRecordEnumeration(FileBasedRecordStore store, 
                                      Vector records)
    {
        this._store = store;
        this._destroyed = false;
        this._index = -1;
        this._records = records;
    }

    public void reset()
    {
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
        
        this._index = -1;        
    }
    
    public int numRecords()
    {
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
        
        // A null list counts as empty instead of throwing.
        return ((this._records == null) ? 0 : this._records.size());
    }

    public boolean hasNextElement()
    {
        boolean result = false;
        
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
            
        // True when index + 1 < size: with 3 entries, indexes -1, 0 and 1 give true and index 2
        // gives false.
        return (((this._records != null) && (this._index + 1 <= this._records.size() - 1)) ? true : result);
    }
    

    public boolean hasPreviousElement()
    {
        boolean result = false;
        
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");

        // True only when index - 1 >= 0, so at index 0 or after reset there is no previous entry
        // even in a non-empty list.
        return (((this._records != null) && (this._index -1 >= 0)) ? true : result);
    }    
    
    public byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException
    {
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
            
        if(!this.hasNextElement())
            throw new InvalidRecordIDException("IndexOutOfBound");
        
        FileBasedRecord record = (FileBasedRecord) this._records.elementAt(this._index + 1);
        // The cursor moves before the content is loaded, so if loadRecordContent throws, the
        // cursor is already on the new entry.
        this._index++;
        
        return this._store.loadRecordContent(record.getRecordId(), record.getRecordPos(), 
            record.getRecordLen());
    }
    
    public int nextRecordId() throws InvalidRecordIDException
    {
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
            
        if(!this.hasNextElement())
            throw new InvalidRecordIDException("IndexOutOfBound");
        
        FileBasedRecord record = (FileBasedRecord) this._records.elementAt(this._index + 1);
        this._index++;
        
        return record.getRecordId();
    }
    
    
    public byte[] previousRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException
    {
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
        
        if(!this.hasPreviousElement())
            throw new InvalidRecordIDException("IndexOutOfBound");
        
        // Moving back from index 2 reads element 1 and leaves the cursor at 1; moving back can
        // never reach -1 because hasPreviousElement stops at 0.
        FileBasedRecord record = (FileBasedRecord) this._records.elementAt(this._index - 1);
        this._index--;
        
        return this._store.loadRecordContent(record.getRecordId(), record.getRecordPos(), 
            record.getRecordLen());
    }
    
    public int previousRecordId() throws InvalidRecordIDException
    {
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
        
        if(!this.hasPreviousElement())
            throw new InvalidRecordIDException("IndexOutOfBound");

        FileBasedRecord record = (FileBasedRecord) this._records.elementAt(this._index - 1);
        this._index--;

        return record.getRecordId();
    }    
        
    public byte[] currentRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException
    {
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
        
        // A move is needed first: after construction or reset the index is -1, and this throws
        // InvalidRecordIDException.
        if((this._index < 0) || (this._index >= this._records.size()))
            throw new InvalidRecordIDException("IndexOutOfBound");
                    
        FileBasedRecord record = (FileBasedRecord) this._records.elementAt(this._index);
        
        return this._store.loadRecordContent(record.getRecordId(), record.getRecordPos(), 
            record.getRecordLen());
    }

    public int currentRecordId() throws InvalidRecordIDException
    {
        if(this._destroyed)
            throw new IllegalStateException("This RecordEnumeration has been destroyed!");
        
        if((this._index < 0) || (this._index >= this._records.size()))
            throw new InvalidRecordIDException("IndexOutOfBound");

        FileBasedRecord record = (FileBasedRecord) this._records.elementAt(this._index);

        return record.getRecordId();
    }    
    
    /**
     * Drops the list and marks the enumeration unusable for good; the store itself is not touched.
     */
    public void destroy()
    {
        this._destroyed = true;
        this._index = -1;
        this._records = null;
    }            
}
