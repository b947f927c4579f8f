/*
 * Arranges GridItem children into equal cells, a fixed number of columns wide, filled row by row
 * in the order the items were added, with hidden items taking no cell. Items are kept in
 * _grid_items and also registered as sub-items of the UiComposite base. onLayout sizes and places
 * them, getMinimumSize measures them, and onPaint draws those on screen. Arrow keys and stylus
 * taps move focus through getNextFocusedItem or a hit test, and Enter or a tap released on the
 * focused item is reported to the IGridListener. setColumn and setRow relayout first and then
 * notify the state listeners and the grid listener.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// INTERNAL CLASS DECLEARATION
/**
 * Grid 控制件是一个排列整齐的项目集合。
 * 
 * 该控制件用于在有限的屏幕空间内展现大量的图标项目。
 * 
 * 默认情况下整齐的栏排列情况为3X3,当前栏配置类型可以通过调用 {@link #setColumn} 与 {@link #setRow} 函数调节。
 */
public class Grid extends UiComposite
{
    
    /**
     * Insertion order fixes each visible item's cell, its left/right navigation order and its
     * hit-test order; addGridItem, removeGridItem and clearAll keep it in step with the
     * composite's sub-item list.
     */
    private Vector _grid_items;
    
    /**
     * Cells per row; it divides widths and item counts throughout, so a value of zero makes those
     * integer divisions throw ArithmeticException.
     */
    private int _column;
    
    /**
     * Rows that share the control's height in onLayout and the number of rows getMinimumSize
     * measures; layout itself keeps placing items below this many rows.
     */
    private int _row;
    
    /**
     * May be null, in which case column, row and selection events are simply not reported.
     */
    private IGridListener _listener;

    /**
     * 构造函数，新建对象实例
     */
    public Grid()
    {
        // Create private data
        _grid_items = new Vector();
        // The default arrangement is 3 columns by 3 rows.
        _column = 3;
        _row = 3;
        _listener = null;
    }

    // MEMBER FUNCTIONS
    /**
     * 设置Grid监听器
     * @param aListener 指定Grid监听器. 在出现控制件事件时该监听器会接收到通知
     */
    public void setGridListener(IGridListener aListener)
    {
        _listener = aListener;
    }

    /**
     * 重置栏配置列值
     * @param column 指定新的栏配置列值
     */
    public void setColumn(int column)
    {
        // Setting the current value again returns at once, with no relayout and no notifications.
        if (_column != column)
        {
            _column = column;
            // Relayout
            relayout();
            // Notify state change
            Enumeration iter = getStateListeners().elements();
            // Layout is redone before anyone is told, so state listeners and then the grid
            // listener see the new arrangement.
            while (iter.hasMoreElements())
            {
                IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
                listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
            }
            if (_listener != null)
            {
                _listener.onGridColumnChanged(column);
            }
        }
    }

    /**
     * 获取当前使用的栏配置列值
     * @return 当前使用的栏配置列值
     */
    public int getColumn()
    {
        return _column;
    }

    /**
     * 重置栏配置行值
     * @param row 新的栏配置行值
     */
    public void setRow(int row)
    {
        // Same sequence as setColumn: change only on a new value, relayout, notify state
        // listeners, then the grid listener.
        if (_row != row)
        {
            _row = row;
            // Relayout
            relayout();
            // Notify state change
            Enumeration iter = getStateListeners().elements();
            while (iter.hasMoreElements())
            {
                IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
                listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
            }
            if (_listener != null)
            {
                _listener.onGridRowChanged(row);
            }
        }
    }

    /**
     * 获取当前使用的栏配置行值
     * @return 当前使用的栏配置行值
     */
    public int getRow()
    {
        return _row;
    }

    /**
     * 设置控制件位置
     * @param aPoint 新的控制件位置
     */
    @Override
    public void setPosition(Point aPoint)
    {
        // The public form does both the relayout and the notification.
        setPosition(aPoint, true, true);
    }

