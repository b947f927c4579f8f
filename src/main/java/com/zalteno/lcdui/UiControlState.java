package com.zalteno.lcdui;

/**
 * The enum object to identify control state
 */
public class UiControlState {

    /**
     * Visible changed
     */
    public final static UiControlState VISIBLE_CHANGED = new UiControlState(0);

    /**
     * Focused changed
     */
    public final static UiControlState FOCUS_CHANGED = new UiControlState(1);

    /**
     * Size changed
     */
    public final static UiControlState SIZE_CHANGED = new UiControlState(2);

    /**
     * Position changed
     */
    public final static UiControlState POSITION_CHANGED = new UiControlState(3);

    /**
     * Font changed
     */
    public final static UiControlState FONT_CHANGED = new UiControlState(4);

    /**
     * Scroll changed
     */
    public final static UiControlState SCROLL_CHANGED = new UiControlState(5);

    /**
     * Control changed
     */
    public final static UiControlState CONTROL_CHANGED = new UiControlState(6);

    /**
     * Stylus is clicked inside the rect
     */
    public final static UiControlState STYLUS_CLICKED = new UiControlState(7);

    /**
     * The state
     */
    private int _state;

    /**
     * To create an object with new state
     * 
     * @param aState
     *        The new state of UI Control
     */
    private UiControlState(final int aState) {
        // Instances are compared by their int value, not by identity, so two states built with the
        // same number are equal.
        _state = 0;

        _state = aState;
    }

    /**
     * Return the state of UI Control
     * 
     * @return Value of state
     */
    protected int getState() {
        return _state;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Derived from the same int as equals, so equal states hash alike; state 3 hashes the
        // string "(3)".
        final String text = "(" + _state + ")";
        return text.hashCode();
    }

    /**
     * Compare if object is equal to itself or not
     * 
     * @param obj
     *        Object to be compared
     * @return True/False result
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;

        // Null or any other type is never equal.
        if (obj instanceof UiControlState) {
            final UiControlState ui_state = (UiControlState) obj;
            if (ui_state.getState() == getState()) {
                result = true;
            }
        }

        return result;
    }
}
