/*
 * Callback interface passing a view plus four int values about scrolling.
 */
package com.zalteno.airlines.ui.component;

import android.view.View;

public interface OnScrollChangedListener
{
    public void onScrollChanged(View v, int l, int t, int oldl, int oldt);
}
