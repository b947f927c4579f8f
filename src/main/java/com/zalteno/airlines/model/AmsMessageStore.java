package com.zalteno.airlines.model;

import com.norretix.mobjs.ams.AmigoAttachedFile;
import com.norretix.mobjs.ams.AmigoAudioMessage;
import com.norretix.mobjs.ams.AmigoCmlMessage;
import com.norretix.mobjs.ams.AmigoContent;
import com.norretix.mobjs.ams.AmigoContentMessage;
import com.norretix.mobjs.ams.AmigoEmmsMessage;
import com.norretix.mobjs.ams.AmigoMailMessage;
import com.norretix.mobjs.ams.AmigoMessage;
import com.norretix.mobjs.ams.AmigoVideoMessage;
import com.norretix.mobjs.ams.AmigoWidgetMessage;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DateTime;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;

import imu.java.io.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Ams Message Store : Manages messaging data in RMS.
 */
public class AmsMessageStore
{
 private final static long AVERAGE_GC_CHECK_DURATION = 2 * 60 * 60 * 1000; // two hours

 // the singleton
 private static AmsMessageStore _instance = null;

 // the variables
 private Vector _observers = null;
 private String _owner = null;
 private long   _last_gc_time = 0;

 /**
  * Construct a new single instance of Ams Message Store.
  */
 public static void construct()
 {
  // Repeated calls keep the existing instance, so its owner and observers persist.
  if (_instance == null)
   _instance = new AmsMessageStore();
 }

 /**
  * Get the single instance of Ams Message Store.
  * @return the single instance
  */
 public static AmsMessageStore instance()
 {
  if (_instance == null)
   return null;
  else
  {
   long current_time = DateTime.getGmtTimeValue(new Date());
   // The first call after construct() always runs gc because _last_gc_time starts at 0. After that
   // it runs at most once per 7,200,000 ms (2 * 60 * 60 * 1000, two hours), and only when
   // instance() is called.
   if (current_time > _instance._last_gc_time + AVERAGE_GC_CHECK_DURATION)
   {
    // Passing true keeps type 0 and type 4 messages. Any failure is swallowed so that instance()
    // still returns the store.
    try { _instance.gc(new AmsMessageFilter("", _instance.getCurrentOwner(), "", "", "", AmsMessageFilter.USER_READ_IGNORE, AmsMessageFilter.CHECKED_ONLY, current_time, 0d, 0d, 0, false), true); }
    catch (Exception ex) {}
    // The time is recorded even when gc failed, so a failing gc is not retried until the next
    // two-hour window.
    _instance._last_gc_time = current_time;
   }
   return _instance;
  }
 }

 /**
  * Destroy this single instance.
  */
 public static void release()
 {
  // After release, instance() returns null until construct() runs again. The new store starts with
  // an empty owner and no observers.
  _instance = null;
 }

 /**
  * Construct a new Ams Message Store.
  */
 protected AmsMessageStore()
 {
  _observers = new Vector();
  _owner = "";
 }

 /**
  * Set current owner of messages.
  * @param aOwner the owner of messages
  */
 public void setCurrentOwner(String aOwner)
 {
  _owner = aOwner;
 }

 /**
  * Get current owner of messages.
  * @return the current owner
  */
 public String getCurrentOwner()
 {
  return _owner;
 }

 /**
  * Add a observer.
  * @param aObserver the observer to add
  */
 public void addObserver(AmsMessageStoreObserver aObserver)
 {
  // Notifications hold this same lock while calling observers, so adding an observer from another
  // thread waits until notification ends.
  synchronized (_observers)
  {
   _observers.addElement(aObserver);
  }
 }

 /**
  * Destroy Ams Message Store.
  * @throws IOException
  */
 public void destroyStore() throws IOException
 {
  deleteAllMessages();
 }

 /**
  * Get available storage size in bytes.
  * @return the size of available storage in bytes
  */
 public long getAvailableStorageSize()
 {
  // The result stays -1 when the store cannot be opened or queried.
  long size = -1;

  RecordStore rs = null;
  try
  {
   // open Ams Message Store
   rs = RdsAccess.openRecordStore(getAmsMessageStoreName());

   size = rs.getSizeAvailable();
  }
  catch (Exception ex) { Logger.instance().logWarning(getClass(), "Failed to get the available storage size of Ams Message Store. (" + ex.getMessage() + ")"); }
  finally { try { RdsAccess.safeCloseRecordStore(rs); } catch (Exception ex) {} }

  return size;
 }

