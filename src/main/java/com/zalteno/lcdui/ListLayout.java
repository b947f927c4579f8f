/*
 * Wraps an integer layout mode; equals compares modes and hashCode hashes the mode's text form, so
 * equal instances hash alike.
 */
package com.zalteno.lcdui;

class ListLayout {
	private int _mode = 0;
	
	public ListLayout(int aMode) {
		_mode = aMode;
	}
	
	protected int getMode() {
		return _mode;
	}
	
	public int hashCode() {
		String text = "(" + _mode + ")";
		return text.hashCode();
	}
	
	public boolean equals(Object obj) {
		boolean result = false;
		
		if (obj instanceof ListLayout) {
			ListLayout other = (ListLayout)obj;
			
			if(other.getMode() == getMode()) {
				result = true;
			}
		}

		return result;
	}

}
