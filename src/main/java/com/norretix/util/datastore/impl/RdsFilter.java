/*
 * Decides whether a stored record belongs in an enumeration by deserializing it into a DTO and
 * comparing it either to a primary key or to a map of field values. The constructor chosen fixes
 * the mode, and matches answers false instead of throwing for bad input or a decode failure.
 */
package com.norretix.util.datastore.impl;

import com.norretix.storage.rms.RecordFilter;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.ReflectionAccess;
import com.norretix.util.datastore.DTOIntr;
import com.norretix.util.datastore.PKIntr;

import java.util.Enumeration;
import java.util.Hashtable;

class RdsFilter implements RecordFilter
{
  public static final int PK_SEARCH_TYPE = 0;
  public static final int FIELDS_SEARCH_TYPE = 1;
  public static final int UNKNOWN_SEARCH_TYPE = -1;

  public RdsFilter(PKIntr pk)
  {
    super();

    _pk = pk;
    _filter_type = PK_SEARCH_TYPE;
  }

  public RdsFilter(Hashtable fields)
  {
    super();

    _fields = fields;
    _filter_type = FIELDS_SEARCH_TYPE;
  }

  @Override
  public boolean matches(Buffer candidateRecord)
  {
    boolean res = false;

    // A null key or map for the chosen mode, a mode still at UNKNOWN_SEARCH_TYPE, or a null record
    // all mean no match.
    if ((_pk == null && _filter_type == PK_SEARCH_TYPE) ||
        (_fields == null && _filter_type == FIELDS_SEARCH_TYPE) ||
        (_filter_type == UNKNOWN_SEARCH_TYPE) || candidateRecord == null)
    {
      res = false;
    }
    else
    {
      try
      {
        // Every candidate is deserialized in full, so filtering costs one object decode per stored
        // record.
        DTOIntr dto = (DTOIntr) ReflectionAccess.loadObjectFromBuffer(candidateRecord);

        if (_filter_type == PK_SEARCH_TYPE)
        {
          res = dto.getPrimaryKey().equals(_pk);
        }
        else if (_filter_type == FIELDS_SEARCH_TYPE)
        {
          // Starts true so an empty field map matches every record; the loop clears it on the
          // first field whose value differs, e.g. {a=1, b=2} against a DTO with a=1, b=3 fails
          // when it reaches b.
          res = true;

          Enumeration iter = _fields.keys();
          String field_item = null;
          Object obj = null;
          while (iter.hasMoreElements())
          {
            field_item = (String) iter.nextElement();
            obj = _fields.get(field_item);
            if (!dto.hasSameValue(field_item, obj))
            {
              res = false;
              break;
            }
          }
        }
      }
      catch(Throwable t)
      {
        // A decode failure, a non-DTO object or a null primary key on the DTO ends up here, so
        // that record is logged and excluded without aborting the enumeration.
        Logger.instance().logWarning(getClass(), "Failed to match a DTO in RDS-based DAO (" + t.getMessage() + ").");
        res = false;
      }
    }

    return(res);
  }



  /**private*/
  private PKIntr _pk = null;
  private Hashtable _fields = null;
  private int _filter_type = UNKNOWN_SEARCH_TYPE;
}
