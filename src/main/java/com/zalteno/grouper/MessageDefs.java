/*
 * Holds the codes that the grouper messaging classes share: member status and identity, the send
 * service script, ack types, message statuses, form, message and file types, and the text length
 * limit. The ack, polling and coder classes often compare or write these as strings such as "2" or
 * "5" that match the int values here. getFileType maps a file extension to a file type code, and
 * getFileTypeName turns that code into a localized label from string resources.
 */
package com.zalteno.grouper;

import android.content.Context;

import com.zalteno.lib.R;

public class MessageDefs {

	// ------------------------------------------------------------------------------------------
	// grouper member
	// ------------------------------------------------------------------------------------------
	public static final String GROUPER_MEMBER_STATUS_UNINSTALL = "0";
	public static final String GROUPER_MEMBER_STATUS_INSTALLED = "1";

	public static final String GROUPER_MEMBER_IDENTITY_ENTERPRISE = "0";
	public static final String GROUPER_MEMBER_IDENTITY_NORMAL = "1";
	public static final String GROUPER_MEMBER_IDENTITY_EXTERNAL = "9";

	// ------------------------------------------------------------------------------------------
	// service
	// ------------------------------------------------------------------------------------------
	public static final String SERVICE_GROUPER_SEND = "grouper_send.php";

	// ------------------------------------------------------------------------------------------
	// ack type
	// ------------------------------------------------------------------------------------------
	public static final String ACK_TYPE_BASIC = "basic";
	/**
	 * messageAck sends one of these as ack_type, and only basic skips an empty request.
	 */
	public static final String ACK_TYPE_GROUPER = "grouper";

	// ------------------------------------------------------------------------------------------
	// messge status
	// ------------------------------------------------------------------------------------------
	public static final int MESSAGE_STATUS_CREATED = 1;
	public static final int MESSAGE_STATUS_SAVED = 2;
	public static final int MESSAGE_STATUS_DOWNLOADED = 3;
	public static final int MESSAGE_STATUS_READED = 4;
	/**
	 * messageAck writes status "5" for acked status-"4" messages and for uuids that the server
	 * reports but the device does not have.
	 */
	public static final int MESSAGE_STATUS_CALLBACKED = 5;
	/**
	 * The status codes are not contiguous: 6 and 7 are not defined, and 8 and 9 follow 5.
	 */
	public static final int MESSAGE_STATUS_DOWNLOADING = 8;
	public static final int MESSAGE_STATUS_ERROR = 9;

	// ------------------------------------------------------------------------------------------
	// messge form
	// ------------------------------------------------------------------------------------------
	// 文字訊息的長度上限
	public static final int FORM_TEXT_LIMIT = 50;

	// ------------------------------------------------------------------------------------------
	// messge form
	// ------------------------------------------------------------------------------------------
	public static final int FORM_TYPE_TEXT = 1;
	/**
	 * Form type codes skip 2, 6 and 8, and MessageCoder's switch handles only FORM_TYPE_TEXT.
	 */
	public static final int FORM_TYPE_EMAIL = 3;
	public static final int FORM_TYPE_CALENDAR = 4;
	public static final int FORM_TYPE_MAP = 5;
	public static final int FORM_TYPE_GIF = 7;
	public static final int FORM_TYPE_AD = 9;

	// ------------------------------------------------------------------------------------------
	// messge type
	// ------------------------------------------------------------------------------------------
	public static final int MESSAGE_TYPE_TEXT = 1;
	/**
	 * MessageCoder writes these as strings: "1" for short text and "2" for text wrapped as a form.
	 */
	public static final int MESSAGE_TYPE_FORM = 2;
	public static final int MESSAGE_TYPE_FILE = 3;

	// ------------------------------------------------------------------------------------------
	// file type
	// ------------------------------------------------------------------------------------------
	public static final int FILE_TYPE_AUTO = 0;
	/**
	 * getFileType never returns FILE_TYPE_AUTO (0), and getFileTypeName gives it the default
	 * label.
	 */
	public static final int FILE_TYPE_DOCUMENT = 1;
	public static final int FILE_TYPE_PHOTO = 2;
	public static final int FILE_TYPE_VIDEO = 3;
	public static final int FILE_TYPE_AUDIO = 4;
	public static final int FILE_TYPE_OTHER = 5;

	// ------------------------------------------------------------------------------------------
	// file type
	// ------------------------------------------------------------------------------------------
	public static int getFileType(String aFileExtension) {
		// Matching ignores case and expects the extension without a leading dot: "JPG" becomes
		// photo, while ".jpg" falls through to other; a null argument throws here.
		String file_extension = aFileExtension.toLowerCase();
		// The initial 0 is always replaced, because the final else assigns FILE_TYPE_OTHER.
		int response = 0;
		if (file_extension.equals("jpg") || file_extension.equals("png") || file_extension.equals("jpeg") || file_extension.equals("bmp")) {
			response = FILE_TYPE_PHOTO;
		} else if (file_extension.equals("pdf") || file_extension.equals("doc") || file_extension.equals("xls") || file_extension.equals("ppt") ||
				file_extension.equals("docx") || file_extension.equals("pptx") || file_extension.equals("xlsx")) {
			response = FILE_TYPE_DOCUMENT;
		} else if (file_extension.equals("3gp") || file_extension.equals("mpg") || file_extension.equals("mp4")) {
			response = FILE_TYPE_VIDEO;
		} else if (file_extension.equals("mp3") || file_extension.equals("aac")) {
			response = FILE_TYPE_AUDIO;
		} else {
			// Any extension not listed, e.g. "txt" or "gif", maps to FILE_TYPE_OTHER (5).
			response = FILE_TYPE_OTHER;
		}

		return response;
	}

	// ------------------------------------------------------------------------------------------
	// getFileTypeName
	// ------------------------------------------------------------------------------------------
	public static String getFileTypeName(Context aContext, int aFileType) {
		Context context = aContext;
		// The chain tests audio, photo, document and video in that order; every other code,
		// including FILE_TYPE_OTHER and FILE_TYPE_AUTO, gets grouper_file_type_default.
		return (aFileType == MessageDefs.FILE_TYPE_AUDIO) ? context.getString(R.string.grouper_file_type_audio) :
				(aFileType == MessageDefs.FILE_TYPE_PHOTO) ? context.getString(R.string.grouper_file_type_photo) :
						(aFileType == MessageDefs.FILE_TYPE_DOCUMENT) ? context.getString(R.string.grouper_file_type_document) :
								(aFileType == MessageDefs.FILE_TYPE_VIDEO) ? context.getString(R.string.grouper_file_type_video) :
										context.getString(R.string.grouper_file_type_default);
	}
}
