/*
 * A File that also carries a key name, kept apart from the path; the name is null until setKeyName
 * is called.
 */
package com.zalteno.lib.model;

import java.io.File;
import java.net.URI;

public class StreamsFile extends File {

	String _key_name;
	public StreamsFile(File dir, String name) {
		super(dir, name);
	}

	public StreamsFile(String dirPath, String name) {
		super(dirPath, name);
	}

	public StreamsFile(String path) {
		super(path);
	}

	public StreamsFile(URI uri) {
		super(uri);
	}
	
	public void setKeyName(String aName){
		_key_name = aName;
	}
	
	public String getKeyName(){
		return _key_name;
	}
}
