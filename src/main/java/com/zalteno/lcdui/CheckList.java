/*
 * A List that treats every model element as a CheckListItem and lets the user flip each item's
 * check state by key or stylus. Enter or Right on key press, or a stylus release inside the
 * focused item's bounds, toggles the item through CheckListItem.setCheck and then reports the new
 * state to the single registered ICheckListListener. The four query methods each walk the model in
 * index order and return null when no model is set.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;

import java.util.Vector;

public class CheckList extends List {

	/**
	 * Single optional listener. While it is null, toggles still apply but nobody is told;
	 * setCheckListListener replaces any earlier listener.
	 */
	private ICheckListListener _listener = null;

	public CheckList() {

		super();

		_listener = null;

	}

	public CheckList(IListModel aModel, String aHint) {

		super(aModel, aHint);

		_listener = null;

	}

	public void setCheckListListener(ICheckListListener aListener) {

		_listener = aListener;

	}

	/**
	 * Indices go into a Vector first because the count is unknown until the scan ends, then into
	 * an exact-size array. The result is in ascending index order and is an empty array when
	 * nothing is checked. Every model element must be a CheckListItem, or the cast throws
	 * ClassCastException.
	 */
	public int[] getCheckedIndices() {

		if (getListModel() != null) {

			Vector checked_indices = new Vector();

			int idx = 0;

			for (idx = 0; idx < getListModel().getSize(); idx++) {

				CheckListItem tmp = (CheckListItem) getListModel()
						.getElementAt(idx);

				if (tmp.isChecked()) {

					checked_indices.addElement(new Integer(idx));

				}

			}

			int[] returns = new int[checked_indices.size()];

			for (idx = 0; idx < checked_indices.size(); idx++) {

				returns[idx] = ((Integer) checked_indices.elementAt(idx))
						.intValue();

			}

			return returns;

		} else {

			return null;

		}

	}

	/**
	 * Same two-pass scan as getCheckedIndices, returning the item objects themselves in model
	 * order.
	 */
	public CheckListItem[] getCheckedListItems() {

		if (getListModel() != null) {

			Vector checked_items = new Vector();

			int idx = 0;

			for (idx = 0; idx < getListModel().getSize(); idx++) {

				CheckListItem tmp = (CheckListItem) getListModel()
						.getElementAt(idx);

				if (tmp.isChecked()) {

					checked_items.addElement(tmp);

				}

			}

			CheckListItem[] returns = new CheckListItem[checked_items.size()];

			for (idx = 0; idx < checked_items.size(); idx++) {

				returns[idx] = (CheckListItem) checked_items.elementAt(idx);

			}

			return returns;

		} else {

			return null;

		}

	}

	/**
	 * Same scan as getCheckedIndices with the test negated, so the two results together cover
	 * every index from 0 to size - 1 exactly once.
	 */
	public int[] getUncheckedIndices() {

		if (getListModel() != null) {

			Vector unchecked_indices = new Vector();

			int idx = 0;

			for (idx = 0; idx < getListModel().getSize(); idx++) {

				CheckListItem tmp = (CheckListItem) getListModel()
						.getElementAt(idx);

				if (!tmp.isChecked()) {

					unchecked_indices.addElement(new Integer(idx));

				}

			}

			int[] returns = new int[unchecked_indices.size()];

			for (idx = 0; idx < unchecked_indices.size(); idx++) {

				returns[idx] = ((Integer) unchecked_indices.elementAt(idx))
						.intValue();

			}

			return returns;

		} else {

			return null;

		}

	}

	public CheckListItem[] getUncheckedListItems() {

		if (getListModel() != null) {

			Vector unchecked_items = new Vector();

			int idx = 0;

			for (idx = 0; idx < getListModel().getSize(); idx++) {

				CheckListItem tmp = (CheckListItem) getListModel()
						.getElementAt(idx);

				if (!tmp.isChecked()) {

					unchecked_items.addElement(tmp);
				}

			}

			CheckListItem[] returns = new CheckListItem[unchecked_items.size()];

			for (idx = 0; idx < unchecked_items.size(); idx++) {

				returns[idx] = (CheckListItem) unchecked_items.elementAt(idx);

			}

			return returns;
		} else {

			return null;

		}
	}

	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {

		boolean handled = false;

		// Enter and Right are consumed in every key state, so List never sees them. The toggle
		// happens only on press, so a press and release pair flips the item once.
		if (keyCode.equals(KeyCode.KEY_ENTER)
				|| keyCode.equals(KeyCode.KEY_RIGHT)) {

			if (keyState.equals(KeyState.KEY_PRESSED)) {

				CheckListItem item = (CheckListItem) this.getSelectedListItem();

				if (item != null) {

					// setCheck has already run its relayout and state listeners by the time the
					// check listener is called, and the listener branch reads the state after the
					// flip.
					item.setCheck(!item.isChecked());

					if (_listener != null) {
						if (item.isChecked()) {
							_listener.onItemChecked(item);
						} else {
							_listener.onItemUnchecked(item);
						}
					}

				}

			}

			handled = true;

		}

		return handled ? KeyResult.KEY_RESULT_CONSUMED : super.doKeyEvent(
				keyCode, keyState);

	}

	protected void doStylusEvent(StylusEvent aStylusEvent) {

		boolean checked_value = true;

		boolean handled = false;

		// Every release is consumed, even one outside the item or with no focused index. Other
		// stylus event types fall through to List.doStylusEvent.
		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {

			int idx = getFocusedIndex();

			if (idx >= 0) {

				CheckListItem item = (CheckListItem) getListModel()
						.getElementAt(idx);

				Point item_position = item.getPosition();

				Size item_size = item.getSize();

				// The item rectangle is in content coordinates, so the stylus point is shifted by
				// the scroll bases before the hit test; a tap at y 30 with vertical base 100 is
				// tested at y 130.
				Rect item_rect = new Rect(item_position.getXAxis(), item_position
						.getYAxis(), item_size.getWidth(), item_size
						.getHeight());

				// stylus position translated into list content coordinates
				Point real_position = new Point(aStylusEvent.getPosition()
						.getXAxis()
						+ getCurrentHBase(), aStylusEvent.getPosition()
						.getYAxis()
						+ getCurrentVBase());

				if (item_rect.isLocatedInRect(real_position)) {

					// checked_value is always true here, so this is a plain toggle.
					item.setCheck(item.isChecked() ? false : checked_value);

					if (_listener != null) {
						if (item.isChecked()) {
							_listener.onItemChecked(item);
						} else {
							_listener.onItemUnchecked(item);
						}
					}

				}

			}

			handled = true;

		}

		if (!handled) {

			super.doStylusEvent(aStylusEvent);

		}
	}
}