 // unchecked messages

 public void storeUncheckedMessage(AmigoMessage aMessage) throws IOException
 {
  storeMessage(aMessage, false);
 }

 public void updateUncheckedMessage(AmigoMessage aMessage) throws IOException
 {
  updateMessage(aMessage, false);
 }

 public void deleteUncheckedMessage(String aId) throws IOException
 {
  deleteMessage(aId, false);
 }

 public AmigoMessage loadUncheckedMessage(String aId) throws IOException
 {
  return loadMessage(aId, false);
 }

 // checked messages

 /**
  * Store a message in RMS.
  * @param aMessage a message to store
  * @throws IOException exception when fail to do task
  */
 public void storeMessage(AmigoMessage aMessage) throws IOException
 {
  storeMessage(aMessage, true);
 }

 /**
  * Update a message in RMS.
  * @param aMessage a message to update
  * @throws IOException exception when fail to do task
  */
 public void updateMessage(AmigoMessage aMessage) throws IOException
 {
  updateMessage(aMessage, true);
 }

 /**
  * Delete a message in RMS by its identity.
  * @param aId the identity of the message to delete
  * @throws IOException exception when fail to do task
  */
 public void deleteMessage(String aId) throws IOException
 {
  deleteMessage(aId, true);
 }

 /**
  * Delete a message in RMS.
  * @param aMessage the message to delete
  * @throws IOException exception when fail to do task
  */
 public void deleteMessage(AmigoMessage aMessage) throws IOException
 {
  deleteMessage(aMessage.getId());
 }

 /**
  * Delete all messages in RMS.
  * @throws IOException exception when fail to do task
  */
 public void deleteAllMessages() throws IOException
 {
  // This goes through gc with false, so type 0 and type 4 messages are deleted too. Only messages
  // of the current owner are targeted.
  AmsMessageFilter filter = new AmsMessageFilter("", _owner, "", "", "", AmsMessageFilter.USER_READ_IGNORE, AmsMessageFilter.CHECKED_ONLY, 0, 0, 0, 0, false);
  gc(filter, false);
 }

 /**
  * Load a stored message by its identity.
  * @param aId the identity of the message
  * @return the found message
  * @throws IOException exception when fail to do task
  */
 public AmigoMessage loadMessage(String aId) throws IOException
 {
  return loadMessage(aId, true);
 }

 /**
  * Load a stored message by its category, channel and identity.
  * @param aCategory a category of the message
  * @param aChannel a channel of the message
  * @param aId the identity of the message
  * @return the found message
  * @throws IOException exception when fail to do task
  */
 public AmigoMessage loadMessage(String aCategory, String aChannel, String aId) throws IOException
 {
  Vector found_messages = loadMessagesInStore(new AmsMessageFilter(aId, _owner, aCategory, aChannel, "", AmsMessageFilter.USER_READ_IGNORE, AmsMessageFilter.CHECKED_ONLY, 0, 0d, 0d, 0, false), null);

  // No match yields null. When several records match, the first in enumeration order is returned.
  return (found_messages == null) ? null : ((found_messages.size() == 0) ? null : (AmigoMessage)(found_messages.elementAt(0)));
 }

 /**
  * Load all stored messages in a category.
  * @param aCategory a category of the messages
  * @return all messages in the category
  * @throws IOException exception when fail to do task
  */
 public Vector loadAllMessagesInCategory(String aCategory) throws IOException
 {
  return loadMessagesInStore(new AmsMessageFilter("", _owner, aCategory, "", "", AmsMessageFilter.USER_READ_IGNORE, AmsMessageFilter.CHECKED_ONLY, 0, 0d, 0d, 0, false), new AmsMessageComparator());
 }

 /**
  * Load all stored messages in categories.
  * @param aCategories a set of categories of the messags
  * @return all messages in the categories
  * @throws IOException exception when fail to do task
  */
 public Vector loadAllMessagesInCategories(String[] aCategories) throws IOException
 {
  Vector categories = new Vector();
  // aCategories must not be null.
  for (int idx = 0; idx < aCategories.length; idx++)
   categories.addElement(aCategories[idx]);

  return loadMessagesInStore(new AmsMessageFilter("", _owner, categories, "", "", AmsMessageFilter.USER_READ_IGNORE, AmsMessageFilter.CHECKED_ONLY, 0, 0d, 0d, 0, false), new AmsMessageComparator());
 }

