/*
 * Wraps an int so ImageItem compares modes by value: equals matches any ImageItemMode holding the
 * same int, and hashCode, built from that int's text, agrees with equals.
 */
package com.zalteno.lcdui;

/**
 * ImageItem的模式
 */
class ImageItemMode {

	private int _mode = 0;

	/**
	 * 唯一构造器
	 * 
	 * @param aMode
	 *            模式
	 */
	public ImageItemMode(int aMode) {
		_mode = aMode;
	}

	/**
	 * 返回本实例持有的模式
	 * 
	 * @return 本实例持有的模式
	 */
	protected int getMode() {
		return _mode;
	}

	public boolean equals(Object obj) {
		boolean same = false;
		if (obj instanceof ImageItemMode) {
			ImageItemMode mode = (ImageItemMode) obj;
			if (mode.getMode() == getMode())
				same = true;
		}
		return same;
	}

	public int hashCode() {
		String text = "(" + _mode + ")";
		return text.hashCode();
	}
}
