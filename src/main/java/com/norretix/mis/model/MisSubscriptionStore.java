/*
 * Persists the MIS subscription list and its MD5 digest as one record in the "runtime_store"
 * record store. The constructor, reached through instance(), loads the first record that the name
 * filter returns and whose leading property equals the table name, then deserializes the rest into
 * a MisSubscriptionStorePack; any failure falls back to an empty pack. Each mutator changes the
 * in-memory pack first, then calls updateStore(), which rewrites or adds the record and reads it
 * back to verify it. Getters read only the in-memory pack.
 */
package com.norretix.mis.model;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordFilter;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;
import com.norretix.util.basic.ReflectionAccess;
import com.norretix.util.cryptology.MD5;

import imu.java.io.ObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/*
 * Keeps the mis_subscription_table in its own record of the runtime store.
 */
public class MisSubscriptionStore {
	
	// Holds the MIS subscriptions (the mis_subscription_table)
	private MisSubscriptionStorePack _pack = null;
	
	// Singleton instance
	private static MisSubscriptionStore _instance = null;
	
	/**
	 * Loading failures are logged and never thrown, so construction always ends with a usable
	 * pack.
	 */
	protected MisSubscriptionStore() {
		RecordStore rs = null;
		String rds_name = "runtime_store";
		String store_name = "mis_subscription_table";
		RecordEnumeration iter = null;
		_pack = null;
		ByteArrayInputStream bin = null;
		
    	try {
			rs = RdsAccess.openRecordStore(rds_name);
			RecordFilter filter = new MisStoreNameFilter(store_name);
			// Only records whose meta-info the name filter accepts are enumerated.
			iter = RdsAccess.enumerateRecords(rs, filter, null);
			while(iter.hasNextElement()) {
				byte[] data = RdsAccess.nextRecord(iter);
				bin = new ByteArrayInputStream(data);
				
				// Check if the records go to the store	
				String dataStoreName = DataExchange.readProperty(bin, "UTF8", true);
				// Guards against a filter match whose payload belongs to another table.
				if ( !store_name.equals(dataStoreName) ) {
					throw new Exception("Loaded a incorrect record");
				}
				
				// After the name property, the remaining bytes are the serialized pack written by
				// updateStore().
				_pack = (MisSubscriptionStorePack)
						ReflectionAccess.loadObjectFromInputStream(bin);
				
				// Only the first matching record is used, and any further ones are ignored.
				break;
			}
    		
		} catch (ClassNotFoundException except) { // Failed when converting data to object
			_pack = null;
			String warning = "Failed to load the stored " + store_name + 
					" info. (Can't recover to Java Object)";
    		Logger.instance().logWarning(getClass(), warning);
		} catch (Exception except) { // Failed due to some reason
			_pack = null;
			String warning = "Failed to load the stored " + store_name + 
					" info. (" + except.getMessage() + ")";
    		Logger.instance().logWarning(getClass(), warning);
		} catch (Throwable except) {
			_pack = null;
			String warning = "Failed to load the stored " + store_name + 
					" info. (" + except.getMessage() + ")";
    		Logger.instance().logWarning(getClass(), warning);
		} finally {
			// Cleanup runs on every path, and close errors are swallowed so they cannot replace
			// the load result.
			if (iter != null) iter.destroy();
			try {
				QcHelp.safeCloseInputStream(bin);
			} catch (Exception except) {}
			try {
				RdsAccess.safeCloseRecordStore(rs);
			} catch (Exception except) {}
		}
		
		// No record, or a failed load, leaves an empty pack, and nothing is written until the
		// first change.
		if ( _pack == null ) {
			// If the stored table does not exist, create it
			_pack = new MisSubscriptionStorePack();
		}
	}
	
	/**
	 * Lazily creates the single instance, so the first call pays for the storage read;
	 * synchronized so two first callers cannot both build one.
	 */
	public static synchronized MisSubscriptionStore instance() {
		if (_instance == null)
			_instance = new MisSubscriptionStore();
		return _instance;
	}
	
	/**
	 * Replaces the list and hash with fresh empty ones, then persists that state.
	 */
	public void clearStore() throws CheckedExceptionBox {
		_pack.clear();
		updateStore();
	}
	
	/**
	 * The hash covers the whole sorted list, not just the new entry, so it changes whenever the
	 * membership changes.
	 */
	public void addSubscription(String aSubscription) throws CheckedExceptionBox {
		_pack.addSubscription(aSubscription);
		// Update mis_subscription_hash
		String[] subscriptions = _pack.getSubscriptions();
		// Joins the sorted names with commas and no trailing comma, e.g. ["alpha","beta"] becomes
		// "alpha,beta".
		String sub_hash_str = "";
		for (int idx = 0; idx < subscriptions.length; idx++) {
			sub_hash_str = sub_hash_str + subscriptions[idx];
			if (idx < subscriptions.length - 1) sub_hash_str = sub_hash_str + ",";
		}
		MD5 md5 = new MD5();
		// getBytes() uses the platform default charset, and the 16-byte MD5 digest matches what
		// setHash copies.
		byte[] sub_hash_data = md5.getMD5ofBytes(sub_hash_str.getBytes());
		_pack.setHash(sub_hash_data);
		// The pack is already changed here, so if this throws, memory and storage disagree until
		// the next successful write.
		updateStore();
	}
	
