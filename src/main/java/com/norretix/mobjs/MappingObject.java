/*
 * Contract for objects that read their fields from a Buffer or an InputStream and write the same
 * fields to an OutputStream.
 */
package com.norretix.mobjs;

import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MappingObject {
	
	public void importFromBinary( Buffer buf ) throws IOException;
	public void importFromBinary( InputStream bin ) throws IOException;
	public void exportToBinary( OutputStream bout ) throws IOException;

}
