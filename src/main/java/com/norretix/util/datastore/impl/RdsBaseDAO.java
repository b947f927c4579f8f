/*
 * Stores DTO objects as serialized records in a named record store, giving subclasses create,
 * read, update, delete and query operations once they supply getRecordStoreName. Each public
 * method opens the store and walks a RecordEnumeration built with an RdsFilter (by primary key or
 * by field values) and, for ordered queries, an RdsOrderbyComparator. It then destroys the
 * enumeration and closes the store in finally blocks. Records are written with ObjectOutputStream
 * and read back through resolveRecordToDTO. Failures inside the data operations are logged and
 * rethrown as IOException carrying only the original message, so the original exception type and
 * stack are lost.
 */
package com.norretix.util.datastore.impl;

import com.norretix.mis.except.PkDuplicatedException;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;
import com.norretix.util.basic.ReflectionAccess;
import com.norretix.util.datastore.DAOIntr;
import com.norretix.util.datastore.DTOIntr;
import com.norretix.util.datastore.PKIntr;

import imu.java.io.ObjectOutputStream;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds no fields; every operation opens the store by name and closes it before returning, so no
 * store handle or enumeration outlives a single call.
 */
public abstract class RdsBaseDAO implements DAOIntr
{
  public RdsBaseDAO()
  {
    super();
  }

  /**
   * Rejects the DTO if any stored record already has an equal primary key; otherwise serializes it
   * and appends it as a new record.
   */
  @Override
  public void createEntity(DTOIntr dto) throws java.io.IOException, PkDuplicatedException
  {
    //the duplicate key exception.
    PkDuplicatedException pk_exception = null;

    //throwed exception.
    java.io.IOException io_exception = null;

    //record store driver.
    RecordStore store = null;

    //ERS.
    RecordEnumeration ersAll = null;

    // The outer try/finally lets the inner finally release the enumeration, streams and store
    // first, and only then throws whichever exception was recorded, so resources are freed before
    // the caller sees the error.
    try
    {
      java.io.ByteArrayOutputStream sos = null;
      ObjectOutputStream bo = null;

      try
      {
        sos = new java.io.ByteArrayOutputStream();
        bo = new ObjectOutputStream(sos);

        store = RdsAccess.openRecordStore(getRecordStoreName());

//check duplicated PK of DTO.
        ersAll = RdsAccess.enumerateRecords(store, new RdsFilter(dto.getPrimaryKey()), null);
        // Any match at all counts as a duplicate, because the filter compares getPrimaryKey() with
        // equals against each stored DTO.
        if (ersAll.hasNextElement())
        {
          Logger.instance().logWarning(getClass(), "Failed to create a new DTO entity. (PK Duplicated)");
          pk_exception = new PkDuplicatedException();
          // Returning here still runs both finally blocks; the outer one then throws pk_exception,
          // so the caller gets PkDuplicatedException instead of a normal return and nothing is
          // written.
          return;
        }

//write down DTO.
        bo.writeObject(dto);
        bo.flush();

//collects buffer.
        Buffer meta_info = new Buffer();
        // meta_info receives a copy of the same serialized bytes that are passed as the raw
        // payload below, so both arguments to addRecord describe the same object.
        meta_info.writeBinary(sos.toByteArray(), 0, sos.toByteArray().length);
        // Moves the buffer position back to its start after writing, so reading from meta_info
        // begins at the first serialized byte and not at its end.
        meta_info.seekToHead();

//new a record.
        RdsAccess.addRecord(store, meta_info, sos.toByteArray(), 0, sos.toByteArray().length);
      }
      catch(Exception e)
      {
        Logger.instance().logWarning(getClass(), "Failed to create a new DTO entity. (" + e.getMessage() + ")");
        // Any failure from serialization or the store is reported as IOException with only the
        // message kept; a PK duplicate never reaches here because it is recorded, not thrown,
        // inside the try.
        io_exception = new java.io.IOException(e.getMessage());
      }
      finally
      {
        if (ersAll != null)
        {
          ersAll.destroy();
        }

        try
        {
          QcHelp.safeCloseOutputStream(bo);
        }
        catch(Exception e)
        {
          //ignore.
        }

        try
        {
          QcHelp.safeCloseOutputStream(sos);
        }
        catch(Exception e)
        {
          //ignore.
        }

        try
        {
          RdsAccess.safeCloseRecordStore(store);
        }
        catch(Exception de)
        {
          //ignored.
        }
      }
    }
    finally
    {
      // PK duplication is checked first; at most one of the two is set, since the early return
      // skips the catch block.
      if (pk_exception != null)
      {
        throw(pk_exception);
      }

      if (io_exception != null)
      {
        throw(io_exception);
      }
    }
  }

