/*
 * Holds a content descriptor of seven strings: type, status, download progress, save path, URL,
 * download path and data, all empty by default. The binary form is those seven strings in that
 * order, written by exportToBinary and read back identically by both import methods. Since order
 * is the only framing, reordering breaks reading of stored data. toString emits an indented
 * content element with the first four as attributes and the last three as CDATA children, for
 * embedding inside a message's XML.
 */
package com.norretix.mobjs.ams;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoContent implements MappingObject{
	
	private String _type = "";
	private String _status = "";
	/**
	 * Progress is kept as text, not a number, both in memory and in binary form.
	 */
	private String _download_progress = "";
	private String _save_path = "";
	private String _url = "";
	private String _download_path = "";
	private String _data = "";
	
	
	public AmigoContent() {
		
		_type = "";
		_status = "";
		_download_progress = "";
		_save_path = "";
		_url = "";
		_download_path = "";
		_data = "";
	}
	
	
	public void setType( String type ) {
		_type = type;
	}
	
	
	public String getType() {
		return _type;
	}
	
	
	public void setStatus( String status ) {
		_status = status;
	}
	
	
	public String getStatus() {
		return _status;
	}
	
	
	public void setDownloadProgress( String download_progress ) {
		_download_progress = download_progress;
	}
	
	
	public String getDownloadProgress() {
		return _download_progress;
	}
	
	
	public void setSavePath( String save_path ) {
		_save_path = save_path;
	}
	
	
	public String getSavePath() {
		return _save_path;
	}
	
	
	public void setUrl( String url ) {
		_url = url;
	}
	
	
	public String getUrl() {
		return _url;
	}
	
	
	public void setDownloadPath( String download_path ) {
		_download_path = download_path;
	}
	
	
	public String getDownloadPath() {
		return _download_path;
	}
	
	
	public void setData( String data ) {
		_data = data;
	}
	
	
	public String getData() {
		return _data;
	}
	
	
	@Override
	public String toString() {
		
		String r = "";
		r += "\t<content type=\"" + getType() + "\" status=\"" + getStatus() + "\" " +
			   "download_progress=\"" + getDownloadProgress() + "\" " +
			   "save_path=\"" + getSavePath() + "\">\n";
		r += "\t\t<url><![CDATA[" + getUrl() + "]]></url>\n";
		r += "\t\t<download_path><![CDATA[" + getDownloadPath() + "]]></download_path>\n";
		r += "\t\t<data><![CDATA[" + getData() + "]]></data>\n";
		r += "\t</content>";
		
		return r;
	}
	
	
	/**
	 * Copies every field through setters into a new instance. The message clone methods call this
	 * so that copies never share a content object.
	 */
	@Override
	public Object clone() {
		
		AmigoContent content = new AmigoContent();
		content.setType( getType() );
		content.setStatus( getStatus() );
		content.setDownloadProgress( getDownloadProgress() );
		content.setSavePath( getSavePath() );
		content.setUrl( getUrl() );
		content.setDownloadPath( getDownloadPath() );
		content.setData( getData() );
		return content;
	}


	/**
	 * The seven reads must stay in the exact order of exportToBinary; there is no count or tag
	 * between fields.
	 */
	@Override
	public void importFromBinary(Buffer buf) throws IOException {
		
		_type = buf.readUniString();
		_status = buf.readUniString();
		_download_progress = buf.readUniString();
		_save_path = buf.readUniString();
		_url = buf.readUniString();
		_download_path = buf.readUniString();
		_data = buf.readUniString();
	}
	
	
	/**
	 * Same sequence as the Buffer variant, read from a stream.
	 */
	@Override
	public void importFromBinary(InputStream bin) throws IOException {
		
		_type = BinaryUtil.readUniString(bin);
		_status = BinaryUtil.readUniString(bin);
		_download_progress = BinaryUtil.readUniString(bin);
		_save_path = BinaryUtil.readUniString(bin);
		_url = BinaryUtil.readUniString(bin);
		_download_path = BinaryUtil.readUniString(bin);
		_data = BinaryUtil.readUniString(bin);
	}


	/**
	 * Writes no count, version or flag, so a reader must expect exactly seven strings here.
	 */
	@Override
	public void exportToBinary(OutputStream bout) throws IOException {
		
		BinaryUtil.writeUniString( bout, _type );
		BinaryUtil.writeUniString( bout, _status );
		BinaryUtil.writeUniString( bout, _download_progress );
		BinaryUtil.writeUniString( bout, _save_path );
		BinaryUtil.writeUniString( bout, _url );
		BinaryUtil.writeUniString( bout, _download_path );
		BinaryUtil.writeUniString( bout, _data );
	}
}
