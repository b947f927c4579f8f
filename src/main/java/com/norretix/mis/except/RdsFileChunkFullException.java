/*
 * A checked exception with an empty message; only its type signals that an RDS file chunk has no
 * room left.
 */
package com.norretix.mis.except;

/**
 * RMS Helper抛出的<strong>RDS文件写满异常</strong>
 *
 */
public class RdsFileChunkFullException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * 构造方法
    */
   public RdsFileChunkFullException()
   {
      super( "" );
   }
}
