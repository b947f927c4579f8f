/*
 * A checked exception sharing its simple name with java.lang.UnsupportedOperationException, so a
 * single-type import of this class shadows the unchecked one; messages default to empty.
 */
package com.norretix.mis.except;

/**
 * MIS抛出的<strong>操作不支持异常</strong>
 *
 */
public class UnsupportedOperationException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * 构造方法
    */
   public UnsupportedOperationException()
   {
      super( "" );
   }


   /**
    * 构造方法
    * 
    * @param msg 错误消息
    */
   public UnsupportedOperationException( String msg )
   {
      super( msg );
   }
}
