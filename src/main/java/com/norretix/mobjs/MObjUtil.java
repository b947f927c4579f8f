/*
 * Converts a MappingObject to and from text. The object's binary export is passed through
 * MimeCodec.encode and prefixed with a "[MAPPINGOBJECT]" tag. Import reverses this, feeding the
 * decoded bytes to importFromBinary.
 */
package com.norretix.mobjs;

import com.norretix.util.basic.MimeCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MObjUtil {
	
	public static final void importFromMimeStr( MappingObject obj, String mime_str ) throws IOException {
		
		final String tag = "[MAPPINGOBJECT]";
		
		// The tag must sit at index 0, so input that lacks it or has it later is rejected before
		// any decoding.
		if ( mime_str.indexOf(tag) != 0 ) {
			throw new IOException("MIME Corrupted");
		}
		
		byte[] mime = mime_str.substring(tag.length()).getBytes();
		ByteArrayInputStream bin = new ByteArrayInputStream( MimeCodec.decode(mime) );
		
		obj.importFromBinary(bin);
		bin.close();
	}
	
	public static final String exportToMimeStr( MappingObject obj ) throws IOException {
		
		final String tag = "[MAPPINGOBJECT]";
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		obj.exportToBinary(bout);
		bout.flush();
		bout.close();
		
		byte[] mime = MimeCodec.encode( bout.toByteArray() );
		return tag + new String(mime);
	}
}
