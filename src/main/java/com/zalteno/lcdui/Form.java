/*
 * Arranges child controls either in a vertical stack (auto-resize layout) or at the positions they
 * already hold (fixed-size layout). It also reports how tall the content is for scrolling, paints
 * the children that are on screen, and moves focus between them with the up and down keys.
 * onLayout sizes and places the children. getMinimumSize computes the same stack height without
 * moving anything. onStateChanged re-stacks the children after one of them changes size. Every
 * stacking pass follows one rule: top padding, then each visible child's height, then an image gap
 * between two consecutive visible ImageItems or the item gap otherwise, then bottom padding only
 * when at least one child is visible.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Size;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Form component. Can contain multiple typed items.
 */
public class Form extends UiComposite
{
    /// form layout style

    public static FormLayout LAYOUT_AUTO_RESIZE = new FormLayout(0);
    /**
     * The two shared layout values are compared with FormLayout.equals, which looks only at the
     * mode, so any FormLayout built with mode 1 counts as fixed-size.
     */
    public static FormLayout LAYOUT_FIXED_SIZE  = new FormLayout(1);

    /// layout and appearance

    private FormLayout _layout = LAYOUT_AUTO_RESIZE;
    /**
     * The paddings and gaps are read through their getters in getMinimumSize, onLayout and
     * onStateChanged, so all three passes stack children the same way.
     */
    private int _padding_top    = 20;
    private int _padding_bottom = 20;
    private int _item_gap       = 20;
    private int _image_gap      = 20;
    /**
     * Horizontal inset applied on both sides of each non-composite child, so such a child is
     * placed at x = 10 and is 20 narrower than the block width; UiComposite children get no inset.
     */
    private int SINGLE_CONTROL_H_PADDING = 10;

    /**
     * Constructor
     */
    public Form()
    {
        _layout = LAYOUT_AUTO_RESIZE;
    }

    /**
     * Constructor
     * @param aLayout layout style
     */
    public Form(FormLayout aLayout)
    {
        // onLayout treats any layout not equal to LAYOUT_FIXED_SIZE as auto stacking, while
        // onStateChanged re-stacks only for LAYOUT_AUTO_RESIZE, so a mode other than 0 or 1 is
        // laid out by stacking but is not re-stacked when a child's size changes.
        _layout = aLayout;
    }

    /**
     * Set padding in top level
     * @param aPaddingTop padding in top level
     */
    public void setPaddingTop(int aPaddingTop)
    {
        // Only stores the value; it takes effect the next time a layout, minimum-size or
        // size-change pass reads it.
        _padding_top = aPaddingTop;
    }

    /**
     * Get padding in top level
     * @return padding in top level
     */
    public int getPaddingTop()
    {
        return _padding_top;
    }

    /**
     * Set padding in bottom level
     * @param aPaddingBottom padding in bottom level
     */
    public void setPaddingBottom(int aPaddingBottom)
    {
        _padding_bottom = aPaddingBottom;
    }

    /**
     * Get padding in bottom level
     * @return padding in bottom level
     */
    public int getPaddingBottom()
    {
        return _padding_bottom;
    }

    /**
     * Set gap between form items
     * @param aGap gap between form items
     */
    public void setFormItemGap(int aGap)
    {
        _item_gap = aGap;
    }

    /**
     * Get gap between form items
     * @return gap between form items
     */
    public int getFormItemGap()
    {
        return _item_gap;
    }

    /**
     * Set gap between image items
     * @param aGap gap between image items
     */
    public void setImageItemGap(int aGap)
    {
        _image_gap = aGap;
    }

    /**
     * Get gap between image items
     * @return gap between image items
     */
    public int getImageItemGap()
    {
        return _image_gap;
    }

    /**
     * Get layout style
     * @return layout style
     */
    public FormLayout getLayout()
    {
        return _layout;
    }

    /**
     * Set component position
     * @param aPoint component position
     */
    public void setPosition(Point aPoint)
    {
        // The public entry point always asks for both relayout and notification.
        this.setPosition(aPoint, true, true);
    }