 /**
  * Load all stored messages in channels.
  * @param aCategories a set of categories of the messags
  * @param aChannel a channel of the messags
  * @return all messages in the channels
  * @throws IOException exception when fail to do task
  */
 public Vector loadAllMessagesInChannel(String[] aCategories, String aChannel) throws IOException
 {
  Vector categories = new Vector();
  for (int idx = 0; idx < aCategories.length; idx++)
   categories.addElement(aCategories[idx]);

  return loadMessagesInStore(new AmsMessageFilter("", _owner, categories, aChannel, "", AmsMessageFilter.USER_READ_IGNORE, AmsMessageFilter.CHECKED_ONLY, 0, 0d, 0d, 0, false), new AmsMessageComparator());
 }

 /**
  * Load all stored messages in a channel.
  * @param aCategory a category of the messags
  * @param aChannel a channel of the messags
  * @return all messages in the category
  * @throws IOException exception when fail to do task
  */
 public Vector loadAllMessagesInChannel(String aCategory, String aChannel) throws IOException
 {
  return loadMessagesInStore(new AmsMessageFilter("", _owner, aCategory, aChannel, "", AmsMessageFilter.USER_READ_IGNORE, AmsMessageFilter.CHECKED_ONLY, 0, 0d, 0d, 0, false), new AmsMessageComparator());
 }

 // low-level processors

 private void storeMessage(AmigoMessage aMessage, boolean aCheckedStatus) throws IOException
 {
  RecordStore rs = null;
  RecordEnumeration iter = null;
  ByteArrayOutputStream bout = null;
  IOException ioe = null;

  int original_id = 0;
  AmigoMessage original_message = null;
  // Work on a clone so the owner stamp never touches the caller's object. Observers receive this
  // clone.
  AmigoMessage cloned_message = (AmigoMessage)(aMessage.clone());

  // An empty current owner keeps whatever owner the message already carries.
  if (!_owner.equals("")) cloned_message.setOwner(_owner);

  try
  {
   bout = new ByteArrayOutputStream();

   // open Ams Message Store
   rs = RdsAccess.openRecordStore(getAmsMessageStoreName());

   // find original message
   iter = RdsAccess.enumerateRecords(rs, new AmsMessageFilter(cloned_message.getId(), _owner, "", "", "", AmsMessageFilter.USER_READ_IGNORE, aCheckedStatus ? AmsMessageFilter.CHECKED_ONLY : AmsMessageFilter.UNCHECKED_ONLY, 0, 0d, 0d, 0, false), null);

   // prepare meta info
   Buffer meta_info = new Buffer();
   // The write order fixes the index noted on each field. Inserting or reordering a field shifts
   // every later index, so new fields belong at the end.
   meta_info.writeUniString(cloned_message.getId()); // message identity, index 0
   meta_info.writeUniString(cloned_message.getOwner()); // message owner, index 1
   meta_info.writeUniString(cloned_message.getSentDate() + " " + cloned_message.getSentTime());  // message sent datetime, index 2
   meta_info.writeUniString(cloned_message.getCategory()); // message category, index 3
   meta_info.writeUniString(cloned_message.getChannel()); // message channel, index 4
   // This slot stays empty so that indexes 6 to 11 keep their positions.
   meta_info.writeUniString(""); // empty field, index 5
   meta_info.writeShort(cloned_message.isUserRead() ? 1 : 0); // message is read by user, index 6
   meta_info.writeShort(aCheckedStatus ? 1 : 0); // message is checked, index 7
   meta_info.writeLong(cloned_message.getReceivedTimestamp()); // message received timestamp, index 8
   meta_info.writeLong(cloned_message.getExpiredDuration()); // message expired duration, index 9
   // Coordinates are stored as fixed-point millionths, for example 37.5665 becomes 37566500. The
   // cast truncates toward zero, so -0.0000004 becomes 0.
   meta_info.writeLong((long)(cloned_message.getLatitude() * 1000000)); // message where sent the message, index 10
   meta_info.writeLong((long)(cloned_message.getLongitude() * 1000000)); // message where sent the message, index 11
   meta_info.seekToHead();

   // Only the first record matching id, owner and checked status is replaced. Any further matches
   // are left as they are.
   if (iter.hasNextElement())
   {
    original_id = RdsAccess.nextRecordId(iter);
    original_message = instantiateMessage(RdsAccess.currentRecord(iter));
   }
   else
    original_message = null;

   if (original_message != null)
   {
    cloned_message.exportToBinary(bout);
    bout.flush();

    RdsAccess.updateRecord(rs, original_id, meta_info, bout.toByteArray(), 0, bout.toByteArray().length);
   }
   else
   {
    cloned_message.exportToBinary(bout);
    bout.flush();

    RdsAccess.addRecord(rs, meta_info, bout.toByteArray(), 0, bout.toByteArray().length);
   }
  }
  catch (Exception ex)
  {
   Logger.instance().logWarning(getClass(), "Failed to store a Ams Message. (" + ex.getMessage() + ")");
   ioe = new IOException(ex.getMessage());
  }
  finally
  {
   if (iter != null) iter.destroy();
   try { QcHelp.safeCloseOutputStream(bout); } catch (Exception ex) {}
   try { RdsAccess.safeCloseRecordStore(rs); } catch (Exception ex) {}
  }

  // Cleanup has already closed the iterator, stream and store. The failure surfaces as an
  // IOException carrying only the original message text.
  if (ioe != null) throw ioe;

  // Observers hear only about checked messages. An existing record reports an update with the old
  // and new message; otherwise an add is reported. Nothing is reported when storing failed.
  if (aCheckedStatus)
  {
   if (original_message == null)
   {
    synchronized (_observers)
    {
     for (Enumeration ob_iter = _observers.elements(); ob_iter.hasMoreElements();)
     {
      AmsMessageStoreObserver observer = (AmsMessageStoreObserver)(ob_iter.nextElement());
      observer.onAmsMessageAdded(cloned_message);
     }
    }
   }
   else
   {
    synchronized (_observers)
    {
     for (Enumeration ob_iter = _observers.elements(); ob_iter.hasMoreElements();)
     {
      AmsMessageStoreObserver observer = (AmsMessageStoreObserver)(ob_iter.nextElement());
      observer.onAmsMessageUpdated(original_message, cloned_message);
     }
    }
   }
  }
 }

