/*
 * Builds a multipart/form-data body from an ordered list of text fields and files, and can either
 * measure its byte length or stream it to an OutputStream. Parts are queued with addValuePart and
 * addFilePart. contentLength asks each part for its size, and in doing so makes each part build
 * the header that its writeToStream later sends, so contentLength must be called before
 * writeToStream. Both methods share one lazily created boundary and emit the separator once before
 * the first part, once after every part and once more at the end, so their byte counts agree.
 */
package com.zalteno.lib.service;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zalteno.lib.app.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StreamsMultiPartBuffer {

	/**
	 * Parts in insertion order; the body is written in this same order.
	 */
	List<HttpPart> _parts;
	/**
	 * Created on first use by boundry() and reused afterwards, so the measured length and the
	 * written body use the same separator.
	 */
	String _boundry;
	long _content_length;
	
	public StreamsMultiPartBuffer(){
		_boundry = null;
		_content_length = 0;
		_parts = new ArrayList<HttpPart>();
	}
	
	public void addValuePart(String aName,String aValue)
	{
		ValuePart part = new ValuePart();
		part.name = aName;
		part.value = aValue;
		_parts.add(part);
	}
	
	public void addFilePart(String aName,File aFile)
	{
		FilePart part = new FilePart();
		part.name = aName;
		part.file = aFile;
		// The type is resolved once here from the path's extension; getMimeType never returns
		// null, so file parts added this way always carry a type.
		part.mimeType = getMimeType(aFile.getPath());
		_parts.add(part);
	}
	
	static public String getMimeType(String url)
	{
	    String type = null;
	    // MimeTypeMap takes the extension from the URL-style path; an extension the platform does
	    // not map gives null, and the generic binary type is used instead.
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {
	        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	    }
	    if (type == null) {
	    	type = "application/octet-stream";
	    }
	    return type;
	}
	
	String boundry()
	{
		if(_boundry == null)
		{
			String uuid = UUID.randomUUID().toString();
			
			// A random UUID keeps the separator from matching field values or file data by chance;
			// the result is 44 characters: four dashes, 36 UUID characters, four dashes.
			_boundry = String.format("----%s----", uuid);
		}
		return _boundry;
	}
	
	public long contentLength()
	{
		long content_length = 0;

		String boundry = boundry();
		// Each separator is CRLF, two dashes, the boundary, CRLF: 2 + 2 + 44 + 2 = 50 bytes in
		// UTF-8, since every character is ASCII.
		boundry = String.format("\r\n--%s\r\n", boundry);
		long boundry_length = 0;
		try {
			boundry_length = boundry.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		content_length = boundry_length;

		// The total is one separator, then each part plus its separator, then one more; with no
		// parts that is 50 + 50 = 100 bytes, matching what writeToStream emits.
		for(HttpPart part : _parts)
		{
			content_length += part.contentLength();
			content_length += boundry_length;
		}
		// trailing boundary written after the last part's boundary
		content_length += boundry_length;
		
		return content_length;
	}
	
	public void writeToStream(OutputStream aStream)
	{
		String boundry = boundry();
		boundry = String.format("\r\n--%s\r\n", boundry);
		byte[] boundry_data = null;
		try {
			boundry_data = boundry.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Log.i(getClass().getName(),"writeToStream start");
		// Any failure while writing, including a file part whose file cannot be opened, is printed
		// and swallowed here, and the method returns normally either way.
		try {
			aStream.write(boundry_data);
			for(HttpPart part : _parts)
			{
				if (AppConfig.DEBUG){
					Log.i(getClass().getName(), part.toString());
				}
				part.writeToStream(aStream);
				aStream.write(boundry_data);
			}
			aStream.write(boundry_data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(getClass().getName(),"writeToStream end");
	}
	
	interface HttpPart
	{
		public void writeToStream(OutputStream aStream) throws IOException;
		public long contentLength();
	}
	
	class ValuePart implements HttpPart
	{
		String name;
		String value;
		String header;
		/**
		 * Builds the header as a side effect; writeToStream sends this stored header, so it is
		 * only set once this method has run.
		 */
		public long contentLength() {
			header = String.format("Content-Disposition: form-data; name=\"%s\"\r\n\r\n",name);
			long content_length = 0;
			try {
				// The length counts UTF-8 bytes, not characters, so each non-ASCII character in
				// the name or value adds more than one.
				content_length = header.getBytes("UTF-8").length + value.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return content_length;
		}

		@Override
		public void writeToStream(OutputStream aStream) throws IOException {
			if (AppConfig.DEBUG){
				Log.i(getClass().getName(), "header:"+header);
				Log.i(getClass().getName(), "value:"+value);
			}
			aStream.write(header.getBytes("UTF-8"));
			aStream.write(value.getBytes("UTF-8"));
		}
		public String toString()
		{
			return String.format("name=%s,value=%s,header=%s",name,value,header);
		}
	}
	
	class FilePart implements HttpPart
	{
		String name;
		File file;
		String mimeType;
		String header;
		
		public String toString()
		{
			return String.format("name=%s,mimetype=%s,file=%s,header=%s",name,mimeType,file.getPath(),header);
		}
		
		@Override
		public long contentLength() {
			long content_length = 0;
			// A missing file contributes zero bytes and leaves header unset.
			if(file.exists())
			{
				String file_name = file.getName();
				String content_type = mimeType;
				if(content_type == null){
					content_type = "";
				}
				// The filename is only the last path segment; a null mimeType is sent as an empty
				// Content-Type.
				header = String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type:%s\r\n\r\n", name,file_name,content_type);
				try {
					content_length += header.getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// File.length() is read at measuring time, so the file has to keep that size until
				// writeToStream copies it for the declared length to hold.
				content_length += file.length();
			}
			return content_length;
		}	
		public void writeToStream(OutputStream aStream) throws IOException {
			if (AppConfig.DEBUG){
				Log.i(getClass().getName(), "header:"+header);
				Log.i(getClass().getName(), "file:"+file.getPath());
			}
			// The header comes from the earlier contentLength call.
			aStream.write(header.getBytes("UTF-8"));

			byte[] buffer = new byte[1024];
			InputStream is = new FileInputStream(file);
			try {
				// Copies in 1 KB chunks until read reports end of stream; the finally block closes
				// the input even if a write fails.
				int read_length = is.read(buffer);
				while(read_length > 0)
				{
					aStream.write(buffer,0,read_length);
					read_length = is.read(buffer);
				}
			} finally {
				is.close();
			}
		}
	}
}
