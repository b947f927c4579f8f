/*
 * Maps column names to files to attach; adding a second file under the same column name replaces
 * the first.
 */
package com.zalteno.lib.service;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StreamsRequestFileInfo {

	Map<String,File> _file_list;
	
	public StreamsRequestFileInfo() {
		_file_list = new HashMap<String, File>();
	}
	public void addFile(String aColumnName,File aFile){
		_file_list.put(aColumnName, aFile);
	}
}