 private void updateMessage(AmigoMessage aMessage, boolean aCheckedStatus) throws IOException
 {
  RecordStore rs = null;
  RecordEnumeration iter = null;
  IOException ioe = null;

  try
  {
   // open Ams Message Store
   rs = RdsAccess.openRecordStore(getAmsMessageStoreName());

   // find original message
   iter = RdsAccess.enumerateRecords(rs, new AmsMessageFilter(aMessage.getId(), _owner, "", "", "", AmsMessageFilter.USER_READ_IGNORE, aCheckedStatus ? AmsMessageFilter.CHECKED_ONLY : AmsMessageFilter.UNCHECKED_ONLY, 0, 0d, 0d, 0, false), null);
   // Updating requires an existing record with the same id, owner and checked status. The store is
   // closed again before the write is delegated.
   if (iter.hasNextElement() == false) // is not found
   {
    String warning = "Failed to find the original stored Ams Message.";
    Logger.instance().logWarning(getClass(), warning);
    throw new IOException(warning);
   }
  }
  catch (Exception ex)
  {
   Logger.instance().logWarning(getClass(), "Failed to update a Ams Message. (" + ex.getMessage() + ")");
   ioe = new IOException(ex.getMessage());
  }
  finally
  {
   if (iter != null) iter.destroy();
   try { RdsAccess.safeCloseRecordStore(rs); } catch (Exception ex) {}
  }

  if (ioe != null) throw ioe;

  storeMessage(aMessage, aCheckedStatus);
 }

