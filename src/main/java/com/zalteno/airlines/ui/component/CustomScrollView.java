package com.zalteno.airlines.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll to its listener, which receives the new offsets
 * (x, y).
 */
public class CustomScrollView extends ScrollView
{
    CustomScrollViewListener _listener = null;

    public CustomScrollView(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);
    }

    public void setOnScrollChangedListener(CustomScrollViewListener aListener)
    {
        _listener = aListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if(_listener != null)
        {
            _listener.onScrollChaged(l, t);
        }
    }
}
