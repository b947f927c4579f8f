/*
 * Ordering callback over two record buffers for enumerateRecords, answering with one of the three
 * constants below.
 */
package com.norretix.storage.rms;

import com.norretix.util.Buffer;

public interface RecordComparator
{
    public static final int EQUIVALENT             = 0;
    public static final int FOLLOWS               = 1;
    public static final int PRECEDES            = -1;
    
    public int compare(Buffer rec1, Buffer rec2);
}
