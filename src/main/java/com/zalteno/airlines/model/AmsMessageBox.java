/*
 * Converts between mailbox names and numeric box ids, and keeps the message category keys as
 * constants.
 */
package com.zalteno.airlines.model;

public class AmsMessageBox {
	public static final String AMS_MESSAGE = "AMS_MESSAGE";
	public static final String MAIL_CATEGORY = "EMAIL_MESSAGE";
	public static final String SMS_CATEGORY = "SMS_MESSAGE";
	public static final String PICTURE_SHARE_CATEGORY = "PICTURE_SHARE";
	public static final String AMS_CATEGORY = AMS_MESSAGE;

	public static final int ID_INBOX = 0;
	public static final int ID_OUTBOX = 1;
	public static final int ID_SENT_BOX = 2;
	public static final int ID_DRAFT_BOX = 3;
	public static final int ID_RECEIVING_BOX = 4;
	public static final int ID_UNKONWN_BOX = 5;

	/**
	 * Matching ignores case, so "INBOX" gives ID_INBOX; any other name gives ID_UNKONWN_BOX, and a
	 * null name throws. ID_RECEIVING_BOX is never returned.
	 */
	public static final int getId(String aName) {
		if (aName.equalsIgnoreCase("inbox"))
			return ID_INBOX;
		else if (aName.equalsIgnoreCase("outbox"))
			return ID_OUTBOX;
		else if (aName.equalsIgnoreCase("sentbox"))
			return ID_SENT_BOX;
		else if (aName.equalsIgnoreCase("draftbox"))
			return ID_DRAFT_BOX;
		return ID_UNKONWN_BOX;
	}

	/**
	 * Returns lower-case names; ids without a name, ID_RECEIVING_BOX included, give "unknown".
	 */
	public static final String getName(int aId) {
		return (aId == ID_INBOX ? "inbox" : (aId == ID_OUTBOX ? "outbox"
				: (aId == ID_SENT_BOX ? "sentbox" : (aId == ID_DRAFT_BOX ? "draftbox"
						: "unknown"))));
	}
}
