/*
 * A checked exception with an empty message, used to stop handling of a command; catchers
 * recognise it by type alone.
 */
package com.norretix.mis.except;

/**
 * MIS抛出的<strong>命令终止异常</strong>
 *
 * <br />
 * 一定情况下会终止一个MIS命令的处理。
 *
 */
public class ProcessTerminateException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * 构造方法
    */
   public ProcessTerminateException()
   {
      super( "" );
   }
}
