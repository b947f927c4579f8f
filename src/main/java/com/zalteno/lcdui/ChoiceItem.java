/*
 * A mutable record pairing a display name with any bound object and a checked flag. Its setters
 * overwrite fields directly, with no checks, relayout or listener notification, unlike
 * CheckListItem.setCheck.
 */
package com.zalteno.lcdui;

public class ChoiceItem {

	private String _name = "";

	private Object _bound = null;

	private boolean _checked = false;

	public ChoiceItem(String aName, Object aBound, boolean aChecked) {
		_name = aName;
		_bound = aBound;
		_checked = aChecked;
	}

	public void setName(String aName) {
		_name = aName;
	}

	public String getName() {
		return _name;
	}

	public void setBoundObject(Object aBound) {
		_bound = aBound;
	}

	public Object getBoundObject() {
		return _bound;
	}

	public void setChecked(boolean aChecked) {
		this._checked = aChecked;
	}

	public boolean isChecked() {
		return this._checked;
	}
}
