/*
 * A checked exception for a canceled transaction; the no-argument constructor leaves the message
 * null, as Exception does, unlike the siblings that pass an empty string.
 */
package com.norretix.mis.except;

/**
 * MIS抛出的<strong>事务取消异常</strong>
 * 
 * <p>
 * 事务未被存储，也未被修改，需要放弃更新存储，全部重做。属于非数据错误
 * </p>
 * 
 *
 */
public class TransactionCanceledException extends Exception
{
   private static final long serialVersionUID = 1L;

   public TransactionCanceledException()
   {
   }


   public TransactionCanceledException( String str )
   {
      super( str );
   }
}
