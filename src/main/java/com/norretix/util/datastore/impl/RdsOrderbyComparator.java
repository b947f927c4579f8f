/*
 * Orders stored records by deserializing both into DTOs and asking the first to compare itself
 * with the second on the configured field and method, reducing the answer to -1, 0 or 1.
 */
package com.norretix.util.datastore.impl;

import com.norretix.storage.rms.RecordComparator;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.ReflectionAccess;
import com.norretix.util.datastore.DTOIntr;

class RdsOrderbyComparator implements RecordComparator
{
  public RdsOrderbyComparator(String orderby, String orderby_method)
  {
    super();

    _orderby = orderby;
    _orderby_method = orderby_method;
  }

  @Override
  public int compare(Buffer rec1, Buffer rec2)
  {
    int res = 0;

    // With no field, no method or a missing record, every pair compares as equal.
    if ((_orderby == null) || (_orderby_method == null) || (rec1 == null) || (rec2 == null))
    {
      res = 0;
    }
    else
    {
      try
      {
        DTOIntr dto1 = (DTOIntr) ReflectionAccess.loadObjectFromBuffer(rec1);
        DTOIntr dto2 = (DTOIntr) ReflectionAccess.loadObjectFromBuffer(rec2);

        //map the DTO comparison onto -1, 0 or 1 (positive becomes -1).
        res = dto1.compare(dto2, _orderby, _orderby_method);
        // The sign is reversed relative to DTOIntr.compare: a result of 7 gives -1, -2 gives 1,
        // and 0 stays 0.
        if (res == 0)
        {
          res = 0;
        }
        else if (res > 0)
        {
          res = -1;
        }
        else
        {
          res = 1;
        }
      }
      catch(Exception e)
      {
        // Decode or comparison failures are logged and reported as equal instead of being
        // propagated.
        Logger.instance().logWarning(getClass(), "Failed to match two DTO in RDS-based DAO.");
        res = 0;
      }
    }

    return(res);
  }



  /**private*/
  private String _orderby = null;
  private String _orderby_method = null;
}
