/*
 * Defines the command codes 0 to 9 and converts a code to and from its two-byte form through
 * TypeConverter.
 */
package com.norretix.mis.svr.defs;

import com.norretix.util.basic.TypeConverter;

public class ClientCommandTable {
	public static final int NO_SUCN_COMMAND = 0;
	public static final int SUBSCRIPTION_ACTIVATED_COMMAND = 1;
	public static final int SUBSCRIPTION_DEACTIVATED_COMMAND = 2;
	public static final int MESSAGE_DESTROYED_COMMAND = 3;
	public static final int CATEGORY_SYNC_COMMAND = 4;
	public static final int BROADCAST_COMMAND = 5;
	public static final int SEND_VOLATILE_LBS_CONTENT_COMMAND = 6;
	public static final int REFRESH_SUBSCRIPTION_TABLE_COMMAND = 7;
	public static final int FORCE_LOGOUT_COMMAND = 8;
	public static final int SEND_VOLATILE_MESSAGE_COMMAND = 9;
	
	/**
	 * Decodes two received bytes into a code without a range check, so a value outside 0 to 9
	 * comes back unchanged.
	 */
	public static int check(byte[] cmd){
		return TypeConverter.convert2BytesToInt(cmd);
	}
	
	public static byte[] getCommand(int cmdType){
		return TypeConverter.convertIntTo2Bytes(cmdType);
	}
}
