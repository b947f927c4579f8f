/*
 * Mutable record of one file download, created in state CREATE and filled in by
 * AppDownload.downloadFile as the transfer moves through its stages; codes 1 to 4 mark progress
 * and 10 to 15 mark the failure that ended it. toString gives a one-line summary of state,
 * response and error for logging.
 */
package com.zalteno.lib.app;

import java.util.Date;

public class AppDownloadInfo {
	public static final int DOWNLOAD_STATE_CREATE = 0;
	public static final int DOWNLOAD_STATE_START = 1;
	public static final int DOWNLOAD_STATE_RESPONSE = 2;
	public static final int DOWNLOAD_STATE_DOWNLOADED = 3;
	public static final int DOWNLOAD_STATE_SUCCEED = 4;

	public static final int DOWNLOAD_STATE_FAILED_RESPONSE = 10;
	public static final int DOWNLOAD_STATE_FAILED_DOWNLOAD = 11;
	public static final int DOWNLOAD_STATE_FAILED_TEST_HASH = 12;
	public static final int DOWNLOAD_STATE_FAILED_RETRY_OVER = 13;
	public static final int DOWNLOAD_STATE_FAILED_MOVE_FILE = 14;
	public static final int DOWNLOAD_STATE_FAILED_EXCEPTION = 15;
	/**
	 * Holds only the latest stage, because each step overwrites it.
	 */
	public int downloadState;

	public Date downloadCreateTime;

	/**
	 * Start and response times stay null when the retry limit stops the call before any network
	 * work.
	 */
	public Date downloadStartTime;
	public Date downloadEndTime;
	public Date downloadResponseTime;

	public int responseCode;
	public String responseMessage;

	/**
	 * Filled from the int Content-Length, which is -1 when the server sends none.
	 */
	public long contentLength;
	public String contentType;

	public String errorMessage;

	public AppDownloadInfo() {
		super();
		downloadState = DOWNLOAD_STATE_CREATE;
		downloadCreateTime = new Date();
	}

	@Override
	public String toString() {
		return String.format("{state=%s,responseCode=%d,responseMessage=%s,contentType=%s,contentLength=%d,errorMessage=%s}", getDownloadStateString(), responseCode, responseMessage, contentType, contentLength, errorMessage);
	}

	/**
	 * Maps the state code to its constant name; an unknown code yields an empty result.
	 */
	public String getDownloadStateString() {
		String str = "";
		switch (downloadState) {
		case DOWNLOAD_STATE_CREATE:
			str = "DOWNLOAD_STATE_CREATE";
			break;
		case DOWNLOAD_STATE_START:
			str = "DOWNLOAD_STATE_START";
			break;
		case DOWNLOAD_STATE_RESPONSE:
			str = "DOWNLOAD_STATE_RESPONSE";
			break;
		case DOWNLOAD_STATE_DOWNLOADED:
			str = "DOWNLOAD_STATE_DOWNLOADED";
			break;
		case DOWNLOAD_STATE_SUCCEED:
			str = "DOWNLOAD_STATE_SUCCEED";
			break;
		case DOWNLOAD_STATE_FAILED_RESPONSE:
			str = "DOWNLOAD_STATE_FAILED_RESPONSE";
			break;
		case DOWNLOAD_STATE_FAILED_DOWNLOAD:
			str = "DOWNLOAD_STATE_FAILED_DOWNLOAD";
			break;
		case DOWNLOAD_STATE_FAILED_TEST_HASH:
			str = "DOWNLOAD_STATE_FAILED_TEST_HASH";
			break;
		case DOWNLOAD_STATE_FAILED_RETRY_OVER:
			str = "DOWNLOAD_STATE_FAILED_RETRY_OVER";
			break;
		case DOWNLOAD_STATE_FAILED_MOVE_FILE:
			str = "DOWNLOAD_STATE_FAILED_MOVE_FILE";
			break;
		case DOWNLOAD_STATE_FAILED_EXCEPTION:
			str = "DOWNLOAD_STATE_FAILED_EXCEPTION";
			break;
		}
		return str;
	}

}
