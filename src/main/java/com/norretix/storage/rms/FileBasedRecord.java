/*
 * Describes where one record lives in a file-based record store: its id, its length and start
 * position, and its meta-info buffer. All four are set once in the constructor and only read
 * afterwards. FileBasedRecordEnumeration passes the id, position and length to the store to load
 * the content.
 */
package com.norretix.storage.rms;

import com.norretix.util.Buffer;

class FileBasedRecord
{
    private int _record_id = Integer.MIN_VALUE;
    private int _record_len = 0;
    private int _record_pos = 0;
    private Buffer _meta_info = null;
    
    public FileBasedRecord(int record_id, int record_len, int record_pos,
                           Buffer meta_info)
    {
        this._record_id = record_id;
        this._record_len = record_len;
        this._record_pos = record_pos;
        this._meta_info = meta_info;
    }
    
    public int getRecordId()
    {
        return this._record_id;
    }
    
    public int getRecordLen()
    {
        return this._record_len;
    }
    
    public int getRecordPos()
    {
        return this._record_pos;
    }

    public Buffer getMetaInfo()
    {
        return this._meta_info;
    }                
}
