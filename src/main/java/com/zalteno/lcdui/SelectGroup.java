/*
 * Implements a focusable choice control: an optional name line above a bordered panel, holding
 * SelectItem entries with one selected index. Horizontal mode steps through items with left and
 * right keys or taps on the side arrows. Binary mode toggles between the first two items. Vertical
 * mode expands into a scrolling list on a release of left or enter; a press marks the highlighted
 * row and the next release commits it. Stylus events feed the same key handler, so touch and keys
 * share the _vertical_selecting_ state.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Listens to a TextCycler so that a name too long for one line can be redrawn as it cycles.
 */
public class SelectGroup
	extends UiControl
	implements ITextCyclerListener
{
	/**
	 * Thickness of the panel border, drawn as a rounded rectangle and used as an inset for every
	 * content position.
	 */
	private final static int DEFAULT_EDGE_SIZE = 2;
	/**
	 * Spacing used both vertically and horizontally: between the name and the panel, around the
	 * content, between list rows and beside arrows and icons.
	 */
	private final static int V_PADDING = 6;

	/**
	 * Mode values are compared with equals throughout, and these three instances are shared by
	 * every group.
	 */
	public static SelectGroupMode SELECT_HORIZONTAL = new SelectGroupMode (0);
	public static SelectGroupMode SELECT_VERTICAL = new SelectGroupMode (1);
	public static SelectGroupMode SELECT_BINARY = new SelectGroupMode (2);

	private String _name = "";
	/**
	 * SelectItem entries in display order; each constructor replaces the initializer with a fresh
	 * Vector.
	 */
	private Vector _selection = null;
	/**
	 * Index into _selection, -1 only while the list is empty; the mutators below clamp it back
	 * into range after each change.
	 */
	private int _selected_index = -1;

	private ColorInfo _name_font_color = new ColorInfo (0xC8C8C8);  // silver
	private ColorInfo _text_font_color = new ColorInfo (0x000000);  // black
	private ColorInfo _vertical_selected_text_font_color = new ColorInfo (0x000000);  // black

	private ColorInfo _normal_edge_color = new ColorInfo (0xC8C8C8);  // silver
	private ColorInfo _focus_edge_color = new ColorInfo (0xFF6400);  // orange
	private ColorInfo _background_color = new ColorInfo (0xFFFFFF);  // white

	private int _edge_size_in_pixels = DEFAULT_EDGE_SIZE;
	/**
	 * When false, the border and background are not painted while the vertical list is open.
	 */
	private boolean _background_required = true;

	private ISelectGroupListener _listener = null;

	/**
	 * Optional icons for marked and unmarked list rows; with neither set, circles are drawn
	 * instead.
	 */
	private UiImage _checked_icon = null;
	private UiImage _unchecked_icon = null;

	/**
	 * Height before the vertical list was expanded; it is restored on submit or cancel and is also
	 * the base from which list capacity is measured.
	 */
	private int _vertical_selecting_orig_height = 0;
	/**
	 * Row the highlight sits on, moved by up and down keys and by taps.
	 */
	private int _vertical_selecting_focus = -1;
	/**
	 * Row marked as chosen inside the open list; it is copied into _selected_index only on submit.
	 */
	private int _vertical_selecting_index = -1;
	/**
	 * First visible row of the open list when not every row fits.
	 */
	private int _vertical_selecting_start = -1;
	/**
	 * True only while the vertical list is open; the four fields above carry meaning only then.
	 */
	private boolean _vertical_selecting_flag = false;

	private SelectGroupMode _group_mode = SELECT_HORIZONTAL;

	private TextCycler _name_cycler = null;

	/**
	 * Creates an empty horizontal group with no name and no icons.
	 */
	public SelectGroup ()
	{
		this (SELECT_HORIZONTAL, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	/**
	 * Integer.MIN_VALUE as a resource id means no icon. The unchecked icon is loaded only when a
	 * checked icon was given, so _unchecked_icon is never set without _checked_icon, which the row
	 * painting relies on.
	 */
	public SelectGroup (SelectGroupMode aMode, int aCheckedIconResourceId, int aUncheckedIconResourceId)
	{
		_name = "";
		_selection = new Vector ();
		_selected_index = -1;
		_name_cycler = null;

		_edge_size_in_pixels = DEFAULT_EDGE_SIZE;

		_listener = null;

		_vertical_selecting_orig_height = 0;
		_vertical_selecting_focus = -1;
		_vertical_selecting_index = -1;
		_vertical_selecting_start = -1;
		_vertical_selecting_flag = false;

		_group_mode = aMode;

		_checked_icon = null;
		_unchecked_icon = null;

		if (aCheckedIconResourceId != Integer.MIN_VALUE)
		{
			_checked_icon = new UiImage (aCheckedIconResourceId);
		}

		if (_checked_icon != null &&
			aUncheckedIconResourceId != Integer.MIN_VALUE)
		{
			_unchecked_icon = new UiImage (aUncheckedIconResourceId);
		}
	}

	public SelectGroup (String aName, SelectItem[] aSelections, int aCheckedIconResourceId, int aUncheckedIconResourceId)
	{
		this (aName, aSelections, SELECT_HORIZONTAL,
			aCheckedIconResourceId, aUncheckedIconResourceId);
	}

	/**
	 * Copies the items in order, where a null array gives an empty group, and selects the first
	 * item when any exist.
	 */
	public SelectGroup (String aName, SelectItem[] aSelections, SelectGroupMode aMode,
						int aCheckedIconResourceId, int aUncheckedIconResourceId)
	{
		_name = aName;
		_selection = new Vector ();
		_selected_index = -1;
		_name_cycler = null;

		_edge_size_in_pixels = DEFAULT_EDGE_SIZE;

		_listener = null;

		_vertical_selecting_orig_height = 0;
		_vertical_selecting_focus = -1;
		_vertical_selecting_index = -1;
		_vertical_selecting_start = -1;
		_vertical_selecting_flag = false;

		_group_mode = aMode;

		if (aSelections != null)
		{
			for (int idx = 0; idx < aSelections.length; idx++)
			{
				_selection.addElement (aSelections[idx]);
			}
		}
		if (_selection.size () > 0)
		{
			_selected_index = 0;
		}

		_checked_icon = null;
		_unchecked_icon = null;

		if (aCheckedIconResourceId != Integer.MIN_VALUE)
		{
			_checked_icon = new UiImage (aCheckedIconResourceId);
		}

		if (_checked_icon != null &&
			aUncheckedIconResourceId != Integer.MIN_VALUE)
		{
			_unchecked_icon = new UiImage (aUncheckedIconResourceId);
		}
	}

	public void setSelectGroupListener (ISelectGroupListener aListener)
	{
		_listener = aListener;
	}

	public boolean isVerticalSelecting ()
	{
		return _vertical_selecting_flag;
	}

	/**
	 * Commits the open list. A marked row that differs from the selection becomes the selection
	 * and the value listener is told; then the control shrinks back and the group is reported
	 * deactivated. The selection is updated before setSize because setSize clears the vertical
	 * fields while the list is open.
	 */
	public void submitVerticalSelecting ()
	{
		if (isVerticalSelecting ())
		{
			if (_selected_index != _vertical_selecting_index)
			{
				_selected_index = _vertical_selecting_index;

				if (_listener != null)
				{
					_listener.onSelectValueChanged (this, (SelectItem)_selection.elementAt (_selected_index));
				}
			}

			// The flag is still true here, so this setSize call already resets the vertical
			// fields; the resets below repeat that.
			setSize (new Size (getSize ().getWidth (), _vertical_selecting_orig_height));

			_vertical_selecting_orig_height = 0;
			_vertical_selecting_focus = -1;
			_vertical_selecting_index = -1;
			_vertical_selecting_start = -1;

			_vertical_selecting_flag = false;

			if (_listener != null)
			{
				_listener.onSelectGroupDeactivated (this);
			}
		}
	}

	/**
	 * Closes the open list without touching the selection; the marked row is dropped.
	 */
	public void cancelVerticalSelecting ()
	{
		if (isVerticalSelecting ())
		{
			setSize (new Size (getSize ().getWidth (), _vertical_selecting_orig_height));

			_vertical_selecting_orig_height = 0;
			_vertical_selecting_focus = -1;
			_vertical_selecting_index = -1;
			_vertical_selecting_start = -1;

			_vertical_selecting_flag = false;

			if (_listener != null)
			{
				_listener.onSelectGroupDeactivated (this);
			}
		}
	}

	public SelectGroupMode getMode ()
	{
		return _group_mode;
	}

	/**
	 * A new name discards any running cycler, so onPaint decides afresh whether the new name needs
	 * cycling.
	 */
	public void setName (String aName)
	{
		_name = aName;
		if (_name_cycler != null)
		{
			_name_cycler.cancelCycling ();
			_name_cycler = null;
		}
		relayout ();

		for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
			listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
		}
	}

	public String getName ()
	{
		return _name;
	}

	/**
	 * Replaces every item while keeping the selected position where possible. An index past the
	 * new end moves to the last item, so index 4 with three new items becomes 2. A group that had
	 * no selection selects item 0. The array must not be null.
	 */
	public void resetSelections (SelectItem[] aSelections)
	{
		_selection.removeAllElements ();

		for (int idx = 0; idx < aSelections.length; idx++)
		{
			_selection.addElement (aSelections[idx]);
		}

		if (_selection.size () > 0)
		{
			if (_selected_index >= 0)
				_selected_index = (_selected_index < _selection.size ())? _selected_index : _selection.size () - 1;
			else
				_selected_index = 0;
		}
		else
		{
			_selected_index = -1;
		}

		relayout ();

		for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
			listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
		}
	}

	/**
	 * Appends an item; the first item added to an empty group becomes selected.
	 */
	public void addSelection (SelectItem aSelection)
	{
		_selection.addElement (aSelection);
		if (_selected_index < 0)
			_selected_index = 0;

		relayout ();

		for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
			listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
		}
	}

	/**
	 * Removes the first item whose name equals aSelectionName; when no name matches, nothing
	 * changes and no listener is called. The selected index number is kept unless it now points
	 * past the end, in which case it moves to the last item.
	 */
	public void removeSelection (String aSelectionName)
	{
		boolean removed = false;
		for (int idx = 0; idx < _selection.size (); idx++)
		{
			SelectItem item = (SelectItem)_selection.elementAt (idx);
			if (item.getName ().equals (aSelectionName))
			{
				_selection.removeElementAt (idx);
				removed = true;

				break;
			}
		}

		if (removed)
		{
			if (_selection.size () == 0)
				_selected_index = -1;
			else
			{
				if (_selected_index >= _selection.size ())
					_selected_index = _selection.size () - 1;
			}

			relayout ();

			for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
				listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	public void removeAllSelections ()
	{
		_selection.removeAllElements ();
		_selected_index = -1;

		relayout ();

		for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
			listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
		}
	}

	/**
	 * Out-of-range indexes are ignored, and the current index is returned either way. Only state
	 * listeners are notified; the ISelectGroupListener is not.
	 */
	public int setSelectedIndex (int aIndex)
	{
		if (aIndex >= 0 &&
			aIndex < _selection.size ())
		{
			_selected_index = aIndex;
			relayout ();

			for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
				listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
			}

			return _selected_index;
		}

		return _selected_index;
	}

	public int getSelectedIndex ()
	{
		return _selected_index;
	}

	/**
	 * Returns null while the group is empty, since the index is then -1.
	 */
	public SelectItem getSelectedItem ()
	{
		return getItem (_selected_index);
	}

	public SelectItem getItem (int aIndex)
	{
		return (aIndex >= 0 && aIndex < _selection.size ())? (SelectItem)_selection.elementAt (aIndex) : null;
	}

	public int getItemCount ()
	{
		return _selection.size ();
	}

	public void setNameFontColor (ColorInfo aColor)
	{
		_name_font_color = aColor;
	}

	public ColorInfo getNameFontColor ()
	{
		return _name_font_color;
	}

	public void setTextFontColor (ColorInfo aColor)
	{
		_text_font_color = aColor;
	}

	public ColorInfo getTextFontColor ()
	{
		return _text_font_color;
	}

	public void setVerticalSelectedTextFontColor (ColorInfo aColor)
	{
		_vertical_selected_text_font_color = aColor;
	}

	public ColorInfo getVerticalSelectedTextFontColor ()
	{
		return _vertical_selected_text_font_color;
	}

	public void setEdgeSize (int aSizeInPixels)
	{
		_edge_size_in_pixels = aSizeInPixels;
	}

	public int getEdgeSize ()
	{
		return _edge_size_in_pixels;
	}

	public void setNormalEdgeColor (ColorInfo aColor)
	{
		_normal_edge_color = aColor;
	}

	public ColorInfo getNormalEdgeColor ()
	{
		return _normal_edge_color;
	}

	public void setFocusEdgeColor (ColorInfo aColor)
	{
		_focus_edge_color = aColor;
	}

	public ColorInfo getFocusEdgeColor ()
	{
		return _focus_edge_color;
	}

	public void setBackgroundColor (ColorInfo aColor)
	{
		_background_color = aColor;
	}

	public ColorInfo getBackgroundColor ()
	{
		return _background_color;
	}

	public void setBackgroundRequiredWhenVerticalSelecting (boolean aRequired)
	{
		_background_required = aRequired;
	}

	public boolean isBackgroundRequiredWhenVerticalSelecting ()
	{
		return _background_required;
	}

	/**
	 * Acts only on a real change of focus. Horizontal and binary groups report activation and
	 * deactivation with focus itself. A vertical group reports activation only when its list
	 * opens, and losing focus closes an open list through cancelVerticalSelecting, which reports
	 * the deactivation.
	 */
	public void setFocus (boolean focus)
	{
		if (this.isFocused () != focus)
		{
			super.setFocus (focus);

			if (!_group_mode.equals (SELECT_VERTICAL))
			{
				if (focus &&
					_listener != null)
				{

					_listener.onSelectGroupActivated (this);
				}
				else if (!focus &&
						_listener != null)
				{
					_listener.onSelectGroupDeactivated (this);
				}
			}
			else
			{
				if (!focus &&
					isVerticalSelecting ())
				{
					cancelVerticalSelecting ();
				}
			}
		}
	}

	public void setPosition (Point aPoint)
	{
		setPosition (aPoint, true, true);
	}

	protected void setPosition (Point aPoint, boolean aRelayout, boolean aNotify)
	{
		super.setPosition (aPoint, aRelayout, aNotify);
	}

	public void setSize (Size aSize)
	{
		setSize (aSize, true, true);
	}

	/**
	 * Any resize while the list is open drops the list state without restoring the original height
	 * or notifying the listener. Code that expands the list must therefore set
	 * _vertical_selecting_flag only after its own setSize call.
	 */
	protected void setSize (Size aSize, boolean aRelayout, boolean aNotify)
	{
		super.setSize (aSize, aRelayout, aNotify);

		if (isVerticalSelecting ())
		{
			_vertical_selecting_orig_height = 0;
			_vertical_selecting_focus = -1;
			_vertical_selecting_index = -1;
			_vertical_selecting_start = -1;

			_vertical_selecting_flag = false;
		}
	}

	/**
	 * Sums the name row, the border and padding, and one content row as tall as the larger of the
	 * font and the arrows. Width is the wider of the name and the widest item, where horizontal
	 * mode reserves an arrow plus padding on both sides of each item. A positive aLimitedWidth
	 * replaces the computed width but not the height.
	 */
	public Size getMinimumSize (int aLimitedWidth)
	{
		Size minimum = new Size (0, 0);

		FontInfo current_font = getFont ();

		int text_width = 0;
		int total_height = 0;

		UiImage arrow_left = new UiImage (ResourceConfiguration.SelectGroup.Image_Options_Left_Indicator);
		UiImage arrow_right = new UiImage (ResourceConfiguration.SelectGroup.Image_Options_Right_Indicator);

		int arrow_width;
		int arrow_height;
		// Without both arrow images, the triangles drawn in onPaint are half a font height wide
		// and one font height tall.
		if (arrow_left.exists () &&
			arrow_right.exists ())
		{
			arrow_width = (arrow_left.getWidth () > arrow_right.getWidth ())? arrow_left.getWidth () : arrow_right.getWidth ();
			arrow_height = (arrow_left.getHeight () > arrow_right.getHeight ())? arrow_left.getHeight () : arrow_right.getHeight ();
		}
		else
		{
			arrow_width = current_font.getHeightInPixel () / 2;
			arrow_height = current_font.getHeightInPixel ();
		}

		int name_width = (_name.equals (""))? 0 : current_font.getStringWidthInPixel (_name);
		total_height += (_name.equals ("")? 0 : calcNameHeight () + V_PADDING);

		total_height += getEdgeSize () + V_PADDING;

		for (int idx = 0; idx < _selection.size (); idx++)
		{
			String item_name = ((SelectItem)_selection.elementAt (idx)).getName ();
			int item_width = (item_name.equals (""))? 0 : current_font.getStringWidthInPixel (item_name);

			item_width += ((_group_mode.equals (SELECT_HORIZONTAL))? (arrow_width + V_PADDING) * 2 : 0);
			text_width = (text_width < item_width)? item_width : text_width;
		}

		// The content row is never shorter than one font line.
		arrow_height = (arrow_height <= current_font.getHeightInPixel ())? current_font.getHeightInPixel () : arrow_height;
		total_height += arrow_height + V_PADDING;

		total_height += getEdgeSize ();

		// Example: a 16 pixel font, edge 2, a name, no arrow images, horizontal mode and a 30
		// pixel widest item. Height is 16+6 + 2+6 + 16+6 + 2 = 54. The item needs 30 + (8+6)*2 =
		// 58, so width is 2*2 + 58 + 6*2 = 74 if the name is narrower.
		minimum.setWidth ((name_width > text_width)? getEdgeSize () * 2 + name_width + V_PADDING * 2 : getEdgeSize () * 2 + text_width + V_PADDING * 2);
		minimum.setHeight (total_height);

		if (aLimitedWidth > 0)
		{
			minimum.setWidth (aLimitedWidth);
		}

		return minimum;
	}

	/**
	 * Branches are tried in order, and at most one runs. Stylus handling calls this method with
	 * synthetic ENTER, UP and DOWN events, so a change here also changes touch behaviour. The key
	 * counts as consumed only when a branch ran, so a key with no effect, such as left at the
	 * first item, passes on.
	 */
	protected KeyResult doKeyEvent (KeyCode keyCode, KeyState keyState)
	{
		boolean handled = false;

		// Horizontal step left, repeating while the key is held; it stops at the first item
		// instead of wrapping.
		if ((keyState.equals (KeyState.KEY_PRESSED) || keyState.equals (KeyState.KEY_REPEATED)) &&
			keyCode.equals (KeyCode.KEY_LEFT) &&
			_selected_index > 0 &&
			_group_mode.equals (SELECT_HORIZONTAL))
		{
			_selected_index --;

			for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
				listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
			}

			if (_listener != null)
			{
				_listener.onSelectValueChanged (this, (SelectItem)_selection.elementAt (_selected_index));
			}
			handled = true;
		}
		else if ((keyState.equals (KeyState.KEY_PRESSED) || keyState.equals (KeyState.KEY_REPEATED)) &&
			keyCode.equals (KeyCode.KEY_RIGHT) &&
			_selected_index < _selection.size () - 1 &&
			_group_mode.equals (SELECT_HORIZONTAL))
		{
			// Horizontal step right, stopping at the last item.
			_selected_index ++;

			for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
				listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
			}

			if (_listener != null)
			{
				_listener.onSelectValueChanged (this, (SelectItem)_selection.elementAt (_selected_index));
			}
			handled = true;
		}
		else if (keyState.equals (KeyState.KEY_RELEASED) &&
			(keyCode.equals (KeyCode.KEY_LEFT) || keyCode.equals (KeyCode.KEY_ENTER)) &&
			_selection.size () >= 1 &&
			!isVerticalSelecting () &&
			_group_mode.equals (SELECT_VERTICAL))
		{
			// A release of left or enter opens the vertical list, with both the highlight and the
			// mark starting on the current selection.
			_vertical_selecting_focus = getSelectedIndex ();
			_vertical_selecting_index = getSelectedIndex ();
			_vertical_selecting_orig_height = getSize ().getHeight ();

			// A row is as tall as the taller of the font and either icon.
			int icon_height = (_checked_icon != null)? _checked_icon.getHeight () : 0;
			icon_height = (_unchecked_icon != null &&  _unchecked_icon.getHeight () > icon_height)? _unchecked_icon.getHeight () : icon_height;
			int selection_height = (icon_height > getFont ().getHeightInPixel ())? icon_height : getFont ().getHeightInPixel ();

			// The control grows by the list height minus the one font line it showed while closed,
			// capped at the parent's height. For example, with 16 pixel rows, five items and an
			// original height of 60: 60 - 16 + 5*16 + 4*6 + 6*2 = 160.
			int new_height = _vertical_selecting_orig_height - getFont ().getHeightInPixel () + _selection.size () * (selection_height) + (_selection.size () - 1) * V_PADDING + V_PADDING * 2;
			// Without a parent the size is left unchanged, and the capacity below is computed from
			// that unchanged height.
			if (getParent () != null)
			{
				new_height = (new_height < getParent ().getSize ().getHeight ())? new_height : getParent ().getSize ().getHeight ();
				setSize (new Size (getSize ().getWidth (), new_height));
			}

			// Rows that fit in the added height, where each row after the first costs a row plus
			// padding. Continuing the example with a 120 pixel parent, the height becomes 120 and
			// capacity is (120 - 60 - 12) / 22 + 1 = 3; a focus of 4 then gives a first visible
			// row of 2.
			int capacity = (getSize ().getHeight () - _vertical_selecting_orig_height - V_PADDING * 2) / (selection_height + V_PADDING) + 1;
			_vertical_selecting_start = _vertical_selecting_focus - capacity + 1;
			_vertical_selecting_start = (_vertical_selecting_start >= 0)? _vertical_selecting_start: 0;

			// Set only after the setSize call above, which would otherwise clear the new state at
			// once.
			_vertical_selecting_flag = true;

			if (_listener != null)
			{
				_listener.onSelectGroupActivated (this);
			}
			handled = true;
		}
		else if (keyState.equals (KeyState.KEY_PRESSED) &&
			(keyCode.equals (KeyCode.KEY_LEFT) || keyCode.equals (KeyCode.KEY_ENTER)) &&
			isVerticalSelecting () &&
			_group_mode.equals (SELECT_VERTICAL))
		{
			// A press while open marks the highlighted row; the selection itself waits for the
			// release.
			if (_vertical_selecting_index != _vertical_selecting_focus)
			{
				_vertical_selecting_index = _vertical_selecting_focus;

				for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
				{
					IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
					listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
				}
			}

			handled = true;
		}
		else if (keyState.equals (KeyState.KEY_RELEASED) &&
			(keyCode.equals (KeyCode.KEY_LEFT) || keyCode.equals (KeyCode.KEY_ENTER)) &&
			isVerticalSelecting () &&
			_group_mode.equals (SELECT_VERTICAL))
		{
			// A release while open commits the mark made by the preceding press.
			submitVerticalSelecting ();

			handled = true;
		}
		else if (keyState.equals (KeyState.KEY_RELEASED) &&
			keyCode.equals (KeyCode.KEY_RIGHT) &&
			isVerticalSelecting () &&
			_group_mode.equals (SELECT_VERTICAL))
		{
			// Releasing right closes the list without committing.
			cancelVerticalSelecting ();
			handled = true;
		}
		else if (keyState.equals (KeyState.KEY_PRESSED) &&
			(keyCode.equals (KeyCode.KEY_LEFT) || keyCode.equals (KeyCode.KEY_RIGHT) || (keyCode.equals (KeyCode.KEY_ENTER))
			) &&
			_selection.size () > 1 &&
			_group_mode.equals (SELECT_BINARY))
		{
			// Binary toggle: index 0 goes to 1, and any other index goes to 0.
			_selected_index = (_selected_index == 0)? 1 : 0;

			for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
				listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
			}

			if (_listener != null)
			{
				_listener.onSelectValueChanged (this, (SelectItem)_selection.elementAt (_selected_index));
			}
			handled = true;
		}
		else if ((keyState.equals (KeyState.KEY_PRESSED) || keyState.equals (KeyState.KEY_REPEATED)) &&
			keyCode.equals (KeyCode.KEY_UP) &&
			isVerticalSelecting () &&
			_group_mode.equals (SELECT_VERTICAL))
		{
			int icon_height = (_checked_icon != null)? _checked_icon.getHeight () : 0;
			icon_height = (_unchecked_icon != null &&  _unchecked_icon.getHeight () > icon_height)? _unchecked_icon.getHeight () : icon_height;
			int selection_height = (icon_height > getFont ().getHeightInPixel ())? icon_height : getFont ().getHeightInPixel ();

			// Same capacity formula as when opening, measured from the current expanded height.
			int capacity = (getSize ().getHeight () - _vertical_selecting_orig_height - V_PADDING * 2) / (selection_height + V_PADDING) + 1;

			// Moving up from the first row wraps to the last.
			_vertical_selecting_focus--;
			_vertical_selecting_focus = (_vertical_selecting_focus < 0)? _selection.size () - 1 : _vertical_selecting_focus;

			// After a wrap to the last row, the window jumps so that row is at the bottom. When
			// the focus leaves the top of the window, the window moves so the focus sits about
			// half a window down. With capacity 3, start 2 and focus moving to 1, start becomes 1
			// - 3/2 = 0.
			if (_vertical_selecting_focus - capacity + 1 > _vertical_selecting_start)
			{
				_vertical_selecting_start = _vertical_selecting_focus - capacity + 1;
			}
			else if (_vertical_selecting_focus < _vertical_selecting_start)
			{
				_vertical_selecting_start = _vertical_selecting_focus - capacity / 2;
			}
			_vertical_selecting_start = (_vertical_selecting_start >= 0)? _vertical_selecting_start: 0;

			for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
				listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
			}

			handled = true;
		}
		else if ((keyState.equals (KeyState.KEY_PRESSED) || keyState.equals (KeyState.KEY_REPEATED)) &&
			keyCode.equals (KeyCode.KEY_DOWN) &&
			isVerticalSelecting () &&
			_group_mode.equals (SELECT_VERTICAL))
		{
			int icon_height = (_checked_icon != null)? _checked_icon.getHeight () : 0;
			icon_height = (_unchecked_icon != null &&  _unchecked_icon.getHeight () > icon_height)? _unchecked_icon.getHeight () : icon_height;
			int selection_height = (icon_height > getFont ().getHeightInPixel ())? icon_height : getFont ().getHeightInPixel ();

			int capacity = (getSize ().getHeight () - _vertical_selecting_orig_height - V_PADDING * 2) / (selection_height + V_PADDING) + 1;

			// Moving down from the last row wraps to the first.
			_vertical_selecting_focus++;
			_vertical_selecting_focus = (_vertical_selecting_focus >= _selection.size ())? 0 : _vertical_selecting_focus;

			// When the focus passes the bottom, the window advances half a window beyond what is
			// needed, capped so it never runs past the last item. With five items, capacity 3,
			// start 0 and focus moving to 3: 3 - 3 + 1 + 1 = 2, within the cap 5 - 3 = 2. A wrap
			// to row 0 resets start to 0.
			if (_vertical_selecting_focus - capacity + 1 > _vertical_selecting_start)
			{
				_vertical_selecting_start = _vertical_selecting_focus - capacity + 1 + capacity / 2;
			}
			else if (_vertical_selecting_focus < _vertical_selecting_start)
			{
				_vertical_selecting_start = _vertical_selecting_focus;
			}
			_vertical_selecting_start = (_vertical_selecting_start > _selection.size () - capacity)? _selection.size () - capacity : _vertical_selecting_start;

			for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
				listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
			}

			handled = true;
		}

		return (handled)? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED;
	}

	protected Size onLayout ()
	{
		return null;
	}

	/**
	 * Maps stylus presses and releases onto focus changes and the key handler, counting only
	 * points inside the panel below the name row. In an open vertical list, a press marks the
	 * touched row and a release on that same row commits it, so one tap selects. A release above
	 * or below the visible rows scrolls by one instead.
	 */
	protected void doStylusEvent (StylusEvent aStylusEvent)
	{
		Size current_size = getSize ();
		FontInfo current_font = getFont ();

		int text_top = 0;
		// The panel starts below the name row and its padding when a name is shown.
		text_top = (!_name.equals (""))? calcNameHeight () + V_PADDING : text_top;

		Rect group_panel = new Rect (0, text_top, current_size.getWidth (), current_size.getHeight () - text_top);
		boolean isInGroupPanel = group_panel.isLocatedInRect (aStylusEvent.getPosition ()) ;

		// event type 0: stylus pressed, 1: stylus released
		if (aStylusEvent.getEventType () == StylusEvent.STYLUS_PRESSED)
		{
			// The first press on an unfocused group only takes focus.
			if (isInGroupPanel &&
				isVisible () &&
				!isFocused ())
			{
				setFocus (true);
			}
			else if (isInGroupPanel &&
					isFocused () &&
					isVerticalSelecting () &&
					_group_mode.equals (SELECT_VERTICAL))
			{
				int icon_height = (_checked_icon != null)? _checked_icon.getHeight () : 0;
				icon_height = (_unchecked_icon != null &&  _unchecked_icon.getHeight () > icon_height)? _unchecked_icon.getHeight () : icon_height;
				int selection_height = (icon_height > getFont ().getHeightInPixel ())? icon_height : getFont ().getHeightInPixel ();

				// This capacity comes from the panel height rather than from the saved original
				// height used by painting. When it equals the item count, rows are hit-tested from
				// the top of the list; otherwise they are tested against the centered window and
				// offset by _vertical_selecting_start.
				int capacity = (group_panel.getHeight () - (getEdgeSize () + V_PADDING) * 2 - V_PADDING * 2 - selection_height) / (selection_height + V_PADDING) + 1;
				int selected_idx = -1;
				if (capacity == _selection.size ())
				{
					if (aStylusEvent.getPosition ().getYAxis () > getEdgeSize () + text_top + V_PADDING + 3 &&
						aStylusEvent.getPosition ().getYAxis () < current_size.getHeight () - getEdgeSize () - V_PADDING - 3)
					{
						// Row number is the distance below the list top, with a 3 pixel allowance,
						// divided by the row pitch.
						selected_idx = (aStylusEvent.getPosition ().getYAxis () - (getEdgeSize () + text_top + V_PADDING + 3)) / (selection_height + V_PADDING);
					}
				}
				else
				{
					// Repeats the centering done in doPaintVerticalSelectList to find where the
					// first visible row is drawn.
					int list_top = getEdgeSize () + text_top + V_PADDING + V_PADDING;
					int item_top = list_top + (current_size.getHeight () - getEdgeSize () - V_PADDING * 2 - list_top) / 2;
					item_top -= (capacity * selection_height + (capacity - 1) * V_PADDING) / 2;

					if (aStylusEvent.getPosition ().getYAxis () > item_top - 3 &&
						aStylusEvent.getPosition ().getYAxis () < (selection_height + V_PADDING) * capacity + item_top - 3)
					{
						selected_idx = (aStylusEvent.getPosition ().getYAxis () - item_top) / (selection_height + V_PADDING);
						selected_idx += _vertical_selecting_start;
					}
				}

				// A hit moves the highlight and then marks that row through the press branch of
				// doKeyEvent.
				if (selected_idx >= 0 &&
					selected_idx < _selection.size ())
				{
					_vertical_selecting_focus = selected_idx;

					doKeyEvent (KeyCode.KEY_ENTER, KeyState.KEY_PRESSED);
				}
			}
		}
		else if (aStylusEvent.getEventType () == StylusEvent.STYLUS_RELEASED)
		{
			// Binary groups toggle on release, matching the key toggle.
			if (isInGroupPanel &&
				isFocused () &&
				_selection.size () > 1 &&
				_group_mode.equals (SELECT_BINARY))
			{
				_selected_index = (_selected_index == 0)? 1 : 0;

				for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
				{
					IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
					listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
				}

				if (_listener != null)
				{
					_listener.onSelectValueChanged (this, (SelectItem)_selection.elementAt (_selected_index));
				}
			}
			else if (isInGroupPanel &&
				isFocused () &&
				_selection.size () > 1 &&
				_group_mode.equals (SELECT_HORIZONTAL))
			{
				UiImage arrow_left = new UiImage (ResourceConfiguration.SelectGroup.Image_Options_Left_Indicator);
				UiImage arrow_right = new UiImage (ResourceConfiguration.SelectGroup.Image_Options_Right_Indicator);
				int arrow_width;
				if (arrow_left.exists () &&
					arrow_right.exists ())
				{
					arrow_width = (arrow_left.getWidth () > arrow_right.getWidth ())? arrow_left.getWidth () : arrow_right.getWidth ();
				}
				else
				{
					arrow_width = current_font.getHeightInPixel () / 2;
				}

				// Arrow hit boxes are one arrow width wide, inside the padding at each side, and
				// span the panel height below the name.
				Rect left_rect = new Rect (getEdgeSize () + V_PADDING, getEdgeSize () + text_top + V_PADDING, arrow_width , current_size.getHeight () - text_top - (getEdgeSize () + V_PADDING) * 2);
				Rect right_rect = new Rect (current_size.getWidth () - (getEdgeSize () + V_PADDING + arrow_width), getEdgeSize () + text_top + V_PADDING, arrow_width, current_size.getHeight () - text_top - (getEdgeSize () + V_PADDING) * 2);

				if (_selected_index > 0 &&
					left_rect.isLocatedInRect (aStylusEvent.getPosition ()))
				{
					_selected_index --;

					for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
					{
						IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
						listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
					}

					if (_listener != null)
					{
						_listener.onSelectValueChanged (this, (SelectItem)_selection.elementAt (_selected_index));
					}
				}
				else if (_selected_index < _selection.size () - 1 &&
						right_rect.isLocatedInRect (aStylusEvent.getPosition ()))
				{
					_selected_index ++;

					for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
					{
						IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
						listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
					}

					if (_listener != null)
					{
						_listener.onSelectValueChanged (this, (SelectItem)_selection.elementAt (_selected_index));
					}
				}
			}
			else if (isInGroupPanel &&
				isFocused () &&
				_group_mode.equals (SELECT_VERTICAL))
			{
				// A release on a closed vertical group opens its list through the key handler.
				if (!isVerticalSelecting ())
				{
					doKeyEvent (KeyCode.KEY_ENTER, KeyState.KEY_RELEASED);
				}
				else
				{
					int icon_height = (_checked_icon != null)? _checked_icon.getHeight () : 0;
					icon_height = (_unchecked_icon != null &&  _unchecked_icon.getHeight () > icon_height)? _unchecked_icon.getHeight () : icon_height;
					int selection_height = (icon_height > getFont ().getHeightInPixel ())? icon_height : getFont ().getHeightInPixel ();

					int capacity = (group_panel.getHeight () - (getEdgeSize () + V_PADDING) * 2 - V_PADDING * 2 - selection_height) / (selection_height + V_PADDING) + 1;
					int selected_idx = -1;

					if (capacity == _selection.size ())
					{
						if (aStylusEvent.getPosition ().getYAxis () > getEdgeSize () + text_top + V_PADDING + 3 &&
							aStylusEvent.getPosition ().getYAxis () < current_size.getHeight () - getEdgeSize () - V_PADDING - 3)
						{
							selected_idx = (aStylusEvent.getPosition ().getYAxis () - (getEdgeSize () + text_top + V_PADDING + 3)) / (selection_height + V_PADDING);
						}
					}
					else
					{
						int list_top = getEdgeSize () + text_top + V_PADDING + V_PADDING;
						int item_top = list_top + (current_size.getHeight () - getEdgeSize () - V_PADDING * 2 - list_top) / 2;
						item_top -= (capacity * selection_height + (capacity - 1) * V_PADDING) / 2;

						if (aStylusEvent.getPosition ().getYAxis () <= item_top - 3)
						{
							// tapped above the visible items: scroll up
							doKeyEvent (KeyCode.KEY_UP, KeyState.KEY_PRESSED);
						}
						else if (aStylusEvent.getPosition ().getYAxis () >= (selection_height + V_PADDING) * capacity + item_top - 3)
						{
							// tapped below the visible items: scroll down
							doKeyEvent (KeyCode.KEY_DOWN, KeyState.KEY_PRESSED);
						}
						else
						{
							selected_idx = (aStylusEvent.getPosition ().getYAxis () - item_top) / (selection_height + V_PADDING);
							selected_idx += _vertical_selecting_start;
						}
					}

					// Commits only when the release lands on the highlighted row; after a scroll,
					// selected_idx stays -1 and nothing is committed.
					if (selected_idx == _vertical_selecting_focus)
					{
						doKeyEvent (KeyCode.KEY_ENTER, KeyState.KEY_RELEASED);
					}
				}
			}
		}
	}

	/**
	 * Paints the name row, then the bordered panel, then either the open vertical list or the
	 * selected item centered between its arrows. text_top moves down the control as each part is
	 * drawn.
	 */
	protected void onPaint (UiGraphics graphics)
	{
		if (!isVisible ())
		{
			return;
		}

		Size current_size = getSize ();
		FontInfo current_font = getFont ();

		int text_top = 0;
		int limited_width = current_size.getWidth ();
		// A name that would wrap to more than one line at full width gets a TextCycler, created
		// once and kept until setName discards it.
		int text_line_count = UiGraphics.calTextLineCount (current_font, getName (), limited_width);
		if (text_line_count > 1 &&
			_name_cycler == null)
		{
			_name_cycler = new TextCycler ("name", getName (), limited_width, current_font, this);
			_name_cycler.execute ();
		}
		if (!_name.equals (""))
		{
			drawNameBackground (graphics, new Rect (0, 0, current_size.getWidth (), calcNameHeight ()));

			graphics.setCurrentColor (getNameFontColor ());
			// While cycling, the full text is drawn shifted left by the cycler's offset and
			// clipped to the name row. The clip is restored afterwards so later drawing is not
			// limited.
			if (_name_cycler != null &&
				_name_cycler.isCycling ())
			{
				Rect orig_clip_rect = graphics.getClippingRect ();

				int text_left = 0;
				limited_width = current_size.getWidth ();

				graphics.clipRect (new Rect (text_left, text_top, limited_width, calcNameHeight ()));
				graphics.drawString (_name_cycler.getCyclingText (), text_left - _name_cycler.getCurrentHBase (), calcNameHeight () / 2 + text_top, 33);

				graphics.setClippingRect (orig_clip_rect);
			}
			else
			{
				// Otherwise the part that fits on one line is taken. If that cut the name,
				// characters are dropped from its end, with an ellipsis added, until the result is
				// narrower than the control.
				String tmp = UiGraphics.calTextInLine (current_font, _name, current_size.getWidth (), 0);

				// shorten with an ellipsis until it fits
				if (!tmp.equals (_name))
				{
					String adjusted = "";
					// If no prefix fits, the loop ends with the ellipsis alone.
					for (int idx2 = tmp.length () - 1; idx2 >= 0; idx2--)
					{
						adjusted = tmp.substring (0, idx2) + "...";

						if (current_font.getStringWidthInPixel (adjusted) < current_size.getWidth ())
						{
							break;
						}
					}

					tmp = adjusted;
				}

				graphics.drawString (tmp, 0, calcNameHeight () / 2 + text_top, 33);
			}

			text_top += calcNameHeight () + V_PADDING;
		}

		// With the background disabled, an open list is drawn straight over whatever lies beneath
		// it.
		if (!isVerticalSelecting () ||
			isBackgroundRequiredWhenVerticalSelecting ())
		{
			graphics.setCurrentColor (isFocused ()? getFocusEdgeColor () : getNormalEdgeColor ());
			// A filled rounded rectangle in the focus or normal color, overdrawn by the background
			// fill inset by the edge size, leaves an edge-thick frame.
			graphics.fillRoundRect (0, text_top, current_size.getWidth (), current_size.getHeight () - text_top, getEdgeSize (), getEdgeSize ());

			graphics.setCurrentColor (getBackgroundColor ());
			graphics.fillRect (getEdgeSize () , getEdgeSize () + text_top, current_size.getWidth () - getEdgeSize () * 2, current_size.getHeight () - text_top - getEdgeSize () * 2);
		}

		text_top += getEdgeSize () + V_PADDING;

		if (isVerticalSelecting ())
		{
			// The list gets one extra padding above it, matching the list_top used for stylus hit
			// testing.
			text_top += V_PADDING;
			doPaintVerticalSelectList (graphics, text_top);
		}
		else if (_selection.size () > 0)
		{
			UiImage arrow_left = new UiImage (ResourceConfiguration.SelectGroup.Image_Options_Left_Indicator);
			UiImage arrow_right = new UiImage (ResourceConfiguration.SelectGroup.Image_Options_Right_Indicator);
			int arrow_width;
			int arrow_height;
			if (arrow_left.exists () &&
				arrow_right.exists ())
			{
				arrow_width = (arrow_left.getWidth () > arrow_right.getWidth ())? arrow_left.getWidth () : arrow_right.getWidth ();
				arrow_height = (arrow_left.getHeight () > arrow_right.getHeight ())? arrow_left.getHeight () : arrow_right.getHeight ();
			}
			else
			{
				arrow_width = current_font.getHeightInPixel () / 2;
				arrow_height = current_font.getHeightInPixel ();
			}

			// The item row is centered on the taller of the arrows and the font.
			int text_vcenter = text_top;
			text_vcenter += (arrow_height > current_font.getHeightInPixel ())? arrow_height / 2 : current_font.getHeightInPixel () / 2;

			graphics.setCurrentColor (getTextFontColor ());

			// The left arrow appears only when a previous item exists and the right arrow only
			// when a next one does, so the arrows also mark the ends. A missing image falls back
			// to a filled triangle pointing outward.
			if (getSelectedIndex () > 0 &&
				_group_mode.equals (SELECT_HORIZONTAL))
			{
				if (!arrow_left.exists ())
				{
					graphics.fillTriangle (getEdgeSize () + V_PADDING, text_vcenter, getEdgeSize () + V_PADDING + arrow_width, text_vcenter - arrow_height / 2,
						getEdgeSize () + V_PADDING +  arrow_width,  text_vcenter + arrow_height / 2);
				}
				else
				{
					graphics.drawImage (arrow_left, getEdgeSize () + V_PADDING, text_vcenter, 33);
				}
			}

			if (getSelectedIndex () < getItemCount () - 1 &&
				_group_mode.equals (SELECT_HORIZONTAL))
			{
				if (!arrow_right.exists ())
				{
					graphics.fillTriangle (current_size.getWidth () - (getEdgeSize () + V_PADDING), text_vcenter,
						current_size.getWidth () - (getEdgeSize () + V_PADDING) - arrow_width , text_vcenter - arrow_height / 2,
						current_size.getWidth () - (getEdgeSize () + V_PADDING) - arrow_width , text_vcenter + arrow_height / 2);
				}
				else
				{
					graphics.drawImage (arrow_right, current_size.getWidth () - (getEdgeSize () + V_PADDING), text_vcenter, 36);
				}
			}

			// Not null here because the list is non-empty and the mutators keep the index in
			// range.
			String drawing_text = getSelectedItem ().getName ();
			// In horizontal mode a font height plus padding is held back for the arrows when
			// fitting the text.
			int offset = ((_group_mode.equals (SELECT_HORIZONTAL))? (current_font.getHeightInPixel () + V_PADDING * 2) : 0);
			limited_width = current_size.getWidth () - (offset + (getEdgeSize () + V_PADDING) * 2);
			String tmp = UiGraphics.calTextInLine (current_font, drawing_text, limited_width, 0);

			if (!tmp.equals (drawing_text))
			{
				String adjusted = "";
				for (int idx2 = tmp.length () - 1; idx2 >= 0; idx2--)
				{
					adjusted = tmp.substring (0, idx2) + "...";

					if (current_font.getStringWidthInPixel (adjusted) < limited_width)
					{
						break;
					}
				}

				tmp = adjusted;
			}

			graphics.drawString (tmp,
				current_size.getWidth () / 2, text_vcenter, 48);
		}
	}

	/**
	 * Draws rows from _vertical_selecting_start, as many as capacity allows, centered in the area
	 * below aListTop, then the scroll indicators. The highlighted row gets a background and its
	 * own text color. The marked row gets the checked icon or a filled circle.
	 */
	private void doPaintVerticalSelectList (UiGraphics graphics, int aListTop)
	{
		Size current_size = getSize ();
		FontInfo current_font = getFont ();
		Rect orig_clip_rect = graphics.getClippingRect ();

		int icon_width = (_checked_icon != null)? _checked_icon.getWidth () : 0;
		icon_width = (_unchecked_icon != null && _unchecked_icon.getWidth () > icon_width)? _unchecked_icon.getWidth () : icon_width;
		// Without icons, the mark column is one font height wide.
		icon_width = (icon_width <= 0)? current_font.getHeightInPixel () : icon_width;
		int icon_height = (_checked_icon != null)? _checked_icon.getHeight () : 0;
		icon_height = (_unchecked_icon != null &&  _unchecked_icon.getHeight () > icon_height)? _unchecked_icon.getHeight () : icon_height;
		int selection_height = (icon_height > current_font.getHeightInPixel ())? icon_height : current_font.getHeightInPixel ();

		// The clip keeps rows off the bottom border and padding; the original clip is restored
		// after the loop.
		graphics.clipRect (new Rect (0, aListTop - 3, current_size.getWidth (), current_size.getHeight () - aListTop - getEdgeSize () - V_PADDING));

		// Must match the formula in doKeyEvent so that painting and key scrolling agree on the
		// window size.
		int capacity = (current_size.getHeight () - _vertical_selecting_orig_height - V_PADDING * 2) / (selection_height + V_PADDING) + 1;
		// Centers a block of capacity rows in the list area, and item_top becomes the top of the
		// first drawn row.
		int item_top = aListTop + (current_size.getHeight () - getEdgeSize () - V_PADDING * 2 - aListTop) / 2;
		item_top -= (capacity * selection_height + (capacity - 1) * V_PADDING) / 2;

		for (int idx = _vertical_selecting_start; idx < _selection.size () && idx < _vertical_selecting_start + capacity; idx++)
		{
			if (idx == _vertical_selecting_focus)
			{
				drawSelectedVerticalItemBackground (graphics,
					new Rect (getEdgeSize (), item_top - 3, current_size.getWidth () - getEdgeSize () * 2, selection_height + V_PADDING));

				graphics.setCurrentColor (getVerticalSelectedTextFontColor ());

			}
			else
			{
				graphics.setCurrentColor (getTextFontColor ());
			}

			if (idx == _vertical_selecting_index)
			{
				if (_checked_icon != null)
				{
					graphics.drawImage (_checked_icon, getEdgeSize () + V_PADDING + icon_width / 2, selection_height / 2 + item_top, 48);
				}
				else
				{
					int circle_center_x = getEdgeSize () + V_PADDING + selection_height / 2;
					int circle_center_y = item_top + selection_height / 2;
					int radius = selection_height / 4;

					graphics.fillCircle (circle_center_x, circle_center_y, radius);
				}
			}
			else if (_checked_icon == null ||
					_unchecked_icon != null)
			{
				// with only a checked icon, unchecked items get no mark
				if (_checked_icon != null &&
					_unchecked_icon != null)
				{
					graphics.drawImage (_unchecked_icon, getEdgeSize () + V_PADDING + icon_width / 2, selection_height / 2 + item_top, 48);
				}
				else
				{
					int circle_center_x = getEdgeSize () + V_PADDING + selection_height / 2;
					int circle_center_y = item_top + selection_height / 2;
					int radius = selection_height / 4;

					graphics.drawCircle (circle_center_x, circle_center_y, radius);
				}
			}

			String drawing_text = ((SelectItem)_selection.elementAt (idx)).getName ();
			// Text starts after the icon column and is limited to the width left after the
			// right-side edge and padding.
			int offset = getEdgeSize () + V_PADDING + icon_width + V_PADDING + (getEdgeSize () + V_PADDING);
			int limited_width = current_size.getWidth () - offset;
			String tmp = UiGraphics.calTextInLine (current_font, drawing_text, limited_width, 0);

			if (!tmp.equals (drawing_text))
			{
				String adjusted = "";
				for (int idx2 = tmp.length () - 1; idx2 >= 0; idx2--)
				{
					adjusted = tmp.substring (0, idx2) + "...";

					if (current_font.getStringWidthInPixel (adjusted) < limited_width)
					{
						break;
					}
				}

				tmp = adjusted;
			}

			graphics.drawString (tmp, getEdgeSize () + V_PADDING + icon_width + V_PADDING, selection_height / 2 + item_top - getFont ().getHeightInPixel () / 2,
				3);

			item_top += selection_height + V_PADDING;
		}

		graphics.setClippingRect (orig_clip_rect);

		// A fixed color for the scroll indicator triangles.
		graphics.setCurrentColor (new ColorInfo (0xFF00FF));
		// An up indicator shows when rows are hidden above the window, and a down indicator when
		// rows remain below it. Each falls back to a 10 pixel wide triangle when its image is
		// missing.
		if (_vertical_selecting_start > 0)
		{
			UiImage arrow_up = new UiImage (ResourceConfiguration.SelectGroup.Image_Options_Up_Indicator, 10, 10);
			if (!arrow_up.exists ())
			{
				graphics.fillTriangle (current_size.getWidth () / 2, aListTop - V_PADDING - V_PADDING + 2,
					current_size.getWidth () / 2 - 5, aListTop - V_PADDING - V_PADDING + 2 + 5,
					current_size.getWidth () / 2 + 5, aListTop - V_PADDING - V_PADDING + 2 + 5);
			}
			else
			{
				graphics.drawImage (arrow_up, current_size.getWidth () / 2, aListTop - V_PADDING - V_PADDING + 1, 18);
			}
		}
		if (_vertical_selecting_start + capacity < _selection.size ())
		{
			UiImage arrow_down = new UiImage (ResourceConfiguration.SelectGroup.Image_Options_Down_Indicator, 10, 10);
			if (!arrow_down.exists ())
			{
				graphics.fillTriangle (current_size.getWidth () / 2, current_size.getHeight () - getEdgeSize () - 2,
					current_size.getWidth () / 2 - 5, current_size.getHeight () - getEdgeSize () - 2 - 5,
					current_size.getWidth () / 2 + 5, current_size.getHeight () - getEdgeSize () - 2 - 5);
			}
			else
			{
				graphics.drawImage (arrow_down, current_size.getWidth () / 2, current_size.getHeight () - getEdgeSize () - 1, 24);
			}
		}
	}

	/**
	 * Forwards each cycler step to the state listeners as CONTROL_CHANGED. onPaint reads the text
	 * and offset from the cycler itself, so the arguments are not used here.
	 */
	public void onTextCycling (String aCyclingText, FontInfo aUsedFont, int aCurrentHBase)
	{
		for (Enumeration iter = getStateListeners ().elements (); iter.hasMoreElements ();)
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement ();
			listener.onStateChanged (this, UiControlState.CONTROL_CHANGED);
		}
	}

	/**
	 * Hook called with the name row bounds before the name is drawn; it draws nothing here, so a
	 * subclass can override it.
	 */
	protected void drawNameBackground (UiGraphics aGraphics, Rect aBoundary)
	{
	}

	/**
	 * Height of the name row, one font line. Painting, stylus hit testing and getMinimumSize all
	 * use it, so an override changes them together.
	 */
	protected int calcNameHeight ()
	{
		return getFont ().getHeightInPixel ();
	}

	/**
	 * Outlines the row, then fills it with lines whose color moves from the start components at
	 * the top and bottom edges to the end components in the middle, each step drawn twice,
	 * mirrored. For a 28 pixel row the steps run 1 to 14 over a divisor of 13, so step 1 uses the
	 * start values and step 14 the end values. Math.max keeps the divisor at least 1 for rows 2 or
	 * 3 pixels tall.
	 */
	protected void drawSelectedVerticalItemBackground (UiGraphics aGraphics, Rect aBoundary)
	{
		aGraphics.setCurrentColor (new ColorInfo (127, 222, 219));
		aGraphics.drawRect (aBoundary.getLeft (), aBoundary.getTop (),
							aBoundary.getWidth (), aBoundary.getHeight ());

		int start_red = 0xCD;
		int start_green = 0xF6;
		int start_blue = 0xEF;
		for (int color_idx = 1; color_idx < aBoundary.getHeight () / 2 + 1; color_idx++)
		{
			int mid_red = start_red + (color_idx - 1) * (0x96 - 0xCD) / Math.max(1, aBoundary.getHeight () / 2 - 1);
			int mid_green = start_green + (color_idx - 1) * (0xD4 - 0xF6) / Math.max(1, aBoundary.getHeight () / 2 - 1);
			int mid_blue = start_blue + (color_idx - 1) * (0xD1 - 0xEF) / Math.max(1, aBoundary.getHeight () / 2 - 1);

			aGraphics.setCurrentColor (new ColorInfo (mid_red, mid_green, mid_blue));
			aGraphics.drawLine (aBoundary.getLeft () + 1, aBoundary.getTop () + color_idx,
								aBoundary.getLeft () + aBoundary.getWidth () - 2, aBoundary.getTop () + color_idx);
			aGraphics.drawLine (aBoundary.getLeft () + 1, aBoundary.getTop () + aBoundary.getHeight () - color_idx - 1,
								aBoundary.getLeft () + aBoundary.getWidth () - 2, aBoundary.getTop () + aBoundary.getHeight () - color_idx - 1);
		}
	}
}
