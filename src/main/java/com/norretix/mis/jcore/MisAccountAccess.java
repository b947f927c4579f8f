package com.norretix.mis.jcore;

import com.norretix.lang.ErrorPack;
import com.norretix.util.Buffer;

import java.io.ByteArrayOutputStream;

/**
 * MIS账户管理类接口
 * 
 *
 */
public interface MisAccountAccess
{

   /**
    * 检查用户是否存在
    * 
    * @param username
    *           用户名
    * @return 检查结果
    */
   public int checkUserExistence( String username );


   /**
    * 注销指定用户的账户
    * 
    * @param user_name
    *           用户名
    * @return 操作结果
    */
   public abstract boolean closeAccount( String user_name );


   /**
    * 删除指定用户的账户
    * 
    * @param user_name
    *           用户名
    * @return 操作结果
    */
   public abstract boolean deleteAccount( String user_name );


   /**
    * 锁定指定用户的账户
    * 
    * @param user_name
    *           用户名
    * @return 操作结果
    */
   public abstract boolean lockAccount( String user_name );


   /**
    * 用户登录
    * 
    * @param user_name
    *           用户名
    * @param passwd
    *           密码
    * @param msg
    *           客户端登录命令
    * @param out
    *           供返回登录信息用
    * @param error
    *           错误信息
    * @param platform_type
    *           平台类型
    * @return 登录结果
    */
   public abstract int login( String user_name, String passwd, Buffer msg, ByteArrayOutputStream out,
         ErrorPack error, int platform_type );


   /**
    * 重置指定用户的账户
    * 
    * @param user_name
    *           用户名
    * @return 操作结果
    */
   public abstract boolean resetAccount( String user_name );


   /**
    * 更新用户的默认服务语言
    * 
    * @param username
    *           用户名
    * @param service_language
    *           服务语言
    * @return 操作结果
    */
   public abstract boolean updateAccountLanguage( String username, int service_language );
}
