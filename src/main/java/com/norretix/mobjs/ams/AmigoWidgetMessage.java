/*
 * Represents an Amigo message whose type is fixed to WIDGET_MESSAGE and adds one long, the
 * collectable duration, to the binary layout handled by AmigoContentMessage. Each importer first
 * lets the superclass consume its part of the data. It then reads the long only when the type is
 * still WIDGET_MESSAGE and the stored version is at least "1.5", and finally marks the object as
 * CURRENT_VERSION. exportToBinary appends the long after the superclass data, in the same
 * position. toString renders an XML view, and clone builds a field-by-field copy.
 */
package com.norretix.mobjs.ams;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoWidgetMessage extends AmigoContentMessage
{	
	public AmigoWidgetMessage()
	{
		super();
		
		// Set after super() so it replaces the superclass default; the binary methods below
		// compare getType() with this value to decide whether the extra long is present.
		setType(WIDGET_MESSAGE);
	}
	
	public String toString()
	{
		// Builds the XML by plain concatenation. The type attribute is always the literal
		// "widget", the text fields are wrapped in CDATA sections, and the content, if any, is
		// inserted as its own toString output.
		String r = "";
	
		r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		r += "<amigo id=\"" + getId() + "\" owner=\"" + getOwner() +
			 "\" type=\"" + "widget" + 
			 "\" sent_date=\"" + getSentDate() + "\" sent_time=\"" + getSentTime() +
			 "\" user_noticed=\"" + (isUserNoticed() ? "T" : "F") +
			 "\" user_read=\"" + (isUserRead() ? "T" : "F") +
			 "\" received_timestamp=\"" + getReceivedTimestamp() +
			 "\" expired_duration=\"" + getExpiredDuration() +
			 "\" collectable_duration=\"" + getCollectableDuration() +
			 "\" version=\"" + getVersion() + "\">\n";
		r += "\t<sender><![CDATA[" + getSender() + "]]></sender>\n";
		r += "\t<title><![CDATA[" + getTitle() + "]]></title>\n";
		r += "\t<category><![CDATA[" + getCategory() + "]]></category>\n";
		r += "\t<channel><![CDATA[" + getChannel() + "]]></channel>\n";
		r += "\t<description><![CDATA[" + getDescription() + "]]></description>\n";
		if (getContent() != null)
			r += getContent().toString() + "\n";
		r += "</amigo>";
		
		return (r);
	}
	
	/**
	 * Copies each field through its setter. The content is cloned rather than shared. The version
	 * is not copied, so the copy keeps whatever version the constructor leaves.
	 */
	public Object clone()
	{
		AmigoWidgetMessage msg = new AmigoWidgetMessage();
		
		msg.setId(getId());
		msg.setOwner(getOwner());
		
		msg.setSentDate(getSentDate());
		msg.setSentTime(getSentTime());
		
		msg.setUserNoticed(isUserNoticed());
		msg.setUserRead(isUserRead());
		
		msg.setReceivedTimestamp(getReceivedTimestamp());
		
		msg.setExpiredDuration(getExpiredDuration());
		msg.setCollectableDuration(getCollectableDuration());
		
		msg.setSender(getSender());
		msg.setTitle(getTitle());
		msg.setCategory(getCategory());
		msg.setChannel(getChannel());
		msg.setDescription(getDescription());
		
		if (getContent() != null)
			msg.setContent((AmigoContent) getContent().clone());
		
		msg.setLatitude(getLatitude());
		msg.setLongitude(getLongitude());
		msg.setGpsPrecision(getGpsPrecision());
		
		msg.setAltitude(getAltitude());
		msg.setAltPrecision(getAltPrecision());
		
		return (msg);
	}
	
	public void importFromBinary(Buffer buf) throws IOException
	{
		super.importFromBinary(buf);
		
		// The long follows the superclass data, so this read must stay after
		// super.importFromBinary. String.compareTo compares character by character, so a stored
		// "1.4" skips the read while "1.5" or "1.6" performs it. The Buffer and InputStream
		// variants must stay in step with each other and with exportToBinary.
		if (getType() == WIDGET_MESSAGE)
		{
			// Chargement specifique depuis la version 1.5
			if (getVersion().compareTo("1.5") >= 0)
				setCollectableDuration(buf.readLong());

			// Version courante
			setVersion(AmigoMessage.CURRENT_VERSION);
		}
	}

	public void importFromBinary(InputStream bin) throws IOException
	{
		super.importFromBinary(bin);
		
		if (getType() == WIDGET_MESSAGE)
		{
			// Chargement specifique depuis la version 1.5
			if (getVersion().compareTo("1.5") >= 0)
				setCollectableDuration(BinaryUtil.readLong(bin));

			// Version courante
			setVersion(AmigoMessage.CURRENT_VERSION);
		}
	}

	public void exportToBinary(OutputStream bout) throws IOException
	{
		super.exportToBinary(bout);
		
		if (getType() == WIDGET_MESSAGE)
		{
			// Written unconditionally, in the position the importers read it last.
			BinaryUtil.writeLong(bout, getCollectableDuration());
		}
	}
}