 public void deleteMessage(String aId, boolean aCheckedStatus) throws IOException
 {
  RecordStore rs = null;
  RecordEnumeration iter = null;
  IOException ioe = null;

  AmigoMessage original_message = null;
  try
  {
   // open Ams Message Store
   rs = RdsAccess.openRecordStore(getAmsMessageStoreName());

   // find original message
   iter = RdsAccess.enumerateRecords(rs, new AmsMessageFilter(aId, _owner, "", "", "", AmsMessageFilter.USER_READ_IGNORE, aCheckedStatus ? AmsMessageFilter.CHECKED_ONLY : AmsMessageFilter.UNCHECKED_ONLY, 0, 0d, 0d, 0, false), null);
   // A missing id is not an error. The record delete, the content cleanup and the notification
   // below are all skipped.
   if (iter.hasNextElement()) // is found
   {
    int id = RdsAccess.nextRecordId(iter);
    original_message = instantiateMessage(RdsAccess.currentRecord(iter));

    RdsAccess.deleteRecord(rs, id);
   }
  }
  catch (Exception ex)
  {
   Logger.instance().logWarning(getClass(), "Failed to delete a stored Ams Message. (" + ex.getMessage() + ")");
   ioe = new IOException(ex.getMessage());
  }
  finally
  {
   if (iter != null) iter.destroy();
   try { RdsAccess.safeCloseRecordStore(rs); } catch (Exception ex) {}
  }

  if (ioe != null) throw ioe;

  if (original_message == null) return;

  // Attached files are removed only after the record is gone and the store is closed.
  deleteAttachedContent(original_message);

  synchronized (_observers)
  {
   for (Enumeration ob_iter = _observers.elements(); ob_iter.hasMoreElements();)
   {
    AmsMessageStoreObserver observer = (AmsMessageStoreObserver)(ob_iter.nextElement());
    observer.onAmsMessageRemoved(original_message);
   }
  }
 }

 public void queryMessagesCount(AmsMessageProfile[] profiles) throws IOException
 {
  RecordStore rs = null;
  RecordEnumeration iter = null;
  IOException ioe = null;

  // A null profile array is a no-op and does not open the store.
  if (profiles == null) return;

  try
  {
   // open Ams Message Store
   rs = RdsAccess.openRecordStore(getAmsMessageStoreName());

   // query messages count
   for (int idx = 0; idx < profiles.length; idx++)
   {
    // Each profile gets two counts from the same open store: the total with USER_READ_IGNORE, then
    // the unread count with USER_UNREAD_ONLY.
    iter = RdsAccess.enumerateRecords(rs, new AmsMessageFilter("", _owner, profiles[idx].getCategory(), profiles[idx].getChannel(), "", AmsMessageFilter.USER_READ_IGNORE, AmsMessageFilter.CHECKED_ONLY, 0, 0d, 0d, 0, false), null); // total size
    profiles[idx].setTotalSize(iter.numRecords());
    iter.destroy();
    // Clearing the reference keeps the finally block from destroying an already destroyed
    // iterator.
    iter = null;
    iter = RdsAccess.enumerateRecords(rs, new AmsMessageFilter("", _owner, profiles[idx].getCategory(), profiles[idx].getChannel(), "", AmsMessageFilter.USER_UNREAD_ONLY, AmsMessageFilter.CHECKED_ONLY, 0, 0d, 0d, 0, false), null); // unread size
    profiles[idx].setUnreadSize(iter.numRecords());
    iter.destroy();
    iter = null;
   }
  }
  catch (Exception ex)
  {
   Logger.instance().logWarning(getClass(), "Failed to load query Ams Message Count in Record Store. (" + ex.getMessage() + ")");
   ioe = new IOException(ex.getMessage());
  }
  finally
  {
   if (iter != null) iter.destroy();
   try { RdsAccess.safeCloseRecordStore(rs); } catch (Exception ex) {}
  }

  if (ioe != null) throw ioe;
 }

 private AmigoMessage loadMessage(String aId, boolean aCheckedStatus) throws IOException
 {
  Vector found_messages = loadMessagesInStore(new AmsMessageFilter(aId, _owner, "", "", "", AmsMessageFilter.USER_READ_IGNORE, aCheckedStatus ? AmsMessageFilter.CHECKED_ONLY : AmsMessageFilter.UNCHECKED_ONLY, 0, 0d, 0d, 0, false), null);

  return (found_messages == null) ? null : ((found_messages.size() == 0) ? null : (AmigoMessage)(found_messages.elementAt(0)));
 }

