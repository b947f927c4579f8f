package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Container that owns an ordered list of sub items and listens to each one's state. While the
 * composite is focused it keeps at most one sub item focused, and it hands key and stylus events
 * down to them.
 */
public abstract class UiComposite extends UiControl implements
    IUiControlStateListener {

  /**
   * Half-size of the box around the first stylus point that must be left before a move counts as a
   * drag. The box is 2 * 3 + 4 = 10 wide, so a start at (20, 30) gives the rect (17, 27, 10, 10).
   */
  private final static int DRAGED_MONITOR_SIZE = 3;

  /**
   * All sub items
   */
  private Vector _sub_items = null;

  /**
   * Composite state listeners
   */
  private Vector _composite_state_listeners = null;

  /**
   * Record if we are draging
   */
  private boolean _is_draging = false;

  /**
   * Record the last clicked item by stylus
   */
  private UiControl _stylus_clicked_item = null;

  /**
   * Record the rect of last clicked position
   */
  private Rect _stylus_clicked_rect = null;

  /**
   * Record the last position of stylus point
   */
  private Point _last_draged_point = null;

  /**
   * Construct object
   */
  public UiComposite() {
    _sub_items = new Vector();
    _composite_state_listeners = new Vector();
    _is_draging = false;
    _stylus_clicked_item = null;
    _stylus_clicked_rect = null;
    // (-1, -1) means no start point is recorded. Event types 2 and 1 are ignored until type 0 sets
    // it.
    _last_draged_point = new Point(-1, -1);
  }

  /**
   * Add one composite state listener to composite
   * 
   * @param aListener
   *          Listener
   */
  public void addUiCompositeStateListener(final IUiCompositeStateListener aListener) {
    _composite_state_listeners.addElement(aListener);
  }

  /**
   * Remove one composite state listener from composite
   * 
   * @param aListener
   *          Listener
   */
  public void removeUiCompositeStateListener(
      final IUiCompositeStateListener aListener) {
    _composite_state_listeners.removeElement(aListener);
  }

  /**
   * Return composite state listeners
   * 
   * @return Composite state listeners
   */
  protected Vector getCompositeStateListeners() {
    return _composite_state_listeners;
  }

  /**
   * Set focus status to ui control. When focused, a default sub item gets the
   * focus if none is focused; when unfocused, all sub items lose the focus
   * 
   * @param focus
   *          Focus status
   */
  @Override
  public void setFocus(final boolean focus) {
    // Only a real change does any work, so repeated calls neither refocus nor clear sub items
    // again.
    if (isFocused() != focus) {

      // Ensure sets the focus flag == focus
      super.setFocus(focus);

      // Do the real work
      if (focus) {
        // Picks the first selectable sub item, and only if none is focused yet.
        setDefaultFocusIfRequired();
      } else {
        final Enumeration iter = _sub_items.elements();
        while (iter.hasMoreElements()) {
          ((UiControl) iter.nextElement()).setFocus(false);
        }
      }
    }
  }

  /**
   * Set position of ui control
   * 
   * @param aPoint
   *          The point specifying the position of control
   * @param aRelayout
   *          Relayout is required
   * @param aNotify
   *          Notify state listeners
   */
  @Override
  protected void setPosition(final Point aPoint, final boolean aRelayout,
      final boolean aNotify) {
    super.setPosition(aPoint, aRelayout, aNotify);
  }

  /**
   * Set size to this control, then scroll to the focused sub item if it is not
   * fully on screen
   * 
   * @param aSize
   *          The size will be set
   * @param aRelayout
   *          Relayout is required
   * @param aNotify
   *          Notify state listeners
   */
  @Override
  protected void setSize(final Size aSize, final boolean aRelayout,
      final boolean aNotify) {
    super.setSize(aSize, aRelayout, aNotify);

    // Check if current focused item is onscreen or not!!!
    int focused_idx = -1;
    UiControl focused_item = null;
    // If several sub items report focus, the last one wins.
    for (int idx = 0; idx < _sub_items.size(); ++idx) {

      if (((UiControl) _sub_items.elementAt(idx)).isFocused()) {
        focused_idx = idx;
        focused_item = (UiControl) _sub_items.elementAt(idx);
      }

    }

    if (focused_idx >= 0 && focused_item != null) {
      // Get item position and size
      final Point item_pos = focused_item.getPosition();
      final Size item_size = focused_item.getSize();

      final Size current_size = getSize();

      // Fully on screen needs the item's left and top at or past the bases, and its right and
      // bottom strictly inside base + size.
      final boolean is_on_screen = item_pos.getXAxis() >= getCurrentHBase()
          && item_pos.getXAxis() + item_size.getWidth() < getCurrentHBase()
              + current_size.getWidth()
          && item_pos.getYAxis() >= getCurrentVBase()
          && item_pos.getYAxis() + item_size.getHeight() < getCurrentVBase()
              + current_size.getHeight() ? true : false;
      if (!is_on_screen) {
        scrollToSubItem(focused_item);
      }
    }

  }

  /**
   * Add sub item
   * 
   * @param aItem
   *          Item to being added
   * @param aRelayout
   *          Relayout is required
   * @param aNotify
   *          Notify state listeners
   */
  protected void addSubItem(final UiControl aItem, final boolean aRelayout,
      final boolean aNotify) {
    // A duplicate is ignored, with no relayout and no notification.
    if (!_sub_items.contains(aItem)) {
      // Add sub item
      aItem.setParent(this);
      // Focus is cleared before this composite listens to the item, so the change is not reported
      // back into onStateChanged.
      aItem.setFocus(false);
      _sub_items.addElement(aItem);

      // Add listener
      aItem.addUiControlStateListener(this);

      // Check and set default focus for control
      if (isFocused()) {
        setDefaultFocusIfRequired();
      }

      // Relayout control
      if (aRelayout) {
        relayout();
      }

      // State changed notification
      if (isVisibleOnScreen() && aNotify) {
        final Enumeration iter = getStateListeners().elements();
        while (iter.hasMoreElements()) {
          final IUiControlStateListener listener = (IUiControlStateListener) iter
              .nextElement();
          listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
        }
      }
    }
  }

  /**
   * Insert item to index
   * 
   * @param aItem
   *          Item to being added
   * @param aIndex
   *          Index of sub item be inserted to
   * @param aRelayout
   *          Relayout is required
   * @param aNotify
   *          Notify state listeners
   */
  protected void insertSubItem(final UiControl aItem, final int aIndex,
      final boolean aRelayout, final boolean aNotify) {
    if (!_sub_items.contains(aItem)) {
      // Prepare valid index
      int valid_index = aIndex;
      // A negative index is treated as 0. An index at or past the end appends through addSubItem.
      if (valid_index < 0) {
        valid_index = 0;
      }

      if (valid_index >= _sub_items.size()) {
        addSubItem(aItem, aRelayout, aNotify);
      } else {
        // Add sub item
        aItem.setParent(this);
        aItem.setFocus(false);
        _sub_items.insertElementAt(aItem, valid_index);

        // Add listener
        aItem.addUiControlStateListener(this);

        // Check and set default focus for control
        if (isFocused()) {
          setDefaultFocusIfRequired();
        }

        // Relayout control
        if (aRelayout) {
          relayout();
        }

        // State changed notification
        if (isVisibleOnScreen() && aNotify) {
          final Enumeration iter = getStateListeners().elements();
          while (iter.hasMoreElements()) {
            final IUiControlStateListener listener = (IUiControlStateListener) iter
                .nextElement();
            listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
          }
        }
      }
    }
  }

  /**
   * Remove all sub items
   * 
   * @param aRelayout
   *          Relayout is required
   * @param aNotify
   *          Notify state listeners
   */
  protected void removeAllSubItems(final boolean aRelayout,
      final boolean aNotify) {
    // Reset stylus
    _stylus_clicked_item = null;
    // The stylus record is cleared even when there are no sub items.
    _stylus_clicked_rect = null;

    if (_sub_items.size() > 0) {
      // Remove all sub items
      final Enumeration iter = _sub_items.elements();
      while (iter.hasMoreElements()) {
        final UiControl item = (UiControl) iter.nextElement();
        // The listener is removed before unfocusing, so onStateChanged does not move focus onto an
        // item that is also being removed.
        item.removeUiControlStateListener(this);
        item.setFocus(false);
        item.setParent(null);
      }
      // Cleared only after the loop; removing while the Vector is enumerated would skip elements.
      _sub_items.removeAllElements();

      // Check and set default focus for control
      if (isFocused()) {
        setDefaultFocusIfRequired();
      }

      // Relayout control
      if (aRelayout) {
        relayout();
      }

      // State changed notification
      if (isVisibleOnScreen() && aNotify) {
        final Enumeration iter2 = getStateListeners().elements();
        while (iter2.hasMoreElements()) {
          final IUiControlStateListener listener = (IUiControlStateListener) iter2
              .nextElement();
          listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
        }
      }
    }
  }

  /**
   * Remove one sub item
   * 
   * @param aItem
   *          Item to being removed
   * @param aRelayout
   *          Relayout is required
   * @param aNotify
   *          Notify state listeners
   */
  protected void removeSubItem(final UiControl aItem, final boolean aRelayout,
      final boolean aNotify) {
    // Reset stylus
    if (_stylus_clicked_item != null && _stylus_clicked_item.equals(aItem)) {
      // The stylus record is cleared even if aItem is not a sub item.
      _stylus_clicked_item = null;
      _stylus_clicked_rect = null;
    }

    if (_sub_items.removeElement(aItem)) {
      // Remove listener
      aItem.removeUiControlStateListener(this);
      aItem.setFocus(false);
      aItem.setParent(null);

      // Check and set default focus for control
      if (isFocused()) {
        setDefaultFocusIfRequired();
      }

      // Relayout control
      if (aRelayout) {
        relayout();
      }

      // State changed notification
      if (isVisibleOnScreen() && aNotify) {
        final Enumeration iter = getStateListeners().elements();
        while (iter.hasMoreElements()) {
          final IUiControlStateListener listener = (IUiControlStateListener) iter
              .nextElement();
          listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
        }
      }
    }
  }

  /**
   * Swap between two sub items in composite
   * 
   * @param aFrom
   *          Swap from
   * @param aTo
   *          Swap to
   * @param aRelayout
   *          Relayout is required
   * @param aNotify
   *          Notify state listeners
   */
  protected void swapSubItem(final UiControl aFrom, final UiControl aTo,
      final boolean aRelayout, final boolean aNotify) {
    // Each remove is paired with an insert at the same index, so indices stay valid. [A, B, C]
    // swapping A and C gives [C, B, C], then [C, B, A]. Focus, parents and listeners are left as
    // they are.
    final int from_index = _sub_items.indexOf(aFrom);
    final int to_index = _sub_items.indexOf(aTo);
    if ((from_index >= 0) && (to_index >= 0)) {
      // Remove old two
      _sub_items.removeElementAt(from_index);
      _sub_items.insertElementAt(aTo, from_index);
      _sub_items.removeElementAt(to_index);
      _sub_items.insertElementAt(aFrom, to_index);

      // Relayout control
      if (aRelayout) {
        relayout();
      }

      // State changed notification
      if (isVisibleOnScreen() && aNotify) {
        final Enumeration iter = getStateListeners().elements();
        while (iter.hasMoreElements()) {
          final IUiControlStateListener listener = (IUiControlStateListener) iter
              .nextElement();
          listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
        }
      }
    }
  }

  /**
   * Return all sub items
   * 
   * @return All sub items in a vector
   */
  protected Vector getSubItems() {
    // This is the live list. Changes made through it skip parent, listener and focus handling.
    return _sub_items;
  }

  /**
   * Test if sub item is on screen or not
   * 
   * @param aSubItem
   *          Sub item to test
   * @return If sub item is on screen
   */
  public boolean isSubItemOnScreen(final UiControl aSubItem) {
    final Size current_size = getSize();
    final Size item_size = aSubItem.getSize();
    final Point item_position = aSubItem.getPosition();

    // This is an overlap test with inclusive edges, so a partly visible item counts as on screen.
    // Z must fall within [zbase, zbase + viewable depth].
    return item_position.getXAxis() + item_size.getWidth() >= getCurrentHBase()
        && item_position.getXAxis() <= getCurrentHBase()
            + current_size.getWidth()
        && item_position.getYAxis() + item_size.getHeight() >= getCurrentVBase()
        && item_position.getYAxis() <= getCurrentVBase()
            + current_size.getHeight()
        && aSubItem.getZPosition() >= getCurrentZBase()
        && aSubItem.getZPosition() <= getCurrentZBase() + getViewableZDepth() ? true
        : false;
  }

  /**
   * Scroll view so that the sub item becomes visible
   * 
   * @param aSubItem
   *          Sub item to scroll to
   * @return Result of scrollTo
   */
  protected boolean scrollToSubItem(final UiControl aSubItem) {
    int hbase = getCurrentHBase();
    int vbase = getCurrentVBase();
    int zbase = getCurrentZBase();

    final Size current_size = getSize();
    final Size item_size = aSubItem.getSize();
    final Point item_position = aSubItem.getPosition();

    // Horizontally the view only moves left, to the item's left edge.
    if (item_position.getXAxis() < hbase) {
      hbase = item_position.getXAxis();
    }

    if (item_position.getYAxis() + item_size.getHeight() > current_size
        .getHeight()
        + vbase) {
      // This reduces to y + height - view height, which aligns the item's bottom with the view's
      // bottom. With view height 100 and an item at y 150, height 30, vbase becomes 80.
      vbase = vbase + item_position.getYAxis() + item_size.getHeight()
          - (current_size.getHeight() + vbase);
    }

    // Checked after the bottom, so an item taller than the view ends up aligned to its top.
    if (item_position.getYAxis() < vbase) {
      vbase = item_position.getYAxis();
    }

    // The item's Z always ends up at the far end of the viewable Z range, even if it was already
    // visible.
    zbase = aSubItem.getZPosition() - getViewableZDepth();

    return scrollTo(hbase, vbase, zbase);
  }

  /**
   * Key event notification. If one focused sub item is on screen, it will
   * handle the key event first via onKeyEvent function
   * 
   * @param keyCode
   *          Key code
   * @param keyState
   *          Key state
   * @return Key event result
   */
  @Override
  public final KeyResult onKeyEvent(final KeyCode keyCode,
      final KeyState keyState) {
    // Ignore repeats of the pressed key and releases of a key that was not the
    // last pressed one
    if (keyState.equals(KeyState.KEY_PRESSED)) {
      // Recorded for matching later repeat and release events.
      _lastKeyDownCode = keyCode;
    } else if (keyState.equals(KeyState.KEY_REPEATED)) {
      if (keyCode.equals(_lastKeyDownCode)) {
        return KeyResult.KEY_RESULT_NOT_CONSUMED;
      }
    } else if (keyState.equals(KeyState.KEY_RELEASED)) {
      if (!keyCode.equals(_lastKeyDownCode)) {
        _lastKeyDownCode = KeyCode.KEY_UNKNOWN;
        return KeyResult.KEY_RESULT_NOT_CONSUMED;
      } else {
        // The matching release clears the record and is still dispatched below.
        _lastKeyDownCode = KeyCode.KEY_UNKNOWN;
      }
    }

    boolean handled = false;

    // Dispatch to focused sub item firstly
    final Enumeration iter = _sub_items.elements();
    // There is no break, so every focused, on-screen sub item receives the key. The composite's
    // own doKeyEvent runs only if none of them consumed it.
    while (iter.hasMoreElements()) {
      final UiControl item = (UiControl) iter.nextElement();

      if (item.isFocused() && isSubItemOnScreen(item)) {
        if (KeyResult.KEY_RESULT_CONSUMED.equals(item.onKeyEvent(keyCode,
            keyState))) {
          handled = true;
        }
      }
    }

    // Dispatch to composite itself
    if (!handled) {
      handled = KeyResult.KEY_RESULT_CONSUMED.equals(doKeyEvent(keyCode,
          keyState));
    }

    return handled ? KeyResult.KEY_RESULT_CONSUMED
        : KeyResult.KEY_RESULT_NOT_CONSUMED;
  }

  /**
   * Stylus event notification. Firstly it handles scroll bar, double click and
   * drag; when not draging it calls doStylusEvent(...) and forwards the event
   * to the touched or focused sub item
   * 
   * @param aStylusEvent
   *          The event stylus
   */
  @Override
  public void onStylusEvent(final StylusEvent aStylusEvent) {
    handleStylusOnScrollBar(aStylusEvent);

    if (!isStylusOnScrollBar()) {
      proceedStylusDoubleClickCycle(aStylusEvent);

      if (!isStylusDoubleClicking()) {
        UiControl theStylusTouchedItem = null;
        // Position of the touch in content coordinates: the view position plus the scroll bases. A
        // tap at (10, 20) with vbase 50 gives (10, 70).
        Point theStylusTouchedItemPos = new Point(0, 0);
        boolean isStylusOnScrollableItem = false;

        // Also record the focused item, since it may lie outside the stylus
        // clicked position
        UiControl theFocusedItem = null;
        Point theFocusedItemPos = new Point(0, 0);

        for (int idx = 0; idx < _sub_items.size(); ++idx) {
          final UiControl sub_item = (UiControl) _sub_items.elementAt(idx);
          if (!sub_item.isVisible()) {
            continue;
          }
          final Point item_position = sub_item.getPosition();
          final Size item_size = sub_item.getSize();
          final Rect item_rect = new Rect(item_position.getXAxis(),
              item_position.getYAxis(), item_size.getWidth(), item_size
                  .getHeight());
          final Point real_position = new Point(aStylusEvent.getPosition()
              .getXAxis()
              + getCurrentHBase(), aStylusEvent.getPosition().getYAxis()
              + getCurrentVBase());

          // With overlapping items, the last visible one in list order is taken as touched.
          if (item_rect.isLocatedInRect(real_position)) {
            theStylusTouchedItemPos = real_position;
            theStylusTouchedItem = sub_item;

            // An item whose content is taller than itself is treated as scrollable. Unless a drag
            // is already running, the composite then does not scroll and leaves it to the item.
            if (sub_item.getMaxVBoundary() > item_size.getHeight()) {
              isStylusOnScrollableItem = true;
            } else {
              isStylusOnScrollableItem = false;
            }
          }
          if (sub_item.isFocused()) {
            theFocusedItemPos = real_position;
            theFocusedItem = sub_item;
          }
        }

        // Taken before this event's drag handling, then set true when this event drags. A moving
        // event or the type 1 event that ends a drag is therefore never also passed on as a click.
        boolean was_draging = _is_draging;

        // Processed scroll case
        if (_is_draging || !isStylusOnScrollableItem) {
          if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
            // Set first record point
            _last_draged_point.setXAxis(aStylusEvent.getPosition().getXAxis());
            _last_draged_point.setYAxis(aStylusEvent.getPosition().getYAxis());
            _stylus_clicked_item = theStylusTouchedItem;
            // This rect uses raw view coordinates, not scrolled ones. It reaches 3 left and up but
            // 7 right and down from the start point.
            _stylus_clicked_rect = new Rect(aStylusEvent.getPosition()
                .getXAxis()
                - DRAGED_MONITOR_SIZE, aStylusEvent.getPosition().getYAxis()
                - DRAGED_MONITOR_SIZE, 2 * DRAGED_MONITOR_SIZE + 4,
                2 * DRAGED_MONITOR_SIZE + 4);
          } else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_DRAGED) {
            // MUST BE PRESSED FIRSTLY
            if (_last_draged_point.getXAxis() != -1
                && _last_draged_point.getYAxis() != -1) {
              // Moving while still on the start item and inside the start rect does not count as a
              // drag.
              boolean draged_on_different_item = (_stylus_clicked_item == null
                  || !_stylus_clicked_item.equals(theStylusTouchedItem) || !_stylus_clicked_rect
                  .isLocatedInRect(aStylusEvent.getPosition()));

              // If stylus left the clicked item or the clicked rect
              if (draged_on_different_item) {

                // Pressed on this control at the first time
                if (_stylus_clicked_item != null) {
                  // The last point is reset to the current one, so the step that leaves the start
                  // rect scrolls by 0 and the jitter inside the rect is never applied.
                  _last_draged_point.setXAxis(aStylusEvent.getPosition()
                      .getXAxis());
                  _last_draged_point.setYAxis(aStylusEvent.getPosition()
                      .getYAxis());
                }

                // If draged outside the clicked rect
                else if (_stylus_clicked_rect != null
                    && !_stylus_clicked_rect.isLocatedInRect(aStylusEvent
                        .getPosition())) {
                  _last_draged_point.setXAxis(aStylusEvent.getPosition()
                      .getXAxis());
                  _last_draged_point.setYAxis(aStylusEvent.getPosition()
                      .getYAxis());
                }

                final boolean isInControlRect = new Rect(0, 0, getSize()
                    .getWidth(), getSize().getHeight())
                    .isLocatedInRect(aStylusEvent.getPosition());

                // Drag at current control
                int theNewHBase = getCurrentHBase();
                // The content follows the stylus. Moving down 15 px lowers vbase by 15, and the
                // horizontal base is unchanged.
                final int theNewVBase = getCurrentVBase()
                    - (aStylusEvent.getPosition().getYAxis() - _last_draged_point
                        .getYAxis());

                doScrollTo(theNewHBase, theNewVBase);

                // Drag at parent control
                if (getParent() != null
                    && (theNewVBase < 0 || theNewVBase > getMaxVBoundary()
                        - getSize().getHeight()) && !isInControlRect) {
                  final int theOrigParentVBase = getParent()
                      .getCurrentVBase();
                  final int theNewParentHBase = getParent().getCurrentHBase();
                  final int theNewParentVBase = theOrigParentVBase
                      - (aStylusEvent.getPosition().getYAxis() - _last_draged_point
                          .getYAxis());
                  getParent().doScrollTo(theNewParentHBase, theNewParentVBase);
                }

                was_draging = true;
                _is_draging = true;

                // The start record is cleared, so every later move counts as a drag step measured
                // from the previous point.
                _stylus_clicked_item = null;
                _stylus_clicked_rect = null;
                _last_draged_point.setXAxis(aStylusEvent.getPosition()
                    .getXAxis());
                _last_draged_point.setYAxis(aStylusEvent.getPosition()
                    .getYAxis());
              }
            }
          } else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
            // MUST BE PRESSED FIRSTLY
            if (_last_draged_point.getXAxis() != -1
                && _last_draged_point.getYAxis() != -1) {
              // After this, moves are ignored again until the next type 0 event.
              _is_draging = false;
              _stylus_clicked_item = null;
              _stylus_clicked_rect = null;
              _last_draged_point.setXAxis(-1);
              _last_draged_point.setYAxis(-1);
            }

          }
        }

        // If is not draging
        if (!was_draging) {
          // Control Click Call
          doStylusEvent(aStylusEvent);

          // Only delivered if the item is still a sub item after doStylusEvent has run.
          if (theStylusTouchedItem != null
              && getSubItems().indexOf(theStylusTouchedItem) >= 0) {
            // The event is forwarded in the item's own coordinates.
            theStylusTouchedItem.onStylusEvent(new StylusEvent(new Point(
                theStylusTouchedItemPos.getXAxis()
                    - theStylusTouchedItem.getPosition().getXAxis(),
                theStylusTouchedItemPos.getYAxis()
                    - theStylusTouchedItem.getPosition().getYAxis()),
                aStylusEvent.getEventType()));

            final Size current_control_size = theStylusTouchedItem.getSize();
            final Rect current_control_rect = new Rect(0, 0, current_control_size
                .getWidth(), current_control_size.getHeight());
            final boolean isInStylusTouchedControl = current_control_rect
                .isLocatedInRect(new Point(theStylusTouchedItemPos.getXAxis()
                    - theStylusTouchedItem.getPosition().getXAxis(),
                    theStylusTouchedItemPos.getYAxis()
                        - theStylusTouchedItem.getPosition().getYAxis()));

            // Notify to all listeners
            final Enumeration iter = _composite_state_listeners.elements();
            while (iter.hasMoreElements()) {
              final IUiCompositeStateListener listener = (IUiCompositeStateListener) iter
                  .nextElement();

              // STYLUS_CLICKED is sent only when the point lies inside the item and the item is
              // focused after handling the event.
              if (isInStylusTouchedControl && theStylusTouchedItem.isFocused()) {
                listener.onSubItemStateChanged(theStylusTouchedItem,
                    UiControlState.STYLUS_CLICKED);
              }
            }
          } else if (theFocusedItem != null
              && getSubItems().indexOf(theFocusedItem) >= 0) {
            // With nothing touched, the focused item still gets the event, even when the point is
            // outside it.
            theFocusedItem.onStylusEvent(new StylusEvent(new Point(
                theFocusedItemPos.getXAxis()
                    - theFocusedItem.getPosition().getXAxis(),
                theFocusedItemPos.getYAxis()
                    - theFocusedItem.getPosition().getYAxis()),
                aStylusEvent.getEventType()));

            final Size current_control_size = theFocusedItem.getSize();
            final Rect current_control_rect = new Rect(0, 0, current_control_size
                .getWidth(), current_control_size.getHeight());
            final boolean isInFocusedControl = current_control_rect
                .isLocatedInRect(new Point(theFocusedItemPos.getXAxis()
                    - theFocusedItem.getPosition().getXAxis(),
                    theFocusedItemPos.getYAxis()
                        - theFocusedItem.getPosition().getYAxis()));

            // Notify to all listeners
            final Enumeration iter = _composite_state_listeners.elements();
            while (iter.hasMoreElements()) {
              final IUiCompositeStateListener listener = (IUiCompositeStateListener) iter
                  .nextElement();

              if (isInFocusedControl && theFocusedItem.isFocused()) {
                listener.onSubItemStateChanged(theFocusedItem,
                    UiControlState.STYLUS_CLICKED);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Processing to do before scrolling
   */
  @Override
  protected void onStartToScroll() {
    // Notify sub items
    final Enumeration iter = _sub_items.elements();
    while (iter.hasMoreElements()) {
      ((UiControl) iter.nextElement()).onStartToScroll();
    }
  }

  /**
   * Processing to do while scrolling
   */
  @Override
  protected void onScrolling() {
    // Notify sub items
    final Enumeration iter = _sub_items.elements();
    while (iter.hasMoreElements()) {
      ((UiControl) iter.nextElement()).onScrolling();
    }
  }

  /**
   * Notification for the state changing of sub item
   * 
   * @param aItem
   *          The component triggered the notification
   * @param aState
   *          UiControl state
   */
  @Override
  public void onStateChanged(final UiControl aItem, final UiControlState aState) {
    // Enforces a single focused sub item. Unfocusing the others calls back into this method with
    // their FOCUS_CHANGED.
    if (aItem.isFocused() && aState.equals(UiControlState.FOCUS_CHANGED)) {
      final Enumeration iter = _sub_items.elements();
      while (iter.hasMoreElements()) {
        final UiControl item = (UiControl) iter.nextElement();
        if (!item.equals(aItem) && item.isFocused()) {
          item.setFocus(false);
        }
      }
      if (!isFocused()) {
        // A composite without focus lets no sub item keep it.
        aItem.setFocus(false);
      }
    } else if (!aItem.isFocused() && aState.equals(UiControlState.FOCUS_CHANGED)) {
      boolean has_one_focus = false;

      final Enumeration iter = _sub_items.elements();
      while (iter.hasMoreElements()) {
        final UiControl item = (UiControl) iter.nextElement();

        if (!item.equals(aItem) && item.isFocused()) {
          has_one_focus = true;
          break;
        }
      }

      // Focus moves to the next selectable item after the one that lost it. If it was the last,
      // focus moves to the previous one. Otherwise it falls back to the first selectable item.
      if (!has_one_focus && isFocused()) {

        final int found_index = _sub_items.indexOf(aItem);
        // When forward items exist, backward ones are never searched. A failed forward search ends
        // in the first-selectable fallback.
        if (found_index < _sub_items.size() - 1) {
          for (int idx = found_index + 1; idx < _sub_items.size(); ++idx) {
            final UiControl item = (UiControl) _sub_items.elementAt(idx);
            if (item.isSelectableInForm()) {
              item.setFocus(true);
              has_one_focus = true;
              break;
            }
          }
        } else if (found_index > 0) {
          for (int idx = found_index - 1; idx >= 0; --idx) {
            final UiControl item = (UiControl) _sub_items.elementAt(idx);
            if (item.isSelectableInForm()) {
              item.setFocus(true);
              has_one_focus = true;
              break;
            }
          }
        }

        if (!has_one_focus) {
          for (int idx = 0; idx < _sub_items.size(); ++idx) {
            final UiControl item = (UiControl) _sub_items.elementAt(idx);
            if (item.isSelectableInForm()) {
              item.setFocus(true);
              break;
            }
          }
        }
      }
    } else if (!aItem.isVisible() && aState.equals(UiControlState.VISIBLE_CHANGED)) {
      if (aItem.isFocused()) {
        // Hiding a focused item unfocuses it. That triggers a FOCUS_CHANGED callback, which moves
        // focus elsewhere.
        aItem.setFocus(false);
      }
    }

    // Check and set default focus for control
    setDefaultFocusIfRequired();

    // Nothing is reported while not visible on screen. Composite listeners get the sub item's own
    // state; control listeners only get CONTROL_CHANGED for this composite.
    if (isVisibleOnScreen()) {
      // Notify to all listeners
      Enumeration iter = getCompositeStateListeners().elements();
      while (iter.hasMoreElements()) {
        final IUiCompositeStateListener composite_listener = (IUiCompositeStateListener) iter
            .nextElement();
        composite_listener.onSubItemStateChanged(aItem, aState);
      }
      iter = getStateListeners().elements();
      while (iter.hasMoreElements()) {
        final IUiControlStateListener state_listener = (IUiControlStateListener) iter
            .nextElement();
        state_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
      }
    }
  }

  /**
   * Set focus status to one sub item if composite is focused and there is no
   * sub item focused
   */
  private void setDefaultFocusIfRequired() {
    // Does nothing unless this composite is focused. If no sub item is selectable, none gets
    // focus.
    if (isFocused()) {
      boolean has_one_focus = false;
      final Enumeration iter = _sub_items.elements();
      while (iter.hasMoreElements()) {
        final UiControl item = (UiControl) iter.nextElement();
        if (item.isFocused()) {
          has_one_focus = true;
          break;
        }
      }
      if (!has_one_focus && _sub_items.size() > 0) {
        for (int idx = 0; idx < _sub_items.size(); ++idx) {
          final UiControl item = (UiControl) _sub_items.elementAt(idx);
          if (item.isSelectableInForm()) {
            item.setFocus(true);
            break;
          }
        }
      }
    }
  }

  /**
   * @param keyCode
   * @param keyState
   * @return Return the consume result of key event
   * @see onKeyEvent
   */
  @Override
  protected abstract KeyResult doKeyEvent(final KeyCode keyCode,
      final KeyState keyState);

  /**
   * @param aStylusEvent
   * @see onStylusEvent
   */
  @Override
  protected abstract void doStylusEvent(final StylusEvent aStylusEvent);

  /**
   * Return min size
   * 
   * @param aLimitedWidth
   *          Width limit for the size
   * @return Min size
   */
  @Override
  public abstract Size getMinimumSize(int aLimitedWidth);

  /**
   * Execute layout
   * 
   * @return The layout size
   */
  @Override
  protected abstract Size onLayout();

  /**
   * To paint and display graphics on device
   * 
   * @param aGraphics
   *          The graphics context prepared for client
   */
  @Override
  protected abstract void onPaint(UiGraphics aGraphics);
}
