/*
 * Abstract base for list rows: a UiControl that carries an arbitrary bound object and a selectable
 * flag that List consults, with event handling, sizing, layout and painting left to subclasses.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Size;

public abstract class ListItem extends UiControl {
	private Object _bound_item = null;
	
	/**
	 * Defaults to true; List's key, stylus and focusListItem paths pass over items returning
	 * false.
	 */
	private boolean _selectable = true;
	
	public ListItem() {
		super();
		
		_bound_item = null;
	}
	
	public void setBoundItem(Object aItem) {
		_bound_item = aItem;
	}
	
	public Object getBoundItem() {return _bound_item;}
	
	public void setSelectableInForm(boolean selectable) {
		_selectable = selectable;
	}
	
	protected boolean isSelectableInForm() {
		return _selectable;
	}

	protected abstract KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState);
	
	protected abstract void doStylusEvent(StylusEvent aStylusEvent);
	
	public abstract Size getMinimumSize(int aLimitedWidth);

	protected abstract Size onLayout();

	protected abstract void onPaint(UiGraphics graphics);
}