    /**
     * Set component position with option
     * @param aPoint   component position
     * @param aRelayout notify layout recalculation option
     * @param aNotify notify option
     */
    protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify)
    {
        super.setPosition(aPoint, aRelayout, aNotify);
    }

    /**
     * Set component size
     * @param aSize component size
     */
    public void setSize(Size aSize)
    {
        // As with setPosition, the public overload always passes true for both relayout and
        // notify.
        this.setSize(aSize, true, true);
    }

    /**
     * Set component size with option
     * @param aSize     component size
     * @param aRelayout notify layout recalculation option
     * @param aNotify   notify option
     */
    protected void setSize(Size aSize, boolean aRelayout, boolean aNotify)
    {
        // The superclass applies the new form size first, so each child's relayout below runs
        // after the form already has its new size.
        super.setSize(aSize, aRelayout, aNotify);

        // Each child relayouts, visible or not.
        for (int idx = 0; idx < this.getControlCount(); idx++) {
            this.getControl(idx).relayout();
        }
    }

    /**
     * Add control in form. Special API for Form.
     * @param aControl form control
     */
    public void addControl(UiControl aControl)
    {
        // Each form-specific add, insert and remove call goes to the composite's sub-item API with
        // relayout and notify both set.
        super.addSubItem(aControl, true, true);
    }

    /**
     * Insert control in form at index. Special API for Form.
     * @param aControl form control
     * @param aIndex position
     */
    public void insertControl(UiControl aControl, int aIndex)
    {
        super.insertSubItem(aControl, aIndex, true, true);
    }

    /**
     * Remove control from form. Special API for Form.
     * @param aControl form control
     */
    public void removeControl(UiControl aControl)
    {
        super.removeSubItem(aControl, true, true);
    }

    /**
     * Remove all controls from form. Special API for Form.
     */
    public void removeAllControls()
    {
        super.removeAllSubItems(true, true);
    }

    /**
     * Scroll to control. Special API for Form.
     * @param aControl form control
     */
    public void scrollToControl(UiControl aControl)
    {
        this.scrollToSubItem(aControl);
    }

    /**
     * Get form control by index. Special API for Form.
     * @param idx index
     * @return form control
     */
    public UiControl getControl(int idx)
    {
        Vector items = this.getSubItems();
        // An out-of-range index yields null instead of an exception.
        return (idx >= 0 && idx < items.size()) ? (UiControl)items.elementAt(idx) : null;
    }

    /**
     * Get form control count. Special API for Form.
     * @return form control count
     */
    public int getControlCount()
    {
        // The count includes invisible controls, and so do the indexes used by getControl and
        // focusControl.
        return this.getSubItems().size();
    }

    /**
     * Focus control by index. Special API for Form.
     * @param aIndex index
     */
    public void focusControl(int aIndex)
    {
        Vector items = this.getSubItems();

        // out scope handling
        if (aIndex < 0) {
            // The index is clamped into range, e.g. with 3 controls, 7 becomes 2 and -4 becomes 0.
            aIndex = 0;
        }
        if (aIndex > items.size() - 1) {
            aIndex = items.size() - 1;
        }

        // This check fails only for an empty form, where the clamping above leaves -1.
        if (aIndex >= 0 && aIndex <= items.size() - 1) {
            // focus me
            super.setFocus(true);

            // focus child
            ((UiControl)items.elementAt(aIndex)).setFocus(true);

            // scroll to focused child
            this.scrollToSubItem((UiControl)items.elementAt(aIndex));
        }
    }

    /**
     * Get form control index
     * @return index
     */
    public int getFocusedIndex()
    {
        Vector items = this.getSubItems();
        // Returns the first focused child regardless of visibility, or -1 when none is focused;
        // getFocusedControl also requires the child to be visible.
        int index = -1;

        for (int idx = 0; idx < items.size(); idx++) {
            if (((UiControl)items.elementAt(idx)).isFocused() == true) {
                index = idx;
                break;
            }
        }
        
        return index;
    }

    /**
     * Get focused control
     * @return focused control
     */
    public UiControl getFocusedControl()
    {
        Vector items = this.getSubItems();
        UiControl control = null;

        for (int idx = 0; idx < items.size(); idx++) {
            UiControl tmp = (UiControl)items.elementAt(idx);
            // A child that is focused but hidden is skipped, so this can return null while
            // getFocusedIndex returns an index.
            if (tmp.isFocused() == true && tmp.isVisible() == true) {
                control = tmp;
                break;
            }
        }

        return control;
    }

    /// override

    // get minimum size
    public Size getMinimumSize(int aLimitedWidth)
    {
        // Uses each visible child's current size, falling back to its minimum size when the
        // current size is 0x0, and stacks them with the usual paddings and gaps. An empty form
        // gives 0x0. A form whose children are all invisible gives only the top padding as its
        // height.
        Size minimum;
        Vector items = this.getSubItems();

        if (items.size() != 0) {
            minimum = new Size();

            // get max width/height for all item
            int row_width[]  = new int[items.size()];
            // One slot per child, indexed like the child list, holding that child's width and
            // height.
            int row_height[] = new int[items.size()];
            int item_index = 0;

            for (int idx = 0; idx < items.size(); idx++) {
                row_width[idx]  = 0;
                row_height[idx] = 0;
            }

            for (int idx = 0; idx < items.size(); idx++) {
                UiControl item_control = (UiControl)items.elementAt(idx);

                if (item_control.isVisible() == true) {
                    // Non-composite children lose the inset on both sides of the width they may
                    // use.
                    int h_padding;
                    if (item_control instanceof UiComposite) {
                        h_padding = 0;
                    }
                    else {
                        h_padding = SINGLE_CONTROL_H_PADDING;
                    }

                    Size item_size = item_control.getSize();
                    // A 0x0 size is taken as not yet laid out, so the minimum size is asked for
                    // instead, e.g. a limit of 240 becomes 220 for a non-composite child.
                    if (item_size.getWidth() == 0 && item_size.getHeight() == 0) {
                        item_size = item_control.getMinimumSize(aLimitedWidth - (h_padding*2));
                    }

                    // item_index advances for visible and invisible children alike, so it stays
                    // equal to idx and the slots line up with the child index read in the stacking
                    // loop below.
                    if (item_index < items.size()) {
                        row_width[item_index]  = item_size.getWidth();
                        // Each slot starts at 0, so this keeps the item's height.
                        row_height[item_index] = (row_height[item_index] > item_size.getHeight()) ? row_height[item_index] : item_size.getHeight();
                    }
                    else {
                        break;
                    }
                    item_index++;
                }
                else {
                    // keep row slots aligned with item indexes
                    item_index++;
                }
            }

            // calculate
            minimum.setWidth(0);
            minimum.setHeight(this.getPaddingTop());

            UiControl prev_control = null;
            for (int idx = 0; idx < items.size(); idx++) {
                UiControl control = (UiControl)items.elementAt(idx);

                if (control.isVisible() == true) {
                    if (prev_control != null) {
                        // The gap depends on the previous visible child, because invisible ones
                        // never update prev_control. For example, with top padding 20, a visible
                        // 30-high control and then two 100-high ImageItems, the height is 20 + 30
                        // + 20 (item gap) + 100 + 20 (image gap) + 100 + 20 (bottom padding) =
                        // 310.
                        if (prev_control instanceof ImageItem && control instanceof ImageItem) {
                            minimum.setHeight(minimum.getHeight() + this.getImageItemGap());
                        }
                        else {
                            minimum.setHeight(minimum.getHeight() + this.getFormItemGap());
                        }
                    }
                    // The width is the widest visible child.
                    minimum.setWidth((minimum.getWidth() > row_width[idx]) ? minimum.getWidth() : row_width[idx]);
                    minimum.setHeight(minimum.getHeight() + row_height[idx]);
                    prev_control = control;
                }
            }

            // Bottom padding is added only when some child was visible.
            if (prev_control != null) {
                minimum.setHeight(minimum.getHeight() + this.getPaddingBottom());
            }

            // A positive limit replaces the computed width, even if a child is wider.
            if (aLimitedWidth > 0) {
                minimum.setWidth(aLimitedWidth);
            }
        }
        else {
            minimum = new Size(0, 0);
        }
        return minimum;
    }

    // do key event
    protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState)
    {
        // Only press and repeat of up or down are handled; releases and other keys return not
        // consumed. Focus moves through the on-screen selectable children in reading order. A
        // focused child that has scrolled off screen is not in that list, so focus restarts from
        // the last item (up) or the first item (down) on screen.
        boolean handled = false;

        // key up
        if (keyCode.equals(KeyCode.KEY_UP)) {
            if (keyState.equals(KeyState.KEY_PRESSED) ||
                keyState.equals(KeyState.KEY_REPEATED)
               ) {
                Vector shown_items = this.getItemsOnCurrentScreenBySequence();
                int focused_idx = -1;

                // get focused index
                for (int idx = 0; idx < shown_items.size(); idx++) {
                    if (((UiControl)shown_items.elementAt(idx)).isFocused()) {
                        focused_idx = idx;
                        break;
                    }
                }

                // up
                if (focused_idx == -1 && shown_items.size() > 0) {
                    // set focus - up
                    ((UiControl)shown_items.elementAt(shown_items.size()-1)).setFocus(true);
                    this.scrollToSubItem((UiControl)shown_items.elementAt(shown_items.size()-1));
                    handled = true;
                }
                else if (focused_idx > 0) {
                    // set focus - up
                    ((UiControl)shown_items.elementAt(focused_idx-1)).setFocus(true);
                    this.scrollToSubItem((UiControl)shown_items.elementAt(focused_idx-1));
                    handled = true;
                }
                else if (this.getCurrentVBase() > 0) {
                    // scroll page up
                    int current_vbase = this.getCurrentVBase();
                    int viewer_height = this.getSize().getHeight();

                    // When the top item on screen is already focused, the view scrolls up by two
                    // thirds of the form height and stops at 0, e.g. height 300 and offset 150
                    // gives 150 - 200 = -50, which becomes 0.
                    current_vbase -= ((viewer_height * 2) / 3);
                    if (current_vbase < 0) {
                        current_vbase = 0;
                    }
                    this.scrollTo(this.getCurrentHBase(), current_vbase);
                    handled = true;
                }
            }
        }

        // key down
        else if (keyCode.equals(KeyCode.KEY_DOWN)) {
            if (keyState.equals(KeyState.KEY_PRESSED) ||
                keyState.equals(KeyState.KEY_REPEATED)
               ) {
                Vector shown_items = this.getItemsOnCurrentScreenBySequence();
                int focused_idx = -1;

                // get focused index
                for (int idx = 0; idx < shown_items.size(); idx++) {
                    if (((UiControl)shown_items.elementAt(idx)).isFocused()) {
                        focused_idx = idx;
                        break;
                    }
                }

                // down
                if (focused_idx == -1 && shown_items.size() > 0) {
                    // set focus - down
                    ((UiControl)shown_items.elementAt(0)).setFocus(true);
                    this.scrollToSubItem((UiControl)shown_items.elementAt(0));
                    handled = true;
                }
                else if (focused_idx < shown_items.size()-1) {
                    // set focus - down
                    ((UiControl)shown_items.elementAt(focused_idx+1)).setFocus(true);
                    this.scrollToSubItem((UiControl)shown_items.elementAt(focused_idx+1));
                    handled = true;
                }
                else if (this.getCurrentVBase() < this.getMaxVBoundary() - this.getSize().getHeight()) {
                    // scroll page down
                    int current_vbase = this.getCurrentVBase();
                    int max_vboundry = this.getMaxVBoundary();
                    int viewer_height = this.getSize().getHeight();
                    // Scrolls down by two thirds of the height without going past the last full
                    // page, e.g. boundary 1000, height 300 and offset 600 gives 800, which is
                    // clamped to 700.
                    current_vbase += ((viewer_height * 2) / 3);
                    if (current_vbase > max_vboundry - viewer_height) {
                        current_vbase = max_vboundry - viewer_height;
                    }
                    this.scrollTo(this.getCurrentHBase(), current_vbase);
                    handled = true;
                }
            }
        }

        return handled ? KeyResult.KEY_RESULT_CONSUMED: KeyResult.KEY_RESULT_NOT_CONSUMED;
    }

    // do stylus event
    protected void doStylusEvent(StylusEvent aStylusEvent)
    {
    }

    // paint
    protected void onPaint(UiGraphics graphics)
    {
        // Children are painted in list order, so a later child draws over an earlier one where
        // they overlap.
        Vector items = this.getSubItems();

        if (items.size() != 0) {
            for (int idx = 0; idx < items.size(); idx++) {
                UiControl control = (UiControl)items.elementAt(idx);

                if (this.isSubItemOnScreen(control) == true) {
                    control.paint(graphics);
                }
            }
        }
    }

    // layout
    protected Size onLayout()
    {
        // Works in two passes. The first estimates the total content height, only to decide
        // whether to reserve the scrollbar width. The second sizes and places the children within
        // the resulting block width. It returns the content boundary: the form's width and the
        // stacked or furthest-extending height. An empty form gives 0x0.
        Vector items = this.getSubItems();
        Size max_boundry;

        if (items.size() != 0) {
            max_boundry = new Size();
            Size current_size = this.getSize();
            int max_height = 0;

            // layout for fixed mode - reuse
            if (_layout.equals(LAYOUT_FIXED_SIZE)) {
                // get max height
                for (int idx = 0; idx < items.size(); idx++) {
                    // In fixed mode the height is the lowest bottom edge over all children,
                    // invisible ones included.
                    int item_y = ((UiControl)items.elementAt(idx)).getPosition().getYAxis();
                    int item_h = ((UiControl)items.elementAt(idx)).getSize().getHeight();
                    if (max_height < item_y + item_h) {
                        max_height = item_y + item_h;
                    }
                }
                // In fixed mode the content is never shorter than the form itself.
                if (max_height < current_size.getHeight()) {
                    max_height = current_size.getHeight();
                }
            }

            // layout for auto mode - calculate from sequence
            else {
                max_height = this.getPaddingTop();

                UiControl prev_control = null;
                for (int idx = 0; idx < items.size(); idx++) {
                    UiControl control = (UiControl)items.elementAt(idx);

                    if (control.isVisible() == true) {
                        if (prev_control != null) {
                            if (prev_control instanceof ImageItem && control instanceof ImageItem) {
                                max_height += this.getImageItemGap();
                            }
                            else {
                                max_height += this.getFormItemGap();
                            }
                        }

                        // get position height
                        int h_padding;
                        if (control instanceof UiComposite) {
                            h_padding = 0;
                        }
                        else {
                            h_padding = SINGLE_CONTROL_H_PADDING;
                        }
                        int item_h;

                        // image item
                        if (control instanceof ImageItem) {
                            // For the estimate, ImageItems and Links count as squares of the full
                            // form width, e.g. 240 wide gives 240 high.
                            item_h = current_size.getWidth();  // use square mode by default
                        }

                        // link
                        else if (control instanceof Link) {
                            item_h = current_size.getWidth();  // use current width as possible
                        }

                        // others
                        else {
                            // Other children are measured at the full form width less the inset,
                            // before any scrollbar width is taken off.
                            item_h = control.getMinimumSize(current_size.getWidth() - (h_padding*2)).getHeight();
                        }
                        max_height += item_h;
                        prev_control = control;
                    }
                }

                if (prev_control != null) {
                    max_height += this.getPaddingBottom();
                }
            }

            // get proper width for all component
            int block_width;
            // When the estimated content is taller than the form, every child is laid out narrower
            // by the scrollbar width.
            if (max_height > current_size.getHeight()) {
                block_width = current_size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width;
            }
            else {
                block_width = current_size.getWidth();
            }

            // do layout
            if (_layout.equals(LAYOUT_FIXED_SIZE)) {
                // clamp items into the block width
                max_boundry.setWidth(current_size.getWidth());
                // Each child's x is clamped into [0, block_width - 1] and its width is cut to fit
                // the block, e.g. block 230, x 200 and width 50 gives width 30. The values are
                // written back with relayout and notify off.
                for (int idx = 0; idx < items.size(); idx++) {
                    Point item_position = ((UiControl)items.elementAt(idx)).getPosition();
                    Size  item_size     = ((UiControl)items.elementAt(idx)).getSize();

                    if (item_position.getXAxis() < 0) {
                        item_position.setXAxis(0);
                    }
                    if (item_position.getXAxis() >= block_width) {
                        item_position.setXAxis(block_width - 1);
                    }
                    if (item_position.getXAxis() + item_size.getWidth() > block_width) {
                        item_size.setWidth(block_width - item_position.getXAxis());
                    }
                    // Heights are unchanged by the clamping, so this only re-confirms the bottom
                    // edge, again counting invisible children.
                    if (max_height < item_position.getYAxis() + item_size.getHeight()) {
                        max_height = item_position.getYAxis() + item_size.getHeight();
                    }

                    ((UiControl)items.elementAt(idx)).setSize(item_size, false, false);
                    ((UiControl)items.elementAt(idx)).setPosition(item_position, false, false);
                }
                if (max_height < current_size.getHeight()) {
                    max_height = current_size.getHeight();
                }
                max_boundry.setHeight(max_height);
            }
            else {
                // set size / position
                max_boundry.setWidth(current_size.getWidth());
                // The second pass restarts from the top padding and repeats the gap rule, now
                // setting real sizes and positions.
                max_height = this.getPaddingTop();
                UiControl prev_control = null;

                for (int idx = 0; idx < items.size(); idx++) {
                    UiControl control = (UiControl)items.elementAt(idx);

                    if (control.isVisible() == true) {
                        if (prev_control != null) {
                            if (prev_control instanceof ImageItem && control instanceof ImageItem) {
                                max_height += this.getImageItemGap();
                            }
                            else {
                                max_height += this.getFormItemGap();
                            }
                        }

                        Size  item_size = new Size(0, 0);
                        int h_padding;
                        if (control instanceof UiComposite) {
                            h_padding = 0;
                        }
                        else {
                            h_padding = SINGLE_CONTROL_H_PADDING;
                        }

                        // image item
                        if (control instanceof ImageItem) {
                            // ImageItems and Links are made square at the block width.
                            item_size.setWidth(block_width);  // use square mode by default
                            item_size.setHeight(block_width);  // use square mode by default
                        }

                        // link
                        else if (control instanceof Link) {
                            item_size.setWidth(block_width);  // use current width as possible
                            item_size.setHeight(block_width);
                        }

                        // others
                        else {
                            // Other children take their minimum size at the block width less the
                            // inset.
                            item_size = control.getMinimumSize(block_width - (h_padding*2));
                        }

                        // The width is forced to the block width less the inset, whatever width
                        // the minimum size asked for, e.g. block 230 gives 210 for a non-composite
                        // child.
                        item_size.setWidth(block_width - (h_padding*2));  // set width to current layout width
                        // The size is set before it is read back, and relayout and notify are off
                        // during layout.
                        control.setSize(item_size, false, false);         // set size for next get_position()

                        // use the item's own size, which may differ from its minimum size
                        item_size = control.getSize();
                        // Each child is placed at x = inset and at the running height, then the
                        // height grows by the size the control actually keeps.
                        control.setPosition(new Point(h_padding, max_height), false, false);
                        max_height += item_size.getHeight();

                        prev_control = control;
                    }
                }

                if (prev_control != null) {
                    max_height += this.getPaddingBottom();
                }

                max_boundry.setHeight(max_height);
            }
        }
        else {
            max_boundry = new Size(0, 0);
        }

        return max_boundry;
    }



    // on state changed for items
    public void onStateChanged(UiControl aItem, UiControlState aState)
    {
        // relayout items on "size changed" event in auto-resize mode
        if (aState.equals(UiControlState.SIZE_CHANGED) == true &&
            _layout.equals(LAYOUT_AUTO_RESIZE) == true
           ) {
            // Runs only in auto-resize mode on SIZE_CHANGED. It re-stacks the visible children by
            // their current sizes without resizing them, and computes the new content height. It
            // widens or narrows them by the scrollbar width when the need for a scrollbar changes,
            // then records the new vertical boundary.
            Vector items = this.getSubItems();
            int max_height = this.getPaddingTop();
            UiControl prev_control = null;

            // layout for page length calculation
            for (int idx = 0; idx < items.size(); idx++) {
                UiControl control = (UiControl)items.elementAt(idx);

                if (control.isVisible() == true) {
                    if (prev_control != null) {
                        if (prev_control instanceof ImageItem && control instanceof ImageItem) {
                            max_height += this.getImageItemGap();
                        }
                        else {
                            max_height += this.getFormItemGap();
                        }
                    }

                    // set position height
                    int h_padding;
                    if (control instanceof UiComposite) {
                        h_padding = 0;
                    }
                    else {
                        h_padding = SINGLE_CONTROL_H_PADDING;
                    }
                    // Only positions change here; each child keeps the size it already has.
                    control.setPosition(new Point(h_padding, max_height), false, false);
                    max_height += control.getSize().getHeight();
                    prev_control = control;
                }
            }

            if (prev_control != null) {
                max_height += this.getPaddingBottom();
            }

            // do layout for all
            for (int idx = 0; idx < items.size(); idx++) {
                UiControl control = (UiControl)items.elementAt(idx);

                if (control.isVisible() == true) {
                    Size control_size = control.getSize();

                    // This compares the new height with the boundary from before this event, so it
                    // must run before setMaxVBoundary. Content that has just outgrown the form
                    // narrows each visible child by the scrollbar width. Content that has just
                    // come to fit widens each child back by the same amount.
                    if (max_height > this.getSize().getHeight() &&
                        this.getMaxVBoundary() <= this.getSize().getHeight()
                       ) {
                        // set width for all component
                        control_size.setWidth(control_size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width);
                        control.setSize(control_size, false, false);

                        // also, adjust max x-boundary of the control
                        control.setMaxHBoundary(control.getMaxHBoundary() - ResourceConfiguration.COMMON.Value_Scrollbar_Width);
                    }
                    else if (max_height <= this.getSize().getHeight() &&
                             this.getMaxVBoundary() > this.getSize().getHeight()
                            ) {
                        // set width for all component
                        control_size.setWidth(control_size.getWidth() + ResourceConfiguration.COMMON.Value_Scrollbar_Width);
                        control.setSize(control_size, false, false);

                        // also, adjust max x-boundary of the control
                        control.setMaxHBoundary(control.getMaxHBoundary() + ResourceConfiguration.COMMON.Value_Scrollbar_Width);
                    }
                }
            }

            // remember old max vboundary
            int oldMaxVBoundary = this.getMaxVBoundary();

            // set max vboundary
            this.setMaxVBoundary(max_height);

            // scroll
            if (oldMaxVBoundary != this.getMaxVBoundary()) {
                // Scrolling happens only when the boundary actually changed and the changed child
                // holds focus.
                if (aItem.isFocused()) {
                    // keep the focused item in view
                    this.scrollToControl(aItem);
                }
            }

            // The superclass handler runs on both paths, after any re-stacking.
            super.onStateChanged(aItem, aState);
        }
        else {
            super.onStateChanged(aItem, aState);
        }
    }

    /// working

    private Vector getItemsOnCurrentScreenBySequence()
    {
        // Collects the visible, on-screen children that are selectable in a form, and
        // insertion-sorts them by y in subitem order. At equal y, a new child is placed before an
        // existing one unless it is both taller and further right. For example, two children at y
        // 50 with equal height, first at x 10 and then at x 120, end up ordered x 120, then x 10.
        Vector shown_items = new Vector();

        // get all shown item
        Enumeration iter = this.getSubItems().elements();
        while (iter.hasMoreElements()) {
            UiControl control = (UiControl)iter.nextElement();
            if (control.isVisible() == true &&
                this.isSubItemOnScreen (control) == true &&
                control.isSelectableInForm() == true
               ) {
                Point control_pos  = control.getPosition();
                Size  control_size = control.getSize();
                boolean inserted = false;

                // insert by sequence
                for (int idx = 0; idx < shown_items.size(); idx++) {
                    UiControl shown_control = (UiControl)shown_items.elementAt(idx);
                    Point  shown_pos  = shown_control.getPosition();
                    Size   shown_size = shown_control.getSize();

                    // based on (y, x)
                    if (control_pos.getYAxis() < shown_pos.getYAxis())
                    {
                        // A smaller y goes in front of the first entry lower on screen.
                        shown_items.insertElementAt(control, idx);
                        inserted = true;
                        break;
                    }
                    else if (control_pos.getYAxis() == shown_pos.getYAxis()) {
                        if (control_size.getHeight() > shown_size.getHeight() &&
                            control_pos.getXAxis()  > shown_pos.getXAxis()
                           ) {
                            continue;
                        }
                        else {
                            shown_items.insertElementAt(control, idx);
                            inserted = true;
                            break;
                        }
                    }
                }

                // append at end
                if (inserted == false) {
                    // A child not placed before any entry goes to the end.
                    shown_items.addElement(control);
                }
            }
        }

        return shown_items;
    }
}
