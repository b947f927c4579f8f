/*
 * Holds one attached file's type code, save path and name. toString renders them as a single
 * indented attached_file XML element. In binary form the fields are save path, name, then type as
 * a short. Both import methods read that same order, so they stay in step with exportToBinary.
 */
package com.norretix.mobjs.ams;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoAttachedFile implements MappingObject {
	
	/**
	 * Type codes stored in _type. toString maps codes 0 to 3 onto the STR_ names below and any
	 * other value, 4 included, to unknown.
	 */
	public final static int IMAGE_ATTACHED = 0;
	public final static int AUDIO_ATTACHED = 1;
	public final static int VIDEO_ATTACHED = 2;
	public final static int CONTENT_ATTACHED = 3;
	public final static int UNKNOWN_ATTACHED = 4;
	
	public final static String STR_IMAGE_ATTACHED   = "image";
	public final static String STR_AUDIO_ATTACHED   = "audio";
	public final static String STR_VIDEO_ATTACHED   = "video";
	public final static String STR_CONTENT_ATTACHED = "content";
	public final static String STR_UNKNOWN_ATTACHED = "unknown";
	
	
	private int _type = UNKNOWN_ATTACHED;
	private String _save_path = "";
	private String _name = "";
	
	
	public AmigoAttachedFile() {
		
		_type = UNKNOWN_ATTACHED;
		_save_path = "";
		_name = "";
	}
	
	
	public void setType( int type ) {
		_type = type;
	}
	
	
	public int getType() {
		return _type;
	}
	
	
	public void setSavePath( String save_path ) {
		_save_path = save_path;
	}
	
	
	public String getSavePath() {
		return _save_path;
	}
	
	
	public void setName( String name ) {
		_name = name;
	}
	
	
	public String getName() {
		return _name;
	}
	
	
	@Override
	public String toString() {
		
		String file_type = STR_UNKNOWN_ATTACHED;
		
		// For example, a type of 7 read from binary falls to default and prints as "unknown".
		switch( _type ) {
		
		case IMAGE_ATTACHED:   file_type = STR_IMAGE_ATTACHED;   break;
		case AUDIO_ATTACHED:   file_type = STR_AUDIO_ATTACHED;   break;
		case VIDEO_ATTACHED:   file_type = STR_VIDEO_ATTACHED;   break;
		case CONTENT_ATTACHED: file_type = STR_CONTENT_ATTACHED; break;
		default:               file_type = STR_UNKNOWN_ATTACHED; break;
		}
		
		String r = "";
		
		r += "\t<attached_file type=\"" + file_type + "\" name=\"" + _name + "\" save_path=\"" + _save_path + "\"/>";
		return r;
	}
	
	
	/**
	 * Builds a fresh instance field by field, so later setter calls on the copy leave this object
	 * unchanged.
	 */
	@Override
	public Object clone() {
		
		AmigoAttachedFile attached = new AmigoAttachedFile();
		
		attached.setType( getType() );
		attached.setSavePath( getSavePath() );
		attached.setName( getName() );
		return attached;
	}


	@Override
	public void importFromBinary(Buffer buf) throws IOException {
		
		// Reads in the same order exportToBinary writes; swapping any two reads would shift every
		// later field.
		_save_path = buf.readUniString();
		_name = buf.readUniString();
		// The short read here widens to the int field; it pairs with the writeShort in
		// exportToBinary.
		_type = buf.readShort();
	}
	
	
	@Override
	public void importFromBinary(InputStream bin) throws IOException {
		
		_save_path = BinaryUtil.readUniString(bin);
		_name = BinaryUtil.readUniString(bin);
		_type = BinaryUtil.readShort(bin);
	}


	@Override
	public void exportToBinary(OutputStream bout) throws IOException {
		
		BinaryUtil.writeUniString( bout, _save_path );
		BinaryUtil.writeUniString( bout, _name );
		BinaryUtil.writeShort( bout, _type );
	}
}
