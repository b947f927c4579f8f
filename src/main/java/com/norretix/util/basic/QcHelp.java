/*
 * Close helpers that do nothing for a null stream and otherwise close it, passing any IOException
 * from close on to the caller.
 */
package com.norretix.util.basic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QcHelp {
	
	public static final void safeCloseOutputStream(OutputStream out) throws IOException {
		
		if(out != null) {

	        out.close();
	    }
	}
	
	public static final void safeCloseInputStream(InputStream in) throws IOException {
		
		if(in != null) {

	        in.close();
	    }
	}
}
