/*
 * Shows an IListModel as a vertical, scrollable column of ListItem sub-items. The constructor
 * registers the list as the model's listener and copies existing elements in, and the listener
 * callbacks keep the composite in step afterwards. onLayout divides the client height into
 * getRow() blocks and stacks visible items top down, while getMinimumSize estimates the space the
 * first getRow() visible items need. Up and down keys move focus through visible selectable items
 * and scroll them into view; enter, right or a stylus tap report the focused item to the
 * IListListener. Paddings count only while the list has no parent, and an empty model shows the
 * hint text instead.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Enumeration;
import java.util.Hashtable;

public class List extends UiComposite implements IListModelListener {
	/**
	 * Layout modes compared by equals in onLayout: mode 0 lets an item grow beyond one block to
	 * its minimum height, mode 1 gives every visible item exactly one block.
	 */
	public static ListLayout LAYOUT_AUTO_RESIZE = new ListLayout(0);
	public static ListLayout LAYOUT_FIXED_SIZE = new ListLayout(1);

	
	private ListLayout _layout = LAYOUT_FIXED_SIZE;
	
	private IListModel _list_model = null;
	
	private String _hint = "";
	
	/**
	 * Number of equal-height blocks the client height is split into; every constructor replaces
	 * this initial value with 3.
	 */
	private int _row = 4;
	
	/**
	 * Paddings are applied in layout, painting, scrolling and minimum size only when getParent()
	 * is null.
	 */
	private int _padding_left = 0;
	private int _padding_top = 5;
	private int _padding_right = 0;
	private int _padding_bottom = 5;
	

	/**
	 * Added between consecutive visible items, never before the first one.
	 */
	private int _item_gap = 0;
	
	private IListListener _listener = null;

	
	public List() {
		this(LAYOUT_FIXED_SIZE);
	}
	
	public List(IListModel aModel, String aHint) {
		this(aModel, aHint, LAYOUT_FIXED_SIZE);
	}
	
	public List(ListLayout aLayout) {
		super();
		
		_layout = aLayout;
		
		_list_model = null;

		_row = 3;
		
		_listener = null;
	}
	
	/**
	 * aModel must be non-null, since addListener is called on it unconditionally.
	 */
	public List(IListModel aModel, String aHint, ListLayout aLayout) {
		super();
		
		_layout = aLayout;
		
		_list_model = aModel;
		_hint = aHint;
		
		_row = 3;
		
		_listener = null;
		
		_list_model.addListener(this);
		
		// Add items to UiComposite
		for(int idx=0; idx<_list_model.getSize(); idx++) {
			// Existing elements become sub-items in model order; later model changes arrive
			// through the IListModelListener callbacks below.
			super.addSubItem(_list_model.getElementAt(idx), true, true);
		}
	}
	
	public void setListListener(IListListener aListener) {
		_listener = aListener;
	}
	
	/**
	 * Matches with equals in model order and returns the first hit, or -1 when none matches.
	 */
	public int getIndexOfListItem(ListItem aItem) {
		int idx = 0;
		
		for(idx = 0; idx<_list_model.getSize(); idx++) {
			if (aItem.equals(_list_model.getElementAt(idx)))
				return idx;
		}
	
		return -1;
	}
	
	/**
	 * Out-of-range indexes, negative ones included, give null instead of throwing.
	 */
	public ListItem getListItemAtIndex(int aIndex) {
		if (aIndex >= 0 && aIndex < _list_model.getSize())
			return _list_model.getElementAt(aIndex);
		else
			return null;
	}
	
	public void setPaddings(int aPaddingLeft, int aPaddingTop, int aPaddingRight, int aPaddingBottom) {
		_padding_left = aPaddingLeft;
		_padding_top = aPaddingTop;
		_padding_right = aPaddingRight;
		_padding_bottom = aPaddingBottom;
	}
	
	public int getPaddingLeft() {return _padding_left;}
	public int getPaddingTop() {return _padding_top;}
	public int getPaddingRight() {return _padding_right;}
	public int getPaddingBottom() {return _padding_bottom;}
	
	public void setListItemGap(int aGap) {
		_item_gap = aGap;
	}
	
	public int getListItemGap() {return _item_gap;}


	public void setRow(int row) {
		// Returning early on an unchanged value skips the relayout and every notification.
		if (_row == row)
			return;
		
		_row = row;
		
		// Layout runs before notifying, so state listeners and the list listener see items already
		// placed for the new row count.
		relayout();
		for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements();) {
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
		
		if (_listener != null)
			_listener.onListRowChanged(row);
	}
	
	public int getRow() {return _row;}
	
	public void setPosition(Point aPoint) {
		setPosition(aPoint, true, true);
	}
	
	protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify) {
		super.setPosition(aPoint, aRelayout, aNotify);
	}
	
	public void setSize(Size aSize) {
		setSize(aSize, true, true);
	}
	
	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify) {
		super.setSize(aSize, aRelayout, aNotify);
	}
	
	public void setHint(String aHint) {
		_hint = aHint;
		
		relayout();
		for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements();) {
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	public String getHint() {return _hint;}
	
	public int getItemCount() {
		return (_list_model==null ? 0 : _list_model.getSize());
	}
	
	/**
	 * Clamps the index into the model range: with four items, -3 becomes 0 and 10 becomes 3.
	 */
	public void focusListItem(int aIndex) {
		if (_list_model == null)
			return;
		
		if (aIndex < 0)
			aIndex = 0;
		
		if (aIndex > (_list_model.getSize()-1))
			aIndex = (_list_model.getSize()-1);
		
		// Only an empty model reaches this: clamping leaves -1 there, so nothing is focused.
		if (aIndex < 0 || aIndex > (_list_model.getSize()-1))
			return;
		
		super.setFocus(true);
		
		// A non-selectable target still leaves the list itself focused, but the item is neither
		// focused nor scrolled to.
		if (_list_model.getElementAt(aIndex).isSelectableInForm()) {
			_list_model.getElementAt(aIndex).setFocus(true);
			scrollToSubItem(_list_model.getElementAt(aIndex));
		}
	}
	
	/**
	 * Returns the first focused item's model index, or -1 with no model or no focused item.
	 */
	public int getFocusedIndex() {
		if (_list_model == null)
			return -1;
		
		for(int idx=0; idx<_list_model.getSize(); idx++) {
			
			if (_list_model.getElementAt(idx).isFocused())
				return idx;
		}
				
		return -1;
	}
	
	public ListItem getSelectedListItem() {
		ListItem item = null;
		
		if (_list_model == null) {
			item = null;
		}
		else {
			// The loop does not stop early, so if several items report focus the last one is
			// returned; null when none does.
			for(int idx=0; idx<_list_model.getSize(); idx++) {
				ListItem tmp = _list_model.getElementAt(idx);
				
				if (tmp.isFocused()) {
					item = tmp;
				}
			}
		}
		
		return item;
	}
	
	/**
	 * Each of the first getRow() visible items fills one slot; width is the widest slot and height
	 * the sum of slot heights, with the gap before every slot after the first. Example with three
	 * rows, gap 2 and visible heights 10, 12, 8, 20: 10+(2+12)+(2+8)=34, plus padding 5+5 gives 44
	 * when unparented; the fourth item is ignored.
	 */
	public Size getMinimumSize(int aLimitedWidth) {
		Size minimum = null;
		
		if (_list_model != null) {
			minimum = new Size();
			
			int[] row_width = new int[getRow()];
			int[] row_height = new int[getRow()];

			int item_index = 0;
			
			for(int idx=0; idx<getRow(); idx++) {
				row_width[idx] = 0;
				row_height[idx] = 0;
			}
			
			for(int idx=0; idx<_list_model.getSize(); idx++) {
				UiControl item_control = _list_model.getElementAt(idx);
				
				if (item_control.isVisible()) {
					Size item_size = item_control.getMinimumSize(aLimitedWidth);
					
					// Visible items beyond the slot count end the scan.
					if (item_index >= getRow() ) {
						break;
					}
					
					row_width[item_index] = item_size.getWidth();
					
					if (row_height[item_index] > item_size.getHeight())
						row_height[item_index] = (item_index==0 ? 0 : _item_gap) + row_height[item_index];
					else
						row_height[item_index] = (item_index==0 ? 0 : _item_gap) + item_size.getHeight();
					
					item_index++;
				}
			}
			
			minimum.setWidth(0);
			minimum.setHeight(0);
			
			for(int idx=0; idx<getRow(); idx++) {
				minimum.setWidth((minimum.getWidth()>row_width[idx] ? minimum.getWidth(): row_width[idx]));
				minimum.setHeight(minimum.getHeight()+row_height[idx]);
			}
			
			minimum.setWidth(minimum.getWidth() + (getParent()==null ? _padding_left+_padding_right : 0));
			minimum.setHeight(minimum.getHeight() + (getParent()==null ? _padding_top+_padding_bottom : 0));
			
			// A positive width limit replaces the computed width outright.
			if (aLimitedWidth > 0) {
				minimum.setWidth(aLimitedWidth);
			}
		}
		else
			minimum = new Size(0, 0);
		
		return minimum;
	}
	
	/**
	 * Adjusts the scroll bases so the sub-item lies inside the padded viewport, changing
	 * horizontal scroll only to reveal an item starting left of it. Example: vbase 0, height 100,
	 * bottom padding 5, item at y 90 with height 20: its bottom 110 exceeds 95, so vbase becomes
	 * 15.
	 */
	protected boolean scrollToSubItem(UiControl aSubItem) {
		int hbase = getCurrentHBase();
		int vbase = getCurrentVBase();
		
		Size current_size = getSize();
		
		Size item_size = aSubItem.getSize();
		Point item_position = aSubItem.getPosition();
		
		if (item_position.getXAxis() < hbase) {
			hbase = item_position.getXAxis();
		}
		
		if ((item_position.getYAxis()+item_size.getHeight()) > (vbase+current_size.getHeight()-(getParent()==null ? _padding_bottom : 0)))
			vbase += (item_position.getYAxis()+item_size.getHeight()) - (vbase+current_size.getHeight()-(getParent()==null ? _padding_bottom : 0));
		
		// This check runs after the bottom check, so an item taller than the viewport ends up
		// top-aligned under the top padding.
		if (item_position.getYAxis() < vbase+(getParent()==null ? _padding_top : 0))
			vbase = (item_position.getYAxis()-(getParent()==null ? _padding_top : 0));
		
		return scrollTo(hbase, vbase);
	}
	
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
		boolean handled = false;
		
		if (keyCode.equals(KeyCode.KEY_UP)) {
			if (keyState.equals(KeyState.KEY_PRESSED) || keyState.equals(KeyState.KEY_REPEATED)) {
				ListItem nextFocusedItem = getNextFocusedItem(keyCode);
				
				// Without a next item the key is left unconsumed; in a parented list this happens
				// at either end, since only unparented lists wrap.
				if (nextFocusedItem != null) {
					scrollToSubItem(nextFocusedItem);
					
					nextFocusedItem.setFocus(true);
					
					handled = true;
				}
			}
		}  
		else if (keyCode.equals(KeyCode.KEY_DOWN)) {
			if (keyState.equals(KeyState.KEY_PRESSED) || keyState.equals(KeyState.KEY_REPEATED)) {
				ListItem nextFocusedItem = getNextFocusedItem(keyCode);
				
				if (nextFocusedItem != null) {
					scrollToSubItem(nextFocusedItem);
					
					nextFocusedItem.setFocus(true);
					
					handled = true;
				}
			}
		}
		else if (keyCode.equals(KeyCode.KEY_ENTER) || keyCode.equals(KeyCode.KEY_RIGHT)) {
			// Enter and right are consumed in every key state, but only a press reports the
			// focused item, and only when a listener and a focused item exist.
			if (keyState.equals(KeyState.KEY_PRESSED)) {
				ListItem item = getSelectedListItem();
				
				if (_listener != null && item != null)
					_listener.onListItemSelected(item);
			}
			
			handled = true;
		}
		
		return (handled ? KeyResult.KEY_RESULT_CONSUMED: KeyResult.KEY_RESULT_NOT_CONSUMED);
	}
	
	protected void doStylusEvent(StylusEvent aStylusEvent) {
		// Event type 0: pressed
		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
			// On press the list takes focus, then the first visible, unfocused, selectable item
			// under the point gets focus; item rectangles are in content coordinates, so the touch
			// point is shifted by the current scroll bases.
			setFocus(true);
			
			for(int idx=0; _list_model != null && idx<_list_model.getSize(); idx++) {
				ListItem item = _list_model.getElementAt(idx);
				
				if (item.isVisible()) {
					Point item_position = item.getPosition();
					Size item_size = item.getSize();
					Rect item_rect = new Rect(item_position.getXAxis(), item_position.getYAxis(), item_size.getWidth(), item_size.getHeight());
					
					Point real_position = new Point(aStylusEvent.getPosition().getXAxis()+getCurrentHBase(), aStylusEvent.getPosition().getYAxis()+getCurrentVBase());
					
					if (item_rect.isLocatedInRect(real_position) && !item.isFocused()) {
						if (item.isSelectableInForm()) {
							item.setFocus(true);
							
							break;
						}
					}
				}
			}
		}
		// Event type 1: released
		else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
			// On release the focused item is reported only if the point is still inside it, so a
			// press that drags off the item before release selects nothing.
			int idx = getFocusedIndex();
			
			if (idx >= 0) {
				ListItem item = _list_model.getElementAt(idx);
				
				Point item_position = item.getPosition();
				Size item_size = item.getSize();
				Rect item_rect = new Rect(item_position.getXAxis(), item_position.getYAxis(), item_size.getWidth(), item_size.getHeight());
				
				Point real_position = new Point(aStylusEvent.getPosition().getXAxis()+getCurrentHBase(), aStylusEvent.getPosition().getYAxis()+getCurrentVBase());
				
				if (item_rect.isLocatedInRect(real_position)) {
					if (item.isSelectableInForm()) {
						if (_listener != null)
							_listener.onListItemSelected(item);
					}
				}
			}
		}			
	}

	
	protected void onPaint(UiGraphics graphics) {
		if (_list_model != null) {
			// The hint replaces the items only when the model is empty and the hint is non-empty;
			// 5 pixels of margin on each side give the text width of width minus 10.
			if (_list_model.getSize() == 0 && !_hint.equals("")) {
				Size current_size = getSize();
				FontInfo current_font = getFont();
				
				graphics.setCurrentColor(new ColorInfo(0xFFFFFF));
				
				int avail_lines = current_size.getHeight()/current_font.getHeightInPixel();
				int text_lines = UiGraphics.calTextLineCount(current_font, _hint, current_size.getWidth()-10);

				int show_lines = 0;
				
				// Shows the smaller of the lines that fit and the lines the hint needs, centred
				// vertically: height 60 with a 16-pixel font fits 3 lines, so a 5-line hint shows
				// 3 starting at (60-48)/2 = 6.
				if (avail_lines > text_lines)
					show_lines = text_lines;
				else
					show_lines = avail_lines;
				
				int text_top = (current_size.getHeight()-(current_font.getHeightInPixel()*show_lines))/2;

				
				for(int idx=0; idx<show_lines; idx++) {
					String tmp = UiGraphics.calTextInLine(current_font, _hint, current_size.getWidth()-10, idx);
					
					// When lines were cut off, the last shown line is shortened a character at a
					// time until it plus "..." is narrower than the text width.
					if (idx == show_lines-1 && show_lines < text_lines) {
						String adjusted = "";
						
						for(int idx2=tmp.length()-1; idx2>=0; idx2--) {
							adjusted = tmp.substring(0, idx2) + "...";
							
							if (current_font.getStringWidthInPixel(adjusted) < (current_size.getWidth()-10))
								break;
						}
						
						tmp = adjusted;
					}
					
					// A single line is drawn from the horizontal centre; several lines start at
					// the left margin.
					if (show_lines == 1) {
						graphics.drawString(tmp, current_size.getWidth()/2, text_top, 18);
					}
					else
						graphics.drawString(tmp, 5, text_top, 3);
						
					text_top += current_font.getHeightInPixel();
				}
			}
			else {
				Rect orig_clip_rect = graphics.getClippingRect();
				Rect this_clip_rect = graphics.getClippingRect();
				
				int scroll_diff = 0;
				
				// When the parent has scrolled past this list's top, the clip is extended upward
				// by that amount with its bottom edge kept.
				if (getParent() != null && (getParent().getCurrentVBase() > getPosition().getYAxis())) {
					scroll_diff = getParent().getCurrentVBase() - getPosition().getYAxis();
				}
				
				// Without a parent the clip shrinks to the padded area so items do not paint over
				// the paddings.
				this_clip_rect.setTop(this_clip_rect.getTop()+(getParent()==null ? _padding_top : 0)-scroll_diff);
				this_clip_rect.setHeight(this_clip_rect.getHeight()-(getParent()==null ? _padding_top+_padding_bottom : 0)+scroll_diff);
				
				this_clip_rect.setLeft(this_clip_rect.getLeft()+(getParent()==null ? _padding_left : 0));
				this_clip_rect.setWidth(this_clip_rect.getWidth()-(getParent()==null ? _padding_left+_padding_right : 0));
				
				graphics.clipRect(this_clip_rect);
			
				for(int idx=0; idx<_list_model.getSize(); idx++) {
					UiControl item = _list_model.getElementAt(idx);
					
					// Only on-screen sub-items paint; the original clip is restored afterwards so
					// later painting is not confined to the list.
					if (isSubItemOnScreen(item)) {
						item.paint(graphics);
					}
				}
				
				graphics.setClippingRect(orig_clip_rect);
			}
		}
	}

	/**
	 * Two passes: the first sums item heights only to learn whether content overflows, the second
	 * sets each item's size and position. Example: height 110, paddings 5 and 5 and three rows
	 * give a block height of (110-10)/3 = 33 by integer division; five fixed-size items with no
	 * gap total 10+165 = 175, more than 110. getRow() must be non-zero, since the height is
	 * divided by it.
	 */
	protected Size onLayout() {
		Size max_boundry = null;
		
		if (_list_model != null) {
			max_boundry = new Size();
			Size current_size = getSize();
			
			int block_width = current_size.getWidth()-(getParent()==null ? _padding_left+_padding_right : 0);
			int block_height = (current_size.getHeight()-(getParent()==null ? _padding_top+_padding_bottom : 0))/getRow();
			
			int idx = 0;
			int current_row = 0;
			int resized_item_pos_y = (getParent()==null ? _padding_top : 0);
			
			int max_height = (getParent()==null ? _padding_top+_padding_bottom : 0);

			// State 1: Calculate the actual height of every item
			for(idx=0; idx<_list_model.getSize(); idx++) {
				ListItem item = _list_model.getElementAt(idx);
				
				if (item.isVisible()) {
					int item_height;
					
					if (_layout.equals(LAYOUT_FIXED_SIZE)) {
						item_height = block_height;
					}
					else {
						if (item.getMinimumSize(block_width).getHeight() > block_height)
							item_height = item.getMinimumSize(block_width).getHeight();
						else
							item_height = block_height;
					}
					
					max_height = max_height + (current_row==0 ? 0 : _item_gap)+item_height;
					
					current_row++;
				}
			}
			
			// An overflowing unparented list narrows the items by the scrollbar width; the second
			// pass then recomputes heights with that narrower width, as auto-resize items may grow
			// taller.
			if (getParent() == null)
				if (max_height > current_size.getHeight())
					block_width -= ResourceConfiguration.COMMON.Value_Scrollbar_Width;
			

			// State 2: Resize every item accordingly.
			current_row = 0;
			
			resized_item_pos_y = (getParent()==null ? _padding_top : 0);
			
			max_height = (getParent()==null ? _padding_top+_padding_bottom : 0);

			
			for(idx=0; idx<_list_model.getSize(); idx++) {
				ListItem item = _list_model.getElementAt(idx);
				
				if (item.isVisible()) {
					int item_height;
					
					if (_layout.equals(LAYOUT_FIXED_SIZE)) {
						item_height = block_height;
					}
					else {
						if (item.getMinimumSize(block_width).getHeight() > block_height)
							item_height = item.getMinimumSize(block_width).getHeight();
						else
							item_height = block_height;
					}

					max_height = max_height + (current_row==0 ? 0 : _item_gap)+item_height;
					
					item.setSize(new Size(block_width, item_height));
					item.setPosition(new Point((getParent()==null ? _padding_left : 0), resized_item_pos_y));
					resized_item_pos_y += _item_gap+item_height;
					
					current_row++;
				}
			}
	
			// Returns the full control width and the stacked content height, paddings included
			// when unparented.
			max_boundry.setWidth(current_size.getWidth());
			max_boundry.setHeight(max_height);
		}
		else
			max_boundry = new Size(0, 0);
		
		return max_boundry;
	}
	
	/**
	 * Visible items are keyed by their rank among visible items, so hidden ones are skipped and
	 * ranks stay contiguous; current_focus_y is the focused item's rank, the last one if several
	 * are focused.
	 */
	private ListItem getNextFocusedItem(KeyCode aKeyCode) {
		ListItem nextFocusedItem = null;
		
		if (_list_model != null) {
			int y = -1;
			int current_focus_y = -1;
			
			Hashtable item_table = new Hashtable();
			
			for(int idx=0; idx<_list_model.getSize(); idx++) {
				UiControl item = _list_model.getElementAt(idx);
				
				if (item.isVisible()) {
					item_table.put(Integer.toString((++y)), item);
					
					if (item.isFocused())
						current_focus_y = y;
				}
			}
			
			if (y >= 0) {
				// With nothing focused, either key picks the first selectable item in model order.
				if (current_focus_y < 0) {
					for(int idx=0; idx<_list_model.getSize(); idx++) {
						if (_list_model.getElementAt(idx).isSelectableInForm()) {
							nextFocusedItem = _list_model.getElementAt(idx);
							break;
						}
					}
				}
				else {
					int row = 0;
					int max_row = 0;
					
					nextFocusedItem = null;
					
					if (aKeyCode.equals(KeyCode.KEY_UP)) {
						for(row=current_focus_y-1; row>=0; row--) {
							ListItem candidate = (ListItem)item_table.get(Integer.toString(row));
							
							if (candidate != null) {
								if (candidate.isSelectableInForm()) {
									nextFocusedItem = candidate;
									break;
								}
							}
						}

						// An unparented list wraps: with focus on rank 0 of five selectable
						// visible items, up searches from rank 4 downwards and lands on rank 4.
						if (nextFocusedItem == null && item_table.size() > 0 && getParent() == null)
							for(int idx=(item_table.size()-1); idx>current_focus_y; idx--) {
								if (((ListItem)item_table.get(Integer.toString(idx))).isSelectableInForm()) {
									nextFocusedItem = (ListItem)item_table.get(Integer.toString(idx));
									break;
								}
							}
					}
					else if (aKeyCode.equals(KeyCode.KEY_DOWN)) {
						max_row = _list_model.getSize();
						
						// Ranks past the last visible one find no entry and are skipped.
						for(row=current_focus_y+1; row<max_row; row++) {
							ListItem candidate = (ListItem)item_table.get(Integer.toString(row));
							
							if (candidate != null) {
								if (candidate.isSelectableInForm()) {
									nextFocusedItem = candidate;
									break;
								}
							}
						}	
						
						// Down wraps likewise in an unparented list, searching from rank 0 up to
						// just before the focused rank.
						if (nextFocusedItem == null && item_table.size() > 0 && getParent() == null)
							for(int idx=0; idx<current_focus_y; idx++) {
								if (((ListItem)item_table.get(Integer.toString(idx))).isSelectableInForm()) {
									nextFocusedItem = (ListItem)item_table.get(Integer.toString(idx));
									break;
								}
							}
					}
				}
			}
		}

		return nextFocusedItem;
	}
	
	public void onListItemAdded(ListItem aItem) {
		super.addSubItem(aItem, true, true);
	}
	
	public void onListItemInserted(ListItem aItem, int aIndex) {
		super.insertSubItem(aItem, aIndex, true, true);
	}
	
	public void onListItemRemoved(ListItem aItem) {
		super.removeSubItem(aItem, true, true);
	}
	
	/**
	 * Besides removing every sub-item, scrolling is reset to the origin.
	 */
	public void onAllCleared() {
		super.removeAllSubItems(true, true);
		
		scrollTo(0, 0);
	}
	
	/**
	 * Re-lays out and notifies state listeners, as setHint does.
	 */
	public void doListChangeSubmitted() {
		relayout();
		
		for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements();) {
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	protected IListModel getListModel() {return _list_model;}

}
