/*
 * Stores named files as runs of fixed-size 307200-byte chunk records, using two record stores.
 * Each file has one record in "receiving_file_ids". That record holds a UTF8 name property, the
 * chunk count, the id of the last chunk, the free bytes left in that last chunk, and then the ids
 * of every chunk in file order; the chunk bytes live in "receiving_file_chunks". Each public call
 * opens the stores, finds the file's record through a name filter, checks the stored name against
 * the requested one, and does its work. Each call closes everything in a finally block and
 * rethrows any boxed failure only after that cleanup. Appends go through createChunk and
 * writeDataToChunk, which both rewrite the file record so the stored count, last id and free space
 * stay in step.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class RdsFileStore
{
  /**
   * Shared instance, created the first time instance() is called.
   */
  private static RdsFileStore _instance = null;

  /**
   * Returns the single shared store, creating it lazily on the first call; the protected
   * constructor keeps other callers from making their own outside subclasses and the package.
   */
  public static RdsFileStore instance()
  {
    if (_instance == null)
      _instance = new RdsFileStore();
    return _instance;
  }

  protected RdsFileStore()
  {
    // do nothing
  }

  /**
   * Returns the free size that RdsAccess reports for the chunk store. Any failure is logged and
   * rethrown as a CheckedExceptionBox after the store is closed.
   */
  public long getAvailableSize() throws CheckedExceptionBox
  {
    RecordStore rs = null;

    CheckedExceptionBox except = null;
    long available_size = -1;

    try
    {
      try
      {
        // open RDS file
        rs = RdsAccess.openRecordStore("receiving_file_chunks");

        // The chunk store is the one queried because chunk records, not the small file records,
        // take up most of the space.
        available_size = RdsAccess.getSizeAvailable(rs);
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to get availalbe size of RDS File Store. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      // close RDS file
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    // The exception is held until now so the store is closed before the caller sees the failure.
    if (except != null)
      throw except;
    else
      return available_size;
  }

  /**
   * Counts every record in the chunk store, so the result covers the chunks of all files together,
   * not one file.
   */
  public int getTotalChunkCount() throws CheckedExceptionBox
  {
    RecordStore rs = null;

    CheckedExceptionBox except = null;
    int total_count = -1;

    try
    {
      try
      {
        // open RDS file
        rs = RdsAccess.openRecordStore("receiving_file_chunks");

        total_count = RdsAccess.getNumRecords(rs);
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to get total chunk count. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      // close RDS file
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
    else
      return total_count;
  }

  /**
   * Counts the records in the file record store, which is one per stored file name.
   */
  public int getTotalFileCount() throws CheckedExceptionBox
  {
    RecordStore rs = null;

    CheckedExceptionBox except = null;
    int total_count = -1;

    try
    {
      try
      {
        // open receiving_file_ids
        rs = RdsAccess.openRecordStore("receiving_file_ids");

        total_count = RdsAccess.getNumRecords(rs);
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to get total file count. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      // close receiving_file_ids
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
    else
      return total_count;
  }

  /**
   * Makes sure a file record exists for the name, creating an empty one (0 chunks, last id 0, 0
   * free bytes) if none matches, then reads it back to check the stored name. A name that is blank
   * after trimming is rejected before any store is opened. Calling it for an existing name leaves
   * that file's contents as they are.
   */
  public void createFile(String file_name) throws CheckedExceptionBox
  {
    ByteArrayInputStream bin = null;
    ByteArrayOutputStream bout = null;
    RecordStore rs = null;
    RecordEnumeration iter = null;

    CheckedExceptionBox except = null;
    // Set only when the read-back name differs, so the bad record can be removed after the stores
    // are closed.
    boolean corrupted = false;

    // filte invalid parameters
    if (file_name.trim().equals(""))
      throw new CheckedExceptionBox("RDS File Name can't be empty");

    try
    {
      try
      {
        // create and write a file name record
        Buffer meta_info = null;
        byte[] data;
        int record_id;

        // open receiving_file_ids
        {
          String rds_name = "receiving_file_ids";
          rs = RdsAccess.openRecordStore(rds_name);
          // The filter built from the name picks the matching record; only the first match is used
          // below.
          iter = RdsAccess.enumerateRecords(rs, new ReceivedFileNameFilter(file_name), null);
        }

        // check if the file name already exsits
        if (iter.hasNextElement())
        {
          // An existing file keeps its record id and chunk list, which makes repeated creation
          // harmless.
          record_id = RdsAccess.nextRecordId(iter);
        }
        else
        {
          // write the file name
          meta_info = new Buffer();
          // The Buffer holding the name goes with the record as its meta info; the record body
          // itself starts with the same name as a UTF8 property.
          meta_info.writeUniString(file_name);
          meta_info.seekToHead();

          // write chunk list info
          bout = new ByteArrayOutputStream();
          DataExchange.sendProperty(bout, file_name, "UTF8", true);
          // The three zero integers are the chunk count, the last chunk id and the last chunk's
          // free space. Zero free space makes the first writeFile call allocate a chunk before
          // writing.
          DataExchange.sendInteger(bout, 0, true);
          DataExchange.sendInteger(bout, 0, true);
          DataExchange.sendInteger(bout, 0, true);

          bout.flush();

          data = bout.toByteArray();
          record_id = RdsAccess.addRecord(rs, meta_info, data, 0, data.length);
        }

        // verify it
        data = RdsAccess.getRecord(rs, record_id);

        bin = new ByteArrayInputStream(data);
        // Reads back only the name property, which is enough to tell whether the record matches
        // the requested name.
        String saved_file_name = DataExchange.readProperty(bin, "UTF8", true);

        if (! (file_name.equals(saved_file_name)))
        {
          corrupted = true;
          throw new Exception("The created file_ids is corrupted");
        }
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to create a file_ids. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      // The finally block releases the enumeration, the streams and the store before deleteFile
      // runs below, since deleteFile opens the same store itself.
      if (iter != null)
        iter.destroy();

      // close output stream
      try { QcHelp.safeCloseOutputStream(bout); }
      catch (Exception ex) { /* do nothing */ }

      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close receiving_file_ids
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    // check whether created file corrupted
    if (corrupted)
      try { deleteFile(file_name); }
      catch (Exception ex) { /* do nothing */ }

    if (except != null)
      throw except;
  }

  /**
   * Writes the chunk's current bytes to the file, either after its existing content (append true)
   * or after emptying it first (append false). Data fills the last chunk's free space, and then
   * new chunks are allocated one at a time until all bytes are written. The file must already
   * exist. In overwrite mode clearFile throws for a missing name before anything is written.
   */
  public void writeFile(String file_name, RdsFileChunk chunk, boolean append) throws CheckedExceptionBox
  {
    ByteArrayInputStream bin = null;
    RecordStore rs = null;
    RecordStore cs = null;
    RecordEnumeration iter = null;

    CheckedExceptionBox except = null;
    // Set when the stored name does not match, so the file is deleted once the stores are closed.
    boolean corrupted = false;

    // obtain the non-const params
    byte[] content = chunk.toByteArray();
    int offset = 0;
    // The current size, not the array length, is the number of bytes written, starting at offset 0
    // of the content array.
    int length = chunk.getCurrentSize();

    // overwrite mode 
    if (append == false)
      clearFile(file_name);

    // This check comes after clearFile, so an overwrite with an empty chunk still leaves the file
    // empty.
    if (length == 0)
      return;

    // write data to the chunks
    try
    {
      try
      {

        // open RDS
        {
          // Both stores stay open for the whole loop, and the same handles are passed to
          // createChunk and writeDataToChunk.
          rs = RdsAccess.openRecordStore("receiving_file_ids");
          cs = RdsAccess.openRecordStore("receiving_file_chunks");
          iter = RdsAccess.enumerateRecords(rs, new ReceivedFileNameFilter(file_name), null);
        }

        // check if the specified file exists
        if (! iter.hasNextElement())
          throw new Exception("file_ids [" + file_name + " does not exist");

        // read the file_ids
        int record_id = RdsAccess.nextRecordId(iter);
        byte[] data = RdsAccess.getRecord(rs, record_id);

        bin = new ByteArrayInputStream(data);
        String saved_file_name = DataExchange.readProperty(bin, "UTF8", true);
        if (! (file_name.equals(saved_file_name)))
        {
          corrupted = true;
          throw new Exception("Loaded a incorrect file_ids");
        }

        // write data to the file
        int current_chunk_count = DataExchange.readInteger(bin, true);
        // These locals mirror the stored header. They are updated alongside each createChunk and
        // writeDataToChunk call, which rewrite the stored copy themselves.
        int last_chunk_id = DataExchange.readInteger(bin, true);
        int last_chunk_space = DataExchange.readInteger(bin, true);

        // Example with 500000 bytes to write and 0 free space: a chunk is created and filled with
        // 307200 bytes, leaving 192800. A second chunk is then created and gets 192800 bytes,
        // leaving 114400 bytes free in it.
        while (length > 0)
        {
          int ready_to_append = 0;

          // make sure the last chunk has free space
          if (last_chunk_space == 0)
          {
            // create a new chunk
            last_chunk_id = createChunk(rs, cs, record_id);
            // Matches the free space that createChunk stores for a new chunk, so the local value
            // and the record agree.
            last_chunk_space = 307200;
            current_chunk_count++;
          }

          // write data to the chunk
          if (length > last_chunk_space)
          {
            // Only as much as fits in the last chunk is written now; the rest waits for the next
            // pass, which creates a fresh chunk.
            ready_to_append = last_chunk_space;
          }
          else
          {
            ready_to_append = length;
          }

          // writeDataToChunk places the bytes at the last chunk's first free byte, as worked out
          // from the stored free space.
          writeDataToChunk(rs, cs, record_id, last_chunk_id, content, offset, ready_to_append);
          offset += ready_to_append;
          length -= ready_to_append;
          // Reaching 0 here makes the next pass allocate a new chunk.
          last_chunk_space -= ready_to_append;
        }
      }
      catch (Exception ex)
      {
        // Any failure, including one from clearFile's siblings createChunk or writeDataToChunk,
        // ends the loop. Chunks written before the failure stay recorded in the file.
        except = new CheckedExceptionBox(ex);

        Logger.instance().logWarning(getClass(), "Failed to write file. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      if (iter != null)
        iter.destroy();

      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close RDS
      try { RdsAccess.safeCloseRecordStore(cs); }
      catch (Exception ex) { /* do nothing */ }
      // The chunk store is closed before the file record store, the reverse of the order they were
      // opened in.
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    // check whether created file corrupted
    if (corrupted)
      try { deleteFile(file_name); }
      catch (Exception ex) { /* do nothing */ }

    // The boxed failure is rethrown only after cleanup and the optional delete.
    if (except != null)
      throw except;
  }

  // return actual length loaded to the output buffer;
  // returns -1 if file pos passed eof of the file
  public int readFile(String file_name, int file_offset, RdsFileChunk chunk) throws CheckedExceptionBox
  {
    ByteArrayInputStream bin = null;
    RecordStore rs = null;
    RecordStore cs = null;
    RecordEnumeration iter = null;

    CheckedExceptionBox except = null;
    // Holds the number of bytes copied. It is returned as 0 when the chunk has no room and is set
    // to -1 when file_offset is at or beyond the end of the file.
    int loaded_length = 0; 

    // obtain the non-const params
    int available_length = chunk.getAvailableSize();

    // A full output chunk returns 0 without opening any store.
    if (available_length == 0)
      return loaded_length;

    // read data from the chunks
    try
    {
      try
      {

        // open RDS
        {
          rs = RdsAccess.openRecordStore("receiving_file_ids");
          cs = RdsAccess.openRecordStore("receiving_file_chunks");
          iter = RdsAccess.enumerateRecords(rs, new ReceivedFileNameFilter(file_name), null);
        }

        // check if the specified file exists
        if (! iter.hasNextElement())
          throw new Exception("file_ids [" + file_name + " does not exist");

        // read the file_ids
        int record_id = RdsAccess.nextRecordId(iter);
        byte[] data = RdsAccess.getRecord(rs, record_id);

        bin = new ByteArrayInputStream(data);
        // A name mismatch fails the read but, unlike writeFile, does not delete the file.
        String saved_file_name = DataExchange.readProperty(bin, "UTF8", true);
        if (! (file_name.equals(saved_file_name)))
          throw new Exception("Loaded a incorrect file_ids");

        // read chunk list info
        int current_chunk_count = DataExchange.readInteger(bin, true);
        int last_chunk_id = DataExchange.readInteger(bin, true);
        int last_chunk_space = DataExchange.readInteger(bin, true);

        // The file length is the full capacity of all chunks minus the unused tail of the last
        // one. For example, 3 chunks with 100000 bytes free gives 3 * 307200 - 100000 = 821600.
        int total_file_length = (307200 * current_chunk_count - last_chunk_space);

        // check if current file pos passed eof of the file
        if (total_file_length <= file_offset)
        {
          // indicate that it has reached eof of the file
          loaded_length = -1;
        }
        else
        {
          // skip the unread chunk list
          int skip_chunk_count = file_offset / 307200;
          // Integer division picks the chunk that holds file_offset. Its ids before it are read
          // and dropped so the next id read is that chunk. For example, an offset of 400000 skips
          // 1 id.
          for (int s = 0; s < skip_chunk_count; ++s)
            DataExchange.readInteger(bin, true);

          // determine the file pos within the first chunk
          int file_pos = file_offset - 307200 * skip_chunk_count;
 
          // read chunk content until the expected size is reached or the last chunk is done
          int chunk_id;
          // Each pass reads the next chunk id in file order. The loop ends after the last chunk
          // has been read or earlier, when the output chunk has no room left.
          do
          {
            if (available_length <= 0)
              break;

            // get chunk content by chunk id
            chunk_id = DataExchange.readInteger(bin, true);
            // The whole chunk record is loaded, and only the needed part is copied out.
            data = RdsAccess.getRecord(cs, chunk_id);

            // determine the suitable read size
            int remained_length = 307200 - file_pos;

            // the last chunk is only partly filled
            if (last_chunk_id == chunk_id)
              remained_length -= last_chunk_space;

            // read chunk content into the output buffer
            {
              // determine the suitable read size
              int read_size = remained_length;
              // Example continuing offset 400000: file_pos is 92800, so 214400 bytes remain in
              // that chunk; if the output has only 50000 bytes free, only 50000 are read.
              if (remained_length > available_length)
                read_size = available_length;

              // read chunk content
              chunk.read(data, file_pos, read_size);

              // reset the file pos, since we only need skip data in the first chunk
              file_pos = 0;

              // calculate loaded length
              available_length -= read_size;
              // Each pass adds what it copied, so the total is the sum over all chunks visited.
              loaded_length += read_size;
            }
          }
          while (last_chunk_id != chunk_id);
        }
      }
      catch (Exception ex)
      {
        // Failures while reading are logged and rethrown after cleanup, with no attempt to repair
        // the file.
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to read file. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      if (iter != null)
        iter.destroy();

      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close RDS
      try { RdsAccess.safeCloseRecordStore(cs); }
      catch (Exception ex) { /* do nothing */ }
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
    else
      return loaded_length;
  }

  /**
   * Removes the file record and then each chunk record it lists. A blank name returns quietly,
   * while a missing file throws. A chunk that cannot be deleted is only logged, so the file is
   * still reported as deleted.
   */
  public void deleteFile(String file_name) throws CheckedExceptionBox
  {
    ByteArrayInputStream bin = null;
    RecordStore rs = null;
    RecordStore cs = null;
    RecordEnumeration iter = null;

    CheckedExceptionBox except = null;

    // filte invalid parameters
    if (file_name.trim().equals(""))
      return;

    // The outer try keeps cleanup in finally; the inner one turns any failure into a boxed
    // exception for the caller.
    try
    {
      try
      {
        // open RDS
        {
          rs = RdsAccess.openRecordStore("receiving_file_ids");
          cs = RdsAccess.openRecordStore("receiving_file_chunks");
          iter = RdsAccess.enumerateRecords(rs, new ReceivedFileNameFilter(file_name), null);
        }

        // check if the specified file exists
        if (! iter.hasNextElement())
          throw new Exception("file_ids [" + file_name + " does not exist");

        // read the file_ids
        int record_id = RdsAccess.nextRecordId(iter);
        // The record bytes are read before the record is deleted; the chunk ids are then taken
        // from this copy.
        byte[] data = RdsAccess.getRecord(rs, record_id);

        bin = new ByteArrayInputStream(data);
        String saved_file_name = DataExchange.readProperty(bin, "UTF8", true);

        if (! (file_name.equals(saved_file_name)))
          throw new Exception("Loaded a incorrect file_ids");

        // delete file name from the file_ids
        RdsAccess.deleteRecord(rs, record_id);

        // delete the file chunks
        {
          // The count tells how many chunk ids follow the three header integers.
          int current_chunk_count = DataExchange.readInteger(bin, true);
          // skip last chunk id and last chunk space
          DataExchange.readInteger(bin, true);
          DataExchange.readInteger(bin, true);

          for (int s = 0; s < current_chunk_count; ++s)
          {
            int chunk_id = DataExchange.readInteger(bin, true);

            try
            {
              // This per-chunk try lets the loop go on to the remaining chunks when one delete
              // fails.
              RdsAccess.deleteRecord(cs, chunk_id);
            }
            catch (Exception ex)
            {
              Logger.instance().logWarning(getClass(), "Failed to delete a unused file chunk. " +
                "This is not a deadly panic but some storage might be wasted.");
            }
          }
        }
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to delete file. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      if (iter != null)
        iter.destroy();

      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close RDS
      try { RdsAccess.safeCloseRecordStore(cs); }
      catch (Exception ex) { /* do nothing */ }
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
  }

  /**
   * Gives a file a new name while keeping its record id and all its chunks. A body is rebuilt with
   * the new name and the old chunk header and id list copied across. Empty names are rejected
   * (without trimming), and renaming to the same name does nothing.
   */
  public void renameFile(String old_file_name, String new_file_name) throws CheckedExceptionBox
  {
    ByteArrayInputStream bin = null;
    ByteArrayOutputStream bout = null;
    RecordStore rs = null;
    RecordEnumeration iter = null;

    CheckedExceptionBox except = null;

    // filte invalid parameters
    if (old_file_name.equals("") || new_file_name.equals(""))
      throw new CheckedExceptionBox("Either Old File Name or New File Name can't be empty");

    // check if it is necessary to perform rename operation
    if (old_file_name.equals(new_file_name))
      return;

    // Only the file record store is opened, because chunk records do not hold the name.
    try
    {
      try
      {
        // open RDS
        {
          rs = RdsAccess.openRecordStore("receiving_file_ids");
          iter = RdsAccess.enumerateRecords(rs, new ReceivedFileNameFilter(old_file_name), null);
        }

        // check if the specified file exists
        if (! iter.hasNextElement())
          throw new Exception("file_ids [" + old_file_name + " does not exist");

        // write the file name
        Buffer meta_info = new Buffer();
        // The meta info gets the new name so it matches the rewritten body.
        meta_info.writeUniString(new_file_name);
        meta_info.seekToHead();

        // read the file_ids
        int record_id = RdsAccess.nextRecordId(iter);
        byte[] data = RdsAccess.getRecord(rs, record_id);

        // The old name is checked so a wrong filter match does not get renamed.
        bin = new ByteArrayInputStream(data);
        String saved_file_name = DataExchange.readProperty(bin, "UTF8", true);

        if (! (old_file_name.equals(saved_file_name)))
          throw new Exception("Loaded a incorrect file_ids");

        // write the file new name
        bout = new ByteArrayOutputStream();
        DataExchange.sendProperty(bout, new_file_name, "UTF8", true);

        // copy chunk list info
        int chunk_count = DataExchange.readInteger(bin, true);
        // The count is kept in a local because it also controls how many chunk ids are copied
        // below.
        DataExchange.sendInteger(bout, chunk_count, true);
        // These two copy the last chunk id and the last chunk's free space unchanged.
        DataExchange.sendInteger(bout, DataExchange.readInteger(bin, true), true);
        DataExchange.sendInteger(bout, DataExchange.readInteger(bin, true), true);

        // copy the chunk list
        for (int c = 0; c < chunk_count; ++c)
          DataExchange.sendInteger(bout, DataExchange.readInteger(bin, true), true);

        // write the file meta data
        bout.flush();
        // Closing a ByteArrayOutputStream does not discard its bytes, so toByteArray below still
        // returns the whole body.
        bout.close();

        // rename the file
        RdsAccess.updateRecord(rs, record_id, meta_info, bout.toByteArray(), 0, bout.toByteArray().length);
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to rename a RDS file. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      if (iter != null)
        iter.destroy();

      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close output stream
      try { QcHelp.safeCloseOutputStream(bout); }
      catch (Exception ex) { /* do nothing */ }

      // close RDS
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
  }

  /**
   * Empties a file by first rewriting its record to the same empty header createFile writes, then
   * deleting every chunk listed in the old record. A missing file throws. A failed chunk delete is
   * only logged, and the file still reads as empty.
   */
  public void clearFile(String file_name) throws CheckedExceptionBox
  {
    ByteArrayInputStream bin = null;
    ByteArrayOutputStream bout = null;
    RecordStore rs = null;
    RecordStore cs = null;
    RecordEnumeration iter = null;

    CheckedExceptionBox except = null;

    try
    {
      try
      {
        // open RDS
        {
          // The chunk store is opened here as well, because the old chunks are deleted in this
          // same call.
          rs = RdsAccess.openRecordStore("receiving_file_ids");
          cs = RdsAccess.openRecordStore("receiving_file_chunks");
          iter = RdsAccess.enumerateRecords(rs, new ReceivedFileNameFilter(file_name), null);
        }

        // check if the specified file exists
        if (! iter.hasNextElement())
          throw new Exception("file_ids [" + file_name + " does not exist");

        // read the file_ids
        int record_id = RdsAccess.nextRecordId(iter);
        byte[] data = RdsAccess.getRecord(rs, record_id);

        bin = new ByteArrayInputStream(data);
        String saved_file_name = DataExchange.readProperty(bin, "UTF8", true);
        if (! (file_name.equals(saved_file_name)))
          throw new Exception("Loaded a incorrect file_ids");

        // write the file name
        Buffer meta_info = new Buffer();
        // Same name in both the meta info and the body, so only the chunk data changes.
        meta_info.writeUniString(file_name);
        meta_info.seekToHead();

        // write chunk list info
        bout = new ByteArrayOutputStream();
        // Count 0, last id 0 and free space 0 reset the file so the next write allocates a fresh
        // chunk.
        DataExchange.sendProperty(bout, file_name, "UTF8", true);
        DataExchange.sendInteger(bout, 0, true);
        DataExchange.sendInteger(bout, 0, true);
        DataExchange.sendInteger(bout, 0, true);

        bout.flush();

        bout.toByteArray();
        // The record is updated before the chunks are deleted, so the file never lists a chunk
        // that has already been removed.
        RdsAccess.updateRecord(rs, record_id, meta_info, bout.toByteArray(), 0, bout.toByteArray().length);

        // delete the file chunks
        {
          // The bin stream still holds the old record bytes, so this reads the chunk list as it
          // was before the reset.
          int current_chunk_count = DataExchange.readInteger(bin, true);
          // skip last chunk id and last chunk space
          DataExchange.readInteger(bin, true);
          DataExchange.readInteger(bin, true);

          for (int c = 0; c < current_chunk_count; ++c)
          {
            int chunk_id = DataExchange.readInteger(bin, true);

            try
            {
              // Per-chunk try, as in deleteFile, so one failed delete does not stop the rest.
              RdsAccess.deleteRecord(cs, chunk_id);
            }
            catch (Exception ex)
            {
              Logger.instance().logWarning(getClass(), "Failed to delete a unused file chunk. " +
                "This is not a deadly panic but some storage might be wasted.");
            }
          }
        }
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to clear file. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      if (iter != null)
        iter.destroy();

      // close output stream
      try { QcHelp.safeCloseOutputStream(bout); }
      catch (Exception ex) { /* do nothing */ }

      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close RDS
      try { RdsAccess.safeCloseRecordStore(cs); }
      catch (Exception ex) { /* do nothing */ }
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
  }

  /**
   * Reports whether the name filter matches any file record. A blank name gives false without
   * opening the store. Unlike the other methods, the stored name is not compared here.
   */
  public boolean isFileExist(String file_name) throws CheckedExceptionBox
  {
    RecordStore rs = null;
    RecordEnumeration iter = null;

    CheckedExceptionBox except = null;
    boolean file_exist = false;

    // filte invalid parameters
    if (file_name.trim().equals(""))
      return false;

    try
    {
      try
      {
        // open RDS
        {
          // Only the file record store is needed, since the answer depends only on a matching
          // record existing.
          rs = RdsAccess.openRecordStore("receiving_file_ids");
          iter = RdsAccess.enumerateRecords(rs, new ReceivedFileNameFilter(file_name), null);
        }

        // check if file name exists in the file_ids
        file_exist = iter.hasNextElement();
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to check the existence of a RDS file. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      if (iter != null)
        iter.destroy();

      // close RDS
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
    else
      return file_exist;
  }

  /**
   * Returns the file length from the header alone, without opening the chunk store. A blank name
   * gives 0, and a missing file throws.
   */
  public int checkFileLength(String file_name) throws CheckedExceptionBox
  {
    ByteArrayInputStream bin = null;
    RecordStore rs = null;
    RecordEnumeration iter = null;

    CheckedExceptionBox except = null;
    int total_file_length = 0; 

    // filte invalid parameters
    if (file_name.trim().equals(""))
      return total_file_length;

    try
    {
      try
      {
        // open RDS
        {
          rs = RdsAccess.openRecordStore("receiving_file_ids");
          iter = RdsAccess.enumerateRecords(rs, new ReceivedFileNameFilter(file_name), null);
        }

        // check if the specified file exists
        if (! iter.hasNextElement())
          throw new Exception("file_ids [" + file_name + " does not exist");

        // read the file_ids
        int record_id = RdsAccess.nextRecordId(iter);
        byte[] data = RdsAccess.getRecord(rs, record_id);

        // calculate total file length
        {
          bin = new ByteArrayInputStream(data);
          String saved_file_name = DataExchange.readProperty(bin, "UTF8", true);
          if (! (file_name.equals(saved_file_name)))
            throw new Exception("Loaded a incorrect file_ids");

          // read chunk list info, skipping the last chunk id
          int current_chunk_count = DataExchange.readInteger(bin, true);
          DataExchange.readInteger(bin, true);
          int last_chunk_space = DataExchange.readInteger(bin, true);

          // Same formula as readFile. For example, 2 chunks with 307200 bytes free in the last one
          // gives 307200. A new or cleared file has 0 chunks and 0 free bytes, so it gives 0.
          total_file_length = (307200 * current_chunk_count - last_chunk_space);
        }
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to check file length. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      if (iter != null)
        iter.destroy();

      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close RDS
      try { RdsAccess.safeCloseRecordStore(rs); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
    else
      return total_file_length;
  }

  /**
   * Adds one empty chunk record and appends its id to the file record, making it the new last
   * chunk with 307200 bytes free. It is only allowed when the current last chunk has no free
   * space. If any step after the add fails, the new chunk record is deleted before the failure is
   * rethrown.
   */
  private int createChunk(RecordStore rs, RecordStore cs, int record_id)
    throws CheckedExceptionBox
  {
    int chunk_id = 0;
    ByteArrayInputStream bin = null;
    ByteArrayOutputStream bout = null;

    CheckedExceptionBox except = null;
    // Marks that a chunk record now exists, so the rollback below knows whether there is anything
    // to remove.
    boolean chunk_created = false;

    try
    {
      try
      {
        // allocate an empty chunk
        chunk_id = RdsAccess.addRecord(cs, new Buffer(), new byte[307200], 0, 307200);
        // The chunk is added before the file record is changed, because its id is needed for the
        // chunk list.
        chunk_created = true;

        // save the chunk id
        byte[] data = RdsAccess.getRecord(rs, record_id);
        bin = new ByteArrayInputStream(data);

        // The file record is read again here rather than taken from the caller, so the copy
        // written back is built from the stored state.
        String file_name = DataExchange.readProperty(bin, "UTF8", true);
        int current_chunk_count = DataExchange.readInteger(bin, true);
        int last_chunk_id = DataExchange.readInteger(bin, true);
        int last_chunk_space = DataExchange.readInteger(bin, true);

        // A chunk with free space would be left partly empty in the middle of the file, which the
        // length formula cannot represent, so creation is refused.
        if (last_chunk_space > 0)
        {
          String warning = "Failed to create a new chunk. (The last chunk is not full)";
          Logger.instance().logWarning(getClass(), warning);
          throw new CheckedExceptionBox(warning);
        }

        // update chunk meta
        {
          // After the increment the count includes the new chunk, so only count - 1 old ids are
          // copied from the stream before the new id is appended.
          current_chunk_count++;
          last_chunk_id = chunk_id;
          last_chunk_space = 307200;

          // write chunk list info
          Buffer meta_info = new Buffer();
          meta_info.writeUniString(file_name);
          meta_info.seekToHead();

          bout = new ByteArrayOutputStream();
          DataExchange.sendProperty(bout, file_name, "UTF8", true);
          DataExchange.sendInteger(bout, current_chunk_count, true);
          DataExchange.sendInteger(bout, last_chunk_id, true);
          DataExchange.sendInteger(bout, last_chunk_space, true);

          // write chunk id table
          for (int s = 0; s < (current_chunk_count - 1); ++s)
            DataExchange.sendInteger(bout, DataExchange.readInteger(bin, true), true);
          // The new chunk id goes at the end of the list, which keeps the ids in file order.
          DataExchange.sendInteger(bout, last_chunk_id, true);

          bout.flush();

          data = bout.toByteArray();
          // This rewrite is the step that makes the chunk part of the file; if it fails, the
          // rollback removes the orphan record.
          RdsAccess.updateRecord(rs, record_id, meta_info, data, 0, data.length);
        }
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to create a file_chunk. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close output stream
      try { QcHelp.safeCloseOutputStream(bout); }
      catch (Exception ex) { /* do nothing */ }
    }

    // rollback when failed
    if (except != null)
    {
      // Removes the chunk record added above. The failure is ignored so the original exception
      // reaches the caller.
      if (chunk_created == true)
      {
        try { RdsAccess.deleteRecord(cs, chunk_id); }
        catch (Exception ex) { /* do nothing */ }
      }

      throw except;
    }

    return chunk_id;
  }

  /**
   * Copies length bytes from content at offset into the file's last chunk, starting at that
   * chunk's first free byte. It then lowers the stored free space by the same amount. The write
   * position comes from the file record's free-space value, so chunk_id is expected to be the
   * file's last chunk, as writeFile passes it. Asking for more bytes than the free space fails
   * with a warning and writes nothing.
   */
  private void writeDataToChunk(RecordStore rs, RecordStore cs, int record_id,
    int chunk_id, byte[] content, int offset, int length) throws CheckedExceptionBox
  {
    ByteArrayInputStream bin = null;
    ByteArrayOutputStream bout = null;

    CheckedExceptionBox except = null;

    try
    {
      try
      {
        // get current chunk contents
        byte[] chunk_data = RdsAccess.getRecord(cs, chunk_id);

        // read the file_ids
        byte[] file_data = RdsAccess.getRecord(rs, record_id);
        // The file record is read in full so its chunk list can be copied into the rewritten
        // record.
        bin = new ByteArrayInputStream(file_data);

        // read meta data of the file
        String file_name = DataExchange.readProperty(bin, "UTF8", true);
        int current_chunk_count = DataExchange.readInteger(bin, true);
        int last_chunk_id = DataExchange.readInteger(bin, true);
        // The stored free space sets both the upper limit on length and the write position. For
        // example, 114400 bytes free means writing starts at byte 307200 - 114400 = 192800.
        int last_chunk_space = DataExchange.readInteger(bin, true);

        // check for valid length
        if (length > last_chunk_space)
        {
          String warning = "Failed to write chunk. (Out of range)";
          Logger.instance().logWarning(getClass(), warning);
          throw new CheckedExceptionBox(warning);
        }

        // write chunk data
        System.arraycopy(content, offset, chunk_data, 307200 - last_chunk_space, length);
        // The whole chunk record is rewritten with the patched byte array.
        RdsAccess.updateRecord(cs, chunk_id, new Buffer(), chunk_data, 0, chunk_data.length);
        // The chunk bytes are stored before the header is updated, so a later failure can only
        // leave the header showing more free space than is really unused.
        last_chunk_space -= length;

        // update meta data of the file
        {
          // write chunk list info
          Buffer meta_info = new Buffer();
          meta_info.writeUniString(file_name);
          meta_info.seekToHead();

          bout = new ByteArrayOutputStream();
          DataExchange.sendProperty(bout, file_name, "UTF8", true);
          // Count and last id are written back unchanged; only the free space differs from the
          // stored header.
          DataExchange.sendInteger(bout, current_chunk_count, true);
          DataExchange.sendInteger(bout, last_chunk_id, true);
          DataExchange.sendInteger(bout, last_chunk_space, true);

          // write chunk id table
          for (int s = 0; s < current_chunk_count; ++s)
            DataExchange.sendInteger(bout, DataExchange.readInteger(bin, true), true);

          bout.flush();

          file_data = bout.toByteArray();
          // The rewritten record keeps the same record id.
          RdsAccess.updateRecord(rs, record_id, meta_info, file_data, 0, file_data.length);
        }
      }
      catch (Exception ex)
      {
        except = new CheckedExceptionBox(ex);
        Logger.instance().logWarning(getClass(), "Failed to write data to a file_chunk. ("
          + ex.getMessage() + ")");
      }
    }
    finally
    {
      // close input stream
      try { QcHelp.safeCloseInputStream(bin); }
      catch (Exception ex) { /* do nothing */ }

      // close output stream
      try { QcHelp.safeCloseOutputStream(bout); }
      catch (Exception ex) { /* do nothing */ }
    }

    if (except != null)
      throw except;
  }

}
