package com.norretix.storage.rms;

/**
 * Fields are public and mutable. All start at zero except the id, which starts at
 * Integer.MIN_VALUE.
 */
class IndexDataPackage
{
    public int _record_id = Integer.MIN_VALUE;
    public int _block_size  = 0;                // the space of actual record + ids
    public int _record_len = 0;        // length of the actual record
    public int _record_pos = 0;          // position of the record (referenced by id)
    public int _meta_block = 0;            // meta block - size of area of meta-info
    public int _meta_size = 0;              // length of meta-info
    public int _meta_pos = 0;                // position of the meta of the block            
    
    public IndexDataPackage()
    {
        this._record_id = Integer.MIN_VALUE;
        this._block_size  = 0;
        this._record_len = 0;
        this._record_pos = 0;
        this._meta_block = 0;
        this._meta_size = 0;
        this._meta_pos = 0;
    }
}
