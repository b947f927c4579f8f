/*
 * Shows the items of an IListModel as a pseudo-3D stack that the user scrolls through in depth.
 * onLayout gives every item a Z position, spaced one fifth of the view height apart, and the
 * inherited Z base acts as the scroll offset. calcCurrentItemRect and the three ratio methods turn
 * an item's depth relative to that base into a scaled, vertically placed and faded rectangle.
 * onPaint paints each on-screen item at full size into an offscreen UiGraphics, keeps that image
 * in _cached_item_image unless the item is focused, and scales it into its rectangle. Keys move
 * focus, a stylus press focuses and a release selects, a vertical drag moves the Z base, and the
 * model listener callbacks keep the sub-items and the cache in step with the model.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;

import java.util.Enumeration;
import java.util.Hashtable;

public class List3dView extends UiComposite implements IListModelListener {
	
	/**
	 * Source of the items, read by index throughout; the constructor registers this view as its
	 * listener.
	 */
	private IListModel _list_model = null;
	
	/**
	 * Painted only when the model is empty; an empty string paints nothing.
	 */
	private String _hint = "";
	/**
	 * The four paddings shrink the clip and the item area only when the view has no parent.
	 */
	private int _padding_left = 0;
	private int _padding_top = 5;
	private int _padding_right = 0;
	private int _padding_bottom = 5;
	
	private IListListener _listener = null;
	
	/**
	 * Maps each ListItem to the offscreen UiGraphics it was last painted into. Only unfocused
	 * items are stored. onLayout, onAllCleared and removals drop entries, because a stale image
	 * would keep the old look after a size change.
	 */
	private Hashtable _cached_item_image = new Hashtable();
	/**
	 * True from the first drag step until release, so the release that ends a drag is not handled
	 * as a tap.
	 */
	private boolean _is_draging = false;
	/**
	 * Item and dead-zone rect recorded at press; a drag step starts only once the pointer leaves
	 * the rect or moves onto another item, after which both are cleared.
	 */
	private UiControl _stylus_clicked_item = null;
	private Rect _stylus_clicked_rect = null;
	/**
	 * (-1, -1) means no press is in progress, and drag and release events are ignored for dragging
	 * until the next press.
	 */
	private Point _last_draged_point = null;
	
	/**
	 * Number of item spacings that fit into the viewable Z depth set in onLayout.
	 */
	private int _max_list_row = DFLT_MAX_LIST_ROW;
	
	/**
	 * Divisor of the view height giving the Z spacing between items; with a height of 100 the
	 * items are 20 apart.
	 */
	private static final int Z_DEPTH_DIFF = 5;
	/**
	 * Base of the power curve for scale and alpha; a smaller value shrinks far items faster.
	 */
	private static final double SCALE_RATIO_FACTOR = 0.5;
	/**
	 * Base of the power curve for vertical placement, raised to five times the distance from depth
	 * 1, so far items bunch near the top.
	 */
	private static final double VPOS_RATIO_FACTOR = 0.3;
	
	/**
	 * Offset of the drag dead-zone rect from the press point; the rect itself is 10 by 10.
	 */
	private static final int DRAGED_MONITOR_SIZE = 3;
	
	private static final int DFLT_MAX_LIST_ROW = 6;
	
	public List3dView(IListModel aModel, String aHint) {
    	_list_model = aModel;
    	_hint = aHint;
    	_listener = null;
    	
    	_is_draging = false;
    	_stylus_clicked_item = null;
    	_stylus_clicked_rect = null;
    	// A fresh Point is needed because the stylus code only mutates its axes and never replaces
    	// it.
    	_last_draged_point = new Point(-1, -1);
    	
    	// Registering before the loop means later model changes reach onListItemAdded and the
    	// related callbacks; the loop mirrors the items already present as sub-items.
    	_list_model.addListener(this);
    	for (int idx = 0; idx < _list_model.getSize(); idx ++) {
    		super.addSubItem(_list_model.getElementAt(idx), true, true);
    	}
	}
	
	public void setListListener(IListListener aListener) {
		_listener = aListener;
	}
	
	/**
	 * Compares with equals in model order and returns the first match, or -1.
	 */
	public int getIndexOfListItem(ListItem aItem) {
        for (int idx = 0; idx < _list_model.getSize(); idx ++) {
        	if (aItem.equals(_list_model.getElementAt(idx))) {
        		return idx;
        	}
        }
        return -1;
	}
	
	public ListItem getListItemAtIndex(int aIndex) {
		if (aIndex < 0 || aIndex >= _list_model.getSize()) {
			return null;
		}
		else {
			return _list_model.getElementAt(aIndex);
		}
	}
	
	/**
	 * Always relays out and notifies, even when the values are unchanged.
	 */
	public void setPaddings(int aPaddingLeft, int aPaddingTop, int aPaddingRight, int aPaddingBottom) {
		_padding_left = aPaddingLeft;
		_padding_top = aPaddingTop;
		_padding_right = aPaddingRight;
		_padding_bottom = aPaddingBottom;
    	
    	relayout();
    	
        // Tells every state listener that this control changed, after relayout so listeners see
        // the new layout.
        Enumeration iter = getStateListeners().elements();
    	while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    	}
	}
	
	public int getPaddingLeft() {
    	return _padding_left;
	}
    
	public int getPaddingTop() {
    	return _padding_top;
	}
    
	public int getPaddingRight() {
    	return _padding_right;
	}
    
	public int getPaddingBottom() {
    	return _padding_bottom;
	}
	
	/**
	 * Relayout and notification happen only on a real change, because the row count drives the
	 * viewable Z depth.
	 */
	public void setMaxListRow(int aMaxListRow) {
		if (_max_list_row != aMaxListRow) {
			_max_list_row = aMaxListRow;
	    	
	    	relayout();
	    	
	        Enumeration iter = getStateListeners().elements();
	    	while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
	    	}
		}
	}
	
	public int getMaxListRow() {
		return _max_list_row;
	}
	
    public void setPosition(Point aPoint) {
		setPosition(aPoint, true, true);
    }
			
    /**
     * Both overloads only pass through to the inherited behaviour; the public one asks for
     * relayout and notification.
     */
    protected void setPosition(Point aPoint, boolean aRelayout,
    		boolean aNotify) {
    	super.setPosition(aPoint, aRelayout, aNotify);
    }
    
    public void setSize(Size aSize) {
		setSize(aSize, true, true);
    }
    
    protected void setSize(Size aSize, boolean aRelayout,
    		boolean aNotify) {
        super.setSize(aSize, aRelayout, aNotify);
    }
    
	public void setHint(String aHint) {
		_hint = aHint;
    	
    	relayout();
    	
        Enumeration iter = getStateListeners().elements();
    	while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    	}
	}
	
	public String getHint() {
		return _hint;
	}
	
	/**
	 * A null model counts as zero items.
	 */
	public int getItemCount() {
		return (_list_model == null) ? 0 : _list_model.getSize(); 
	}
	
	/**
	 * Clamps the index into the model range. For example, -5 becomes 0 and 10 with 3 items becomes
	 * 2.
	 */
	public void focusListItem (int aIndex) {
		if (_list_model == null) {
			return;
		}
		
		if (aIndex < 0) {
			aIndex = 0;
		}
		if (aIndex > _list_model.getSize() - 1) {
			aIndex = _list_model.getSize() - 1;
		}
		// Reached only for an empty model, where the upper clamp turns the index into -1.
		if (aIndex < 0 || aIndex > _list_model.getSize() - 1) {
			return;
		}
				
		// The view takes focus even if the item cannot, so key events still arrive.
		super.setFocus(true);
		if (_list_model.getElementAt(aIndex).isSelectableInForm()) {
			_list_model.getElementAt(aIndex).setFocus(true);
			scrollToSubItem(_list_model.getElementAt(aIndex));
		}
	}
	
	/**
	 * Returns the index of the first focused item in model order, or -1 if none is focused.
	 */
	public int getFocusedIndex() {
		if (_list_model == null) {
			return -1;
		}
		
        int theFocusedIdx = -1;
        for (int idx = 0; idx < _list_model.getSize(); idx ++) {
        	UiControl tmp = _list_model.getElementAt(idx);
        	if (tmp.isFocused()) {
        		return idx;
        	}
        }
        return theFocusedIdx; 
	}
	
	/**
	 * Keeps overwriting while scanning, so it returns the last focused item in model order, which
	 * can differ from getFocusedIndex if several are focused.
	 */
	public ListItem getSelectedListItem() {
		if (_list_model == null) {
			return null;
		}
		
		ListItem theSelectedItem = null;
        for (int idx = 0; idx < _list_model.getSize(); idx ++) {
        	ListItem tmp = _list_model.getElementAt(idx);
        	if (tmp.isFocused()) {
        		theSelectedItem = tmp;
        	}
        }
        return theSelectedItem; 
	}
	
	public Size getMinimumSize(int aLimitedWidth) {
		return null;
	}
	
	/**
	 * UP and DOWN act on press and repeat, scrolling before focusing so the item is placed when it
	 * gains focus. The key counts as unused when no next item exists, which lets an enclosing
	 * control move focus onward.
	 */
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
		boolean theKeyConsumed = false;
		
        if (keyCode.equals(KeyCode.KEY_UP)) { // UP
            if (keyState.equals(KeyState.KEY_PRESSED) ||
            		keyState.equals(KeyState.KEY_REPEATED)) {
                ListItem theNextItem = getNextFocusedItem(keyCode);
                if (theNextItem != null) {
                	scrollToSubItem(theNextItem);
                	theNextItem.setFocus(true);
                	theKeyConsumed = true;
                }
            }
        }
        else if (keyCode.equals(KeyCode.KEY_DOWN)) { // DOWN
            if (keyState.equals(KeyState.KEY_PRESSED) ||
            		keyState.equals(KeyState.KEY_REPEATED)) {
                ListItem theNextItem = getNextFocusedItem(keyCode);
                if (theNextItem != null) {
                	scrollToSubItem(theNextItem);
                	theNextItem.setFocus(true);
                	theKeyConsumed = true;
                }
            }
        }
        else if (keyCode.equals(KeyCode.KEY_ENTER) ||
        		keyCode.equals(KeyCode.KEY_RIGHT)) { // ENTER or RIGHT
            // Selection fires only on press, but ENTER and RIGHT are consumed in every key state.
            if (keyState.equals(KeyState.KEY_PRESSED)) {        
                ListItem theSelectedItem = getSelectedListItem();
                if (_listener != null && theSelectedItem != null) {
                    _listener.onListItemSelected(theSelectedItem);
                }
            }
        	theKeyConsumed = true;
        }
        
    	return theKeyConsumed ? KeyResult.KEY_RESULT_CONSUMED :
    		KeyResult.KEY_RESULT_NOT_CONSUMED;
	}
    
	/**
	 * First resolves which item lies under the stylus and which is focused, then updates the drag
	 * state. Only when no drag is running does it hand the event on as a tap to doStylusEvent and
	 * to the item in item coordinates.
	 */
	public void onStylusEvent(StylusEvent aStylusEvent) {
		proceedStylusDoubleClickCycle(aStylusEvent);
    	if (isStylusDoubleClicking()) {
    		return;
    	}
    	
    	UiControl theStylusTouchedItem = null;
     	Point theStylusTouchedItemPos = new Point(0, 0);
    	UiControl theFocusedItem = null;
     	Point theFocusedItemPos = new Point(0, 0);
  		// Walks from the last sub-item, which is painted last and so drawn on top, so the first
  		// hit is the topmost visible item.
  		for (int idx = getSubItems().size() - 1; idx >= 0; idx --) { // reversed paint order
    		UiControl sub_item = (UiControl)getSubItems().elementAt(idx);
    		if (!sub_item.isVisible()) {
    			continue;
    		}
    		Rect item_rect = calcCurrentItemRect((ListItem)sub_item);
    		if (item_rect.isLocatedInRect(aStylusEvent.getPosition())) {
   				if (theStylusTouchedItem == null) {
   	    			if (isSubItemOnScreen(sub_item)) {
   	       				theStylusTouchedItemPos = aStylusEvent.getPosition();
   	   					theStylusTouchedItem = sub_item;   				
   	    			}
   				}
    		}
    		// Records the event position for the focused item too, so a tap that misses every item
    		// can still be forwarded to the focused one.
    		if (sub_item.isFocused()) {
   				theFocusedItemPos = aStylusEvent.getPosition();
   				theFocusedItem = sub_item;
    		}
    	}

		// Captures the state before this event, so a release ending a drag still sees true and is
		// not treated as a tap.
		boolean was_draging = _is_draging;
  		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) { // stylus down
  			_last_draged_point.setXAxis(aStylusEvent.getPosition().getXAxis());
  			_last_draged_point.setYAxis(aStylusEvent.getPosition().getYAxis());
  			_stylus_clicked_item = theStylusTouchedItem;
  			// Dead zone that absorbs small jitter on a press before it counts as a drag.
  			_stylus_clicked_rect = new Rect(aStylusEvent.getPosition().getXAxis() - DRAGED_MONITOR_SIZE,
  					aStylusEvent.getPosition().getYAxis() - DRAGED_MONITOR_SIZE, 10, 10);
  		}
  		else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_DRAGED && // stylus dragged
  				_last_draged_point.getXAxis() != -1 && _last_draged_point.getYAxis() != -1) {
  			// A drag step starts when no item was pressed, the pointer is over a different item,
  			// or it has left the dead zone.
  			if (_stylus_clicked_item == null || !_stylus_clicked_item.equals(theStylusTouchedItem) ||
  					!_stylus_clicked_rect.isLocatedInRect(aStylusEvent.getPosition())) {
  				// On the first step after pressing an item, the reference point is reset to the
  				// current position, so the scroll starts from here rather than jumping by the
  				// distance already moved.
  				if (_stylus_clicked_item != null) {
  		  			_last_draged_point.setXAxis(aStylusEvent.getPosition().getXAxis());
  		  			_last_draged_point.setYAxis(aStylusEvent.getPosition().getYAxis()); 				
  				}
  				else if (_stylus_clicked_rect != null &&
  						!_stylus_clicked_rect.isLocatedInRect(aStylusEvent.getPosition())) {
  		  			_last_draged_point.setXAxis(aStylusEvent.getPosition().getXAxis());
  		  			_last_draged_point.setYAxis(aStylusEvent.getPosition().getYAxis());  					
  				}
	  			// Moving the stylus down lowers the Z base, which raises every item's depth and
	  			// brings the items behind the current one to the front. For example, a base of 100
	  			// and a drag of +10 pixels ask for a base of 90.
	  			int theNewZBase = getCurrentZBase() -
  	  				(aStylusEvent.getPosition().getYAxis() - _last_draged_point.getYAxis());
	  			doScrollTo(getCurrentHBase(), getCurrentVBase(), theNewZBase);
	  			
	  			was_draging = true;
	  			_is_draging = true;
	  			_stylus_clicked_item = null;
	  			_stylus_clicked_rect = null;
   	  			_last_draged_point.setXAxis(aStylusEvent.getPosition().getXAxis());
	  			_last_draged_point.setYAxis(aStylusEvent.getPosition().getYAxis()); 					
  			}
  		}
  		else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED && // stylus up
  				_last_draged_point.getXAxis() != -1 && _last_draged_point.getYAxis() != -1) {
  			// Ending the press resets the sentinel, so later drag events are ignored until a new
  			// press.
  			_is_draging = false;
  			_stylus_clicked_item = null;
  			_stylus_clicked_rect = null;
  			_last_draged_point.setXAxis(-1);
  			_last_draged_point.setYAxis(-1);
  		}

  		// Taps are handled only when this event was not part of a drag.
  		if (!was_draging) {
        	doStylusEvent(aStylusEvent);
        	if (theStylusTouchedItem != null && 
        			getSubItems().indexOf(theStylusTouchedItem) >= 0) {
        		Rect item_rect = calcCurrentItemRect((ListItem)theStylusTouchedItem);
     			// Maps the screen point from the scaled rect back into the item's full-size
     			// coordinates. For example, with the rect left at 20 and 50 wide, an item 100
     			// wide, and a touch at x 45, the item gets (45-20)*2 = 50.
     			theStylusTouchedItem.onStylusEvent(
     					new StylusEvent(new Point((int)((theStylusTouchedItemPos.getXAxis() -
     							item_rect.getLeft())*((double)theStylusTouchedItem.getSize().getWidth() / item_rect.getWidth())),
        						(int)((theStylusTouchedItemPos.getYAxis() -
        								item_rect.getTop())*((double)theStylusTouchedItem.getSize().getHeight() / item_rect.getHeight()))),
     							aStylusEvent.getEventType()));
    			
        		// determine is it sub is stylusclicked or not?
    			Size current_control_size = new Size(item_rect.getWidth(),
    					item_rect.getHeight());    			
    			Rect current_control_rect = new Rect(0, 0,
    					current_control_size.getWidth(), current_control_size.getHeight());
    			// The rect is recomputed after doStylusEvent, which may have changed focus, so the
    			// hit is tested again in rect-local coordinates.
    			boolean isInStylusTouchedControl = current_control_rect.
    				isLocatedInRect(new Point(theStylusTouchedItemPos.getXAxis() - item_rect.getLeft(),
    						theStylusTouchedItemPos.getYAxis() - item_rect.getTop()));
        		
	            Enumeration iter = getCompositeStateListeners().elements();
	        	while (iter.hasMoreElements()) {
	    			IUiCompositeStateListener listener = (IUiCompositeStateListener)iter.nextElement();
	    			// STYLUS_CLICKED is reported only when the touched item ended up focused.
	    			if (isInStylusTouchedControl && theStylusTouchedItem.isFocused()) {
		    			listener.onSubItemStateChanged(theStylusTouchedItem, UiControlState.STYLUS_CLICKED);
	    			}
	        	}
	        	
	        	return;
        	}
        	else {
        		// A tap on no item is still passed to the focused item with the same coordinate
        		// mapping, so it can react to presses outside itself.
        		if (theFocusedItem != null && 
            			getSubItems().indexOf(theFocusedItem) >= 0) {
        			
       	    		Rect item_rect = calcCurrentItemRect((ListItem)theFocusedItem);
        			theFocusedItem.onStylusEvent(
        					new StylusEvent(new Point((int)((theFocusedItemPos.getXAxis() -
        							item_rect.getLeft())*((double)theFocusedItem.getSize().getWidth() / item_rect.getWidth())),
        							(int)((theFocusedItemPos.getYAxis() -
        									item_rect.getTop())*((double)theFocusedItem.getSize().getHeight() / item_rect.getHeight()))),
        									aStylusEvent.getEventType()));

        			// determine is it sub is stylusclicked or not?
        			Size current_control_size = new Size(item_rect.getWidth(),
        					item_rect.getHeight());    			
        			Rect current_control_rect = new Rect(0, 0,
        					current_control_size.getWidth(), current_control_size.getHeight());
    				boolean isInFocusedControl = current_control_rect.
    					isLocatedInRect(new Point(theFocusedItemPos.getXAxis() - item_rect.getLeft(),
    						theFocusedItemPos.getYAxis() - item_rect.getTop()));
           		
    	            Enumeration iter = getCompositeStateListeners().elements();
    	        	while (iter.hasMoreElements()) {
    	    			IUiCompositeStateListener listener = 
    	    				(IUiCompositeStateListener)iter.nextElement();
		    			if (isInFocusedControl && theFocusedItem.isFocused()) {
		    				listener.onSubItemStateChanged(
        						theFocusedItem, UiControlState.STYLUS_CLICKED);
		    			}
    	        	}

    	        	return;
            	}       		
        	}        	
  		}
	}
    
	/**
	 * Press focuses the topmost hit item that is selectable and on screen. Release over the
	 * focused item then reports a selection, so one tap both focuses and selects. A double click
	 * on the focused item refocuses it through focusListItem, which also scrolls it into place.
	 */
	protected void doStylusEvent(StylusEvent aStylusEvent) {
    	if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) { // stylus down
        	setFocus(true);
    		for (int idx = _list_model.getSize() - 1; idx >= 0; idx --) { // reversed paint order
    			ListItem item = _list_model.getElementAt(idx);
    			if (!item.isVisible()) {
    				continue;
    			}
    			Rect item_rect = calcCurrentItemRect(item);
    			if (item_rect.isLocatedInRect(aStylusEvent.getPosition())) {
    				// An already focused item is passed over, so the search continues to items
    				// drawn beneath it.
    				if (!item.isFocused() && item.isSelectableInForm() &&
    						isSubItemOnScreen(item)) {
    					item.setFocus(true);
    					break;
    				}
    			}
    		}
    	}
    	else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) { // stylus up
    		int idx = getFocusedIndex();
    		// The release must fall within the focused item's current rect; a release elsewhere
    		// selects nothing.
    		if (idx >= 0) { // is already focused, then select it.
    			ListItem item = _list_model.getElementAt(idx);
    			Rect item_rect = calcCurrentItemRect(item);
    			if (item_rect.isLocatedInRect(aStylusEvent.getPosition())) {
    				if (item.isSelectableInForm() &&
    						isSubItemOnScreen(item)) {
    		    		if (_listener != null) {
    		    			_listener.onListItemSelected(item);
    		    		}
    				}
    			}
    		}
    	}
        else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_DOUBLE_CLICKED) { // stylus double clicked
        	setFocus(true);
    		for (int idx = _list_model.getSize() - 1; idx >= 0; idx --) { // reversed paint order
    			ListItem item = _list_model.getElementAt(idx);
    			if (!item.isVisible()) {
    				continue;
    			}
    			Rect item_rect = calcCurrentItemRect(item);
    			if (item_rect.isLocatedInRect(aStylusEvent.getPosition())) {
    				if (item.isFocused() && item.isSelectableInForm() &&
    						isSubItemOnScreen(item)) {
    					focusListItem(idx);
    					break;
    				}
    			}
    		}
        }
    }
	
	/**
	 * Paints either the hint for an empty model or the depth-scaled items inside a clip reduced by
	 * the paddings.
	 */
	protected void onPaint(UiGraphics graphics) {
    	if (_list_model == null) {
    		return;
    	}
    	
		// The hint path returns early, so an empty model with an empty hint falls through to the
		// item loop, which draws nothing.
		if (_list_model.getSize() == 0 && !_hint.equals("")) {
			// empty list: paint the hint text instead
			
			Size current_size = getSize();
			FontInfo current_font = getFont();
			int padding = 5;
			
		    graphics.setCurrentColor(new ColorInfo(0xffffff));
			
			// Shows at most as many wrapped lines as fit, centred vertically. For example, a
			// height of 60 and a 12 pixel font give 5 lines; with 7 text lines, 5 are shown
			// starting at top 0.
			int avail_lines = current_size.getHeight() / current_font.getHeightInPixel();
			int text_lines = UiGraphics.calTextLineCount(current_font, _hint,
				current_size.getWidth() - 2 * padding);
			int show_lines = (avail_lines > text_lines ? text_lines : avail_lines);
			int text_top = (current_size.getHeight() - current_font.getHeightInPixel() * show_lines) / 2;
	    	for (int idx = 0; idx < show_lines; idx ++) {
	        	String tmp = UiGraphics.calTextInLine(current_font, _hint,
	    				current_size.getWidth() - 2 * padding, idx);
	        	// When lines are cut, the last shown line drops characters from its end until it
	        	// plus "..." is narrower than the text width; if nothing fits, only "..." remains.
	        	if (idx == show_lines - 1 && show_lines < text_lines) {
	        		String adjusted = "";
	            	for (int idx2 = tmp.length() - 1; idx2 >= 0; idx2 --) {
	            		adjusted = tmp.substring(0, idx2) + "...";
	            		if (current_font.getStringWidthInPixel(adjusted) < 
	            				current_size.getWidth() - 2 * padding) {
	            			break;
	            		}
	            	}
	            	tmp = adjusted;
	        	}
	        	
	        	// A single line is drawn from the horizontal centre; several lines are drawn from
	        	// the left padding.
	        	if (show_lines == 1) {
		    		graphics.drawString(tmp, current_size.getWidth() / 2, text_top, 18);
	        	}
	        	else {
		    		graphics.drawString(tmp, padding, text_top, 3);	        		
	        	}
	    		text_top += current_font.getHeightInPixel();
	    	}
	    	
			return;
		}
		
    	// The original clip is saved first so it can be restored after the loop, since items are
    	// clipped to the padded area.
    	Rect orig_clip_rect = graphics.getClippingRect();
		Rect this_clip_rect = graphics.getClippingRect();
		int scroll_diff = 0;
		// When a parent has scrolled past this view's top, the clip is extended upward by that
		// amount so the visible part still covers the items.
		if (getParent() != null) {
			if (getParent().getCurrentVBase() > getPosition().getYAxis()) {
				scroll_diff = getParent().getCurrentVBase() - getPosition().getYAxis();
			}
			else {
				scroll_diff = 0;
			}
		}
		this_clip_rect.setTop(this_clip_rect.getTop() +
				(getParent() == null ? _padding_top : 0) - scroll_diff);
		this_clip_rect.setHeight(this_clip_rect.getHeight() -
				(getParent() == null ? _padding_top + _padding_bottom : 0) + scroll_diff);		
		this_clip_rect.setLeft(this_clip_rect.getLeft() +
				(getParent() == null ? _padding_left : 0));
		this_clip_rect.setWidth(this_clip_rect.getWidth() -
				(getParent() == null ? _padding_left + _padding_right : 0));
		graphics.clipRect(this_clip_rect);

		for (int idx = 0; idx < _list_model.getSize(); idx ++) {
			ListItem item = _list_model.getElementAt(idx);
			if (!isSubItemOnScreen(item)) {
				// Off-screen items lose their cached image only once the cache holds more than
				// maxListRow*4/3 entries (more than 8 for 6 rows), which keeps the images of items
				// just out of view.
				if (_cached_item_image.size() > getMaxListRow() * 4 / 3) {
					_cached_item_image.remove(item);
				}
				continue;
			}

    		// onLayout leaves items at size 0, so the first paint gives each item the inner width
    		// and its minimum height for that width.
    		if (item.getSize().getWidth() == 0 || item.getSize().getHeight() == 0) {
   				int item_width = getSize().getWidth() - 
					(getParent() == null ? _padding_left + _padding_right : 0);
   				int item_height = item.getMinimumSize(item_width).getHeight();
   				item.setSize(new Size(item_width, item_height));
    		}
    			
    		Size old_size = item.getSize();
    		Point old_position = item.getPosition();
    		
    		Rect current_rect = calcCurrentItemRect(item);
    		// An empty rect means the item is off screen or at zero scale, so nothing is drawn.
    		if (current_rect.getWidth() < 1 || current_rect.getHeight() < 1) {
    			continue;
    		}
    		UiGraphics item_image;
    		// The focused item is repainted every frame and kept out of the cache, because its
    		// look changes with focus.
    		if (item.isFocused()) {
    			// do not cache focused item
    			_cached_item_image.remove(item);

    			// The item is moved to the origin so it paints into the offscreen image at (0,0);
    			// its real position is restored after drawing.
    			item_image = new UiGraphics(old_size);
  				item.setPosition(new Point(0, 0));
    			item.paint(item_image);
    		}
    		else {
        		item_image = (UiGraphics)_cached_item_image.get(item);
        		if (item_image == null) {
        			item_image = new UiGraphics(old_size);
      				item.setPosition(new Point(0, 0));
        			item.paint(item_image);
        			
        			_cached_item_image.put(item, item_image);
        		}
    		}
    			
    		// The depth-based alpha ratio becomes an opacity from 0 to 255 for the scaled draw.
    		double ratio = calcCurrentItemAlphaRatio(item);
			new UiImage(item_image.getDrawingContext()).scaleAndDrawTo(graphics.getDrawingGraphics(),
          			current_rect.getLeft(), current_rect.getTop(), current_rect.getWidth(), current_rect.getHeight(), (int)(255 * ratio));
    			
    		item.setSize(old_size);
    		item.setPosition(old_position);
		}

		graphics.setClippingRect(orig_clip_rect);
	}
	
	/**
	 * True when the item overlaps the H/V scroll window and its Z lies between the Z base and the
	 * base plus the viewable depth plus one item spacing. For example, with a height of 100, 6
	 * rows and base 0, Z from 0 to 140 counts.
	 */
	public boolean isSubItemOnScreen(UiControl aSubItem) {
		Size current_size = getSize();

		Size item_size = aSubItem.getSize();
		Point item_position = aSubItem.getPosition();
		
		return (item_position.getXAxis() + item_size.getWidth() >= getCurrentHBase()) &&
			 		(item_position.getXAxis() <= getCurrentHBase() + current_size.getWidth()) &&
			 		(item_position.getYAxis() + item_size.getHeight() >= getCurrentVBase()) &&
			 		(item_position.getYAxis() <= getCurrentVBase() + current_size.getHeight()) &&
			 		(aSubItem.getZPosition() >= getCurrentZBase()) && 
			 		(aSubItem.getZPosition() <= getCurrentZBase() + getViewableZDepth() + current_size.getHeight() / Z_DEPTH_DIFF);
	}

	/**
	 * Assigns Z positions and resets item size and position without relayout or notification,
	 * leaving the sizing to onPaint; returns the view's own size, or 0x0 without a model.
	 */
	protected Size onLayout() {
		Size max_boundry;
		
		if (_list_model == null) {
			max_boundry = new Size(0, 0);
			return max_boundry;
		}
		
		max_boundry = getSize();
		// Cached images are dropped because a layout can change item sizes.
		_cached_item_image.clear();
		
		// The viewable depth spans maxListRow item spacings. For example, a height of 100 with 6
		// rows gives 120.
		setViewableZDepth(getSize().getHeight() * getMaxListRow() / Z_DEPTH_DIFF);
		for (int idx = 0; idx < _list_model.getSize(); idx ++) {
			ListItem item = _list_model.getElementAt(idx);
			if (!item.isVisible()) {
				continue;
			}
			// Uses the model index, so hidden items leave gaps in Z. With the numbers above, item
			// 0 sits at 120, item 1 at 140, and item k at 120+20k.
			int item_z_pos = getViewableZDepth() + max_boundry.getHeight() * idx / Z_DEPTH_DIFF;
			item.setSize(new Size(0,0), false, false);
			item.setPosition(new Point(0,0), false, false);
			item.setZPosition(item_z_pos, false, false);
		}

		// The Z boundary is one beyond the last item's Z, so scrolling can bring the last item to
		// the front.
		setMaxZBoundary(getViewableZDepth() + max_boundry.getHeight() * (_list_model.getSize() - 1) / Z_DEPTH_DIFF + 1);
		// A selected item is scrolled back into view only once the view has a real size.
		if (max_boundry.getWidth() > 0 && max_boundry.getHeight() > 0) {
			if (getSelectedListItem() != null) {
				scrollToSubItem(getSelectedListItem());
			}
		}

		return max_boundry;
	}
	
	/**
	 * Numbers the visible items 0..y in a table, finds the focused row, and searches up or down
	 * for the next selectable row. Wraparound happens only when the view has no parent, so a list
	 * inside a container lets focus leave it.
	 */
	private ListItem getNextFocusedItem(KeyCode aKeyCode) {
		if (_list_model == null) {
			return null;
		}
		
		ListItem nextFocusedItem = null;
		
		int y = -1;
		int current_focus_y = -1;
		Hashtable item_table = new Hashtable();
		
        for (int idx = 0; idx < _list_model.getSize(); idx ++) {
        	UiControl item = _list_model.getElementAt(idx);
        	if (!item.isVisible()) {
        		continue;
        	}
        	y ++;
			item_table.put(Integer.toString(y), item);
        	if (item.isFocused()) {
        		current_focus_y = y;
        	}
        }
        if (y < 0) {
        	return null;
        }
        
        // With nothing focused, either key picks the first selectable item in model order.
        if (current_focus_y < 0) {
            for (int idx = 0; idx < _list_model.getSize(); idx ++) {
            	if (_list_model.getElementAt(idx).isSelectableInForm()) {
            		nextFocusedItem = _list_model.getElementAt(idx);
            		break;
                }
            }
            return nextFocusedItem;
        }
        
        nextFocusedItem = null;
        if (aKeyCode.equals(KeyCode.KEY_UP)) {        	
        	for (int row = current_focus_y - 1; row >= 0; row --) {
                ListItem candidate = (ListItem)item_table.get(Integer.toString(row));
                if (candidate != null && candidate.isSelectableInForm()) {
                	nextFocusedItem = candidate;
                    break;
                }
            }
            if (nextFocusedItem == null && item_table.size() > 0 && getParent() == null) {
            	// The UP wrap scans from the bottom row upward, but stops before the focused row.
            	// For example, with 4 rows and focus on row 0, it tries rows 3, 2 and 1.
            	for (int idx = item_table.size() - 1; idx > current_focus_y; idx --) {
            		if (((ListItem)item_table.get(Integer.toString(idx))).isSelectableInForm()) {
                    	nextFocusedItem = (ListItem)item_table.get(Integer.toString(idx));
                    	break;
            		}
            	}
            }
        }
        else if (aKeyCode.equals(KeyCode.KEY_DOWN)) {        	
        	// Rows past the last visible row return null from the table and are skipped by the
        	// null check.
        	int max_row = _list_model.getSize();
        	for (int row = current_focus_y + 1; row < max_row; row ++) {
                ListItem candidate = (ListItem)item_table.get(Integer.toString(row));
                if (candidate != null && candidate.isSelectableInForm()) {
                	nextFocusedItem = candidate;
                    break;
                }
            }
            if (nextFocusedItem == null && item_table.size() > 0 && getParent() == null) {
            	for (int idx = 0; idx < current_focus_y; idx ++) {
            		if (((ListItem)item_table.get(Integer.toString(idx))).isSelectableInForm()) {
                    	nextFocusedItem = (ListItem)item_table.get(Integer.toString(idx));
                    	break;
            		}
            	}
            }
        }
        return nextFocusedItem;
	}
	
	/**
	 * The model callbacks pass true for both flags, so each change relays out and notifies at
	 * once.
	 */
	public void onListItemAdded(ListItem aItem) {
        super.addSubItem(aItem, true, true);
	}
	
	public void onListItemInserted(ListItem aItem, int aIndex) {
        super.insertSubItem(aItem, aIndex, true, true);
	}
	
	/**
	 * The cached image is dropped before the item leaves the sub-items, so the cache does not hold
	 * a removed item.
	 */
	public void onListItemRemoved(ListItem aItem) {
        _cached_item_image.remove(aItem);
        super.removeSubItem(aItem, true, true);
	}
	
	public void onAllCleared() {
	    _cached_item_image.clear();
	    super.removeAllSubItems(true, true);
	    // Scrolls back to the origin after clearing, so new items start from the top.
	    scrollTo(0, 0);
	}
		
	/**
	 * Relays out and notifies once after a batch of model changes.
	 */
	public void doListChangeSubmitted() {
   		relayout();
		
	    Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	protected IListModel getListModel() {
		return _list_model;
	}
	
	/**
	 * Centres the scaled item horizontally and places its top at vpos_ratio times half the inner
	 * height. An item at depth 1 is therefore full size with its top at mid-height. Off-screen
	 * items and those at zero scale get an empty rect.
	 */
	private Rect calcCurrentItemRect(ListItem aItem) {
		if (!isSubItemOnScreen(aItem)) {
			return new Rect(0, 0, 0, 0);
		}
		
		double scale_ratio = calcCurrentItemScaleRatio(aItem);
		double vpos_ratio = calcCurrentItemVPosRatio(aItem);
		if (scale_ratio <= 0) {
			return new Rect(0, 0, 0, 0);
		}

		int item_top = (getParent() == null ? _padding_top : 0);
		int available_height = getSize().getHeight() -
			(getParent() == null ? _padding_top + _padding_bottom : 0);
		// Only half the inner height is the base for the top offset, leaving the lower half for
		// the front item's body.
		available_height /= 2;
		Rect current_rect = new Rect(
      		  (getParent() == null ? _padding_left : 0) +
      		     		(int)(aItem.getSize().getWidth() * (1 - scale_ratio)) / 2,
      		     	(int)(available_height * vpos_ratio) + item_top,
      		     	(int)(aItem.getSize().getWidth() * scale_ratio), (int)(aItem.getSize().getHeight() * scale_ratio));
		return current_rect;
	}
	
	/**
	 * Depth is (Z - Z base) / viewable depth, and the scale is depth * 0.5^(1 - depth), capped at
	 * 1. Depth 1 gives 1, depth 0.5 gives about 0.354, and a negative depth gives 0.
	 */
	protected double calcCurrentItemScaleRatio(ListItem aItem) {
		double item_depth = (double)(aItem.getZPosition() - getCurrentZBase()) / getViewableZDepth();
		if (item_depth < 0) {
			return 0;
		}
		else {
			// Z_DEPTH_DIFF / 5 is integer division and equals 1 here.
			double pow = Math.pow(SCALE_RATIO_FACTOR, (1 - item_depth) * (Z_DEPTH_DIFF / 5));
			double ratio = item_depth * pow;
			return ratio >= 1 ? 1 : ratio;
		}
	}
	
	/**
	 * Gives depth * 0.3^((1 - depth) * 5) with no cap, so depth 1 gives 1 and depth 0.5 gives
	 * about 0.025. Items in front of depth 1 get values above 1 and are placed below mid-height.
	 */
	protected double calcCurrentItemVPosRatio(ListItem aItem) {
		double item_depth = (double)(aItem.getZPosition() - getCurrentZBase()) / getViewableZDepth();
		if (item_depth < 0) {
			return 0;
		}
		else {
			double pow = Math.pow(VPOS_RATIO_FACTOR, (1 - item_depth) * Z_DEPTH_DIFF);
			return item_depth * pow;
		}
	}

	/**
	 * Same curve as the scale, multiplied by 1.5 and capped at 1, so far items fade less than they
	 * shrink. For example, depth 0.5 gives about 0.53, which becomes an alpha of 135.
	 */
	protected double calcCurrentItemAlphaRatio(ListItem aItem) {
		double item_depth = (double)(aItem.getZPosition() - getCurrentZBase()) / getViewableZDepth();
		if (item_depth < 0) {
			return 0;
		}
		else {
			double pow = Math.pow(SCALE_RATIO_FACTOR, (1 - item_depth) * (Z_DEPTH_DIFF / 5));
			double ratio = item_depth * pow;
			return 1.5 * ratio >= 1 ? 1 : 1.5 * ratio;
		}
	}
}
