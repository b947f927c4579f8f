/*
 * Integer codes for account existence: 0 exists, 1 does not, 2 unknown.
 */
package com.norretix.mis.jcore;

public class UserExistenceDefs {

	/**
	 * 账号存在
	 */
	public static final int USER_ACCOUNT_EXISTENCE_YES = 0;
	
	/**
	 * 账号不存在
	 */
	public static final int USER_ACCOUNT_EXISTENCE_NO = 1;

	/**
	 * 未知状态
	 */
	public static final int USER_ACCOUNT_EXISTENCE_UNKNOWN = 2;
	
}
