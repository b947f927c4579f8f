/*
 * Carries a category and channel pair with its total and unread message counts.
 */
package com.zalteno.airlines.model;

public class AmsMessageProfile {
	private String _category = "";
	private String _channel = "";
	private int _total_size = 0;
	private int _unread_size = 0;

	/**
	 * The -1 counts mark sizes not yet filled in by setTotalSize or setUnreadSize.
	 */
	public AmsMessageProfile(String category, String channel) {
		_category = category;
		_channel = channel;
		_total_size = -1;
		_unread_size = -1;
	}
	
	public String getCategory() {
		return _category;
	}

	public String getChannel() {
		return _channel;
	}

	public void setTotalSize(int size) {
		_total_size = size;
	}
	
	public int getTotalSize() {
		return _total_size;
	}
	
	public void setUnreadSize(int size) {
		_unread_size = size;
	}

	public int getUnreadSize() {
		return _unread_size;
	}
}
