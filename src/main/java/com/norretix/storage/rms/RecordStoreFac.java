/*
 * Entry point for opening and deleting record stores by name. Both calls go to
 * FileBasedRecordStore when JCoreConfig reports storage type 0, and any other type throws
 * RecordStoreException.
 */
package com.norretix.storage.rms;

import com.norretix.mis.jcore.JCoreConfig;

public class RecordStoreFac
{
    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
    {
        // only storage type 0 is backed by the file based record store
        if(JCoreConfig.instance().getStorageType() != 0)
            throw new RecordStoreException("RDS_BASED Record Store is only support for miscore (MIDP Version)");
        
        return FileBasedRecordStore.openRecordStore(recordStoreName, createIfNecessary);
    }
    
    /**
     * Applies the same storage-type check as openRecordStore first, so nothing is deleted under
     * any other storage type.
     */
    public static void deleteRecordStore(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException
    {
        if(JCoreConfig.instance().getStorageType() != 0)
            throw new RecordStoreException("RDS_BASED Record Store is only support for miscore (MIDP Version)");

        FileBasedRecordStore.deleteRecordStore(recordStoreName);
    }  
}
