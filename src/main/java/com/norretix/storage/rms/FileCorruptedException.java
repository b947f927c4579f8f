/*
 * IOException thrown by RandomAccessFileInputStream when a read or skip would go past the end of
 * the file.
 */
package com.norretix.storage.rms;

import java.io.IOException;

class FileCorruptedException extends IOException
{
	private static final long serialVersionUID = 1L;

	public FileCorruptedException()
    {
        super("");
    }
    
    public FileCorruptedException(String message)
    {
        super(message);
    }
}
