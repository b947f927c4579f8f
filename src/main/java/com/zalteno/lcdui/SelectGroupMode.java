/*
 * Wraps one int mode as a value object whose equality and hash depend only on that int, so equal
 * modes match as map or set keys.
 */
package com.zalteno.lcdui;

class SelectGroupMode {
	private int _mode = 0;
	
	public SelectGroupMode(int aMode) {
		_mode = aMode;
	}
	
	protected int getMode() {
		return _mode;
	}
	
	public int hashCode() {	
		String str = "(" + _mode + ")";
		return str.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof SelectGroupMode) {
			SelectGroupMode mode = (SelectGroupMode) obj;
			if (mode.getMode() == getMode()) {
				return true;
			}
		}
		return false;
	}
}
