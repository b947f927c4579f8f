/*
 * A CML message adds no fields of its own to AmigoContentMessage. It renders the shared fields as
 * an XML document, and clone deep-copies the content. In binary form it appends only a long
 * collectable duration, and only while its type is CML_MESSAGE. Reading takes that long from
 * version "1.5" on, then sets the current version, so a re-export matches what was read.
 */
package com.norretix.mobjs.ams;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoCmlMessage extends AmigoContentMessage {

	public AmigoCmlMessage() {
		
		setType( CML_MESSAGE );
	}
	
	
	@Override
	public String toString() {
		
		String r = "";
		r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		// The type attribute is the fixed text "cml" rather than the numeric getType() value.
		r += "<amigo id=\"" + getId() + "\" owner=\"" + getOwner() + "\" type=\"" + "cml" + "\" " +
			  "sent_date=\"" + getSentDate() + "\" sent_time=\"" + getSentTime() + "\" " +
			  "user_noticed=\"" + ( isUserNoticed() ? "T" : "F" ) + "\" " +
			  "user_read=\"" + ( isUserRead() ? "T" : "F" ) + "\" " +
			  "received_timestamp=\"" + getReceivedTimestamp() + "\" " +
			  "expired_duration=\"" + getExpiredDuration() + "\" " +
			  "collectable_duration=\"" + getCollectableDuration() +"\" " +
			  "version=\"" + getVersion() + "\">\n";
		r += "\t<sender><![CDATA[" + getSender() + "]]></sender>\n";
		r += "\t<title><![CDATA[" + getTitle() + "]]></title>\n";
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
		
		AmigoCmlMessage msg = new AmigoCmlMessage();
		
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
		msg.setCategory( getCategory() );
		msg.setChannel( getChannel() );
		msg.setDescription( getDescription() );
		// Content is cloned deeply. Location fields are copied too, although toString does not
		// print them.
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
	public void importFromBinary(Buffer buf) throws IOException {
		
		super.importFromBinary( buf );
		
		// The type check confines the duration field to CML messages. For example, a stream at
		// version "1.4" reads no long, yet still ends with CURRENT_VERSION.
		if ( this.getType() == CML_MESSAGE ) {
			
			if ( this.getVersion().compareTo("1.5") >= 0 ) {
				
				this.setCollectableDuration( buf.readLong() );
			}
			
			this.setVersion( AmigoMessage.CURRENT_VERSION );
		}
	}
	
	
	@Override
	public void importFromBinary(InputStream bin) throws IOException {
		
		super.importFromBinary( bin );
		
		if ( this.getType() == CML_MESSAGE ) {
			
			if ( this.getVersion().compareTo("1.5") >= 0 ) {
				
				this.setCollectableDuration( BinaryUtil.readLong(bin) );
			}
			
			this.setVersion( AmigoMessage.CURRENT_VERSION );
		}
	}
	
	
	@Override
	public void exportToBinary(OutputStream bout) throws IOException {

		super.exportToBinary( bout );
		
		// Written on every export of a CML message, which is the layout a "1.5"-or-later reader
		// expects.
		if ( this.getType() == CML_MESSAGE ) {
			
			BinaryUtil.writeLong( bout, this.getCollectableDuration() );
		}
	}

}
