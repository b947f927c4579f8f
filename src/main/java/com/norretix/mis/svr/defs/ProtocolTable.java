/*
 * Gives each protocol message or status its own integer code and converts codes to and from a
 * two-byte form through TypeConverter. The constants cover 0 to 184 with each value used once,
 * mostly as request, success and failure groups, and callers compare the result of check against
 * them. getProtocol encodes a code before it is written and check decodes bytes that were read, so
 * both ends must use the same numbering. ClientCommandTable encodes its codes the same way and
 * reuses the numbers 0 to 9, so a decoded value only has meaning when the reader knows which table
 * it belongs to.
 */
package com.norretix.mis.svr.defs;

import com.norretix.util.basic.TypeConverter;

public class ProtocolTable {
	/**
	 * Same name and value as ClientCommandTable.NO_SUCN_COMMAND, so both tables keep 0 apart from
	 * their real codes.
	 */
	public static final int NO_SUCN_COMMAND = 0;
	
	/**
	 * From here on, values mostly rise by one per declaration, for example
	 * SUCCEED_TO_CREATE_SESSION 1 and FAILED_TO_CREATE_SESSION 2. Only the numbers travel, so
	 * changing any value breaks exchange with a peer built with the other numbering.
	 */
	public static final int SUCCEED_TO_CREATE_SESSION = 1; 
	public static final int FAILED_TO_CREATE_SESSION = 2; 
	/**
	 * Worker setup codes come as request and success pairs, such as 3 and 4 for the sender or 7
	 * and 8 for the receiver. FAILED_TO_INIT_CONNECTION_HANDLER at 11 is the only failure code in
	 * this run.
	 */
	public static final int REQUEST_TO_INIT_SENDER_PROC = 3; 
	public static final int SUCCEED_TO_INIT_SENDER_PROC = 4; 
	public static final int REQUEST_TO_INIT_AUTHORIZER_PROC = 5; 
	public static final int SUCCEED_TO_INIT_AUTHORIZER_PROC = 6; 
	public static final int REQUEST_TO_INIT_RECEIVER_PROC = 7; 
	public static final int SUCCEED_TO_INIT_RECEIVER_PROC = 8; 
	public static final int REQUEST_TO_INIT_SESSION_MONITOR = 9;
	public static final int SUCCEED_TO_INIT_SESSION_MONITOR = 10; 
	public static final int FAILED_TO_INIT_CONNECTION_HANDLER = 11; 
	/**
	 * Authentication uses 12 to 18: one request, two receipt codes for its inputs, then one
	 * success code and three refusal codes (16, 17 and 18).
	 */
	public static final int REQUEST_TO_PASS_AUTHENTICATION = 12; 
	public static final int SUCCEED_TO_RECEIVE_PASSWORD = 13; 
	public static final int SUCCEED_TO_RECEIVE_IMEI = 14; 
	public static final int SUCCEED_TO_PASS_AUTHENTICATION = 15; 
	public static final int FAILED_TO_PASS_AUTHENTICATION = 16; 
	public static final int USER_ACCOUNT_LOCKED = 17; 
	public static final int USER_ACCOUNT_OUT_OF_SERVICE = 18; 
	public static final int REQUEST_TO_SEND_FILE = 19; 
	public static final int REQUEST_TO_SEND_TEXT = 20; 
	/**
	 * COMMAND_DONE, COMMAND_IN_PROCSS and COMMAND_UNKNOWN_STATUS (21 to 23) are three alternative
	 * statuses. NOTIFICATION_DONE and NOTIFICATION_IN_PROCSS at 31 and 32 mirror the first two.
	 */
	public static final int COMMAND_DONE = 21; 
	public static final int COMMAND_IN_PROCSS = 22; 
	public static final int COMMAND_UNKNOWN_STATUS = 23; 
	public static final int SUCCEED_TO_PREPARE_STORAGE = 24; 
	public static final int FAILED_TO_PREPARE_STORAGE = 25; 
	public static final int FAILED_TO_MARK_COMMAND = 26; 
	public static final int FAILED_TO_STORE_DATA = 27; 
	public static final int VERIFY_CONNECTED = 28; 
	/**
	 * Begin and end markers come in pairs: 29 and 30 here, 77 and 78 for volatile messages, 147
	 * and 148 for broadcasts.
	 */
	public static final int DATA_RECEIVED_NOTIFICATION_BEGIN = 29; 
	public static final int DATA_RECEIVED_NOTIFICATION_END = 30; 
	public static final int NOTIFICATION_DONE = 31; 
	public static final int NOTIFICATION_IN_PROCSS = 32; 
	public static final int REQUEST_TO_CLOSE_SENDER = 33; 
	public static final int REQUEST_TO_CLOSE_RECEIVER = 34; 
	public static final int REQUEST_TO_RECEIVE_FILE = 35; 
	public static final int REQUEST_TO_RECEIVE_TEXT = 36;
	public static final int OPEN_CHANNEL = 37; 
	public static final int OPEN_SESSION = 38; 
	public static final int REQUEST_TO_CHECK_USER_ACCOUNT_EXISTENCE = 39; 
	public static final int USER_ACCOUNT_EXIST = 40; 
	public static final int USER_ACCOUNT_NOT_EXIST = 41; 
	public static final int SUCCEED_TO_OPEN_CHANNEL = 42; 
	public static final int FAILED_TO_OPEN_CHANNEL = 43; 
	public static final int REQUEST_TO_INIT_BROADCASTER_PROC = 44; 
	public static final int SUCCEED_TO_INIT_BROADCASTER_PROC = 45; 
	public static final int REQUEST_TO_BROADCAST_TEXT = 46; 
	public static final int REQUEST_TO_DOWNLOAD_TEXT = 47;
	public static final int REQUEST_TO_BROADCAST_FILE = 48; 
	public static final int RECEIVE_MESSAGE_DONE = 49; 
	public static final int RECEIVE_MESSAGE_IN_PROGRESS = 50; 
	public static final int REQUEST_TO_DOWNLOAD_FILE = 51; 
	public static final int DOWNLOAD_PATH_EXIST = 52; 
	public static final int DOWNLOAD_PATH_NOT_EXIST = 53;
	public static final int REQUEST_TO_INIT_ACTIVATION_PROC = 54;
	public static final int SUCCEED_TO_ACTIVATE_SUBSCRIPTION = 55;
	public static final int FAILED_TO_ACTIVATE_SUBSCRIPTION = 56;
	public static final int REQUEST_TO_INIT_DEACTIVATION_PROC = 57;
	public static final int SUCCEED_TO_DEACTIVATE_SUBSCRIPTION = 58;
	public static final int FAILED_TO_DEACTIVATE_SUBSCRIPTION = 59;
	/**
	 * COMMAND_NOTIFICATION_BEGIN is 60, but its matching COMMAND_NOTIFICATION_END is 113, so a new
	 * begin/end pair cannot be assumed to use adjacent numbers.
	 */
	public static final int COMMAND_NOTIFICATION_BEGIN = 60;
	public static final int MESSAGE_IS_VALID = 61;
	public static final int MESSAGE_IS_INVALID = 62;
	public static final int REQUEST_TO_INIT_ADDCHANNEL_PROC = 63;
	public static final int FAILED_TO_ADD_CHANNEL = 64;
	public static final int SUCCEED_TO_ADD_CHANNEL = 65;
	public static final int CHANNEL_EXIST = 66;
	public static final int CHANNEL_NOT_EXIST = 67;
	public static final int OPEN_COMMAND = 68;
	public static final int NOTIFICATION_FAILED = 69;
	public static final int MESSAGE_IS_TOO_LONG = 70;
	public static final int END_OF_REQUEST = 71;
	public static final int REQUEST_TO_INIT_NOTICEPEERSVR_PROC = 72;
	public static final int SERVER_IS_OVERLOADED = 73;
	/**
	 * DESKTOP_DEVICE and MOBILE_DEVICE at 74 and 75 form a pair of alternatives, as do
	 * PUBLIC_CONNECTION and PRIVATE_CONNECTION at 82 and 83. This class does not tie a value to
	 * any position in a message.
	 */
	public static final int DESKTOP_DEVICE = 74;
	public static final int MOBILE_DEVICE = 75;
	public static final int REQUEST_TO_INIT_VOLATILE_MESSAGE_SESSION = 76;
	public static final int VOLATILE_MESSAGE_BEGIN = 77;
	public static final int VOLATILE_MESSAGE_END = 78;
	public static final int REQUEST_TO_CLOSE_VOLATILE_MESSAGE_SESSION = 79;
	/**
	 * The TRUSTED and CORRUPTED pairs (80 and 81, 96 and 97, 99 and 100, 109 and 110) each give a
	 * yes-or-no result as two consecutive codes.
	 */
	public static final int SERVER_TBL_TRUSTED = 80;
	public static final int SERVER_TBL_CORRUPTED = 81;
	public static final int PUBLIC_CONNECTION = 82;
	public static final int PRIVATE_CONNECTION = 83;
	/**
	 * The contact operations share result codes: CONTACT_EXIST, CONTACT_NOT_EXIST and
	 * CONTACT_INVALID at 86 to 88 serve add, delete and update alike, and each operation then has
	 * its own failure and success pair from 89 to 94.
	 */
	public static final int REQUEST_TO_INIT_ADDCONTACT_PROC = 84; 
	public static final int REQUEST_TO_INIT_DELCONTACT_PROC = 85; 
	public static final int CONTACT_EXIST = 86; 
	public static final int CONTACT_NOT_EXIST = 87; 
	public static final int CONTACT_INVALID = 88; 
	public static final int FAILED_TO_ADD_CONTACT = 89; 
	public static final int SUCCEED_TO_ADD_CONTACT = 90; 
	public static final int FAILED_TO_DEL_CONTACT = 91; 
	public static final int SUCCEED_TO_DEL_CONTACT = 92; 
	public static final int FAILED_TO_UPT_CONTACT = 93; 
	public static final int SUCCEED_TO_UPT_CONTACT = 94; 
	public static final int REQUEST_TO_INIT_UPTCONTACT_PROC = 95;
	public static final int CONTACT_TBL_TRUSTED = 96; 
	public static final int CONTACT_TBL_CORRUPTED = 97; 
	public static final int REQUEST_TO_INIT_CHKVERSION_PROC = 98; 
	public static final int VERSION_TRUSTED = 99; 
	public static final int VERSION_CORRUPTED = 100; 
	public static final int REQUEST_TO_INIT_UPTVERSION_PROC = 101;
	public static final int FAILED_TO_UPT_VERSION = 102; 
	public static final int SUCCEED_TO_UPT_VERSION = 103; 
	public static final int REQUEST_TO_INIT_CALLSERVICE_PROC = 104; 
	public static final int FAILED_TO_CALL_SERVICE = 105; 
	public static final int SUCCEED_TO_CALL_SERVICE = 106; 
	public static final int SOFTWARE_VERSION_EXPIRED = 107; 
	public static final int REQUEST_TO_INIT_IPDISPATCHER_PROC = 108; 
	public static final int SUBSCRIPTION_TBL_TRUSTED = 109;
	public static final int SUBSCRIPTION_TBL_CORRUPTED = 110; 
	public static final int REQUEST_TO_INIT_CHKSUBSCRIPTIONS_PROC = 111;
	public static final int REQUEST_TO_INIT_UPTSUBSCRIPTIONS_PROC = 112; 
	public static final int COMMAND_NOTIFICATION_END = 113; 
	public static final int REQUEST_TO_INIT_DELMESSAGES_PROC = 114; 
	public static final int SUCCEED_TO_DESTROY_MESSAGES = 115; 
	public static final int FAILED_TO_DESTROY_MESSAGES = 116; 
	public static final int REQUEST_TO_INIT_LOGOUT_PROC = 117; 
	public static final int SUCCEED_TO_LOGOUT = 118; 
	public static final int SESSION_OCCUPIED = 119; 
	public static final int SESSION_NOT_OCCUPIED = 120; 
	public static final int PROTOCOL_VERSION_NOTIFIED = 121; 
	public static final int REQUEST_TO_INIT_MARQUEE_PROC = 122; 
	public static final int SUCCEED_TO_BROADCAST_MARQUEE = 123; 
	public static final int FAILED_TO_BROADCAST_MARQUEE = 124; 
	public static final int REQUEST_TO_INIT_LOADMARQUEE_PROC = 125; 
	public static final int SUCCEED_TO_DOWNLOAD_MARQUEE = 126;
	public static final int FAILED_TO_DOWNLOAD_MARQUEE = 127;
	public static final int REQUEST_TO_INIT_MAILACTIVATION_PROC = 128; 
	public static final int SUCCEED_TO_ACTIVATE_MAIL = 129; 
	public static final int FAILED_TO_ACTIVATE_MAIL = 130; 
	public static final int REQUEST_TO_INIT_ADDCATEGORY_PROC = 131; 
	/**
	 * Values here differ from declaration order. FAILED_TO_ADD_CATEGORY is 132 although it is
	 * declared after 135, so the category group still fills 131 to 135 with no gap or duplicate.
	 * Read codes by value, not by position.
	 */
	public static final int SUCCEED_TO_ADD_CATEGORY = 133; 
	public static final int CATEGORY_EXIST = 134; 
	public static final int CATEGORY_NOT_EXIST = 135; 
	public static final int FAILED_TO_ADD_CATEGORY = 132;
	public static final int UPDATE_GPS_LOCATION = 136; 
	public static final int REQUEST_TO_INIT_REMOVECHANNEL_PROC = 137; 
	public static final int FAILED_TO_REMOVE_CHANNEL = 138; 
	public static final int SUCCEED_TO_REMOVE_CHANNEL = 139;
	/**
	 * As with categories, SUCCEED_TO_RESET_ACCOUNT is declared before FAILED_TO_RESET_ACCOUNT but
	 * holds 142 against 141, which keeps 140 to 142 contiguous.
	 */
	public static final int REQUEST_TO_INIT_RESETACCOUNT_PROC = 140;
	public static final int SUCCEED_TO_RESET_ACCOUNT = 142;
	public static final int FAILED_TO_RESET_ACCOUNT = 141;
	/**
	 * Four account actions take consecutive codes 143 to 146 and have no result codes of their own
	 * in this table.
	 */
	public static final int REOPEN_ACCOUNT = 143;
	public static final int LOCK_ACCOUNT = 144;
	public static final int CLOSE_ACCOUNT = 145;
	public static final int DELETE_ACCOUNT = 146;
	public static final int DATA_BROADCASTED_NOTIFICATION_BEGIN = 147;
	public static final int DATA_BROADCASTED_NOTIFICATION_END = 148;
	public static final int REQUEST_TO_REMOVE_BROADCASTED_MESSAGE = 149;
	public static final int SUCCEED_TO_REMOVE_BROADCASTED_MESSAGE = 150;
	public static final int FAILED_TO_REMOVE_BROADCASTED_MESSAGE = 151;
	public static final int PROJECT_NAME_NOTIFIED = 152;
	public static final int REQUEST_TO_UPLOAD_CHANNEL_ICON = 153;
	public static final int SUCCEED_TO_UPLOAD_CHANNEL_ICON = 154;
	public static final int FAILED_TO_UPLOAD_CHANNEL_ICON = 155;
	public static final int REQUEST_TO_INIT_CALLROD_PROC = 156; 
	public static final int FAILED_TO_CALL_ROD = 157; 
	public static final int SUCCEED_TO_CALL_ROD = 158; 
	/**
	 * The LBS codes fill 159 to 169: three request, failure and success triples (159 to 166), then
	 * SPECIFY_REMOTE_REGION and a pair of switch values at 168 and 169.
	 */
	public static final int REQUEST_TO_INIT_LBS_SERVICE_SWITCH_PROC = 159;
	public static final int FAILED_TO_SWITCH_LBS_SERVICE = 160;
	public static final int SUCCEED_TO_SWITCH_LBS_SERVICE = 161;
	public static final int ENABLE_LBS_SERVICE = 162;
	public static final int DISABLE_LBS_SERVICE = 163;
	public static final int REQUEST_TO_INIT_BROADCAST_LBS_CONTENT_PROC = 164;
	public static final int FAILED_TO_BROADCAST_LBS_CONTENT = 165;
	public static final int SUCCEED_TO_BROADCAST_LBS_CONTENT = 166;
	public static final int SPECIFY_REMOTE_REGION = 167;
	public static final int ACTIVATE_LBS_SERVICE = 168;
	public static final int DEACTIVATE_LBS_SERVICE = 169;
	public static final int REQUEST_TO_INIT_UPDATE_ACCOUNT_LANGUAGE_PROC = 170;
	public static final int FAILED_TO_UPDATE_ACCOUNT_LANGUAGE = 171;
	public static final int SUCCEED_TO_UPDATE_ACCOUNT_LANGUAGE = 172;
	public static final int REQUEST_TO_INIT_QUERY_LBS_SERVICE_LIST_PROC = 173;
	public static final int FAILED_TO_QUERY_LBS_SERVICE_LIST = 174;
	public static final int SUCCEED_TO_QUERY_LBS_SERVICE_LIST = 175;
	/**
	 * Three consecutive status codes, 176 to 178.
	 */
	public static final int MISCORE_HAS_BEEN_UNLOCKED = 176;
	public static final int MISCORE_HAS_BEEN_LOCKED = 177;
	public static final int MISCORE_IS_ALWAYS_LICENSED = 178;
	public static final int SPECIFY_LOCATED_POSITION = 179;
	public static final int SPECIFY_LOCATED_REGION_ID = 180;
	public static final int REQUEST_TO_INIT_REQUESTPEERSVR_PROC = 181;
	public static final int IMEI_LOCKED = 182;
	public static final int SERVER_OUT_OF_LICENSE = 183;
	/**
	 * TRANSACTION_CANCELED is the highest code at 184, well within the range of two bytes. A new
	 * constant would take 185 to keep every value unique.
	 */
	public static final int TRANSACTION_CANCELED = 184;
	
	/**
	 * Performs no validation: any two-byte value, including one that matches no constant above, is
	 * returned as is for the caller to compare.
	 */
	public static int check(byte[] cmd){
		return TypeConverter.convert2BytesToInt(cmd);
	}
	
	/**
	 * Passes any int to TypeConverter unchanged. Only the constants declared above are meaningful
	 * codes for a peer to decode with check.
	 */
	public static byte[] getProtocol(int cmdType){
		return TypeConverter.convertIntTo2Bytes(cmdType);
	}
}
