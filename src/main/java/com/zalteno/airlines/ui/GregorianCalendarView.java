/*
 * Builds a vertical, horizontally centred column holding a year label, a month label and a
 * seven-column day grid, all created in code by initLayout, which both constructors call.
 */
package com.zalteno.airlines.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;

public class GregorianCalendarView extends LinearLayout {

    /**
     * These start values stay 0, and initLayout writes them into the labels, so both labels read
     * "0".
     */
    private int _start_year = 0;
    private int _start_month = 0;
    private int _start_day = 0;
    
    private TextView _year_view = null;
    private TextView _month_view = null;
    private GridView _day_view = null;
    
    private GregorianCalendar calendar = null;
    
    public GregorianCalendarView(Context context) {
        super(context);
        initLayout();
    }

    public GregorianCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Newly created views have no layout params yet
        _year_view = new TextView(getContext());
        _year_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _year_view.setText( String.valueOf( _start_year ) );
        addView(_year_view);
        
        _month_view = new TextView(getContext());
        _month_view.setText( String.valueOf( _start_month ) );
        _month_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(_month_view);
        
        _day_view = new GridView(getContext());
        _day_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Seven columns give one column per weekday; no adapter is set here, so the grid shows no
        // cells.
        _day_view.setNumColumns(7);
        addView(_day_view);
    }
    
}
