/*
 * Keeps named record stores as a pair of files, a .idx index and a .rds content file, in the
 * directory named by the filecon.dir.private system property or else an rms folder under the
 * application path. A static registry shares one instance per name, with a reference count that
 * openRecordStore raises, closeRecordStore lowers and deleteRecordStore waits on before it closes
 * and deletes the files. Each instance loads the whole index file into a Buffer when it is built.
 * Record operations scan and edit that buffer in memory, write content bytes into the content
 * file, and then rewrite the index file from offset 0. An index entry is six integers (record id,
 * block size, record length, content position, meta block capacity, meta size) followed by its
 * meta block, and deleted entries stay in place as free blocks marked by UNKNOWN_ID for later
 * reuse. Signs of a corrupted index send the store through doRecoveryFromCorruptedFile, which
 * frees the first bad entry and clears every entry after it.
 */
package com.norretix.storage.rms;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.BufferCorruptedException;
import com.norretix.util.UUIDGenerator;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;

import imu.java.io.File;
import imu.java.io.FileNotFoundException;
import imu.java.io.RandomAccessFile;

import java.util.Hashtable;
import java.util.Vector;

import platform.depended.ProjectPathResolver;

/**
 * Record operations are synchronized on the instance, while registry changes lock _instances; the
 * ref-count methods are only called with _instances already held, so the lock order is registry
 * first, then instance.
 */
public class FileBasedRecordStore implements RecordStore {
	/**
	 * Guards the detailed log calls; while it is false, only the numbered corruption messages, the
	 * recovery-failure message and the delete refusal reach the Logger.
	 */
	private static final boolean ERROR_LOG_ENABLED = false;
	/**
	 * Record id that marks an index entry as free; generated ids are kept non-negative so they can
	 * never equal it, and setRecords skips entities that carry it.
	 */
	private static final int UNKNOWN_ID = Integer.MIN_VALUE;
	
	/**
	 * Registry from store name to its single shared instance; every access is synchronized on the
	 * table itself, which is also the monitor deleteRecordStore waits on.
	 */
	private static Hashtable _instances = new Hashtable();
	
	private String _name = null;
	private boolean _auto_create = false;
	/**
	 * Both files stay open read-write for the instance's lifetime; a null here, or a null
	 * _idx_buffer, is what the open checks in the record methods report as not opened.
	 */
	private RandomAccessFile _random_content = null, _random_index = null;
	/**
	 * In-memory copy of the whole index file; edits land here first and the full buffer is then
	 * written back from offset 0. Its seek position is shared scratch state: the seek helpers
	 * leave it on an entry header for the caller to read or rewrite.
	 */
	private Buffer _idx_buffer = null;
	/**
	 * Number of openRecordStore calls not yet matched by closeRecordStore; deleteRecordStore
	 * refuses to proceed while it is above zero.
	 */
	private int _ref_count = 0;
	
	/**
	 * delete specific storage
	 * @param aStoreName : name of storage
	 * @exception RecordStoreNotFoundException
	 * @exception RecordStoreException 
	 */
	public static void deleteRecordStore(final String aStoreName) throws RecordStoreException, RecordStoreNotFoundException {
		FileBasedRecordStore _instance = null;
		synchronized(_instances) {
			_instance = (FileBasedRecordStore) _instances.get(aStoreName);
			
			// Polls at most 21 times (20000 down to 0 in steps of 1000) with one-second timed
			// waits, so a store still open after about 21 seconds makes the delete fail with
			// RecordStoreException.
			long waitting_time = 20000;
			while((_instance != null) && (_instance.getRefCount() > 0)) {
				if (waitting_time >= 0) {
					try {
						// releases the lock so that other threads can close the store meanwhile
						_instances.wait(1000);
					} catch (Throwable t) {
						
					}
					waitting_time = waitting_time - 1000;
				} else {
					Logger.instance().logErr("FileBasedRecordStore", "Can't delete (RecordStore) \"" + aStoreName + "\" while it is still opened");
					throw new RecordStoreException("" + aStoreName + " is still in opened.");
				}
			}
		}
		
		// Same directory rule as the constructor: a missing or blank property falls back to the
		// application path plus rms, and a non-blank one is used trimmed.
		String storage_path = System.getProperty("filecon.dir.private");
		if (storage_path == null) {
			storage_path = "" + ProjectPathResolver.getAppPath() + File.separator + "rms";
		} else if ((storage_path = storage_path.trim()).equals("")) {
			storage_path = "" + ProjectPathResolver.getAppPath() + File.separator + "rms";
		}

		// The lock was released while the path was built, so the count is checked again, because
		// another thread may have reopened the store in between.
		synchronized(_instances) {
			_instance = (FileBasedRecordStore) _instances.get(aStoreName);
			if ((_instance != null) && (_instance.getRefCount() > 0)) {
				throw new RecordStoreException("" + aStoreName + " is still in opened.");
			}
			// A store with no open references may still hold its files and index buffer, because
			// closing only lowers the count; they are released here before the files are deleted.
			if (_instance != null) {
				_instance.releaseAllResources();
			}
			
			// Removing the entry makes the next openRecordStore build a fresh instance instead of
			// reusing one whose files are now closed.
			_instances.remove(aStoreName);
		}
		
		File idx_file = new File(storage_path + File.separator + aStoreName + ".idx"),
			 rms_file = new File(storage_path + File.separator + aStoreName + ".rds");
		// Only the index file has to be deleted successfully; a missing content file, or one that
		// fails to delete, does not fail the call.
		if (!idx_file.delete()) {
			throw new RecordStoreException("(RecordStore)" + aStoreName + " can't be deleted!");
		}
		
		if (rms_file.exists()) {
			rms_file.delete();
		}
	}

	/**
	 * open specific storage
	 * @param aStoreName : name of storage
	 * @param aAutoCreate : flag for if auto-create the storage while the target is not found
	 * @return storage instance
	 * @exception RecordStoreException
	 * @exception RecordStoreFullException
	 * @exception RecordStoreNotFoundException
	 */
	public static RecordStore openRecordStore(final String aStoreName, final boolean aAutoCreate) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		FileBasedRecordStore _assigned_instance = null;
		
		synchronized(_instances) {
			// The first open of a name constructs the instance, which opens or creates the files;
			// if the constructor throws, nothing is registered and no reference is counted. Later
			// opens share that instance, and the aAutoCreate they pass is not used.
			_assigned_instance = (FileBasedRecordStore) _instances.get(aStoreName);
			if (_assigned_instance == null) {
				_assigned_instance = new FileBasedRecordStore(aStoreName, aAutoCreate);
				_instances.put(aStoreName, _assigned_instance);
			}
			
			// Each successful open adds one reference, and a matching closeRecordStore must remove
			// it before the store can be deleted.
			_assigned_instance.addRefCount();
		}
		