 private Vector loadMessagesInStore(AmsMessageFilter aFilter, AmsMessageComparator aComparator) throws IOException
 {
  Vector founds = new Vector();

  RecordStore rs = null;
  RecordEnumeration iter = null;
  IOException ioe = null;

  try
  {
   // open Ams Message Store
   rs = RdsAccess.openRecordStore(getAmsMessageStoreName());

   // load all founded messages
   iter = RdsAccess.enumerateRecords(rs, aFilter, aComparator);
   while (iter.hasNextElement())
   {
    AmigoMessage found = instantiateMessage(RdsAccess.nextRecord(iter));

    founds.addElement(found);
   }
  }
  catch (Exception ex)
  {
   Logger.instance().logWarning(getClass(), "Failed to load stored Ams Messages in Record Store. (" + ex.getMessage() + ")");
   ioe = new IOException(ex.getMessage());
  }
  finally
  {
   if (iter != null) iter.destroy();
   try { RdsAccess.safeCloseRecordStore(rs); } catch (Exception ex) {}
  }

  if (ioe != null) throw ioe;

  return founds;
 }

 /**
  * Instantiate a message instance by binary data.
  * @param data the binary data of a message
  * @return a instantiated message
  * @throws Exception passed exception when fail to do task
  */
 public final static AmigoMessage instantiateMessage(byte[] data) throws Exception
 {
  if (data == null)
   return null;

  AmigoMessage message = null;

  Exception error = null;
  ByteArrayInputStream bin = null;
  try
  {
   bin = new ByteArrayInputStream(data);
   // Stored data begins with the identity string followed by a short type code. The type is read
   // only to choose the message class.
   BinaryUtil.readUniString(bin); // skip the identity
   int type = BinaryUtil.readShort(bin);
   bin.close();
   bin = null;

   // create a valid message object
   if (type == AmigoMessage.MMS_MESSAGE)
    message = new AmigoEmmsMessage();
   else if (type == AmigoMessage.MAIL_MESSAGE)
    message = new AmigoMailMessage();
   else if (type == AmigoMessage.CONTENT_MESSAGE)
    message = new AmigoContentMessage();
   else if (type == AmigoMessage.AUDIO_MESSAGE)
    message = new AmigoAudioMessage();
   else if (type == AmigoMessage.VIDEO_MESSAGE)
    message = new AmigoVideoMessage();
   else if (type == AmigoMessage.WIDGET_MESSAGE)
    message = new AmigoWidgetMessage();
   else if (type == AmigoMessage.CML_MESSAGE)
    message = new AmigoCmlMessage();

   // import from binary
   if (message != null)
   {
    // The stream restarts from the start because importFromBinary reads the whole record, identity
    // included.
    bin = new ByteArrayInputStream(data);
    message.importFromBinary(bin);
    bin.close();
    bin = null;
   }
  }
  catch (Exception ex)
  {
   message = null;
   error = ex;
  }
  finally
  {
   // bin is null on the normal path, and the resulting exception is ignored here.
   try { bin.close(); } catch (Exception ex) {}
  }

  if (error != null) throw error;

  return message;
 }

 private void deleteAttachedContent(AmigoMessage message)
 {
  // For types 0 and 4, files are removed only for messages in the box named by
  // AmsMessageBox.getName(0), and only the first attached file is handled.
  if ((message.getType() == AmigoMessage.MMS_MESSAGE || message.getType() == AmigoMessage.MAIL_MESSAGE) && message.getChannel().equals(AmsMessageBox.getName(AmsMessageBox.ID_INBOX)))
  {
   AmigoAttachedFile attached = ((AmigoEmmsMessage)message).getAttachedFile(0);
   if (attached != null && !attached.getSavePath().equals(""))
   {
    File save_dest = new File(attached.getSavePath());
    // The save path may name either a folder or a file, so both deletions are tried. Success is
    // judged afterwards by exists().
    try { FileAccess.deleteFolder(save_dest.getPath()); } catch (Exception ex) {}
    try { FileAccess.deleteFile(save_dest.getPath()); } catch (Exception ex) {}
    if (save_dest.exists())
     Logger.instance().logWarning(getClass(), "Failed to delete attached file [" + save_dest.getPath() + "]");
   }
  }
  else if (message.getType() == AmigoMessage.CONTENT_MESSAGE || message.getType() == AmigoMessage.AUDIO_MESSAGE || message.getType() == AmigoMessage.VIDEO_MESSAGE || message.getType() == AmigoMessage.WIDGET_MESSAGE || message.getType() == AmigoMessage.CML_MESSAGE)
  {
   AmigoContent content = ((AmigoContentMessage)message).getContent();
   if (content != null && !content.getSavePath().equals(""))
   {
    File save_dest = new File(content.getSavePath());
    try { FileAccess.deleteFolder(save_dest.getPath()); } catch (Exception ex) {}
    try { FileAccess.deleteFile(save_dest.getPath()); } catch (Exception ex) {}
    if (save_dest.exists() == false)
    {
     // remove the parent folder too when it is named after the message
     File parent = new File(save_dest.getParent());
     // The parent folder is removed only when its name equals the message id, so shared folders
     // survive.
     if (parent.getName().equals(message.getId()))
      try { FileAccess.deleteFolder(save_dest.getParent()); } catch (Exception ex) {}
    }
    if (save_dest.exists())
     Logger.instance().logWarning(getClass(), "Failed to delete attached file [" + save_dest.getPath() + "]");
   }
  }
 }

