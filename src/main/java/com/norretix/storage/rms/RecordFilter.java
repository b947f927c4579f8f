/*
 * Test that decides whether a record buffer is included, as passed to enumerateRecords.
 */
package com.norretix.storage.rms;

import com.norretix.util.Buffer;

public interface RecordFilter
{
    public boolean matches(Buffer aCandidate);
}
