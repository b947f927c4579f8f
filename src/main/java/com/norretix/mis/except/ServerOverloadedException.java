/*
 * A checked exception for an overloaded server; the no-argument constructor gives an empty
 * message, and the other constructor passes the caller's text through unchanged.
 */
package com.norretix.mis.except;

/**
 * MIS抛出的<strong>服务器过载异常</strong>
 *
 */
public class ServerOverloadedException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * 构造方法
    */
   public ServerOverloadedException()
   {
      super( "" );
   }


   /**
    * 构造方法
    * 
    * @param msg
    *           错误消息
    */
   public ServerOverloadedException( String msg )
   {
      super( msg );
   }
}