 private void gc(AmsMessageFilter aFilter, boolean aDoNotRemovePersonalMessage) throws IOException
 {
  RecordStore rs = null;
  RecordEnumeration iter = null;
  IOException ioe = null;

  try
  {
   // open Ams Message Store
   rs = RdsAccess.openRecordStore(getAmsMessageStoreName());

   // find expired messages
   iter = RdsAccess.enumerateRecords(rs, aFilter, null);
   Vector should_be_deleted_ids = new Vector();
   Vector should_be_deleted_msgs = new Vector();
   while (iter.hasNextElement())
   {
    int id = RdsAccess.nextRecordId(iter);
    AmigoMessage message = instantiateMessage(RdsAccess.currentRecord(iter));
    // When the flag is set, type 0 and type 4 messages are never collected.
    if (aDoNotRemovePersonalMessage && (message.getType() == AmigoMessage.MMS_MESSAGE || message.getType() == AmigoMessage.MAIL_MESSAGE)) continue;
    should_be_deleted_ids.addElement(new Integer(id));
    should_be_deleted_msgs.addElement(message);
   }

   // delete expired messages
   int[] deleted_ids = new int[should_be_deleted_ids.size()];
   for (int idx = 0; idx < should_be_deleted_ids.size(); idx++)
    deleted_ids[idx] = ((Integer)(should_be_deleted_ids.elementAt(idx))).intValue();
   // Only ids in the returned array get content cleanup and a removal notice. Candidates missing
   // from it are skipped.
   deleted_ids = RdsAccess.deleteRecords(rs, deleted_ids);

   // delete all attached content
   int deleted_index = -1;
   for (int idx = 0; idx < deleted_ids.length; idx++)
   {
    deleted_index = should_be_deleted_ids.indexOf(new Integer(deleted_ids[idx]));
    // An id that is not among the collected candidates is ignored rather than indexing out of
    // range.
    if (deleted_index < 0 || deleted_index >= should_be_deleted_msgs.size()) continue;

    // get a message
    AmigoMessage message = (AmigoMessage)(should_be_deleted_msgs.elementAt(deleted_index));

    // delete attached content
    deleteAttachedContent(message);

    // notify
    synchronized (_observers)
    {
     for (Enumeration ob_iter = _observers.elements(); ob_iter.hasMoreElements();)
     {
      AmsMessageStoreObserver observer = (AmsMessageStoreObserver)(ob_iter.nextElement());
      observer.onAmsMessageRemoved(message);
     }
    }
   }
  }
  catch (Exception ex)
  {
   Logger.instance().logWarning(getClass(), "Failed to delete a expired Ams Message. (" + ex.getMessage() + ")");
   ioe = new IOException(ex.getMessage());
  }
  finally
  {
   if (iter != null) iter.destroy();
   try { RdsAccess.safeCloseRecordStore(rs); } catch (Exception ex) {}
  }

  if (ioe != null) throw ioe;
 }

 private String getAmsMessageStoreName()
 {
  // Every operation opens and closes this one record store by name. No handle is kept between
  // calls.
  return "ams_message_store";
 }
}