  /**
   * Removes only the first record whose stored primary key equals pk; when nothing matches, the
   * call returns normally without an exception, and any further matching records stay in the
   * store.
   */
  @Override
  public void deleteEntity(PKIntr pk) throws java.io.IOException
  {
    //throwed exception.
    java.io.IOException io_exception = null;

    //records store.
    RecordStore store = null;

    //ERS.
    RecordEnumeration ersOne = null;

    try
    {
      store = RdsAccess.openRecordStore(getRecordStoreName());
      ersOne = RdsAccess.enumerateRecords(store, new RdsFilter(pk), null);
      if (ersOne.hasNextElement())
      {
        //delete the firstly found record of DTO.
        int recordId = RdsAccess.nextRecordId(ersOne);

        //deleted.
        RdsAccess.deleteRecord(store, recordId);
      }
    }
    catch(Exception e)
    {
      Logger.instance().logWarning(getClass(), "Failed to delete a DTO entity. (" + e.getMessage() + ")");
      io_exception = new java.io.IOException(e.getMessage());
    }
    finally
    {
      if (ersOne != null)
      {
        ersOne.destroy();
      }

      try
      {
        RdsAccess.safeCloseRecordStore(store);
      }
      catch(Exception de)
      {
        //ignored.
      }

      // Thrown from the finally block only after the enumeration is destroyed and the store
      // closed.
      if (io_exception != null)
      {
        throw(io_exception);
      }
    }
  }

  /**
   * Replaces the first record whose primary key equals dto.getPrimaryKey() with a fresh
   * serialization of dto, writing it under that record's existing id.
   */
  @Override
  public void updateEntity(DTOIntr dto) throws java.io.IOException
  {
    //throwed exception.
    java.io.IOException io_exception = null;

    //store
    RecordStore store = null;

    //ERS.
    RecordEnumeration ersOne = null;

    try
    {
      java.io.ByteArrayOutputStream sos = null;
      ObjectOutputStream bo = null;

      try
      {
        sos = new java.io.ByteArrayOutputStream();
        bo = new ObjectOutputStream(sos);

        store = RdsAccess.openRecordStore(getRecordStoreName());

//get record, use it, then destory it.
        ersOne = RdsAccess.enumerateRecords(store, new RdsFilter(dto.getPrimaryKey()), null);
        // The store is searched before serializing, so the object is only written out when a
        // matching record exists.
        if (ersOne.hasNextElement())
        {
          int recordId = RdsAccess.nextRecordId(ersOne);

//write down DTO.
          bo.writeObject(dto);
          bo.flush();

//collects buffer.
          Buffer meta_info = new Buffer();
          meta_info.writeBinary(sos.toByteArray(), 0, sos.toByteArray().length);
          meta_info.seekToHead();

//update the record.
          RdsAccess.updateRecord(store, recordId, meta_info, sos.toByteArray(), 0, sos.toByteArray().length);
        }
        else
        {
          // This IOException is caught a few lines below, logged, and rewrapped into a new
          // IOException with the same message.
          throw(new java.io.IOException("DTO entity is not exist."));
        }
      }
      catch(Exception e)
      {
        Logger.instance().logWarning(getClass(), "Failed to update a DTO entity. (" + e.getMessage() + ")");
        io_exception = new java.io.IOException(e.getMessage());
      }
      finally
      {
        if (ersOne != null)
        {
          ersOne.destroy();
        }

        try
        {
          QcHelp.safeCloseOutputStream(bo);
        }
        catch(Exception e)
        {
          //ignore.
        }

        try
        {
          QcHelp.safeCloseOutputStream(sos);
        }
        catch(Exception e)
        {
          //ignore.
        }

        try
        {
          RdsAccess.safeCloseRecordStore(store);
        }
        catch(Exception de)
        {
          //ignored.
        }
      }
    }
    finally
    {
      if (io_exception != null)
      {
        throw(io_exception);
      }
    }
  }

