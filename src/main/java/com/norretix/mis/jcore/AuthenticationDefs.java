package com.norretix.mis.jcore;

/**
 * MIS登录登出行为相关的类
 *
 */
public class AuthenticationDefs
{

   /** MIS登录验证成功 */
   public static final int AUTHORIZATION_SUCCEED = 0;

   /** MIS登录验证失败 */
   public static final int AUTHORIZATION_FAILED = 1;

   /** MIS登录验证中账户被锁定 */
   public static final int AUTHORIZATION_LOCKED = 2;

   /** MIS登录验证中服务不可用 */
   public static final int AUTHORIZATION_OUT_OF_SERVICE = 3;

   /** MIS登录验证中客户端版本不被支持 */
   public static final int AUTHORIZATION_VERSION_EXPIRED = 4;

   /** MIS登录验证中未知错误 */
   public static final int AUTHORIZATION_UNKNOWN = 5;

   /** MIS登录验证中MIS核心被锁定 */
   public static final int AUTHORIZATION_MISCORE_LOCKED = 6;

   /** MIS登录验证中IMEI被锁定 */
   public static final int AUTHORIZATION_IMEI_LOCKED = 7;

   /** MIS登录验证中超过License限制 */
   public static final int AUTHORIZATION_OUT_OF_LICENSE = 8;

   /** MIS登录验证中服务器过载 */
   public static final int AUTHORIZATION_SERVER_OVERLOADED = 9;
}
