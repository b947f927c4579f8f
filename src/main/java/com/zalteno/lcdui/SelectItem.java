/*
 * Pairs a display name with any caller-supplied object; both stay mutable through the setters and
 * are stored as given, without checks.
 */
package com.zalteno.lcdui;

public class SelectItem {
	private String _name = "";
	private Object _bound = null;

	public SelectItem(String aName, Object aBound) {
		_name = aName;
		_bound = aBound;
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
}
