/*
 * A checked exception with an empty message and no other state, so callers act on the exception
 * type alone.
 */
package com.norretix.mis.except;

/**
 * MIS抛出的<strong>命令处理异常</strong>
 * 
 * <p>
 * 在MIS<strong>执行服务端命令过程中</strong>，抛出该异常表示需要立即<strong>断开与客户端的连接</strong>
 * </p>
 *
 */
public class DisconnectionException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * 构造方法
    */
   public DisconnectionException()
   {
      super( "" );
   }
}