  /**
   * Returns every record in the store decoded back into DTOs, in the order the enumeration yields
   * them; an empty store gives an empty Vector, never null.
   */
  @Override
  public Vector findAll() throws java.io.IOException
  {
    //found dto entities.
    Vector result = null;

    //throwed exception.
    java.io.IOException io_exception = null;

    //records store.
    RecordStore store = null;

    //ERS.
    RecordEnumeration ersAll = null;

    try
    {
      result = new Vector();
      byte[] binary = null;
      DTOIntr dto = null;

      store = RdsAccess.openRecordStore(getRecordStoreName());
      ersAll = RdsAccess.enumerateRecords(store, null, null);
      while (ersAll.hasNextElement())
      {
        binary = RdsAccess.nextRecord(ersAll);
        // resolveRecordToDTO returns null only for a null byte array, so such records are skipped,
        // while a record that fails to decode throws and makes the whole call fail with
        // IOException.
        dto = resolveRecordToDTO(binary);

        //add to result vector.
        if (dto != null)
        {
          result.addElement(dto);
        }
      }
    }
    catch(Exception e)
    {
      Logger.instance().logWarning(getClass(), "Failed to find all DTO entities. (" + e.getMessage() + ")");
      io_exception = new java.io.IOException(e.getMessage());
    }
    finally
    {
      if (ersAll != null)
      {
        ersAll.destroy();
      }

      try
      {
        RdsAccess.safeCloseRecordStore(store);
      }
      catch(Exception de)
      {
        //ignored.
      }

      if (io_exception != null)
      {
        throw(io_exception);
      }
    }

    return(result);
  }

  /**
   * Same as findAll() but sorted by RdsOrderbyComparator on the named field and method; with a
   * null orderby or orderby_method the comparator treats every pair as equal.
   */
  @Override
  public Vector findAll(String orderby, String orderby_method) throws java.io.IOException, com.norretix.mis.except.UnsupportedOperationException
  {
    //found dto entities.
    Vector result = null;

    //throwed exception.
    java.io.IOException io_exception = null;

    //records store.
    RecordStore store = null;

    //ERS.
    RecordEnumeration ersAll = null;

    try
    {
      result = new Vector();
      byte[] binary = null;
      DTOIntr dto = null;

      store = RdsAccess.openRecordStore(getRecordStoreName());
      ersAll = RdsAccess.enumerateRecords(store, null, new RdsOrderbyComparator(orderby, orderby_method));
      while (ersAll.hasNextElement())
      {
        binary = RdsAccess.nextRecord(ersAll);
        dto = resolveRecordToDTO(binary);

        //add to result vector.
        if (dto != null)
        {
          result.addElement(dto);
        }
      }
    }
    catch(Exception e)
    {
      Logger.instance().logWarning(getClass(), "Failed to find all DTO entities. (" + e.getMessage() + ")");
      io_exception = new java.io.IOException(e.getMessage());
    }
    finally
    {
      if (ersAll != null)
      {
        ersAll.destroy();
      }

      try
      {
        RdsAccess.safeCloseRecordStore(store);
      }
      catch(Exception de)
      {
        //ignored.
      }

      if (io_exception != null)
      {
        throw(io_exception);
      }
    }

    return(result);
  }

  /**
   * Wraps one name/value pair in a Hashtable and delegates to findByFields; Hashtable.put throws
   * NullPointerException for a null name or value, and that exception is not converted to
   * IOException.
   */
  @Override
  public Vector findByField(String name, Object value) throws java.io.IOException
  {
    Hashtable fields = new Hashtable();
    fields.put(name, value);

    return(findByFields(fields));
  }

  /**
   * Ordered counterpart of the single-field lookup above, with the same restriction against a null
   * name or value.
   */
  @Override
  public Vector findByField(String name, Object value, String orderby, String orderby_method) throws java.io.IOException, com.norretix.mis.except.UnsupportedOperationException
  {
    Hashtable fields = new Hashtable();
    fields.put(name, value);

    return(findByFields(fields, orderby, orderby_method));
  }

  /**
   * Returns DTOs for which every entry of filedsMap passes dto.hasSameValue; an empty map places
   * no condition, so every decodable record is returned.
   */
  @Override
  public Vector findByFields(Hashtable filedsMap) throws java.io.IOException
  {
    //found dto entities.
    Vector result = null;

    //throwed exception.
    java.io.IOException io_exception = null;

    //records store.
    RecordStore store = null;

    //ERS.
    RecordEnumeration ersAll = null;

    try
    {
      result = new Vector();
      byte[] binary = null;
      DTOIntr dto = null;

      store = RdsAccess.openRecordStore(getRecordStoreName());
      ersAll = RdsAccess.enumerateRecords(store, new RdsFilter(filedsMap), null);
      while (ersAll.hasNextElement())
      {
        binary = RdsAccess.nextRecord(ersAll);
        dto = resolveRecordToDTO(binary);

        //add to result vector.
        if (dto != null)
        {
          result.addElement(dto);
        }
      }
    }
    catch(Throwable e)
    {
      // The catch above is for Throwable, so unlike the other queries even an Error raised while
      // filtering or decoding is turned into IOException here.
      Logger.instance().logWarning(getClass(), "Failed to find all DTO entities by fields. (" + e.getMessage() + ")");
      io_exception = new java.io.IOException(e.getMessage());
    }
    finally
    {
      if (ersAll != null)
      {
        ersAll.destroy();
      }

      try
      {
        RdsAccess.safeCloseRecordStore(store);
      }
      catch(Exception de)
      {
        //ignored.
      }

      if (io_exception != null)
      {
        throw(io_exception);
      }
    }

    return(result);
  }

