package com.norretix.mis.except;

/**
 * MIS抛出的<strong>数据接收异常</strong>
 *
 */
public class ReceiveDataFailedException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * 表示错误类型的内部变量
    */
   private int _type;


   /**
    * 构造方法
    * 
    * @param type 错误类型
    */
   public ReceiveDataFailedException( int type )
   {
      super( "" );
      // The type code is not checked; any int is kept and returned unchanged by getErrorType.
      _type = type;
   }


   /**
    * 构造方法
    * 
    * @param type 错误类型
    * @param msg 错误信息
    */
   public ReceiveDataFailedException( int type, String msg )
   {
      super( msg );
      _type = type;
   }


   /**
    * 获取错误类型
    * 
    * @return 返回错误类型
    */
   public int getErrorType()
   {
      return _type;
   }

}
