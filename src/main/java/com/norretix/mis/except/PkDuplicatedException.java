/*
 * A checked exception with an empty message; only its type tells the catcher that a primary key
 * already exists.
 */
package com.norretix.mis.except;

/**
 * RMS Helper抛出的<strong>主键重复异常</strong>
 *
 */
public class PkDuplicatedException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * 构造方法
    */
   public PkDuplicatedException()
   {
      super( "" );
   }
}
