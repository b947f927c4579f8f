/*
 * Keeps the contact list and a 16-byte hash in memory through a single MisContactStorePack, and
 * persists that pack as one record in the "runtime_store" record store. The constructor loads the
 * first record that matches the "mis_contact_table" filter; if loading fails or no record exists,
 * it starts with an empty pack. The add, delete and update methods change only memory.
 * updateStore, which clearStore also calls, writes the pack back and then reads the record again
 * to confirm it deserializes. parseContactsFromBinary is a static helper that turns a stream of
 * exported contacts into an array and decodes each contact's text fields.
 */
package com.norretix.mis.model;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mobjs.cntmodel.Contact;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;
import com.norretix.util.basic.ReflectionAccess;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.ObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class MisContactStore {
  
  /**
   * Created on the first call to instance(); that method is synchronized so that concurrent first
   * calls share one store.
   */
  private static MisContactStore _instance = null;
  
  public static synchronized MisContactStore instance() {
    if(_instance == null) {
       _instance = new MisContactStore();
    }

    return _instance;
  }
  
  /**
   * The in-memory copy of the persisted table. It is never null once the constructor returns,
   * because a failed or absent load falls back to an empty pack.
   */
  private MisContactStorePack _pack = null;
  
  protected MisContactStore() {
    _pack = null;
    
    RecordStore       store     = null;
    RecordEnumeration e         = null;
    String            rds_name  = "runtime_store";
    String            filter    = "mis_contact_table";
    ByteArrayInputStream in    = null;
    
    try {
      store  = RdsAccess.openRecordStore(rds_name);
      // Only the first record accepted by the table-name filter is read; any further matches are
      // ignored.
      e      = RdsAccess.enumerateRecords(store
                                         ,new MisStoreNameFilter(filter)
                                         ,null);
      
      if(e.hasNextElement()) {
        byte[] recd = RdsAccess.nextRecord(e);
        
        in = new ByteArrayInputStream(recd);
        // A record holds a UTF8 property naming the table, followed by the serialized pack.
        // Checking the name rejects a filtered record whose header does not match before any
        // deserialization.
        String storeName   = DataExchange.readProperty(in, "UTF8", true);

        if(filter.equals(storeName)) {
           _pack = (MisContactStorePack)ReflectionAccess
                                         .loadObjectFromInputStream(in);
        }
        else {
          // Thrown only to reach the generic catch below, which logs the problem and leaves _pack
          // null.
          throw new Exception("Loaded a incorrect record");
        }
      }
    }
    catch(ClassNotFoundException ex) {
      _pack = null;
      // Load failures are logged as warnings and not rethrown, so construction always yields a
      // usable store.
      Logger.instance().logWarning(getClass()
                                  ,"Failed to load the stored " + 
                                    filter + " info. (Can't recover to Java Object)");
    }
    catch(Throwable ex) {
      _pack = null;
      Logger.instance().logWarning(getClass()
                                  ,"Failed to load the stored " +
                                    filter + " info. (" + ex.getMessage() + ")");
    }
    finally {
      // Cleanup runs whatever the outcome, and errors from closing are swallowed so they cannot
      // hide the load result.
      if(e != null) e.destroy();
      try { QcHelp.safeCloseInputStream(in); } catch(Exception ex) {}
      try { RdsAccess.safeCloseRecordStore(store); } catch(Exception ex) {}
    }
    
    if(_pack == null) {
       _pack = new MisContactStorePack();
    }
  }
  
  /**
   * Like deleteContact and updateContact, this only changes the in-memory pack; nothing reaches
   * storage until updateStore runs.
   */
  public void addContact(Contact aContact) {
    _pack.addContact(aContact);
  }
  
  public void deleteContact(String aOwner, String aAccount) {
    _pack.deleteContact(aOwner, aAccount);
  }
  
  public void updateContact(Contact aContact) {
    _pack.updateContact(aContact);
  }
  
  /**
   * updateStore(null, null) skips both setters, so it saves the pack that clear() just emptied,
   * along with its zeroed hash.
   */
  public void clearStore() throws CheckedExceptionBox {
    _pack.clear();
    updateStore(null, null);
  }
  
  /**
   * A null argument leaves that part of the pack unchanged. Any failure is wrapped in
   * CheckedExceptionBox and thrown only after the finally block has released the streams,
   * enumeration and record store.
   */
  public synchronized void updateStore(Contact[] aContacts, byte[] aHash) throws CheckedExceptionBox {
    CheckedExceptionBox       eBox      = null;
    RecordStore               store     = null;
    RecordEnumeration         e         = null;
    String                    rds_name  = "runtime_store";
    ByteArrayInputStream      in        = null;
    ByteArrayOutputStream     bout      = null;
    ObjectOutputStream        oos       = null;
    Buffer                    meta_info = null;
    String                    filter    = "mis_contact_table";

    if(aContacts != null) _pack.setContacts(aContacts);
    if(aHash != null)     _pack.setHash(aHash);

    try {
      bout  = new ByteArrayOutputStream();
      oos   = new ObjectOutputStream(bout);
      store = RdsAccess.openRecordStore(rds_name);
      e     = RdsAccess.enumerateRecords(store
                                        ,new MisStoreNameFilter(filter)
                                        ,null);
    
      // The meta info carries the table name and goes to RdsAccess with the record bytes. It is
      // rewound to the head so that it is read from the start.
      meta_info = new Buffer();
      meta_info.writeUniString(filter);
      meta_info.seekToHead();
    
      // The name header goes before the object, giving the layout that the constructor and the
      // read-back below both expect.
      DataExchange.sendProperty(bout, filter, "UTF8", true);
      
      oos.writeObject(_pack);
      oos.flush();
      
      byte[] recd = bout.toByteArray();
    
      int    rcd_id;
      // The first matching record is overwritten instead of a second one being added. Otherwise a
      // new record is added, and its id is kept for the read-back.
      if(e.hasNextElement()) {
         rcd_id = RdsAccess.nextRecordId(e);
         RdsAccess.updateRecord(store, rcd_id, meta_info, recd, 0, recd.length);
      }
      else {
         rcd_id = RdsAccess.addRecord(store, meta_info, recd, 0, recd.length);
      }

      // read the record back to verify that it was stored correctly
      recd = RdsAccess.getRecord(store, rcd_id);
      in   = new ByteArrayInputStream(recd);
    
      String storeName = DataExchange.readProperty(in, "UTF8", true);
      if(filter.equals(storeName)) {
        // The result is discarded; the check only needs to know whether deserialization throws.
        ReflectionAccess.loadObjectFromInputStream(in);
      }
      else {
        throw new Exception("Loaded a incorrect record");
      }
    }
    catch(ClassNotFoundException ex) {
      eBox = new CheckedExceptionBox(ex);
      Logger.instance().logWarning(getClass()
                                  ,"Failed to update " + filter + 
                                   " info correctly. (Can't recover to Java Object)");
    }
    catch(Exception ex) {
      eBox = new CheckedExceptionBox(ex);
      Logger.instance().logWarning(getClass()
                                  ,"Failed to store " + filter + 
                                   " info. (" + ex.getMessage() + ")");
    }
    finally {
      if(e != null) e.destroy();
      try { QcHelp.safeCloseOutputStream(oos); } catch(Exception ex) {}
      try { QcHelp.safeCloseOutputStream(bout); } catch(Exception ex) {}
      try { QcHelp.safeCloseInputStream(in); } catch(Exception ex) {}
      try { RdsAccess.safeCloseRecordStore(store); } catch(Exception ex) {}
    }
    
    // The pack changes made at the top of this method remain in memory even when saving fails.
    if(eBox != null) throw eBox;
  }
  
  public byte[] getHash() {
    return _pack.getHash();
  }
  
  public Contact[] getContacts() {
    return _pack.getContacts();
  }
  
  /**
   * Contacts are read one after another until importFromBinary throws. That exception is treated
   * as the end of the data, so the result holds every contact read before it; the one being read
   * when it threw is dropped. For example, bytes holding three exported contacts give a
   * three-element array, and empty input gives an empty array.
   */
  public static final Contact[] parseContactsFromBinary(byte[] aData) throws CheckedExceptionBox {
    Vector        cnts = new Vector();
    Contact      ccnt  = null;
    Contact[]   ncnts  = null;
    String        str  = null;
    InputStream   in   = null;
    
    try {
      in = new ByteArrayInputStream(aData);
      
      for(;;) {
        ccnt = new Contact();
        
        try {
          ccnt.importFromBinary(in);
        }
        catch(Exception exx) {
          // no more contacts in the stream
          in.close();
          
          ncnts = new Contact[cnts.size()];
          
          int id = 0;
          for(Enumeration e = cnts.elements(); e.hasMoreElements(); ) {
              ncnts[id] = (Contact)e.nextElement();
              id++;
          }
          
          return ncnts;
        }
          
        // The group name and the following text fields are decoded with DataCodec and then as
        // UTF-8, and the result replaces the value that was read. Owner and account are left as
        // read.
        str = UTF8StrCodec.decode(DataCodec.decode(ccnt.getGroupName().getBytes()));
        ccnt.setGroupName(str);
        
        str = UTF8StrCodec.decode(DataCodec.decode(ccnt.getFirstName().getBytes()));
        ccnt.setFirstName(str);
        
        str = UTF8StrCodec.decode(DataCodec.decode(ccnt.getLastName().getBytes()));
        ccnt.setLastName(str);
        
        str = UTF8StrCodec.decode(DataCodec.decode(ccnt.getMail().getBytes()));
        ccnt.setMail(str);

        str = UTF8StrCodec.decode(DataCodec.decode(ccnt.getMobile().getBytes()));
        ccnt.setMobile(str);

        str = UTF8StrCodec.decode(DataCodec.decode(ccnt.getDescription().getBytes()));
        ccnt.setDescription(str);
        
        cnts.addElement(ccnt);
      }
    }
    catch(Exception ex) {
      // Failures outside importFromBinary, such as a field that cannot be decoded, abort the whole
      // parse, close the stream and are rethrown wrapped.
      try { QcHelp.safeCloseInputStream(in); } catch(Exception exx) {}
      
      Logger.instance().logWarning(MisServerStore.class
                                  ,"Failed to parse the " +
                                    "mis_contact_table from a binary array.");
      
      throw new CheckedExceptionBox(ex);
    }
  }
  
}