  /**
   * Combines the field filter of findByFields with the ordering comparator used by the ordered
   * findAll.
   */
  @Override
  public Vector findByFields(Hashtable filedsMap, String orderby, String orderby_method) throws java.io.IOException, com.norretix.mis.except.UnsupportedOperationException
  {
    //found dto entities.
    Vector result = null;

    //throwed exception.
    java.io.IOException io_exception = null;

    //records store.
    RecordStore store = null;

    //ERS.
    RecordEnumeration ersAll = null;

    try
    {
      result = new Vector();
      byte[] binary = null;
      DTOIntr dto = null;

      store = RdsAccess.openRecordStore(getRecordStoreName());
      ersAll = RdsAccess.enumerateRecords(store, new RdsFilter(filedsMap), new RdsOrderbyComparator(orderby, orderby_method));
      while (ersAll.hasNextElement())
      {
        binary = RdsAccess.nextRecord(ersAll);
        dto = resolveRecordToDTO(binary);

        //add to result vector.
        if (dto != null)
        {
          result.addElement(dto);
        }
      }
    }
    catch(Exception e)
    {
      Logger.instance().logWarning(getClass(), "Failed to find all DTO entities by fields. (" + e.getMessage() + ")");
      io_exception = new java.io.IOException(e.getMessage());
    }
    finally
    {
      if (ersAll != null)
      {
        ersAll.destroy();
      }

      try
      {
        RdsAccess.safeCloseRecordStore(store);
      }
      catch(Exception de)
      {
        //ignored.
      }

      if (io_exception != null)
      {
        throw(io_exception);
      }
    }

    return(result);
  }

  /**
   * Returns the DTO of the first record whose primary key equals pk, or null when none matches.
   */
  @Override
  public DTOIntr findByPrimaryKey(PKIntr pk) throws java.io.IOException
  {
    //found dto entity.
    DTOIntr result = null;

    //throwed exception.
    java.io.IOException io_exception = null;

    //records store.
    RecordStore store = null;

    //ERS.
    RecordEnumeration ersAll = null;

    try
    {
      byte[] binary = null;

      store = RdsAccess.openRecordStore(getRecordStoreName());
      ersAll = RdsAccess.enumerateRecords(store, new RdsFilter(pk), null);
      if (ersAll.hasNextElement())
      {
        binary = RdsAccess.nextRecord(ersAll);
        result = resolveRecordToDTO(binary);
      }
    }
    catch(Exception e)
    {
      Logger.instance().logWarning(getClass(), "Failed to find all DTO entities by PK. (" + e.getMessage() + ")");
      io_exception = new java.io.IOException(e.getMessage());
    }
    finally
    {
      if (ersAll != null)
      {
        ersAll.destroy();
      }

      try
      {
        RdsAccess.safeCloseRecordStore(store);
      }
      catch(Exception de)
      {
        //ignored.
      }

      if (io_exception != null)
      {
        throw(io_exception);
      }
    }

    return(result);
  }

  /**
   * Unlike the other operations, exceptions from openRecordStore here are neither logged nor
   * rewrapped and reach the caller as thrown.
   */
  @Override
  public void prepareStorage() throws java.io.IOException
  {
    //just to create a record store.
    RecordStore store = RdsAccess.openRecordStore(getRecordStoreName());
    RdsAccess.safeCloseRecordStore(store);
  }



  /**private*/
  private DTOIntr resolveRecordToDTO(byte[] binary) throws java.io.IOException
  {
    DTOIntr result = null;

    // A null array is answered with null, which the query loops skip, instead of an error.
    if (binary == null)
    {
      return(null);
    }

    //resolve record to dto
    try
    {
      // Decoding ends in IOException in three cases: the decoded object is null, it is not a
      // DTOIntr (ClassCastException), or loadObjectFromBinary fails; each is logged and rethrown
      // with its message only.
      result = (DTOIntr) ReflectionAccess.loadObjectFromBinary(binary);
      if (result == null)
      {
        throw(new java.io.IOException("The resolved DTO entity is null."));
      }
    }
    catch(Exception e)
    {
      Logger.instance().logWarning(getClass(), "Failed to resolve a DTO entity by binary array. (" + e.getMessage() + ")");
      throw(new java.io.IOException(e.getMessage()));
    }

    return(result);
  }

  /**
   * Names the record store that every operation here opens; each subclass chooses it, so
   * subclasses returning different names keep their DTOs in separate stores.
   */
  abstract protected String getRecordStoreName();
}
