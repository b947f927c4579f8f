package com.zalteno.airlines.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll to its listener, which receives the new offsets
 * (x, y).
 */
public class CustomHorizontalScrollView extends HorizontalScrollView
{
    CustomScrollViewListener _listener = null;

    public CustomHorizontalScrollView(Context aContext, AttributeSet aAttrs)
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