    /**
     * 设置控制件位置
     * @param aPoint 新的控制件位置
     * @param aRelayout 指示是否需要执行新的布局
     * @param aNotify 是否通知监听此控制件的事件
     */
    @Override
    protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify)
    {
        // Invode super class method
        super.setPosition(aPoint, aRelayout, aNotify);
    }

    /**
     * 设置控制件大小
     * @param aSize 新的控制件大小
     */
    @Override
    public void setSize(Size aSize)
    {
        // As with setPosition, the public form does both the relayout and the notification.
        setSize(aSize, true, true);
    }

    /**
     * 设置控制件大小
     * @param aSize 新的控制件大小
     * @param aRelayout 指示是否需要执行新的布局
     * @param aNotify 是否通知监听此控制件的事件
     */
    @Override
    protected void setSize(Size aSize, boolean aRelayout, boolean aNotify)
    {
        // Invode super class method
        super.setSize(aSize, aRelayout, aNotify);
    }

    /**
     * 为该Grid增加指定项目
     * @param aItem 需要增加到Grid的项目
     */
    public void addGridItem(GridItem aItem)
    {
        // The item is appended to _grid_items, so it takes the next cell after the existing
        // visible items, and is then handed to the composite with both flags set.
        _grid_items.addElement(aItem);
        super.addSubItem(aItem, true, true);
    }

    /**
     * 从Grid中移除指定项目
     * @param aItem 需要从Grid中移除项目
     */
    public void removeGridItem(GridItem aItem)
    {
        // Later items each move back one cell at the next layout, since cells come from list
        // position.
        _grid_items.removeElement(aItem);
        super.removeSubItem(aItem, true, true);
    }

    /**
     * 从Grid中清除所有项目
     */
    public void clearAll()
    {
        _grid_items.removeAllElements();
        // The composite removal runs with both flags off, so the single relayout and state
        // notification below happen once for the whole clear; the grid listener is not called.
        super.removeAllSubItems(false, false);
        // Relayout
        relayout();
        // Notify state change
        Enumeration iter = getStateListeners().elements();
        while (iter.hasMoreElements())
        {
            IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
            listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
        }
    }

    /**
     * 获取当前被聚焦的项目
     * @return 被聚焦的项目,若聚焦在Grid上，或当前没有项目被聚焦，则返回null
     */
    public GridItem getSelectedGridItem()
    {
        // Every item is checked with no early exit, so if several report focus the last one in
        // list order is returned; hidden items are included, and null means none is focused.
        GridItem item = null;
        Enumeration iter = _grid_items.elements();
        while (iter.hasMoreElements())
        {
            GridItem tmp = (GridItem) iter.nextElement();
            if (tmp.isFocused())
            {
                item = tmp;
            }
        }
        return item;
    }

    /**
     * 获取最小适应尺寸
     * @param aLimitedWidth 限制的宽度值
     * @return 最小适应尺寸
     */
    @Override
    public Size getMinimumSize(int aLimitedWidth)
    {
        // Create data
        Size minimum = new Size();
        // Only as many rows as getRow() are measured; visible items beyond column × row cells are
        // ignored.
        int[] row_width = new int[getRow()];
        int[] row_height = new int[getRow()];

        // Clear row with current
        int idx;
        for(idx = 0; idx < getRow(); idx ++)
        {
            row_width[idx] = 0;
            row_height[idx] = 0;
        }
        int item_index = 0;
        Enumeration iter = _grid_items.elements();
        while(iter.hasMoreElements())
        {
            UiControl item_control = (UiControl) iter.nextElement();
            if(!item_control.isVisible())
            {
                continue;
            }

            // Get minimum size
            Size item_size = item_control.getMinimumSize((aLimitedWidth > 0) ? (aLimitedWidth / getColumn()) : 0);
            // The row comes from the count of visible items seen so far: with 3 columns the fifth
            // visible item (index 4) is in row 1, and with 3 rows the tenth (index 9) gives row 3
            // and stops the scan.
            int row_index = (item_index / getColumn());
            if(row_index >= getRow())
            {
                break;
            }
            // Only visible items advance the counter, matching onLayout, where hidden items take
            // no cell.
            item_index ++;

            // Calculate row size
            row_width[row_index] += item_size.getWidth();
            // A row is as tall as its tallest item.
            row_height[row_index] = (row_height[row_index] > item_size.getHeight()) ? row_height[row_index] : item_size.getHeight();
        }

        // Calculate minimum
        minimum.setWidth(0);
        minimum.setHeight(0);
        for(idx = 0; idx < getRow(); idx ++)
        {
            // Width is the widest row and height the sum of row heights, e.g. rows 150 wide × 40
            // high and 90 wide × 30 high give 150 × 70.
            minimum.setWidth((minimum.getWidth() > row_width[idx]) ? minimum.getWidth() : row_width[idx]);
            minimum.setHeight(minimum.getHeight() + row_height[idx]);
        }

        // Force the limited width 
        if(aLimitedWidth > 0)
        {
            // A positive limit replaces the computed width outright, so the result can be wider or
            // narrower than the content.
            minimum.setWidth(aLimitedWidth);
        }
        return minimum;
    }

    /**
     * 事件执行函数
     * @param keyCode 所输入的键值
     * @param keyState 输入时的状态
     * @return 返回该按键事件是否被消耗
     */
    @Override
    protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState)
    {
        // Create data
        boolean handled = false;
        // All four arrows follow one pattern: on press or repeat, pick the target, scroll it into
        // view, then focus it; the key is consumed only when a target exists, so releases and keys
        // with no target are left unconsumed.
        if(keyCode.equals(KeyCode.KEY_UP))
        {
            if(keyState.equals(KeyState.KEY_PRESSED) ||
               keyState.equals(KeyState.KEY_REPEATED))
            {
                GridItem nextFocusedItem = getNextFocusedItem(keyCode);
                if(nextFocusedItem != null)
                {
                    // Scrolling happens before the focus change.
                    scrollToSubItem(nextFocusedItem);
                    nextFocusedItem.setFocus(true);
                    handled = true;
                }
            }
        }
        else if(keyCode.equals(KeyCode.KEY_DOWN))
        {
            if(keyState.equals(KeyState.KEY_PRESSED) ||
               keyState.equals(KeyState.KEY_REPEATED))
            {
                GridItem nextFocusedItem = getNextFocusedItem(keyCode);
                if(nextFocusedItem != null)
                {
                    scrollToSubItem(nextFocusedItem);
                    nextFocusedItem.setFocus(true);
                    handled = true;
                }
            }
        }
        else if(keyCode.equals(KeyCode.KEY_LEFT))
        {
            if(keyState.equals(KeyState.KEY_PRESSED) ||
               keyState.equals(KeyState.KEY_REPEATED))
            {
                GridItem nextFocusedItem = getNextFocusedItem(keyCode);
                if(nextFocusedItem != null)
                {
                    scrollToSubItem(nextFocusedItem);
                    nextFocusedItem.setFocus(true);
                    handled = true;
                }
            }
        }
        else if(keyCode.equals(KeyCode.KEY_RIGHT))
        {
            if(keyState.equals(KeyState.KEY_PRESSED) ||
               keyState.equals(KeyState.KEY_REPEATED))
            {
                GridItem nextFocusedItem = getNextFocusedItem(keyCode);
                if(nextFocusedItem != null)
                {
                    scrollToSubItem(nextFocusedItem);
                    nextFocusedItem.setFocus(true);
                    handled = true;
                }
            }
        }
        else if(keyCode.equals(KeyCode.KEY_ENTER))
        {
            // Only a press reports a selection, and only for the first focused item in list order,
            // which can differ from getSelectedGridItem when several are focused.
            if(keyState.equals(KeyState.KEY_PRESSED))
            {
                Enumeration iter = _grid_items.elements();
                while(iter.hasMoreElements())
                {
                    GridItem item = (GridItem) iter.nextElement();
                    if(item.isFocused())
                    {
                        if(_listener != null)
                        {
                            _listener.onGridItemSelected(item);
                        }
                        break;
                    }
                }
            }
            // Enter is consumed in every state, even when nothing is focused or no listener is
            // set.
            handled = true;
        }
        return ((handled) ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED);
    }

    /**
     * 事件执行函数
     * @param aStylusEvent 所输入笔迹事件
     */
    @Override
    protected void doStylusEvent(StylusEvent aStylusEvent)
    {
        // Event type 0: pen down
        if(aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED)
        {
            // Focus the container
            setFocus(true);
            // Find the item contained
            for(int idx = 0; idx < _grid_items.size(); idx ++)
            {
                // On press the grid itself takes focus first, then the first visible item whose
                // rectangle holds the point is focused and the scan ends.
                GridItem item = (GridItem) _grid_items.elementAt(idx);
                if(!item.isVisible())
                {
                    continue;
                }
                
                // Item location and size 
                Point item_position = item.getPosition();
                Size item_size = item.getSize();
                Rect item_rect = new Rect(item_position.getXAxis(), item_position.getYAxis(),
                                          item_size.getWidth(), item_size.getHeight());
                // Construct the real position
                Point real_position = new Point(aStylusEvent.getPosition().getXAxis() + getCurrentHBase(),
                                                aStylusEvent.getPosition().getYAxis() + getCurrentVBase());
                // The touch point is shifted by getCurrentHBase and getCurrentVBase to compare it
                // in the same space as item positions from onLayout; a tap on the item already
                // focused changes nothing.
                if(item_rect.isLocatedInRect(real_position) && !item.isFocused())
                {
                    item.setFocus(true);
                    break;
                }
            }
        }
        // Event type 1: pen up
        else if(aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED)
        {
            // Item selected
            GridItem item = getSelectedGridItem();
            // Selection fires only when the release lands inside the focused item, so pressing an
            // item and releasing outside it reports nothing.
            if(item != null)
            {
                // Item location and size 
                Point item_position = item.getPosition();
                Size item_size = item.getSize();
                Rect item_rect = new Rect(item_position.getXAxis(), item_position.getYAxis(),
                                          item_size.getWidth(), item_size.getHeight());
                // Construct the real position
                Point real_position = new Point(aStylusEvent.getPosition().getXAxis() + getCurrentHBase(),
                                                aStylusEvent.getPosition().getYAxis() + getCurrentVBase());
                if(item_rect.isLocatedInRect(real_position))
                {
                    if(_listener != null)
                    {
                        _listener.onGridItemSelected(item);
                    }
                }
            }
        }
    }

    /**
     * 控制件绘制函数
     * @param graphics 控制件绘制对象
     */
    @Override
    protected void onPaint(UiGraphics graphics)
    {
        Enumeration iter = _grid_items.elements();
        while(iter.hasMoreElements())
        {
            UiControl item = (UiControl) iter.nextElement();
            // Items are drawn in list order, and only those isSubItemOnScreen accepts.
            if(isSubItemOnScreen(item))
            {
                item.paint(graphics);
            }
        }
    }

    /**
     * 布局函数
     * @return 布局之后真实的大小
     */
    @Override
    protected Size onLayout()
    {
        // Create data
        Size max_boundry = new Size();
        // Cells split the current size evenly with integer division, e.g. 240 × 300 at 3 × 3 gives
        // 80 × 100 and drops any remainder.
        Size current_size = getSize();

        // Get the block width and height
        int block_width = current_size.getWidth() / getColumn();
        int block_height = current_size.getHeight() / getRow();
        // Layout the grid with the column and row
        int current_column = 0;
        int current_row = 0;
        // The boundary starts at the current size and only grows.
        max_boundry.setWidth(current_size.getWidth());
        max_boundry.setHeight(current_size.getHeight());

        // Calculate the row count
        Enumeration iter = _grid_items.elements();
        while(iter.hasMoreElements())
        {
            // This first pass only finds the height needed for every visible item, e.g. 11 visible
            // items at 3 columns fill 4 rows, needing 400 against a height of 300.
            GridItem item = (GridItem) iter.nextElement();
            if(!item.isVisible())
            {
                continue;
            }

            // Calculate the row for grid
            if(block_height * current_row + block_height > max_boundry.getHeight())
            {
                max_boundry.setHeight(block_height * current_row + block_height);
            }
            // The column wraps to 0 after the last one, and only then does the row advance.
            current_column = (current_column + 1) % getColumn();
            if(current_column == 0)
            {
                current_row ++;
            }
        }

        // Calculate the width for more scroll bar if grid is the root window
        if((getParent() == null)&&(max_boundry.getHeight() > current_size.getHeight()))
        {
            // Add more scrollbar width
            block_width -= ResourceConfiguration.COMMON.Value_Scrollbar_Width;
        }

        // Layout the grid with the column and row
        current_column = 0;
        // Between the passes, a grid with no parent whose content is taller than its size has the
        // ResourceConfiguration scrollbar width taken off each cell's width; this pass then sizes
        // and places each visible item.
        current_row = 0;
        iter = _grid_items.elements();
        while(iter.hasMoreElements())
        {
            GridItem item = (GridItem) iter.nextElement();
            if(!item.isVisible())
            {
                continue;
            }
            // Force the item size
            item.setSize(new Size(block_width, block_height));
            // An item in column 2, row 1 with 80 × 100 cells is set 80 × 100 at (160, 100).
            item.setPosition(new Point((current_column % getColumn()) * block_width, block_height * current_row));
            // Update the boundary
            if(block_height * current_row + block_height > max_boundry.getHeight())
            {
                // The same steps as the first pass, so the boundary ends up unchanged by this
                // pass.
                max_boundry.setHeight(block_height * current_row + block_height);
            }
            // Column row step
            current_column = (current_column + 1) % getColumn();
            if(current_column == 0)
            {
                current_row ++;
            }
        }
        // The width is the current width, and the height covers every row; a height above the
        // current one is what has to scroll.
        return max_boundry;
    }

    /**
     * 获取下一个可聚焦的项目
     * @param aKeyCode 指定当前的操作方向
     * @return 下一个可聚焦的项目，如聚焦项目已经处于该方向的末尾且Grid为根容器，则循环至另一端查找目标项目；若无项目可聚焦则返回null.
     */
    private GridItem getNextFocusedItem(KeyCode aKeyCode)
    {
        // Create data
        int x = -1; 
        // Both counters start at -1 so the first visible item lands at cell 0,0.
        int y = -1; 
        int current_focus_x = -1;
        int current_focus_y = -1;
        // Maps "x,y" keys to visible items so vertical moves can look up a column directly.
        Hashtable item_table = new Hashtable();

        // Collect the column and row count
        Enumeration iter = _grid_items.elements();
        while(iter.hasMoreElements())
        {
            UiControl item = (UiControl) iter.nextElement();
            // Skip invisible items
            if(!item.isVisible())
            {
                continue;
            }

            // Current step
            x = (x + 1) % getColumn();
            // The row advances whenever the column wraps to 0, including for the first item.
            if(x == 0)
            {
                y ++;
            }
            // Add 
            item_table.put(Integer.toString(x) + "," + Integer.toString(y), item);
            // Cuttent focus
            if(item.isFocused())
            {
                // If several items are focused, the last one sets the start cell.
                current_focus_x = x;
                current_focus_y = y;
            }
        }

        // Check again
        if((x < 0)||(y < 0))
        {
            // Counters still at -1 mean no item is visible, so there is nothing to focus.
            return null;
        }
        // With nothing focused, any direction returns the first visible item.
        if((current_focus_x < 0) || (current_focus_y < 0))
        {
            // Return the first
            return (GridItem) (item_table.get("0,0"));
        }

        // Each step
        GridItem nextFocusedItem = null;
        if(aKeyCode.equals(KeyCode.KEY_UP))
        {
            // Calculate the Y from current 
            int max_row = (_grid_items.size() + getColumn() - 1) / getColumn();
            // max_row divides the count of all items, hidden ones included, rounding up, e.g. 10
            // items at 3 columns give 4; up then looks at earlier rows in the same column and
            // takes the nearest one present.
            int row ;
            for(row = current_focus_y - 1; row >= 0; row --)
            {
                GridItem candidate = (GridItem) item_table.get(Integer.toString(current_focus_x) + "," + Integer.toString(row));
                if(candidate != null)
                {
                    nextFocusedItem = candidate;
                    break;
                }
            }
            // Check the container
            if((nextFocusedItem == null)&&(getParent() == null))
            {
                // The root container with scroll should move to the last row
                for(row = max_row - 1; row > current_focus_y; row --)
                {
                    // Only a grid with no parent wraps, scanning from the last row up to just
                    // below the current one: with 8 visible items in 3 columns and focus at (2,0),
                    // cell (2,2) is empty, so (2,1) is chosen.
                    GridItem candidate = (GridItem) item_table.get(Integer.toString(current_focus_x) + "," + Integer.toString(row));
                    if(candidate != null)
                    {
                        nextFocusedItem = candidate;
                        break;
                    }
                }
            }
        }
        else if(aKeyCode.equals(KeyCode.KEY_DOWN))
        {
            // Calculate the Y from current
            int max_row = (_grid_items.size() + getColumn() - 1) / getColumn();
            int row ;
            // Down takes the nearest item below in the same column, up to max_row.
            for(row = current_focus_y + 1; row < max_row; row ++)
            {
                GridItem candidate = (GridItem) item_table.get(Integer.toString(current_focus_x) + "," + Integer.toString(row));
                if(candidate != null)
                {
                    nextFocusedItem = candidate;
                    break;
                }
            }
            // Check the container
            if((nextFocusedItem == null)&&(getParent() == null))
            {
                // The root container with scroll should move to the top row
                for(row = 0; row < current_focus_y; row ++)
                {
                    // A grid with no parent wraps from the top row down to just above the current
                    // one, so the highest item in the column wins.
                    GridItem candidate = (GridItem) item_table.get(Integer.toString(current_focus_x) + "," + Integer.toString(row));
                    if(candidate != null)
                    {
                        nextFocusedItem = candidate;
                        break;
                    }
                }
            }
        }
        else if(aKeyCode.equals(KeyCode.KEY_LEFT))
        {
            // Current focused item
            int grid_item_index = _grid_items.indexOf(item_table.get(Integer.toString(current_focus_x) + "," + Integer.toString(current_focus_y)));
            // Left and right step through list order rather than the cell map, skipping hidden
            // items, so left from a row's first cell reaches the previous row's last item.
            int idx ;
            for(idx = grid_item_index - 1; idx >= 0; idx --)
            {
                GridItem candidate = (GridItem) _grid_items.elementAt(idx);
                // Check it's visible
                if(candidate.isVisible())
                {
                    nextFocusedItem = candidate;
                    break;
                }
            }
            // Check the container
            if((nextFocusedItem == null)&&(getParent() == null))
            {
                // The root container with scroll should move to the last item
                for(idx = _grid_items.size() - 1; idx > grid_item_index; idx --)
                {
                    // A grid with no parent wraps to the last visible item after the current one.
                    GridItem candidate = (GridItem) _grid_items.elementAt(idx);
                    // Check it's visible
                    if(candidate.isVisible())
                    {
                        nextFocusedItem = candidate;
                        break;
                    }
                }
            }
        }
        else if(aKeyCode.equals(KeyCode.KEY_RIGHT))
        {
            // Current focused item
            int grid_item_index = _grid_items.indexOf(item_table.get(Integer.toString(current_focus_x) + "," + Integer.toString(current_focus_y)));
            int idx ;
            // Right takes the next visible item after the focused one in list order.
            for(idx = grid_item_index + 1; idx < _grid_items.size(); idx ++)
            {
                GridItem candidate = (GridItem) _grid_items.elementAt(idx);
                // Check it's visible
                if(candidate.isVisible())
                {
                    nextFocusedItem = candidate;
                    break;
                }
            }
            // Check the container
            if((nextFocusedItem == null)&&(getParent() == null))
            {
                // The root container with scroll should move to the first item
                for(idx = 0; idx < grid_item_index; idx ++)
                {
                    // A grid with no parent wraps to the first visible item before the current
                    // one.
                    GridItem candidate = (GridItem) _grid_items.elementAt(idx);
                    // Check it's visible
                    if(candidate.isVisible())
                    {
                        nextFocusedItem = candidate;
                        break;
                    }
                }
            }
        }
        // Null here, e.g. at an edge in a grid that has a parent, makes doKeyEvent leave the key
        // unconsumed.
        return nextFocusedItem;
    }
}
