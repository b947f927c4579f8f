/*
 * Bundles a record id with its meta-info and content buffers for the batch methods of RecordStore.
 */
package com.norretix.storage.rms;

import com.norretix.util.Buffer;

public class RecordStoreEntity
{
    private int _record_id = Integer.MIN_VALUE;
    private Buffer _meta_info = null;
    private Buffer _content = null;
    
    public RecordStoreEntity(int record_id, Buffer meta_info, Buffer content)
    {
        this._record_id = record_id;
        this._meta_info = meta_info;
        this._content = content;
    }
    
    public void setRecordId(int aRecordId)
    {
        this._record_id = aRecordId;
    }
    
    public int getRecordId()
    {
        return this._record_id;
    }
    
    /**
     * Unlike the constructor, which keeps the buffers it receives, the setters store a new Buffer
     * built from the argument's getData(); a null argument throws NullPointerException.
     */
    public void setMetaInfo(Buffer aMetaInfo)
    {
        this._meta_info = new Buffer(aMetaInfo.getData());
    }

    public Buffer getMetaInfo()
    {
        return this._meta_info;
    }    
    
    public void setContent(Buffer aContent)
    {
        this._content = new Buffer(aContent.getData());
    }

    public Buffer getContent()
    {
        return this._content;
    }    
}
