/*
 * Wraps an integer layout mode; equality and hash depend only on that mode, so separately built
 * instances with the same mode compare equal and hash alike.
 */
package com.zalteno.lcdui;

/**
 * Form layout style definition
 */
class FormLayout
{
    /// member

    private int _mode = 0;

    /**
     * Constructor
     */
    public FormLayout(int aMode)
    {
        _mode = aMode;
    }


    /// internal

    protected int getMode()
    {
        return _mode;
    }

    /// hash

    public int hashCode()
    {
        String temp_text = "(" + _mode + ")";
        return temp_text.hashCode();
    }

    public boolean equals(Object aObj)
    {
        boolean result = false;

        if (aObj instanceof FormLayout) {
            FormLayout temp_obj = (FormLayout)aObj;
            if (temp_obj.getMode() == this.getMode()) {
                result = true;
            }
        }

        return result;
    }
}
