/*
 * Callback interface taking a new and an old int value.
 */
package com.zalteno.airlines.ui.component;

public interface CustomScrollViewListener
{
    void onScrollChaged(int aNewval,int aOldval);
}
