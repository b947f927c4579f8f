/*
 * Integer codes for message kinds, numbered 0 to 5 in order, with UNKNOWN_MSG as the last value.
 */
package com.norretix.mis.service;

public class MessageTypeDefs 
{
	public static final int TEXT_MSG								= 0x0000;
	public static final int FILE_MSG								= 0x0001;
	public static final int TEXT_BROADCAST_MSG						= 0x0002;
	public static final int FILE_BROADCAST_MSG						= 0x0003;
	public static final int FILE_DOWNLOAD_MSG						= 0x0004;
	public static final int UNKNOWN_MSG								= 0x0005;
}
