/*
 * Holds a multimedia message on top of AmigoMessage's fields: a box name, a receiver, a text body
 * and an ordered list of attached files. The class gives it XML output, deep cloning and a binary
 * layout. In binary form the first attachment sits behind a 0/1 short. While the type is
 * MMS_MESSAGE, a count and the remaining attachments follow at the end. AmigoMailMessage extends
 * this class: for its MAIL_MESSAGE type the trailing block and the version reset here are skipped,
 * so it reads its cc list before the remaining attachments.
 */
package com.norretix.mobjs.ams;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class AmigoEmmsMessage extends AmigoMessage
{
   /**
    * Box names are stored and, from version 1.2, written as strings; setBox turns any other value
    * into UNKNOWNBOX.
    */
   public static final String INBOX        = "inbox";
   public static final String OUTBOX       = "outbox";
   public static final String SENTBOX      = "sentbox";
   public static final String DRAFTBOX     = "draftbox";
   public static final String UNKNOWNBOX   = "unknownbox";
   
   private String _box = UNKNOWNBOX;
   private String _receiver = "";
   private String _content = "";
   /**
    * The constructor replaces null with a new Vector, so the list exists after construction; it
    * holds AmigoAttachedFile elements in insertion order.
    */
   private Vector _attached_files = null;
   
   public AmigoEmmsMessage()
   {
      super();
      
      _box = UNKNOWNBOX;
      _receiver = "";
      _content = "";
      _attached_files = new Vector();
      
      setType(MMS_MESSAGE);
   }
   
   /**
    * box must not be null, since equals is called on it. Any name other than the four known boxes
    * is stored as UNKNOWNBOX.
    */
   public void setBox(String box)
   {
      _box = (box.equals(INBOX) ||
              box.equals(OUTBOX) ||
              box.equals(SENTBOX) ||
              box.equals(DRAFTBOX) ? box : UNKNOWNBOX);
   }
   
   public String getBox()
   {
      return _box;
   }
   
   public void setReceiver(String receiver)
   {
      _receiver = receiver;
   }
   
   public String getReceiver()
   {
      return _receiver;
   }
   
   public void setContent(String content)
   {
      _content = content;
   }
   
   public String getContent()
   {
      return _content;
   }
   
   /**
    * A null argument is ignored; the same file added twice is kept twice.
    */
   public void addAttachedFile(AmigoAttachedFile attached)
   {
      if (attached != null)
         _attached_files.addElement(attached);
   }
   
   /**
    * Returns a new array on each call holding the same attachment objects. Changing the array
    * leaves the list alone, but changing an element changes the stored attachment.
    */
   public AmigoAttachedFile[] getAttachedFiles()
   {
      AmigoAttachedFile attached_files[] = new AmigoAttachedFile[_attached_files.size()];
      for (int idx=0; idx<_attached_files.size(); idx++)
         attached_files[idx] = (AmigoAttachedFile)_attached_files.elementAt(idx);
      
      return attached_files;
   }
   
   public AmigoAttachedFile getAttachedFile(int aIndex)
   {
      // An index outside 0 to count - 1 gives null instead of an exception.
      return (aIndex>=0 && aIndex<_attached_files.size() ? (AmigoAttachedFile)_attached_files.elementAt(aIndex) : null);
   }
   
   public void clearAllAttachedFiles()
   {
      _attached_files.removeAllElements();
   }
   
   public int getAttachedFileCount()
   {
      return _attached_files.size();
   }
   
   /**
    * Same XML form as the other message types, with type e_mms, one CDATA element per text field
    * and each attachment's toString on its own line.
    */
   public String toString()
   {
      String r = "";
      
      r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
      r += "<amigo id=\"" + getId() + 
           "\" owner=\"" + getOwner() +
           "\" type=\"" + "e_mms" + 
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
      r += ("\t<title><![CDATA[" + getTitle() + "]]></title>\n");
      r += ("\t<content><![CDATA[" + getContent() + "]]></content>\n");
      
      AmigoAttachedFile attachments[] = getAttachedFiles();
      for (int idx=0; idx<attachments.length; idx++)
         r += (attachments[idx].toString()+"\n");
      
      r += "</amigo>";
      
      return r;
   }
   
   /**
    * Copies fields through setters and clones each attachment, so the copy shares no
    * AmigoAttachedFile. The box passes through the setBox check again.
    */
   public Object clone()
   {
      AmigoEmmsMessage msg = new AmigoEmmsMessage();
      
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
    * Before 1.2 the box comes as a short id: 0 to 3 give inbox, outbox, sentbox and draftbox, and
    * anything else gives unknownbox. In that case the channel is also set to the box name. From
    * 1.2 the box is read as a string and stored without the setBox check.
    */
   public void importFromBinary(Buffer buf) throws IOException
   {
      super.importFromBinary(buf);
      
      if ((getVersion()).compareTo("1.2") >= 0)
         _box = buf.readUniString();
      else  // old amigo version
      {
         int box_id = buf.readShort();
         if (box_id==0)
            _box = INBOX;
         else if (box_id==1)
            _box = OUTBOX;
         else if (box_id==2)
            _box = SENTBOX;
         else if (box_id==3)
            _box = DRAFTBOX;
         else
            _box = UNKNOWNBOX;
         
         setChannel(_box);  // initialize 'channel' variable
      }
      _receiver = buf.readUniString();
      _content = buf.readUniString();
      
      // Cleared first so a reused object does not keep attachments from an earlier read.
      _attached_files.removeAllElements();
      // From 1.2 a short flag comes before the first attachment, and only the value 1 means one
      // follows. Older versions always carry exactly one attachment here.
      if ((getVersion()).compareTo("1.2") >= 0)
      {
         int total_file = buf.readShort();
         if (total_file == 1)
         {
            AmigoAttachedFile attached = new AmigoAttachedFile();
            attached.importFromBinary(buf);
            addAttachedFile(attached);
         }
      }
      else  // old amigo version
      {
         AmigoAttachedFile attached = new AmigoAttachedFile();
         attached.importFromBinary(buf);
         addAttachedFile(attached);
      }
      
      // For MMS_MESSAGE at version 1.6 or later, a short count and that many further attachments
      // follow. For AmigoMailMessage this block is skipped and the version stays as read, because
      // the cc list comes first in its layout.
      if (getType() == MMS_MESSAGE)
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
    * Same layout and steps as the Buffer overload, read through BinaryUtil; both must change
    * together.
    */
   public void importFromBinary(InputStream bin) throws IOException
   {
      super.importFromBinary(bin);
      
      if ((getVersion()).compareTo("1.2") >= 0)
         _box = BinaryUtil.readUniString(bin);
      else  // old amigo version
      {
         int box_id = BinaryUtil.readShort(bin);
         if (box_id==0)
            _box = INBOX;
         else if (box_id==1)
            _box = OUTBOX;
         else if (box_id==2)
            _box = SENTBOX;
         else if (box_id==3)
            _box = DRAFTBOX;
         else
            _box = UNKNOWNBOX;
         
         setChannel(_box);  // initialize 'channel' variable
      }
      _receiver = BinaryUtil.readUniString(bin);
      _content = BinaryUtil.readUniString(bin);
      
      _attached_files.removeAllElements();
      if ((getVersion()).compareTo("1.2") >= 0)
      {
         int total_file = BinaryUtil.readShort(bin);
         if (total_file == 1)
         {
            AmigoAttachedFile attached = new AmigoAttachedFile();
            attached.importFromBinary(bin);
            addAttachedFile(attached);
         }
      }
      else  // old amigo version
      {
         AmigoAttachedFile attached = new AmigoAttachedFile();
         attached.importFromBinary(bin);
         addAttachedFile(attached);
      }
      
      if (getType() == MMS_MESSAGE)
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
    * Writes box, receiver and body, then the first attachment behind a short 1, or a short 0 if
    * there is none. For MMS_MESSAGE, the number of remaining attachments and those attachments
    * follow. With three attachments that gives 1, attachment 0, 2, then attachments 1 and 2; with
    * none it gives two zero shorts.
    */
   public void exportToBinary(OutputStream bout) throws IOException
   {
      super.exportToBinary(bout);
      
      BinaryUtil.writeUniString(bout, _box);
      BinaryUtil.writeUniString(bout, _receiver);
      BinaryUtil.writeUniString(bout, _content);
      AmigoAttachedFile attachments[] = getAttachedFiles();
      
      if (attachments.length <= 0)
      {
         BinaryUtil.writeShort(bout, 0);

         if (getType() == MMS_MESSAGE)
            BinaryUtil.writeShort(bout, 0);
      }
      else
      {
         BinaryUtil.writeShort(bout, 1);
         attachments[0].exportToBinary(bout);

         if (getType() == MMS_MESSAGE)
         {
            BinaryUtil.writeShort(bout, attachments.length-1);
            for (int idx=1; idx<attachments.length; idx++)
               attachments[idx].exportToBinary(bout);
         }
      }
   }
   
}
