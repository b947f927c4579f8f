/*
 * Holds a content message on top of the fields AmigoMessage keeps: a description, a collectable
 * duration and an optional AmigoContent. It converts the message to XML text and to and from a
 * binary layout. Both importFromBinary overloads read that layout, one from a Buffer and one from
 * an InputStream, after the base fields. Which fields they read depends on the version string that
 * super.importFromBinary leaves. Both overloads end by raising the version to
 * AmigoMessage.CURRENT_VERSION.
 */
package com.norretix.mobjs.ams;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoContentMessage extends AmigoMessage
{
   private String _description = "";
   /**
    * Defaults to 0 and is read only for version 1.5 or later, so older messages keep 0.
    */
   private long _collectable_duration = 0;
   /**
    * Null means no content: export then writes a 0 flag and toString leaves the element out.
    */
   private AmigoContent _content = null;
   
   public AmigoContentMessage()
   {
      super();
      
      _description = "";
      _collectable_duration = 0;
      _content = null;
      
      // The trailing duration is read and written only while the type stays CONTENT_MESSAGE.
      setType(CONTENT_MESSAGE);
   }
   
   public void setDescription(String description)
   {
      _description = description;
   }
   
   public String getDescription()
   {
      return _description;
   }
   
   public void setCollectableDuration(long collectable_duration)
   {
      _collectable_duration = collectable_duration;
   }
   
   public long getCollectableDuration()
   {
      return _collectable_duration;
   }
   
   public void setContent(AmigoContent content)
   {
      _content = content;
   }
   
   public AmigoContent getContent()
   {
      return _content;
   }
   
   /**
    * Puts the header fields in attributes of the amigo element, with flags as T or F, and wraps
    * the text fields in CDATA. The content's own toString follows on its own line when content is
    * present.
    */
   public String toString()
   {
      String r = "";
      
      r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
      r += "<amigo id=\"" + getId() + 
           "\" owner=\"" + getOwner() +
           "\" type=\"" + "content" + 
           "\" sent_date=\"" + getSentDate() +
           "\" sent_time=\"" + getSentTime() +
           "\" user_noticed=\"" +
           (isUserNoticed() ? "T" : "F") +
           "\" user_read=\"" + 
           (isUserRead() ? "T" : "F") +
           "\" received_timestamp=\"" + getReceivedTimestamp() +
           "\" expired_duration=\"" + getExpiredDuration() +
           "\" collectable_duration=\"" + getCollectableDuration() +
           "\" version=\"" + getVersion() +
           "\">\n";
      
      r += ("\t<sender><![CDATA[" + getSender() + "]]></sender>\n");
      r += ("\t<title><![CDATA[" + getTitle() + "]]></title>\n");
      r += ("\t<category><![CDATA[" + getCategory() + "]]></category>\n");
      r += ("\t<channel><![CDATA[" + getChannel() + "]]></channel>\n");
      r += ("\t<description><![CDATA[" + getDescription() + "]]></description>\n");
      
      if (_content != null)
         r += (_content.toString()+"\n");
      
      r += "</amigo>";
      
      return r;
   }
   
   /**
    * Copies each field through setters into a fresh message and clones the content too, so the
    * copy does not share the AmigoContent object.
    */
   public Object clone()
   {
      AmigoContentMessage msg = new AmigoContentMessage();
      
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
         msg.setContent((AmigoContent)(getContent().clone()));
      
      msg.setLatitude(getLatitude());
      msg.setLongitude(getLongitude());
      msg.setGpsPrecision(getGpsPrecision());
      msg.setAltitude(getAltitude());
      msg.setAltPrecision(getAltPrecision());
      
      return msg;
   }
   
   /**
    * Below version 1.2 the layout is a channel string, the description and a content block that is
    * always present. From 1.2 it is the description, then a short flag: 1 means a content block
    * follows, and any other value leaves content null.
    */
   public void importFromBinary(Buffer buf) throws IOException
   {
      super.importFromBinary(buf);

      // Versions are compared as strings with compareTo, so "1.1" is below "1.2" and "1.5" is not.
      if ((getVersion()).compareTo("1.2") < 0)
         setChannel(buf.readUniString());
      
      _description = buf.readUniString();
      
      if ((getVersion()).compareTo("1.2") >= 0)
      {
         int tmp = buf.readShort();
         if (tmp == 1)
         {
            AmigoContent content = new AmigoContent();
            content.importFromBinary(buf);
            _content = content;
         }
         else _content = null;
      }
      else  // old amigo version
      {
         AmigoContent content = new AmigoContent();
         content.importFromBinary(buf);
         _content = content;
      }

      // A long duration follows only for version 1.5 or later. After that the version becomes
      // CURRENT_VERSION, and the object reports it from then on.
      if (getType() == CONTENT_MESSAGE)
      {
         if ((getVersion()).compareTo("1.5") >= 0)
         {
            setCollectableDuration(buf.readLong());
         }
         setVersion(AmigoMessage.CURRENT_VERSION);
      }
   }
   
   /**
    * Same layout and steps as the Buffer overload, read through BinaryUtil, so a change to one
    * must be made to both.
    */
   public void importFromBinary(InputStream bin) throws IOException
   {
      super.importFromBinary(bin);
      if ((getVersion()).compareTo("1.2") < 0)
         setChannel(BinaryUtil.readUniString(bin));
      
      _description = BinaryUtil.readUniString(bin);
      
      if ((getVersion()).compareTo("1.2") >= 0)
      {
         int tmp = BinaryUtil.readShort(bin);
         if (tmp == 1)
         {
            AmigoContent content = new AmigoContent();
            content.importFromBinary(bin);
            _content = content;
         }
         else _content = null;
      }
      else  // old amigo version
      {
         AmigoContent content = new AmigoContent();
         content.importFromBinary(bin);
         _content = content;
      }
      
      if (getType() == CONTENT_MESSAGE)
      {
         if ((getVersion()).compareTo("1.5") >= 0)
         {
            setCollectableDuration(BinaryUtil.readLong(bin));
         }
         setVersion(AmigoMessage.CURRENT_VERSION);
      }
   }
 
   /**
    * Writes the description, then either a short 1 and the content or a short 0, then the duration
    * as a long for a CONTENT_MESSAGE. No channel string is written here, which matches the
    * reader's branch for 1.2 and up.
    */
   public void exportToBinary(OutputStream bout) throws IOException
   {
      super.exportToBinary(bout);
      BinaryUtil.writeUniString(bout, _description);
      if (_content == null)
         BinaryUtil.writeShort(bout, 0);
      else
      {
         BinaryUtil.writeShort(bout, 1);
         _content.exportToBinary(bout);
      }
      
      if (getType() == CONTENT_MESSAGE)
         BinaryUtil.writeLong(bout, getCollectableDuration());
   }
   
}
