/*
 * An audio message adds record, singer and audio-name strings plus an optional record cover to
 * AmigoContentMessage's fields. In binary form these follow the superclass fields. From version
 * "1.2" a short flag of 1 announces a cover; earlier streams always carry one. For audio messages
 * a trailing long collectable duration is read from "1.5" on, then the version is set to the
 * current one. toString emits a full XML document, and clone deep-copies both cover and content.
 */
package com.norretix.mobjs.ams;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoAudioMessage extends AmigoContentMessage {

	private String _record = "";
	private String _singer = "";
	private String _audio_name = "";
	/**
	 * Null means no cover. exportToBinary then writes a 0 flag, and toString omits the cover
	 * element.
	 */
	private AmigoRecordCover _cover = null;
	
	public AmigoAudioMessage() {
		
		_record = "";
		_singer = "";
		_audio_name = "";
		_cover = null;
		
		// The getType() checks in the binary methods compare against this type to decide whether
		// the trailing duration field applies.
		setType( AUDIO_MESSAGE );
	}
	
	
	public void setRecord( String record ) {
		_record = record;
	}
	
	
	public String getRecord() {
		return _record;
	}
	
	
	public void setSinger( String singer ) {
		_singer = singer;
	}
	
	
	public String getSinger() {
		return _singer;
	}
	
	
	public void setAudioName( String audio_name ) {
		_audio_name = audio_name;
	}
	
	
	public String getAudioName() {
		return _audio_name;
	}
	
	
	public void setRecordCover( AmigoRecordCover cover ) {
		_cover = cover;
	}
	
	
	public AmigoRecordCover getRecordCover() {
		return _cover;
	}
	
	
	@Override
	public String toString() {
		
		String r = "";
		r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		r += "<amigo id=\"" + getId() + "\" owner=\"" + getOwner() + "\" type=\"" + "audio" + "\" " +
			  "sent_date=\"" + getSentDate() + "\" sent_time=\"" + getSentTime() + "\" " +
			  "user_noticed=\"" + ( isUserNoticed() ? "T" : "F" ) + "\" " +
			  "user_read=\"" + ( isUserRead() ? "T" : "F" ) + "\" " +
			  "received_timestamp=\"" + getReceivedTimestamp() + "\" " +
			  "expired_duration=\"" + getExpiredDuration() + "\" " +
			  "collectable_duration=\"" + getCollectableDuration() + "\" " + 
			  "version=\"" + getVersion() + "\">\n";
		r += "\t<sender><![CDATA[" + getSender() + "]]></sender>\n";
		r += "\t<title><![CDATA[" + getTitle() + "]]></title>\n";
		r += "\t<record><![CDATA[" + getRecord() + "]]></record>\n";
		// The cover element, when present, sits between record and singer.
		if ( getRecordCover() != null )
			r += getRecordCover().toString() + "\n";
		r += "\t<singer><![CDATA[" + getSinger() + "]]></singer>\n";
		r += "\t<audio_name><![CDATA[" + getAudioName() + "]]></audio_name>\n";
		r += "\t<category><![CDATA[" + getCategory() + "]]></category>\n";
		r += "\t<channel><![CDATA[" + getChannel() + "]]></channel>\n";
		r += "\t<description><![CDATA[" + getDescription() + "]]></description>\n";
		if ( getContent() != null )
			r += getContent().toString() + "\n";
		r += "</amigo>";
		
		return r;
	}
	
	
	@Override
	public Object clone() {
		
		AmigoAudioMessage msg = new AmigoAudioMessage();
		
		msg.setId( getId() );
		msg.setOwner( getOwner() );
		msg.setSentDate( getSentDate() );
		msg.setSentTime( getSentTime() );
		msg.setUserNoticed( isUserNoticed() );
		msg.setUserRead( isUserRead() );
		msg.setReceivedTimestamp( getReceivedTimestamp() );
		msg.setExpiredDuration( getExpiredDuration() );
		msg.setCollectableDuration( getCollectableDuration() );
		msg.setSender( getSender() );
		msg.setTitle( getTitle() );
		msg.setRecord( getRecord() );
		// Cover and content are cloned rather than shared, so changing them on the copy leaves
		// this message intact.
		if ( getRecordCover() != null )
			msg.setRecordCover( (AmigoRecordCover)getRecordCover().clone() );
		msg.setSinger( getSinger() );
		msg.setAudioName( getAudioName() );
		msg.setCategory( getCategory() );
		msg.setChannel( getChannel() );
		msg.setDescription( getDescription() );
		if ( getContent() != null )
			msg.setContent( (AmigoContent)getContent().clone() );
		msg.setLatitude( getLatitude() );
		msg.setLongitude( getLongitude() );
		msg.setGpsPrecision( getGpsPrecision() );
		msg.setAltitude( getAltitude() );
		msg.setAltPrecision( getAltPrecision() );
		return msg;
	}


	@Override
	public void importFromBinary( Buffer buf ) throws IOException {
		
		super.importFromBinary( buf );
		
		_record = buf.readUniString();
		_singer = buf.readUniString();
		_audio_name = buf.readUniString();
		
		// Versions are compared as strings, character by character. For example, "1.1" is below
		// "1.2", so it skips the flag and reads a cover unconditionally.
		if ( this.getVersion().compareTo("1.2") >= 0 ) {
			
			// Any flag value other than 1, not just 0, is taken as "no cover".
			if ( buf.readShort() == 1 ) {
				
				AmigoRecordCover cover = new AmigoRecordCover();
				cover.importFromBinary( buf );
				_cover = cover;
				
			} else {
				
				_cover = null;
			}
			
		} else {
			
			AmigoRecordCover cover = new AmigoRecordCover();
			cover.importFromBinary( buf );
			_cover = cover;
		}
		
		// Only an object whose type is exactly AUDIO_MESSAGE reads the duration. Resetting its
		// version to CURRENT_VERSION makes later checks see the layout that exportToBinary writes.
		if ( this.getType() == AUDIO_MESSAGE ) {
			
			if ( this.getVersion().compareTo("1.5") >= 0 ) {
				
				this.setCollectableDuration( buf.readLong() );
			}
			
			this.setVersion( AmigoMessage.CURRENT_VERSION );
		}
	}
	
	
	/**
	 * Mirrors the Buffer variant step by step, reading from the stream instead.
	 */
	@Override
	public void importFromBinary(InputStream bin) throws IOException {
		
		super.importFromBinary( bin );
		
		_record = BinaryUtil.readUniString(bin);
		_singer = BinaryUtil.readUniString(bin);
		_audio_name = BinaryUtil.readUniString(bin);
		
		if ( this.getVersion().compareTo("1.2") >= 0 ) {
			
			if ( BinaryUtil.readShort(bin) == 1 ) {
				
				AmigoRecordCover cover = new AmigoRecordCover();
				cover.importFromBinary( bin );
				_cover = cover;
				
			} else {
				
				_cover = null;
			}
			
		} else {
			
			AmigoRecordCover cover = new AmigoRecordCover();
			cover.importFromBinary( bin );
			_cover = cover;
		}
		
		if ( this.getType() == AUDIO_MESSAGE ) {
			
			if ( this.getVersion().compareTo("1.5") >= 0 ) {
				
				this.setCollectableDuration( BinaryUtil.readLong(bin) );
			}
			
			this.setVersion( AmigoMessage.CURRENT_VERSION );
		}
	}
	
	
	@Override
	public void exportToBinary( OutputStream bout ) throws IOException {
		
		super.exportToBinary( bout );
		
		BinaryUtil.writeUniString( bout, _record );
		BinaryUtil.writeUniString( bout, _singer );
		BinaryUtil.writeUniString( bout, _audio_name );
		
		// The flag is written regardless of the stored version, so output always has the
		// "1.2"-and-later cover layout.
		if ( _cover == null ) {
			
			BinaryUtil.writeShort( bout, 0 );
			
		} else {
			
			BinaryUtil.writeShort( bout, 1 );
			
			_cover.exportToBinary( bout );
		}
		
		// Always written for audio type, matching the "1.5"-and-later reader.
		if ( this.getType() == AUDIO_MESSAGE ) {
			
			BinaryUtil.writeLong( bout, this.getCollectableDuration() );
		}
	}
}
