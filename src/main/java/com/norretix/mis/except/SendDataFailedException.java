/*
 * A checked exception for a failed data send; the no-argument constructor gives an empty message,
 * and the other carries the caller's text.
 */
package com.norretix.mis.except;

/**
 * MIS抛出的<strong>数据发送异常</strong>
 *
 */
public class SendDataFailedException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * 构造方法
    */
   public SendDataFailedException()
   {
      super( "" );
   }


   /**
    * 构造方法
    * 
    * @param msg
    *           错误消息
    */
   public SendDataFailedException( String msg )
   {
      super( msg );
   }
}
