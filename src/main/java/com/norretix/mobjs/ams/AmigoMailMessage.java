/*
 * Adds a cc list to the multimedia message for mail and fits it into the inherited binary layout.
 * Because the type is MAIL_MESSAGE, AmigoEmmsMessage reads and writes only up to the first
 * attachment. This class then handles the cc list, the count of remaining attachments, those
 * attachments and the version reset. The Buffer and InputStream readers follow the same steps and
 * must match exportToBinary.
 */
package com.norretix.mobjs.ams;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoMailMessage extends AmigoEmmsMessage
{
   private String _cc_list = "";
   
   public AmigoMailMessage()
   {
      super();
      
      _cc_list = "";
      // Set after super() so that MAIL_MESSAGE replaces MMS_MESSAGE. The parent's import and
      // export test this type and leave the trailing fields to this class.
      setType(MAIL_MESSAGE);
   }
   
   public void setCcList(String cc_list)
   {
      _cc_list = cc_list;
   }
   
   public String getCcList()
   {
      return _cc_list;
   }
   
   /**
    * Same XML form as the parent, with type mail and a cc_list element between receiver and title.
    */
   public String toString()
   {
      String r = "";
      
      r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
      r += "<amigo id=\"" + getId() + 
           "\" owner=\"" + getOwner() +
           "\" type=\"" + "mail" + 
           "\" sent_date=\"" + getSentDate() +
           "\" sent_time=\"" + getSentTime() + 
           "\" user_noticed=\"" + 
           (isUserNoticed() ? "T" : "F") +
           "\" user_read=\"" + 
           (isUserRead() ? "T" : "F") +
           "\" received_timestamp=\"" + getReceivedTimestamp() +
           "\" expired_duration=\"" + getExpiredDuration() +
           "\" version=\"" + getVersion() +
           "\">\n";
      
      r += ("\t<category><![CDATA[" + getCategory() + "]]></category>\n");
      r += ("\t<channel><![CDATA[" + getChannel() + "]]></channel>\n");
      r += ("\t<box><![CDATA[" + getBox() + "]]></box>\n");
      r += ("\t<sender><![CDATA[" + getSender() + "]]></sender>\n");
      r += ("\t<receiver><![CDATA[" + getReceiver() + "]]></receiver>\n");
      r += ("\t<cc_list><![CDATA[" + getCcList() + "]]></cc_list>\n");
      r += ("\t<title><![CDATA[" + getTitle() + "]]></title>\n");
      r += ("\t<content><![CDATA[" + getContent() + "]]></content>\n");
      
      AmigoAttachedFile attachments[] = getAttachedFiles();
      for (int idx=0; idx<attachments.length; idx++)
         r += (attachments[idx].toString()+"\n");
      
      r += "</amigo>";
      
      return r;
   }
   
   /**
    * Builds a fresh mail message through setters, including the cc list, and clones each
    * attachment so none is shared.
    */
   public Object clone()
   {
      AmigoMailMessage msg = new AmigoMailMessage();
      
      msg.setId(getId());
      msg.setOwner(getOwner());
      msg.setSentDate(getSentDate());
      msg.setSentTime(getSentTime());
      msg.setUserNoticed(isUserNoticed());
      msg.setUserRead(isUserRead());
      msg.setReceivedTimestamp(getReceivedTimestamp());
      msg.setExpiredDuration(getExpiredDuration());
      msg.setCategory(getCategory());
      msg.setChannel(getChannel());
      msg.setBox(getBox());
      msg.setReceiver(getReceiver());
      msg.setSender(getSender());
      msg.setCcList(getCcList());
      msg.setTitle(getTitle());
      msg.setContent(getContent());
      
      AmigoAttachedFile attachments[] = getAttachedFiles();
      for (int idx=0; idx<attachments.length; idx++)
         msg.addAttachedFile((AmigoAttachedFile)(attachments[idx].clone()));
      
      msg.setLatitude(getLatitude());
      msg.setLongitude(getLongitude());
      msg.setGpsPrecision(getGpsPrecision());
      msg.setAltitude(getAltitude());
      msg.setAltPrecision(getAltPrecision());
      
      return msg;
   }
   
   /**
    * After the parent has read up to the first attachment, reads the cc list. For version 1.6 or
    * later, a short count and that many attachments are then appended after the first. The version
    * is raised to CURRENT_VERSION at the end, since the parent skips that step for this type.
    */
   public void importFromBinary(Buffer buf) throws IOException
   {
      super.importFromBinary(buf);
      
      _cc_list = buf.readUniString();
      
      if (getType() == MAIL_MESSAGE)
      {
         if ((getVersion()).compareTo("1.6") >= 0)
         {
            int tmp = buf.readShort();
            for (int idx=0; idx<tmp; idx++)
            {
               AmigoAttachedFile attached = new AmigoAttachedFile();
               attached.importFromBinary(buf);
               addAttachedFile(attached);
            }
         }
         setVersion(AmigoMessage.CURRENT_VERSION);
      }
   }
   
   /**
    * Same steps as the Buffer overload, read through BinaryUtil; both must stay in step with
    * exportToBinary.
    */
   public void importFromBinary(InputStream bin) throws IOException
   {
      super.importFromBinary(bin);
      
      _cc_list = BinaryUtil.readUniString(bin);
      
      if (getType() == MAIL_MESSAGE)
      {
         if ((getVersion()).compareTo("1.6") >= 0)
         {
            int tmp = BinaryUtil.readShort(bin);
            for (int idx=0; idx<tmp; idx++)
            {
               AmigoAttachedFile attached = new AmigoAttachedFile();
               attached.importFromBinary(bin);
               addAttachedFile(attached);
            }
         }
         setVersion(AmigoMessage.CURRENT_VERSION);
      }
   }
   
   /**
    * The parent writes up to the first attachment, and this adds the cc list. For MAIL_MESSAGE the
    * count of remaining attachments and those attachments follow. With two attachments, the cc
    * list is followed by a short 1 and attachment 1. With none, only a short 0 follows the cc
    * list.
    */
   public void exportToBinary(OutputStream bout) throws IOException
   {
      super.exportToBinary(bout);
      
      BinaryUtil.writeUniString(bout, _cc_list);
      AmigoAttachedFile attachments[] = getAttachedFiles();
      
      if (attachments.length <= 0)
      {
         if (getType() == MAIL_MESSAGE)
            BinaryUtil.writeShort(bout, 0);
      }
      else
      {
         if (getType() == MAIL_MESSAGE)
         {
            BinaryUtil.writeShort(bout, attachments.length-1);
            for (int idx=1; idx<attachments.length; idx++)
               attachments[idx].exportToBinary(bout);
         }
      }
   }
   
}