	/**
	 * Removing an absent name still recomputes the same hash and rewrites the record.
	 */
	public void delSubscription(String aSubscription) throws CheckedExceptionBox {
		_pack.delSubscription(aSubscription);
		// Update mis_subscription_hash
		String[] subscriptions = _pack.getSubscriptions();
		String sub_hash_str = "";
		for (int idx = 0; idx < subscriptions.length; idx++) {
			sub_hash_str = sub_hash_str + subscriptions[idx];
			if (idx < subscriptions.length - 1) sub_hash_str = sub_hash_str + ",";
		}
		MD5 md5 = new MD5();
		byte[] sub_hash_data = md5.getMD5ofBytes(sub_hash_str.getBytes());
		_pack.setHash(sub_hash_data);
		updateStore();
	}
	
	public String[] getSubscriptions() {
		return _pack.getSubscriptions();
	}
	
	public byte[] getHash() {
		return _pack.getHash();
	}
	
	/*
	 * Synchronized so that concurrent updates do not interleave their writes to the store.
	 */
	synchronized private void updateStore() throws CheckedExceptionBox {
		ByteArrayInputStream bin = null;
		ByteArrayOutputStream byte_out = null;
		ObjectOutputStream object_out = null;
		RecordStore rs = null;
		RecordEnumeration iter = null;
		// Holds the failure so the finally block can release resources before it is rethrown.
		CheckedExceptionBox except = null;
		
		try {
			String rds_name = "runtime_store";
			String store_name = "mis_subscription_table";
				
			byte_out = new ByteArrayOutputStream();
			object_out = new ObjectOutputStream(byte_out);
				
			rs = RdsAccess.openRecordStore(rds_name);
			RecordFilter filter = new MisStoreNameFilter(store_name);
			iter = RdsAccess.enumerateRecords(rs, filter, null);
			
			// The table name is also written as record meta-info, which is what the name filter is
			// given when matching.
			Buffer meta_info = new Buffer();
			meta_info.writeUniString(store_name);
			meta_info.seekToHead();
			
			// Record layout is the name property followed by the serialized pack, the same order
			// the constructor reads back.
			DataExchange.sendProperty(byte_out, store_name, "UTF8", true);
			object_out.writeObject(_pack);
			object_out.flush();
			
			byte[] data = byte_out.toByteArray();
			int record_id = 0;
			// Rewrites the first matching record if one exists, otherwise adds a new one, so
			// normally a single record holds the table.
			if ( iter.hasNextElement() ) {
				record_id = RdsAccess.nextRecordId(iter);
				// Update the mis_subscription_table
				RdsAccess.updateRecord(rs, record_id, meta_info, data, 0, data.length);
			}
			else {
				// Add mis_subscription_table
				record_id = RdsAccess.addRecord(rs, meta_info, data, 0, data.length);
			}
			
			// Reads the stored bytes back and decodes them again, discarding the object, so a bad
			// write surfaces as an exception here.
			data = RdsAccess.getRecord(rs, record_id);
			// Check the stored record
			bin = new ByteArrayInputStream(data);
			String dataStoreName = DataExchange.readProperty(bin, "UTF8", true);
			if ( !store_name.equals(dataStoreName) ) {
				throw new Exception("Loaded a incorrect record");
			}
			ReflectionAccess.loadObjectFromInputStream(bin);
		} catch (ClassNotFoundException cnfe) { // Failed while converting the stored record back to an object
			String warning = "Failed to update mis_subscription_table info correctly. " +
					"(Can't recover to Java Object)";
			except = new CheckedExceptionBox(cnfe);
    		Logger.instance().logWarning(getClass(), warning);
		} catch (Exception ex) { // Failed due to some reason, write down the warning
			except = new CheckedExceptionBox(ex);
			String warning = "Failed to store mis_subscription_table" +
					" info. (" + ex.getMessage() + ")";
    		Logger.instance().logWarning(getClass(), warning);
		} finally {
			if (iter != null) iter.destroy();
			try {
				QcHelp.safeCloseOutputStream(object_out);
			} catch (Exception e) {}
			try {
				QcHelp.safeCloseOutputStream(byte_out);
			} catch (Exception e) {}
			try {
				QcHelp.safeCloseInputStream(bin);
			} catch (Exception e) {}
			try {
				RdsAccess.safeCloseRecordStore(rs);
			} catch (Exception e) {}
		}
		
		// Both catch branches wrap the cause in a CheckedExceptionBox, so callers see one checked
		// type.
		if (except != null) { // Report the exception to the upper layer
			throw except;
		}
	}
	
}
