/*
 * Keeps received message bodies in the "receiving_messages" record store, one record per message
 * id, through a single shared instance. storeMessage writes each record as the id, then the
 * content length, then the bytes. It then reads the record back to check it and deletes it if the
 * check fails. loadMessage and checkMessageLength find the record with the same id filter and
 * parse the same layout. Every public method is synchronized on the instance, so store, load,
 * delete and length checks never overlap through it.
 */
package com.norretix.mis.model;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;
import com.norretix.util.cryptology.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * To store a message when it is receiving
 */
public class ReceivedMessageStore {

  /**
   * Created on the first call to instance() and then reused, so every caller locks on the same
   * object.
   */
  private static ReceivedMessageStore _instance = null;

  public static synchronized ReceivedMessageStore instance() {
    if (_instance == null) {
      _instance = new ReceivedMessageStore();
    }
    return _instance;
  }

  /**
   * Protected, so code outside the package and its subclasses goes through instance() to get the
   * shared object.
   */
  protected ReceivedMessageStore() {
  }

  /**
   * Store a message. If the message specified with the messageId already
   * exists, the old message content will be replaced.
   *
   * @param messageId
   * @param messageContent
   */
  public synchronized void storeMessage(String messageId, byte[] messageContent)
          throws CheckedExceptionBox {
    RecordStore rs;
    RecordEnumeration iter;

    // Failures are held here and thrown only after the finally block has closed the enumeration,
    // streams and store.
    CheckedExceptionBox except = null;
    ByteArrayOutputStream bout = null;
    ByteArrayInputStream bin = null;
    rs = null;
    iter = null;
    // Set only by the read-back checks, and it is the only case that makes the method delete the
    // record afterwards.
    boolean corrupted = false;

    try {
      // Store the message
      String rds_name = "receiving_messages";
      bout = new ByteArrayOutputStream();
      rs = RdsAccess.openRecordStore(rds_name);
      // Matches records by message id; the code uses only the first match.
      iter = RdsAccess.enumerateRecords(rs, new ReceivedMessageIdFilter(messageId), null);
      // The id is written as a uni string and rewound to the head, then passed to both
      // updateRecord and addRecord alongside the serialized data.
      Buffer meta_info = new Buffer();
      meta_info.writeUniString(messageId);
      meta_info.seekToHead();
      int content_length;
      // Record layout is the id as a UTF8 property, the content length as an integer, then the raw
      // bytes.
      DataExchange.sendProperty(bout, messageId, "UTF8", true);
      // Null content is stored as length 0 with no data bytes, so loadMessage later returns an
      // empty array for it.
      if (messageContent != null) {
        content_length = messageContent.length;
      } else {
        content_length = 0;
      }
      DataExchange.sendInteger(bout, content_length, true);
      if (content_length > 0) {
        DataExchange.sendData(bout, messageContent, false);
      }
      bout.flush();
      byte[] data = bout.toByteArray();
      int record_id;
      // An existing record for the id is overwritten in place, so storing the same id twice still
      // leaves one record.
      if (iter.hasNextElement()) {
        record_id = RdsAccess.nextRecordId(iter);
        RdsAccess.updateRecord(rs, record_id, meta_info, data, 0, data.length);
      } else {
        record_id = RdsAccess.addRecord(rs, meta_info, data, 0, data.length);
      }

      // check
      data = RdsAccess.getRecord(rs, record_id);
      // Reads the stored record back and checks the id and length fields against what was just
      // written.
      bin = new ByteArrayInputStream(data);
      if (!messageId.equals(DataExchange.readProperty(bin, "UTF8", true))) {
        corrupted = true;
        throw new Exception("The stored uuid of a received message is corrupted");
      }
      if (content_length != DataExchange.readInteger(bin, true)) {
        corrupted = true;
        throw new Exception("The stored content length of a received message is corrupted");
      }
      // Hashes the whole serialized record as written and as read back; an MD5 digest is 16 bytes,
      // which is the loop bound.
      MD5 md5 = new MD5();
      byte[] hash1 = md5.getMD5ofBytes(bout.toByteArray());
      byte[] hash2 = md5.getMD5ofBytes(data);
      for (int i = 0; i < 16; i++) {
        if (hash1[i] != hash2[i]) {
          corrupted = true;
          throw new Exception("The stored message content of a received message is corrupted");
        }
      }
    } catch (Exception e) {
      // Catches store errors and failed checks alike, logs them and wraps them for rethrow.
      except = new CheckedExceptionBox(e);
      Logger.instance().logWarning(getClass(), "Failed to store a received message. (" + e.getMessage() + ")");
    } finally {
      // Each close is in its own try, so one that fails does not skip the others.
      if (iter != null) {
        iter.destroy();
      }
      try {
        QcHelp.safeCloseOutputStream(bout);
      } catch (Exception e) {
      }
      try {
        QcHelp.safeCloseInputStream(bin);
      } catch (Exception e) {
      }
      try {
        RdsAccess.safeCloseRecordStore(rs);
      } catch (Exception e) {
      }
    }
    // Runs after the store is closed, because deleteMessage opens it again; the lock is reentrant,
    // so the nested synchronized call does not block. A failed delete is ignored so the original
    // exception is the one thrown.
    if (corrupted) {
      try {
        deleteMessage(messageId);
      } catch (Exception e) {
      }
    }
    if (except != null) {
      throw except;
    }
  }

