/*
 * Declares messageDownload as a static entry point whose body is empty.
 */
package com.zalteno.grouper;

public class MessageDownloadService {

	// *********************************************************************
	// file download
	// *********************************************************************
	public static void messageDownload() {
	}

}
