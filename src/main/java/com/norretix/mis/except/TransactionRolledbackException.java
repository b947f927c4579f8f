/*
 * A checked exception for a rolled-back transaction; the no-argument constructor leaves the
 * message null, as Exception does, while the other stores the caller's text.
 */
package com.norretix.mis.except;

/**
 * MIS抛出的<strong>事务回退异常</strong>
 * 
 * <p>
 * 事务已被回退，或,存储不支持事务的情况下，事务已被撤销。需要放弃更新存储，全部重做。属于非数据错误
 * </p>
 * 
 *
 */
public class TransactionRolledbackException extends Exception
{
   private static final long serialVersionUID = 1L;

   public TransactionRolledbackException()
   {
   }


   public TransactionRolledbackException( String str )
   {
      super( str );
   }
}