  /**
   * Delete a stored message
   */
  public synchronized void deleteMessage(String messageId) throws CheckedExceptionBox {
    RecordStore rs;
    RecordEnumeration iter;
    CheckedExceptionBox except = null;
    rs = null;
    iter = null;
    try {
      rs = RdsAccess.openRecordStore("receiving_messages");
      iter = RdsAccess.enumerateRecords(rs, new ReceivedMessageIdFilter(messageId), null);
      // Deletes only the first matching record; an id with no record is not treated as an error.
      if (iter.hasNextElement()) {
        int record_id = RdsAccess.nextRecordId(iter);
        RdsAccess.deleteRecord(rs, record_id);
      }
    } catch (Exception e) {
      except = new CheckedExceptionBox(e);
      Logger.instance().logWarning(getClass(), "Failed to delete a received message.");
    } finally {
      if (iter != null) {
        iter.destroy();
      }
      try {
        RdsAccess.safeCloseRecordStore(rs);
      } catch (Exception e) {
      }
    }
    if (except != null) {
      throw except;
    }
  }

  /**
   * Load a stored message
   */
  public synchronized byte[] loadMessage(String messageId) throws CheckedExceptionBox {
    RecordStore rs;
    RecordEnumeration iter;
    byte[] content;
    ByteArrayInputStream bin;
    CheckedExceptionBox except;
    rs = null;
    iter = null;
    bin = null;
    content = null;
    except = null;
    try {
      rs = RdsAccess.openRecordStore("receiving_messages");
      iter = RdsAccess.enumerateRecords(rs, new ReceivedMessageIdFilter(messageId), null);
      if (iter.hasNextElement()) {
        byte[] data = RdsAccess.nextRecord(iter);
        bin = new ByteArrayInputStream(data);
        // Rejects a record whose stored id differs from the one requested, even though the filter
        // matched it.
        if (!messageId.equals(DataExchange.readProperty(bin, "UTF8", true))) {
          throw new Exception("Loaded a incorrect record");
        }
        int content_length = DataExchange.readInteger(bin, true);
        // A length of 0 leaves content null, which becomes an empty array below.
        if (content_length > 0) {
          content = DataExchange.readData(bin, content_length, false);
        }
      }
    } catch (Exception e) {
      except = new CheckedExceptionBox(e);
      Logger.instance().logWarning(getClass(), "Failed to load a received message. (" + e.getMessage() + ")");
    } finally {
      if (iter != null) {
        iter.destroy();
      }
      try {
        QcHelp.safeCloseInputStream(bin);
      } catch (Exception e) {
      }
      try {
        RdsAccess.safeCloseRecordStore(rs);
      } catch (Exception e) {
      }
    }
    if (except != null) {
      throw except;
    }
    // A missing record and a zero-length message both return an empty array rather than null.
    if (content == null) {
      content = new byte[0];
    }
    return content;
  }

  /**
   * Check the stored content length of a message
   */
  public synchronized int checkMessageLength(String messageId) throws CheckedExceptionBox {
    RecordStore rs;
    RecordEnumeration iter;
    int length;
    ByteArrayInputStream bin;
    CheckedExceptionBox except;
    rs = null;
    iter = null;
    bin = null;
    length = 0;
    except = null;
    try {
      rs = RdsAccess.openRecordStore("receiving_messages");
      iter = RdsAccess.enumerateRecords(rs, new ReceivedMessageIdFilter(messageId), null);
      if (iter.hasNextElement()) {
        byte[] data = RdsAccess.nextRecord(iter);
        bin = new ByteArrayInputStream(data);
        if (!messageId.equals(DataExchange.readProperty(bin, "UTF8", true))) {
          throw new Exception("Loaded a incorrect record");
        }
        // Reads only the length header, not the content bytes; the result stays 0 when no record
        // matches.
        length = DataExchange.readInteger(bin, true);
      }
    } catch (Exception e) {
      except = new CheckedExceptionBox(e);
      Logger.instance().logWarning(getClass(), "Failed to check the length of a received message. (" + e.getMessage() + ")");
    } finally {
      if (iter != null) {
        iter.destroy();
      }
      try {
        QcHelp.safeCloseInputStream(bin);
      } catch (Exception e) {
      }
      try {
        RdsAccess.safeCloseRecordStore(rs);
      } catch (Exception e) {
      }
    }
    if (except != null) {
      throw except;
    }
    return length;
  }
}