		return _assigned_instance;
	}
	
	/**
	 * close specific storage
	 * @param aStoreName : name of storage
	 * @exception RecordStoreNotOpenException
	 * @exception RecordStoreException
	 */
	public static void closeRecordStore(final String aStoreName) throws RecordStoreNotOpenException, RecordStoreException {
		synchronized(_instances) {
			FileBasedRecordStore _assigned_instance = (FileBasedRecordStore) _instances.get(aStoreName);
			// Closing an unknown name, or one whose count is already zero, does nothing, so extra
			// closes never drive the count negative. The files stay open and the instance stays
			// registered.
			if ((_assigned_instance != null) && (_assigned_instance.getRefCount() > 0)) {
				_assigned_instance.delRefCount();
			}
		}
	}
	
	/**
	 * Resolves the two file paths, creates any missing file when auto-create is set, then opens
	 * both files and copies the entire index file into _idx_buffer. Any failure closes whatever
	 * was opened and leaves the fields null before it throws.
	 */
	protected FileBasedRecordStore(final String aStoreName, final boolean aAutoCreate) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		_name = aStoreName;
		_auto_create = aAutoCreate;
		_random_content = null;
		_random_index = null;
		_idx_buffer = null;
		_ref_count = 0;
		
		String storage_path = System.getProperty("filecon.dir.private");
		if (storage_path == null) {
			storage_path = "" + ProjectPathResolver.getAppPath() + File.separator + "rms";
		} else if ((storage_path = storage_path.trim()).equals("")) {
			storage_path = "" + ProjectPathResolver.getAppPath() + File.separator + "rms";
		}
		
		File idx_file = new File(storage_path + File.separator + _name + ".idx"),
			 rms_file = new File(storage_path + File.separator + _name + ".rds");
		
		File[] files = new File[] { 
				idx_file, rms_file 
		};
		
		// Each of the two files is checked on its own, so a store with only one file present has
		// the other created, or fails as not found when auto-create is off.
		for (int idx = 0; idx < files.length; idx++) {
			if (!files[idx].exists()) {
				if (!_auto_create) {
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to open (RecordStore)" + _name + "! (Not exists)");
					throw new RecordStoreNotFoundException("(RecordStore)" + _name + " is not found!");
				}

				boolean created;
				try {
					// An exception from FileAccess.createFile and a false result both end
					// construction with RecordStoreException.
					created = FileAccess.createFile(files[idx].getPath(), true);
				} catch (Exception e) {
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to open (RecordStore)" + _name + "! (Cannot Create File)");
					throw new RecordStoreException("(RecordStore)" + _name + " can't be created! (" + e.getMessage() + ")");
				}
				if (!created) {
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to open (RecordStore)" + _name + "! (Cannot Create File)");
					throw new RecordStoreException("(RecordStore)" + _name + " can't be created!");
				}
			}
		}
		
		
		_random_index = null;
		_random_content = null;
		_idx_buffer = null;
		
		try {
			_random_index   = new RandomAccessFile(idx_file, "rw");
			_random_content = new RandomAccessFile(rms_file, "rw");
			_idx_buffer = new Buffer();
			
			// Copies the index file in chunks of at most 1024 bytes; for a 2500-byte file the
			// reads ask for 1024, 1024 and 452 bytes, and each chunk is passed to writeBinary in
			// order.
			long len = _random_index.length();
			byte[] buf = new byte[1024];
			_random_index.seek(0);
			while(len > 0) {
				int read = _random_index.read(buf, 0, (int) (len > buf.length ? buf.length : len));
				len -= read;
				
				_idx_buffer.writeBinary(buf, 0, read);
			}
		} catch (FileNotFoundException fnfe) {
			if (_random_index != null) {
				try {
					_random_index.close();
				} catch (Throwable t) {
					
				}
				_random_index = null;
			}
			
			if (_random_content != null) {
				try {
					_random_content.close();
				} catch (Throwable t) {
					
				}
				_random_content = null;
			}
			
			_idx_buffer = null;
			
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to open (RecordStore)" + _name + "! (" + fnfe.getMessage() + ")");
			throw new RecordStoreNotFoundException("(RecordStore)" + _name + " is not found! (" + fnfe.getMessage() + ")");
		} catch (Throwable t) {
			if (_random_index != null) {
				try {
					_random_index.close();
				} catch (Throwable i) {
					
				}
				_random_index = null;
			}
			
			if (_random_content != null) {
				try {
					_random_content.close();
				} catch (Throwable t1) {
					
				}
				_random_content = null;
			}
			
			_idx_buffer = null;
			
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to open (RecordStore)" + _name + "! (" + t.getMessage() + ")");
			throw new RecordStoreException("(RecordStore)" + _name + " can't be opened! (" + t.getMessage() + ")");
		}
	}
	
	/**
	 * Closes both files, ignoring close errors, and drops the index buffer, so afterwards the open
	 * checks report the store as not opened. Called only from deleteRecordStore while the registry
	 * lock is held.
	 */
	private void releaseAllResources() {
		if (_random_index != null) {
			try {
				_random_index.close();
			} catch (Throwable t1) {
			}
			
			_random_index = null;
		}
		if (_random_content != null) {
			try {
				_random_content.close();
			} catch (Throwable t1) {
			}
			
			_random_content = null;
		}
		
		_idx_buffer = null;
		System.gc();
	}

	/**
	 * @see com.norretix.storage.rms.RecordStore#closeRecordStore()
	 */
	@Override
	public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
		// Goes through the static close by name, so it lowers the shared reference count instead
		// of closing this instance's files.
		closeRecordStore(getName());
	}

	/**
	 * Return the storage name.
	 * @see com.norretix.storage.rms.RecordStore#getName()
	 */
	@Override
	public synchronized String getName() throws RecordStoreNotOpenException {
		return _name;
	}

	/**
	 * Indicate how much storage is still available.
	 * @see com.norretix.storage.rms.RecordStore#getSizeAvailable()
	 */
	@Override
	public long getSizeAvailable() throws RecordStoreNotOpenException {
		// Not synchronized, unlike the record methods; it reads only the open state and the
		// drive's free space.
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to get the size (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		String storage_path = System.getProperty("filecon.dir.private");
		if (storage_path == null) {
			storage_path = "" + ProjectPathResolver.getAppPath() + File.separator + "rms";
		} else if ((storage_path = storage_path.trim()).equals("")) {
			storage_path = "" + ProjectPathResolver.getAppPath() + File.separator + "rms";
		}
		
		File idx_file = new File(storage_path + File.separator + _name + ".idx");
		
		// Reports the free space of the drive that holds the index file, not a per-store limit.
		return FileAccess.getAvailableDriveSize(idx_file);
	}

	/**
	 * record can't be bigger than the available size
	 * @see com.norretix.storage.rms.RecordStore#addRecord(Buffer, byte[], int, int)
	 */
	@Override
	public synchronized int addRecord(Buffer metaInfo, byte[] data, int offset, int numBytes) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to add record in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		long available_store_size = getSizeAvailable();
		// The comparison uses numBytes alone; neither the meta bytes nor the doubled write of an
		// append are part of it.
		if (available_store_size < numBytes) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to add record in (RecordStore)" + _name + "! (Full Storage)");
			throw new RecordStoreFullException("(RecordStore)" + _name + " is full!");
		}
		
		// On return the index buffer sits either on the header of a reusable free entry (positive
		// result) or at the end of the index (0), and the new header below is written at that
		// position.
		int avail_block_size = seekToAvailableBlock(metaInfo.getLength(), numBytes);
		if (avail_block_size < 0) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to add record in (RecordStore)" + _name + "! (Failed to seek index data)");
			throw new RecordStoreException("Failed to seek index in (RecordStore)" + _name + "!");
		}
		
		int id = UNKNOWN_ID;
		UUIDGenerator uuidgen = null;
		try {
			uuidgen = new UUIDGenerator();
		} catch (Exception e) {
			
		}
		
		// Redraws until the hash is non-negative; UNKNOWN_ID is negative, so the second test alone
		// already excludes it.
		while ((id == UNKNOWN_ID) || (id < 0)) {
			id = uuidgen.getUUID().hashCode();
		}
		
		try {
			IndexDataPackage index_data = new IndexDataPackage();
			
			// Append case: the content is written twice at the end of the content file, reserving
			// a block of 2 * numBytes so a later setRecord can grow the record in place. For
			// example, 100 bytes appended to a 4000-byte file give position 4000 and block size
			// 200.
			if (avail_block_size == 0) {
				_random_content.seek(_random_content.length());
				index_data._record_pos = (int) _random_content.getFilePointer();
				
				_random_content.write(data, offset, numBytes);
				_random_content.write(data, offset, numBytes);
			} else {
				// Reuse case: reading the free entry advances the buffer, so the header offset is
				// saved and restored; the content then overwrites the start of the old block, and
				// the block size and meta capacity carry over.
				int record_idx = _idx_buffer.getCurrentSeekIdx();
				readIndexDataPackage(_idx_buffer, index_data, null);
				
				_idx_buffer.seekToHere(record_idx);
				_random_content.seek(index_data._record_pos);
				_random_content.write(data, offset, numBytes);
			}
			
			// The new header is written over the free entry or at the end of the index; when fewer
			// meta bytes are written than the meta block holds, the rest of the block keeps its
			// old bytes, and readers skip entries by meta block, not by meta size.
			_idx_buffer.writeInteger(id);//[RECORD_ID_OFFSET]
			_idx_buffer.writeInteger((avail_block_size == 0) ? (numBytes * 2) : avail_block_size);//[BLOCK_SIZE_OFFSET]
			_idx_buffer.writeInteger(numBytes);//[RECORD_LEN_OFFSET]
			_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
			_idx_buffer.writeInteger((avail_block_size == 0) ? metaInfo.getLength() : index_data._meta_block);//[META_BLOCK_OFFSET]
			_idx_buffer.writeInteger(metaInfo.getLength());//[META_SIZE_OFFSET]
			_idx_buffer.writeBinary(metaInfo.getData(), 0, metaInfo.getLength());//[META_POS_OFFSET]
			
			// The full buffer is written from offset 0 after every add, so the index file mirrors
			// the in-memory table; the content bytes have already gone to the content file at this
			// point.
			_random_index.seek(0);
			_random_index.write(_idx_buffer.getData());
		} catch (BufferCorruptedException bce) {
			Logger.instance().logErr(getClass(), "0: (RecordStore) " + _name + " is corrupted! (" + bce.getMessage() + ")");
			doRecoveryFromCorruptedFile();
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to add record in (RecordStore)" + _name + "! (" + bce.getMessage() + ")");
			throw new RecordStoreException("Failed to add record in (RecordStore)" + _name + "!");
		} catch (Throwable t) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to add record in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
			throw new RecordStoreException("Failed to add record in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
		}
		
		return id;
	}
	
	/**
	 * @see com.norretix.storage.rms.RecordStore#addRecords(RecordStoreEntity[])
	 */
	@Override
	public synchronized RecordStoreEntity[] addRecords(RecordStoreEntity[] entities) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to add records in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		// Holds the entities added so far; it decides whether a lack of space throws (nothing
		// added yet) or just ends the batch (something added).
		Vector remained = new Vector();
		for (int idx = 0; idx < entities.length; idx++) {
			Buffer metaInfo = entities[idx].getMetaInfo(), content = entities[idx].getContent();
			// Entities that lack either buffer are skipped and left out of the result.
			if ((metaInfo == null) || (content == null)) {
				continue;
			}
			
			// Space is checked entity by entity, so the batch stops at the first entity that no
			// longer fits; the entities before it stay added and are returned.
			long available_store_size = getSizeAvailable();
			if (available_store_size < content.getLength()) {
				if (remained.size() == 0) {
					if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to add records in (RecordStore)" + _name + "! (Full Storage)");
					throw new RecordStoreFullException("(RecordStore)" + _name + " is full!");
				} else {
					break;
				}
			}
			
			int avail_block_size = seekToAvailableBlock(metaInfo.getLength(), content.getLength());
			if (avail_block_size < 0) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to add records in (RecordStore)" + _name + "! (Failed to seek index data)");
				throw new RecordStoreException("Failed to seek index in (RecordStore)" + _name + "!");
			}
			
			int id = UNKNOWN_ID;
			UUIDGenerator uuidgen = null;
			try {
				uuidgen = new UUIDGenerator();
			} catch (Exception e) {
				
			}
			
			while ((id == UNKNOWN_ID) || (id < 0)) {
				id = uuidgen.getUUID().hashCode();
			}
			
			// Same layout as addRecord, but the index is flushed only once after the loop, so the
			// content of earlier entities reaches the content file before their index entries
			// reach disk.
			try {
				IndexDataPackage index_data = new IndexDataPackage();
				
				if (avail_block_size == 0) {
					_random_content.seek(_random_content.length());
					index_data._record_pos = (int) _random_content.getFilePointer();
					
					_random_content.write(content.getData(), 0, content.getLength());
					_random_content.write(content.getData(), 0, content.getLength());
				} else {
					int record_idx = _idx_buffer.getCurrentSeekIdx();
					readIndexDataPackage(_idx_buffer, index_data, null);
					
					_idx_buffer.seekToHere(record_idx);
					_random_content.seek(index_data._record_pos);
					_random_content.write(content.getData(), 0, content.getLength());
				}
				
				_idx_buffer.writeInteger(id);//[RECORD_ID_OFFSET]
				_idx_buffer.writeInteger((avail_block_size == 0) ? (content.getLength() * 2) : avail_block_size);//[BLOCK_SIZE_OFFSET]
				_idx_buffer.writeInteger(content.getLength());//[RECORD_LEN_OFFSET]
				_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
				_idx_buffer.writeInteger((avail_block_size == 0) ? metaInfo.getLength() : index_data._meta_block);//[META_BLOCK_OFFSET]
				_idx_buffer.writeInteger(metaInfo.getLength());//[META_SIZE_OFFSET]
				_idx_buffer.writeBinary(metaInfo.getData(), 0, metaInfo.getLength());//[META_POS_OFFSET]
				
				// The generated id is stored into the caller's entity, which is the only way the
				// caller learns it.
				entities[idx].setRecordId(id);
				
				remained.addElement(entities[idx]);
			} catch (BufferCorruptedException bce) {
				Logger.instance().logErr(getClass(), "1: (RecordStore) " + _name + " is corrupted! (" + bce.getMessage() + ")");
				doRecoveryFromCorruptedFile();
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to add records in (RecordStore)" + _name + "! (" + bce.getMessage() + ")");
				throw new RecordStoreException("Failed to add record in (RecordStore)" + _name + "!");
			} catch (Throwable t) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to add records in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				throw new RecordStoreException("Failed to add record in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
			}
		}
		
		// A single write of the full index covers the whole batch; the returned array lists the
		// added entities in input order.
		try {
			_random_index.seek(0);
			_random_index.write(_idx_buffer.getData());
			
			RecordStoreEntity[] returned = new RecordStoreEntity[remained.size()];
			for (int idx = 0; idx < remained.size(); idx++) {
				returned[idx] = (RecordStoreEntity) remained.elementAt(idx);
			}
			
			return returned;
		} catch (Throwable t) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to add records in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
			throw new RecordStoreException("Failed to flush index table to (RecordStore)" + _name + "! (" + t.getMessage() + ")");
		}
	}

	/**
	 * @see com.norretix.storage.rms.RecordStore#setRecord(int, Buffer, byte[], int, int)
	 */
	@Override
	public synchronized void setRecord(int recordId, Buffer metaInfo, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		long available_store_size = getSizeAvailable();
		if (available_store_size < numBytes) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (Full Storage)");
			throw new RecordStoreFullException("(RecordStore)" + _name + " is full!");
		}
		
		// seekToRecord leaves the buffer on the record's header; it also returns -1 after a
		// corrupted index has been recovered, which is then reported as an unknown id.
		if (seekToRecord(recordId) < 0) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (Not found)");
			throw new InvalidRecordIDException("Failed to find record [" + recordId + "] in (RecordStore)" + _name + "!");
		}
		
		IndexDataPackage index_data = new IndexDataPackage();
		try {
			// Reading moves past the header and the meta block, so the header offset is saved and
			// restored so that this same entry can be rewritten.
			int record_idx = _idx_buffer.getCurrentSeekIdx();
			readIndexDataPackage(_idx_buffer, index_data, null);
			_idx_buffer.seekToHere(record_idx);
		} catch (BufferCorruptedException bce) {
			Logger.instance().logErr(getClass(), "2: (RecordStore) " + _name + " is corrupted! (" + bce.getMessage() + ")");
			doRecoveryFromCorruptedFile();
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to load record [" + recordId + "] in (RecordStore)" + _name + "! (" + bce.getMessage() + ")");
			throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
		} catch (Throwable t) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to load record [" + recordId + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
			throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
		}
		
		// The update stays in place only when the content fits the block and the meta block is
		// strictly larger than the new meta info; a block of 200 with a meta block of 16 takes 150
		// content bytes with 10 meta bytes, while 16 meta bytes force a relocation.
		if ((index_data._block_size >= numBytes) && (index_data._meta_block > metaInfo.getLength())) {
			try {
				_random_content.seek(index_data._record_pos);
				_random_content.write(newData, offset, numBytes);
				
				// Id, block size, position and meta capacity stay the same; only the length and
				// the meta info change.
				_idx_buffer.writeInteger(recordId);//[RECORD_ID_OFFSET]
				_idx_buffer.writeInteger(index_data._block_size);//[BLOCK_SIZE_OFFSET]
				_idx_buffer.writeInteger(numBytes);//[RECORD_LEN_OFFSET]
				_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
				_idx_buffer.writeInteger(index_data._meta_block);//[META_BLOCK_OFFSET]
				_idx_buffer.writeInteger(metaInfo.getLength());//[META_SIZE_OFFSET]
				_idx_buffer.writeBinary(metaInfo.getData(), 0, metaInfo.getLength());//[META_POS_OFFSET]
				
				_random_index.seek(0);
				_random_index.write(_idx_buffer.getData());
			} catch (Throwable t) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
			}
		} else {
			try {
				// The old entry becomes free: only the id, block size, length and position are
				// rewritten, so its meta capacity and old meta bytes remain and the block stays
				// reusable.
				_idx_buffer.writeInteger(UNKNOWN_ID);//[RECORD_ID_OFFSET]
				_idx_buffer.writeInteger(index_data._block_size);//[BLOCK_SIZE_OFFSET]
				_idx_buffer.writeInteger(0);//[RECORD_LEN_OFFSET]
				_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
			} catch (Throwable t) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to remove record [" + recordId + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				throw new RecordStoreException("Failed to remove record [" + recordId + "] in (RecordStore)" + _name + "!");
			}
			
			// The entry freed just above is itself a candidate; with a meta block of 16 and 16 new
			// meta bytes it fails the strict in-place test but passes the >= test here when its
			// block is large enough, so the record can land back in its own block.
			int avail_block_size = seekToAvailableBlock(metaInfo.getLength(), numBytes);
			if (avail_block_size < 0) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (Failed to find available index)");
				throw new RecordStoreException("Failed to seek to available block in (RecordStore)" + _name + "!");
			}
			
			try {
				if (avail_block_size == 0) {
					_random_content.seek(_random_content.length());
					index_data._record_pos = (int) _random_content.getFilePointer();
					
					_random_content.write(newData, offset, numBytes);
					_random_content.write(newData, offset, numBytes);
				} else {
					int record_idx = _idx_buffer.getCurrentSeekIdx();
					readIndexDataPackage(_idx_buffer, index_data, null);
					
					_idx_buffer.seekToHere(record_idx);
					_random_content.seek(index_data._record_pos);
					_random_content.write(newData, offset, numBytes);
				}
				
				// The moved record keeps its original id, so callers that hold recordId still find
				// it.
				_idx_buffer.writeInteger(recordId);//[RECORD_ID_OFFSET]
				_idx_buffer.writeInteger((avail_block_size == 0) ? (numBytes * 2) : avail_block_size);//[BLOCK_SIZE_OFFSET]
				_idx_buffer.writeInteger(numBytes);//[RECORD_LEN_OFFSET]
				_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
				_idx_buffer.writeInteger((avail_block_size == 0) ? metaInfo.getLength() : index_data._meta_block);//[META_BLOCK_OFFSET]
				_idx_buffer.writeInteger(metaInfo.getLength());//[META_SIZE_OFFSET]
				_idx_buffer.writeBinary(metaInfo.getData(), 0, metaInfo.getLength());//[META_POS_OFFSET]
				
				_random_index.seek(0);
				_random_index.write(_idx_buffer.getData());
			} catch (BufferCorruptedException bce) {
				Logger.instance().logErr(getClass(), "3: (RecordStore) " + _name + " is corrupted! (" + bce.getMessage() + ")");
				doRecoveryFromCorruptedFile();
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (" + bce.getMessage() + ")");
				throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
			} catch (Throwable t) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
			}
		}
	}
	
	/**
	 * @see com.norretix.storage.rms.RecordStore#setRecords(RecordStoreEntity[])
	 */
	@Override
	public synchronized RecordStoreEntity[] setRecords(RecordStoreEntity[] entities) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to update records in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		Vector remained = new Vector();
		for (int idx = 0; idx < entities.length; idx++) {
			int recordId = entities[idx].getRecordId();
			Buffer metaInfo = entities[idx].getMetaInfo();
			Buffer content = entities[idx].getContent();
			// Entities without an id, or with neither buffer, are skipped; a single null buffer
			// means that part of the record is left as it is.
			if ((recordId == UNKNOWN_ID) || ((metaInfo == null) && (content == null))) {
				continue;
			}
			
			long available_store_size = getSizeAvailable();
			// A null content needs no space, so an update of the meta info alone never stops the
			// batch here.
			if (available_store_size < ((content == null) ? 0 : content.getLength())) {
				if (remained.size() == 0) {
					if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to update records in (RecordStore)" + _name + "! (Full Storage)");
					throw new RecordStoreFullException("(RecordStore)" + _name + " is full!");
				} else {
					break;
				}
			}
			
			// Unknown ids are skipped and left out of the result, whereas setRecord throws for
			// them.
			if (seekToRecord(recordId) < 0) {
				continue;
			}
			
			IndexDataPackage index_data = new IndexDataPackage();
			try {
				int record_idx = _idx_buffer.getCurrentSeekIdx();
				readIndexDataPackage(_idx_buffer, index_data, null);
				_idx_buffer.seekToHere(record_idx);
			} catch (BufferCorruptedException bce) {
				Logger.instance().logErr(getClass(), "4: (RecordStore) " + _name + " is corrupted! (" + bce.getMessage() + ")");
				doRecoveryFromCorruptedFile();
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to load record [" + recordId + "] in (RecordStore)" + _name + "! (" + bce.getMessage() + ")");
				throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
			} catch (Throwable t) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to load record [" + recordId + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
			}
			
			// A null part counts as length 0, so an update of the meta info alone needs meta block
			// > meta length, and an update of the content alone needs meta block > 0.
			if ((index_data._block_size >= ((content == null) ? 0 : content.getLength())) && (index_data._meta_block > ((metaInfo == null) ? 0 : metaInfo.getLength()))) {
				try {
					if (content != null) {
						_random_content.seek(index_data._record_pos);
						_random_content.write(content.getData(), 0, content.getLength());
					}
					
					_idx_buffer.writeInteger(recordId);//[RECORD_ID_OFFSET]
					_idx_buffer.writeInteger(index_data._block_size);//[BLOCK_SIZE_OFFSET]
					// Without new content the old length is kept; without new meta info the meta
					// size and bytes are not rewritten, so the old ones remain.
					_idx_buffer.writeInteger((content == null) ? index_data._record_len : content.getLength());//[RECORD_LEN_OFFSET]
					_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
					_idx_buffer.writeInteger(index_data._meta_block);//[META_BLOCK_OFFSET]
					if (metaInfo != null) {
						_idx_buffer.writeInteger(metaInfo.getLength());//[META_SIZE_OFFSET]
						_idx_buffer.writeBinary(metaInfo.getData(), 0, metaInfo.getLength());//[META_POS_OFFSET]
					}
				} catch (Throwable t) {
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
					throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
				}
				
				remained.addElement(entities[idx]);
			} else if ((metaInfo != null) && (content != null)) {	
				try {
					_idx_buffer.writeInteger(UNKNOWN_ID);//[RECORD_ID_OFFSET]
					_idx_buffer.writeInteger(index_data._block_size);//[BLOCK_SIZE_OFFSET]
					_idx_buffer.writeInteger(0);//[RECORD_LEN_OFFSET]
					_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
				} catch (Throwable t) {
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to remove record [" + recordId + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
					throw new RecordStoreException("Failed to remove record [" + recordId + "] in (RecordStore)" + _name + "!");
				}
				
				int avail_block_size = seekToAvailableBlock(metaInfo.getLength(), content.getLength());
				if (avail_block_size < 0) {
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (Failed to find available index)");
					throw new RecordStoreException("Failed to seek to available block in (RecordStore)" + _name + "!");
				}
				
				try {
					if (avail_block_size == 0) {
						_random_content.seek(_random_content.length());
						index_data._record_pos = (int) _random_content.getFilePointer();
						
						_random_content.write(content.getData(), 0, content.getLength());
						_random_content.write(content.getData(), 0, content.getLength());
					} else {
						int record_idx = _idx_buffer.getCurrentSeekIdx();
						readIndexDataPackage(_idx_buffer, index_data, null);
						
						_idx_buffer.seekToHere(record_idx);
						_random_content.seek(index_data._record_pos);
						_random_content.write(content.getData(), 0, content.getLength());
					}
					
					_idx_buffer.writeInteger(recordId);//[RECORD_ID_OFFSET]
					_idx_buffer.writeInteger((avail_block_size == 0) ? (content.getLength() * 2) : avail_block_size);//[BLOCK_SIZE_OFFSET]
					_idx_buffer.writeInteger(content.getLength());//[RECORD_LEN_OFFSET]
					_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
					_idx_buffer.writeInteger((avail_block_size == 0) ? metaInfo.getLength() : index_data._meta_block);//[META_BLOCK_OFFSET]
					_idx_buffer.writeInteger(metaInfo.getLength());//[META_SIZE_OFFSET]
					_idx_buffer.writeBinary(metaInfo.getData(), 0, metaInfo.getLength());//[META_POS_OFFSET]
				} catch (BufferCorruptedException bce) {
					Logger.instance().logErr(getClass(), "5: (RecordStore) " + _name + " is corrupted! (" + bce.getMessage() + ")");
					doRecoveryFromCorruptedFile();
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (" + bce.getMessage() + ")");
					throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
				} catch (Throwable t) {
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update record [" + recordId + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
					throw new RecordStoreException("Failed to update record [" + recordId + "] in (RecordStore)" + _name + "!");
				}
				
				remained.addElement(entities[idx]);
			}
		}
		
		// One flush after the loop writes every in-place and relocated entry; the result lists the
		// updated entities in input order.
		try {
			_random_index.seek(0);
			_random_index.write(_idx_buffer.getData());
			
			RecordStoreEntity[] returned = new RecordStoreEntity[remained.size()];
			for (int idx = 0; idx < remained.size(); idx++) {
				returned[idx] = (RecordStoreEntity) remained.elementAt(idx);
			}
			
			return returned;
		} catch (Throwable t) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to update records in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
			throw new RecordStoreException("Failed to flush index table to (RecordStore)" + _name + "! (" + t.getMessage() + ")");
		}
	}

	/**
	 * @see com.norretix.storage.rms.RecordStore#deleteRecord(int)
	 */
	@Override
	public synchronized void deleteRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to delete record [" + recordId + "] in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		// The existence check runs first so that an unknown id becomes InvalidRecordIDException;
		// deleteRecords then searches again and frees the entry.
		if (seekToRecord(recordId) < 0) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to delete record [" + recordId + "] in (RecordStore)" + _name + "! (Not found)");
			throw new InvalidRecordIDException("Failed to find record [" + recordId + "] in (RecordStore)" + _name + "!");
		}
		
		int[] deleted = deleteRecords(new int[] {
			recordId
		});
		if (deleted.length == 0) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to delete record [" + recordId + "] in (RecordStore)" + _name + "! (Not found)");
			throw new RecordStoreException("Failed to delete record in (RecordStore)" + _name + "!");
		}
	}

	/**
	 * @see com.norretix.storage.rms.RecordStore#deleteRecords(int[])
	 */
	@Override
	public synchronized int[] deleteRecords(int[] recordIds) throws RecordStoreNotOpenException, RecordStoreException {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to delete records in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		Vector deleted_records = new Vector();
		try {
			// Ids that are not present are skipped. A repeated id is reported only once, because
			// after the first pass its entry carries UNKNOWN_ID and the second search misses it.
			for (int idx = 0; idx < recordIds.length; idx++) {
				if (seekToRecord(recordIds[idx]) < 0) {
					continue;
				}
				
				IndexDataPackage index_data = new IndexDataPackage();
				int record_idx = _idx_buffer.getCurrentSeekIdx();
				readIndexDataPackage(_idx_buffer, index_data, null);
				_idx_buffer.seekToHere(record_idx);

				// Freeing keeps the block size, the position and the meta block, so
				// seekToAvailableBlock can hand the space out again; the content bytes themselves
				// are not erased.
				_idx_buffer.writeInteger(UNKNOWN_ID);//[RECORD_ID_OFFSET]
				_idx_buffer.writeInteger(index_data._block_size);//[BLOCK_SIZE_OFFSET]
				_idx_buffer.writeInteger(0);//[RECORD_LEN_OFFSET]	
				_idx_buffer.writeInteger(index_data._record_pos);//[RECORD_POS_OFFSET]
				
				deleted_records.addElement(new Integer(recordIds[idx]));
			}
			
			// The index is flushed once for all the ids in the call.
			_random_index.seek(0);
			_random_index.write(_idx_buffer.getData());
		} catch (BufferCorruptedException bce) {
			Logger.instance().logErr(getClass(), "6: (RecordStore) " + _name + " is corrupted! (" + bce.getMessage() + ")");
			doRecoveryFromCorruptedFile();
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to delete records in (RecordStore)" + _name + "! (" + bce.getMessage() + ")");
			throw new RecordStoreException("Failed to delete record in (RecordStore)" + _name + "!");
		} catch (Throwable t) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to delete records in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
			throw new RecordStoreException("Failed to delete record in (RecordStore)" + _name + "!");
		}
		
		// Only the ids that were actually found and freed are returned, in the order they were
		// given.
		int[] deleted = new int[deleted_records.size()];
		for (int idx = 0; idx < deleted_records.size(); idx++) {
			deleted[idx] = ((Integer) deleted_records.elementAt(idx)).intValue();
		}
		
		return deleted;
	}

	/**
	 * @see com.norretix.storage.rms.RecordStore#getRecord(int)
	 */
	@Override
	public synchronized byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		byte[] record_bytes = null;
		
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to load record [" + recordId + "] in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		if (seekToRecord(recordId) < 0) {
			if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to load record [" + recordId + "] in (RecordStore)" + _name + "! (Not found)");
			throw new InvalidRecordIDException("Failed to find record [" + recordId + "] in (RecordStore)" + _name + "!");
		}
		
		IndexDataPackage index_data = new IndexDataPackage();
		
		try {
			// The buffer already sits on the header, so the entry is read directly; any failure,
			// including corruption after recovery, yields null instead of an exception.
			readIndexDataPackage(_idx_buffer, index_data, null);
			record_bytes = loadRecordContent(index_data._record_id, index_data._record_pos, index_data._record_len);
		} catch (BufferCorruptedException fce) {
			Logger.instance().logErr(getClass(), "7: (RecordStore) " + _name + " is corrupted! (" + fce.getMessage() + ")");
			doRecoveryFromCorruptedFile();
		} catch (Throwable t) {

		}
		
		return record_bytes;
	}

	/**
	 * @see com.norretix.storage.rms.RecordStore#enumerateRecords(com.norretix.storage.rms.RecordFilter, com.norretix.storage.rms.RecordComparator)
	 */
	@Override
	public synchronized RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator) throws RecordStoreNotOpenException {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to enumerate record in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		// Full scan from the first entry; free entries are skipped.
		_idx_buffer.seekToHead();
		
		IndexDataPackage index_data = new IndexDataPackage();
		Vector filtered_records = new Vector();
		boolean stop_flag = false, matched = true;
		long record_idx = 0;
		int current_idx, current_len, orig_idx_pos;
		while (!stop_flag) {
			try {
				record_idx = _idx_buffer.getCurrentSeekIdx();
				// Reaching exactly the buffer length ends the scan; a read error ends it early,
				// and the records collected so far are still returned.
				if (record_idx == _idx_buffer.getLength()) {
					stop_flag = true; 
					break;
				}

				readIndexDataPackage(_idx_buffer, index_data, null);
			} catch (BufferCorruptedException fce) {
				Logger.instance().logErr(getClass(), "8: (RecordStore) " + _name + " is corrupted! (" + fce.getMessage() + ")");
				doRecoveryFromCorruptedFile();
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to enumerate record in (RecordStore)" + _name + "! (" + fce.getMessage() + ")");
				break;
			} catch (Throwable t) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to enumerate record in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				break;
			}
			
			if (index_data._record_id == UNKNOWN_ID) {
				continue;
			}
			
			matched = true;
			if (filter != null) {
				// The filter receives the index buffer itself, positioned at the meta bytes with
				// its length cut to meta_pos + meta_size, so it cannot read past this record's
				// meta info; position and length are restored afterwards so the scan resumes at
				// the next entry.
				current_idx = _idx_buffer.getCurrentSeekIdx();
				current_len = _idx_buffer.getLength();
				
				try {
					_idx_buffer.seekToHere(index_data._meta_pos);
				} catch (Exception e) {
					
				}
				_idx_buffer.setLength(index_data._meta_pos + index_data._meta_size);//limit the buffer to the meta info while filtering
				orig_idx_pos = _idx_buffer.getCurrentSeekIdx();
				matched = filter.matches(_idx_buffer);
				
				try {
					_idx_buffer.seekToHere(orig_idx_pos);
				} catch (Exception e) {
					
				}
				_idx_buffer.setLength(current_len);
				
				try {
					_idx_buffer.seekToHere(current_idx);
				} catch (Exception e) {
					
				}
			}
			
			if (matched == false) {
				continue;
			}
			
			Buffer metaInfo = null;
			// A comparator needs a separate copy of each meta info, because records are compared
			// with one another as they are inserted; without a comparator the records carry no
			// meta info.
			if (comparator != null) {
				metaInfo = new Buffer();
				metaInfo.writeBinary(_idx_buffer.getData(), index_data._meta_pos, index_data._meta_size);
				metaInfo.seekToHead();
			}
			// Each record holds only its id, length and content position; no content is read
			// during enumeration.
			addRecordInFilteredContainer(comparator, filtered_records, new FileBasedRecord(index_data._record_id, index_data._record_len, index_data._record_pos, metaInfo));
		}
		
		System.gc();
		
		// The enumeration receives this store together with the selected records.
		return new FileBasedRecordEnumeration(this, filtered_records);
	}

	/**
	 * @see com.norretix.storage.rms.RecordStore#getNumRecords()
	 */
	@Override
	public synchronized int getNumRecords() throws RecordStoreNotOpenException {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			if (ERROR_LOG_ENABLED) Logger.instance().logDebug(FileBasedRecordStore.class, "Failed to get number of records in (RecordStore)" + _name + "! (Not yet opened)");
			throw new RecordStoreNotOpenException("(RecordStore)" + _name + " has not yet opened!");
		}
		
		_idx_buffer.seekToHead();
		
		boolean stop_flag = false;
		int count = 0;
		IndexDataPackage index_data = new IndexDataPackage();
		long record_idx = 0;
		// Counts entries whose id is not UNKNOWN_ID; a read error stops the scan and the count
		// reached so far is returned.
		while (!stop_flag) {
			try {
				record_idx = _idx_buffer.getCurrentSeekIdx();
				if (record_idx == _idx_buffer.getLength()) {
					stop_flag = true; 
					break;
				}

				readIndexDataPackage(_idx_buffer, index_data, null);
			} catch (BufferCorruptedException fce) {
				Logger.instance().logErr(getClass(), "9: (RecordStore) " + _name + " is corrupted! (" + fce.getMessage() + ")");
				doRecoveryFromCorruptedFile();
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to get number of records in (RecordStore)" + _name + "! (" + fce.getMessage() + ")");
				break;
			} catch (Throwable t) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to get number of records in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				break;
			}
			
			if (index_data._record_id != UNKNOWN_ID) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Read the content of a record from the content file.
	 */
	public synchronized byte[] loadRecordContent(int record_id, int record_pos, int record_len) {
		byte[] record_data = null;
		
		RandomAccessFileInputStream bin = null;
		
		// Returns null for a free-entry id and after any read failure; a FileCorruptedException
		// also runs index recovery first.
		if (record_id != UNKNOWN_ID) {
			try {
				// Reads exactly record_len bytes starting at record_pos through a stream over the
				// shared content file, so the file pointer ends just after the record.
				_random_content.seek(record_pos);
				
				record_data = new byte[record_len];
				bin = new RandomAccessFileInputStream(_random_content);
				BinaryUtil.readBinary(bin, record_data, record_len);
				
				bin.close();
			} catch (FileCorruptedException e) {
				Logger.instance().logErr(getClass(), "10: (RecordStore) " + _name + " is corrupted! (" + e.getMessage() + ")");
				doRecoveryFromCorruptedFile();

				try {
					QcHelp.safeCloseInputStream(bin);
				} catch (Exception i) {

				}
				
				record_data = null;
			} catch (Throwable t) {
				try {
					QcHelp.safeCloseInputStream(bin);
				} catch (Exception i) {

				}
				
				record_data = null;
			}
		}
		
		return record_data;
	}
	
	/**
	 * add ref count of opened record store
	 */
	private synchronized void addRefCount() {
		// Like delRefCount and getRefCount, this is called only with the registry lock held, which
		// keeps each check-and-change of the count atomic with respect to open, close and delete.
		_ref_count++;
	}
	
	/**
	 * del ref count of opened record store
	 */
	private synchronized void delRefCount() {
		_ref_count--;
	}
	
	/**
	 * get ref count of opened record store
	 * @return ref count
	 */
	private synchronized int getRefCount() {
		return _ref_count;
	}
	
	/**
	 * Linear scan of the index for id; on success the buffer is left on the matching header and
	 * that header's offset is returned, otherwise -1, which also covers a closed store, an
	 * unreadable content length and any corruption.
	 */
	private long seekToRecord(int id) {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			return -1;
		}
		
		_idx_buffer.seekToHead();
		
		boolean stop_flag = false, found_flag = false;
		long record_idx = -1, content_len = 0;
		IndexDataPackage index_data = new IndexDataPackage();
		
		try {
			content_len = _random_content.length();
		} catch (Throwable t) {
			return record_idx;
		}
		
		while (!stop_flag) {
			try {
				record_idx = _idx_buffer.getCurrentSeekIdx();
				if (record_idx == _idx_buffer.getLength()) {
					stop_flag = true; 
					break;
				}
				
				readIndexDataPackage(_idx_buffer, index_data, null);
				
				// An entry whose block reaches past the end of the content file counts as
				// corruption: with 1000 content bytes, position 900 and block 200 give 1100, which
				// triggers recovery.
				if (content_len < (index_data._record_pos + index_data._block_size)) {
					throw new BufferCorruptedException("The length of Random Content is not matched with index map");
				}
			} catch (BufferCorruptedException fce) {
				Logger.instance().logErr(getClass(), "11: (RecordStore) " + _name + " is corrupted! (" + fce.getMessage() + ")");
				// After recovery the search reports not found, even when the wanted entry was
				// still intact.
				doRecoveryFromCorruptedFile();
				record_idx = -1;
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to seek to record [" + id + "] in (RecordStore)" + _name + "! (" + fce.getMessage() + ")");
				break;
			} catch (Throwable t) {
				record_idx = -1;
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to seek to record [" + id + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				break;
			}
			
			if (id == index_data._record_id) {
				found_flag = true;
				try {
					// Reading moved past this entry, so the buffer goes back to its header for the
					// caller to read or rewrite.
					_idx_buffer.seekToHere((int) record_idx);//back to header
				} catch (Throwable t) {
					if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to seek to record [" + id + "] in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				}
				break;
			}
		}
		
		return (found_flag) ? record_idx : -1;
	}
	
	/**
	 * Finds a free entry whose block holds numBytes and whose meta block holds metaLen. Returns
	 * its block size with the buffer on its header, 0 when none fits (after a full scan the buffer
	 * is then at the end of the index), or -1 when the store is closed or the content length
	 * cannot be read.
	 */
	private int seekToAvailableBlock(int metaLen, int numBytes) {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			return -1;
		}
		
		_idx_buffer.seekToHead();
		
		boolean stop_flag = false;
		long record_idx = -1, best_record_idx = -1, content_len = 0;
		int best_block_size = -1, best_meta_block = -1;
		IndexDataPackage index_data = new IndexDataPackage();
		
		try {
			content_len = _random_content.length();
		} catch (Throwable t) {
			return -1;
		}
		
		boolean found_better = true;
		while (!stop_flag) {
			try {
				record_idx = _idx_buffer.getCurrentSeekIdx();
				if (record_idx == _idx_buffer.getLength()) {
					stop_flag = true; 
					break;
				}
				
				readIndexDataPackage(_idx_buffer, index_data, null);
				
				if (content_len < (index_data._record_pos + index_data._block_size)) {
					throw new BufferCorruptedException("The length of Random Content is not matched with index map");
				}
			} catch (BufferCorruptedException bce) {
				Logger.instance().logErr(getClass(), "12: (RecordStore) " + _name + " is corrupted! (" + bce.getMessage() + ")");
				doRecoveryFromCorruptedFile();
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to seek to available block in (RecordStore)" + _name + "! (" + bce.getMessage() + ")");
				break;
			} catch (Throwable t) {
				if (ERROR_LOG_ENABLED) Logger.instance().logErr(FileBasedRecordStore.class, "Failed to seek to available block in (RecordStore)" + _name + "! (" + t.getMessage() + ")");
				break;
			}
			
			// The first fitting entry is always taken; each later fitting entry replaces it only
			// under the rules below.
			if ((index_data._record_id == UNKNOWN_ID) && (index_data._block_size >= numBytes) && (index_data._meta_block >= metaLen)) {//free block big enough
				if ((best_record_idx >= 0) && (best_block_size >= 0) && (best_meta_block >= 0)) {
					found_better = false;
					
					// Equal meta capacity: the smaller block wins, so a free block of 120 replaces
					// one of 200.
					if (best_meta_block == index_data._meta_block) {
						if (index_data._block_size < best_block_size) {
							found_better = true;
						}
					} else if (best_meta_block > index_data._meta_block) {
						// The candidate has less meta capacity: it wins when the current best
						// block is more than 66% of the candidate's block; best 100 against
						// candidate 120 gives 100 > 79.2, so the candidate wins, while a best of
						// 70 keeps its place.
						if (best_block_size > (index_data._block_size * 0.66)) {
							found_better = true;
						}
					} else {//best_meta_block < index_data._meta_block
						// The candidate has more meta capacity: it wins only when its block is
						// under 66% of the best block; best 300 against candidate 150 gives 150 <
						// 198, a win, but a candidate of 250 is not.
						if (index_data._block_size < (best_block_size * 0.66)) {
							found_better = true;
						}
					}
					
					if (found_better) {
						best_record_idx = record_idx;
						best_block_size = index_data._block_size;
						best_meta_block = index_data._meta_block;
					}
				} else {
					best_record_idx = record_idx;
					best_block_size = index_data._block_size;
					best_meta_block = index_data._meta_block;
				}
			}
		}
		
		// Moves back onto the chosen header; with no candidate, the 0 result tells callers to
		// append.
		if ((best_record_idx >= 0) && (best_block_size >= 0)) {//point back to the chosen block
			try {
				_idx_buffer.seekToHere((int) best_record_idx);//back to header
			} catch (Exception e) {
				
			}
		} else {
			best_block_size = 0;
		}
		
		return best_block_size;
	}
	
	/*
	 * Insert the record in the order given by the comparator (binary search),
	 * or append it when there is no comparator.
	 */
	private void addRecordInFilteredContainer(RecordComparator comparator, Vector filtered_records, FileBasedRecord record) {
		// Binary search over records already sorted by meta info, testing the comparator's result
		// only against -1, 1 and 0. Inserting B into [A, C]: comparing B with A gives 1 (low = idx
		// = 1), comparing with C gives -1 (top = 0), so B is inserted at index 1.
		if (comparator != null) {
			int idx = 0, low = 0, top = filtered_records.size() - 1;
			FileBasedRecord compared = null;
			int orig_record_pos, orig_compared_pos;
			while (top >= low) {
				int mid = (top + low) / 2;
				compared = (FileBasedRecord) filtered_records.elementAt(mid);
				
				// The comparator may read the meta buffers, so both seek positions are saved and
				// restored, and later comparisons read from the same place.
				orig_record_pos = record.getMetaInfo().getCurrentSeekIdx();
				orig_compared_pos = compared.getMetaInfo().getCurrentSeekIdx();
				int result = comparator.compare(record.getMetaInfo(), compared.getMetaInfo());
				try {
					record.getMetaInfo().seekToHere(orig_record_pos);
					compared.getMetaInfo().seekToHere(orig_compared_pos);
				} catch (Exception e) {
					
				}
				
				if (result == -1) {
					top = (idx = mid) - 1;
				} else if (result == 1) {
					low = (idx = mid + 1);
				} else if (result == 0) {
					// Equal records: the new record is inserted before the one it matched.
					idx = mid;
					break;
				}
			}

			// idx passes the last index when the list is empty (top starts at -1 and idx stays 0)
			// or when every comparison returned 1; both cases append.
			if (idx > filtered_records.size() - 1) {
				filtered_records.addElement(record);
			} else {
				filtered_records.insertElementAt(record, idx);
			}
		} else {
			filtered_records.addElement(record);
		}
	}
	
	/**
	 * Walks the index entry by entry and keeps entries whose header reads cleanly and whose block
	 * fits inside the content file. The first entry that fails becomes a free block running from
	 * its position to the end of the content file, and every later entry is cleared, so the
	 * records after it no longer appear. The rebuilt buffer is written back in full; errors are
	 * only logged.
	 */
	private void doRecoveryFromCorruptedFile() {
		if ((_idx_buffer == null) || (_random_index == null) || (_random_content == null)) {
			return;
		}
		
		try {
			long content_length = _random_content.length();
			int original_index_length = _idx_buffer.getLength();
			
			boolean force_clear = false;
			_idx_buffer.seekToHead();
			// The loop bound is the index length before recovery; clearing writes six integers at
			// a time over the old bytes.
			while (_idx_buffer.getCurrentSeekIdx() < original_index_length) {
				if (force_clear) {
					// A cleared entry is a free header with a zero block and a zero meta block, so
					// readers step over it one header at a time.
					_idx_buffer.writeInteger(UNKNOWN_ID);
					_idx_buffer.writeInteger(0);
					_idx_buffer.writeInteger(0);
					_idx_buffer.writeInteger(0);
					_idx_buffer.writeInteger(0);
					_idx_buffer.writeInteger(0);
					
					continue;
				}
				
				int block_size = 0, record_pos = 0, meta_block = 0;
				int record_idx = _idx_buffer.getCurrentSeekIdx();
				
				Throwable caught = null;
				try {
					_idx_buffer.readInteger();
					block_size  = _idx_buffer.readInteger();
					_idx_buffer.readInteger();
					record_pos  = _idx_buffer.readInteger();
					meta_block  = _idx_buffer.readInteger();
					_idx_buffer.readInteger();
					
					// Same bounds test as readIndexDataPackage: the meta block must be
					// non-negative and must end within the buffer.
					if ((_idx_buffer.getCurrentSeekIdx() + meta_block > _idx_buffer.getLength()) || (meta_block < 0)) {
						throw new Exception("Meta Info Corrupted");
					}
				} catch (Throwable t) {
					caught = t;
					// An unreadable header gives no usable position, so its free block starts at
					// the end of the content file.
					record_pos = (int) content_length;
				}
				
				if (caught == null) {
					_idx_buffer.seekToHere(_idx_buffer.getCurrentSeekIdx() + meta_block);//skip meta info block
				} else {
					_idx_buffer.seekToHere(record_idx);
				}
				
				// Example: with 1000 content bytes, an entry at position 900 with block 200 gives
				// 900 + 200 > 1000, so it is rewritten as free with block 1000 - 900 = 100 at
				// position 900. An unreadable header gets position 1000 and therefore block 0.
				if ((caught != null) || (content_length < (record_pos + block_size))) {
					//FORCE CLEAR AND REBUILD MAP
					_idx_buffer.seekToHere(record_idx);//back to the broken entry's header
					_idx_buffer.writeInteger(UNKNOWN_ID);
					_idx_buffer.writeInteger((int) (content_length - record_pos));
					_idx_buffer.writeInteger(0);
					_idx_buffer.writeInteger(record_pos);
					_idx_buffer.writeInteger(0);
					_idx_buffer.writeInteger(0);
					
					force_clear = true;//clear every following entry
				}
			}
			
			_random_index.seek(0);
			_random_index.write(_idx_buffer.getData());
		} catch (Exception e) {
			Logger.instance().logErr(getClass(), "Failed to recover from corrupted state! (" + e.getMessage() + ")");
		}	
	}
	
	/**
	 * Reads one entry at the buffer's position: six integers, then a meta block whose capacity
	 * must be non-negative and lie within the buffer, or BufferCorruptedException is thrown. Fills
	 * pack with the values and the offset of the meta bytes, copies meta_size bytes into metaInfo
	 * when one is given, and leaves the buffer on the next entry. Every caller in this class
	 * passes null for metaInfo.
	 */
	private void readIndexDataPackage(Buffer bufferSource, IndexDataPackage pack, Buffer metaInfo) throws BufferCorruptedException {
		int record_id = bufferSource.readInteger(),
			block_size = bufferSource.readInteger(),
			record_len = bufferSource.readInteger(),
			record_pos = bufferSource.readInteger(),
		   meta_block = bufferSource.readInteger(),
		   meta_size  = bufferSource.readInteger();

		if ((bufferSource.getCurrentSeekIdx() + meta_block > bufferSource.getLength()) || (meta_block < 0)) {
			throw new BufferCorruptedException("Meta Info Corrupted");
		}
		
		if (pack != null) {
			pack._record_id = record_id;
			pack._block_size = block_size;
			pack._record_len = record_len;
			pack._record_pos = record_pos;
			pack._meta_block = meta_block;
			pack._meta_size  = meta_size;
			pack._meta_pos   = bufferSource.getCurrentSeekIdx();
		}
		
		if (metaInfo != null) {
			metaInfo.empty();
			metaInfo.writeBinary(bufferSource.getData(), bufferSource.getCurrentSeekIdx(), meta_size);
			metaInfo.seekToHead();
		}
		
		// Skips by capacity rather than meta size, because the meta bytes in use can be fewer than
		// the block reserved for them.
		bufferSource.seekToHere(bufferSource.getCurrentSeekIdx() + meta_block);//skip meta info block
	}
}
