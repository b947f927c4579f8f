/*
 * Draws one month as a fixed grid of 6 rows by 7 day cells and turns touches back into dates.
 * setCalendar normalizes the given date, reloadDate fills _days with 42 consecutive days starting
 * from the Sunday on or before the 1st, and refreshView gives each cell a type, then restyles and
 * labels it. The type comes from the shown month, the available bounds and the selected range.
 * Each cell's TextView carries a Bundle tag holding its date and type, which findDateByEvent reads
 * to map a MotionEvent to a Calendar. The bound and selection setters only store values, so
 * refreshView must run afterwards for them to show.
 */
package com.zalteno.airlines.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class CalendarView extends LinearLayout
{
    /**
     * Cell style types kept in each cell's Bundle; refreshView picks one per cell, reloadItemType
     * maps it to colors, and TYPE_DISABLE also makes findDateByEvent ignore the cell.
     */
    public static final int TYPE_DISABLE = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SELECTED = 2;
    public static final int TYPE_SELECTED_MAXIMUM = 3;
    public static final int TYPE_SELECTED_MINIMUM = 4;
    public static final int TYPE_TODAY = 5;
    
    /**
     * Returns str_date minus end_date plus one, so Differ(10, 3) is 8 and equal arguments give 1.
     */
    public int Differ(int str_date,int end_date) { return str_date - end_date + 1;}
    
    /**
     * Minimum cell size in dp, converted to pixels for each cell in createColumnView.
     */
    private float _minimum_height;
    private float _minimum_width;
    
    /**
     * The 42 grid dates indexed [row][column], filled by reloadDate; refreshView puts the same
     * Calendar objects into the cell Bundles.
     */
    private Calendar [][] _days;
    private Vector<LinearLayout> _row_views;

    /**
     * Each setter stores a normalized clone, and null means no selection or no bound on that side.
     */
    private Calendar _maximum_selected_date;
    private Calendar _minimum_selected_date;
    private Calendar _minimum_available_date;
    private Calendar _maximum_available_date;
    
    /**
     * Date whose month is shown; set by setCalendar, or set to now by reloadDate when still null.
     */
    private Calendar _calendar;
    private SimpleDateFormat _day_formatter;
    
    private int _base_padding;
    
    /**
     * Per-cell tag pairing the cell's date with its current style type; it starts as TYPE_NORMAL
     * with no date until refreshView runs.
     */
    private class Bundle
    {
        public Calendar date = null;
        public int type = CalendarView.TYPE_NORMAL;
    };

    /**
     * Fields are set before initial because createColumnView reads _base_padding and the minimum
     * sizes, and initial appends to _row_views.
     */
    public CalendarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        _minimum_height = 40;
        _minimum_width = 40;
        
        _row_views = new Vector<LinearLayout>();
        _days = new Calendar [6][7];
        _day_formatter = new SimpleDateFormat("dd");
        
        _maximum_selected_date = null;
        _minimum_selected_date = null;
        _minimum_available_date = null;
        _maximum_available_date = null;
        
        _base_padding = 1;
        
        initial();
    }
    
    /**
     * Same setup as the AttributeSet constructor, for creating the view in code.
     */
    public CalendarView(Context context)
    {
        super(context);
        
        _minimum_height = 40;
        _minimum_width = 40;
        
        _row_views = new Vector<LinearLayout>();
        _days = new Calendar [6][7];
        _day_formatter = new SimpleDateFormat("dd");
        
        _maximum_selected_date = null;
        _minimum_selected_date = null;
        _minimum_available_date = null;
        _maximum_available_date = null;
        
        _base_padding = 1;
        
        initial();
    }
    
    /**
     * Builds the view tree once: a vertical stack of six row layouts, each holding seven cells.
     */
    private void initial()
    {
        _base_padding = 1;
        
        setOrientation(LinearLayout.VERTICAL);
        setPadding(_base_padding, _base_padding, _base_padding, _base_padding);
        setBackgroundColor(0xFFC0C0C0);
        
        // The 6 x 7 size here must match _days and the loops in reloadDate and refreshView, which
        // index cells by row and column.
        for (int i = 0; i < 6; i++)
        {
            LinearLayout row_view = createRowView();
            _row_views.add(row_view);
            addView(row_view);
        }
    }
    
    private LinearLayout createRowView()
    {
        LinearLayout row_view = new LinearLayout(getContext());
        row_view.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Weight 1 with fill sizes makes the six rows share the height equally; cells do the same
        // across a row.
        layout.weight = 1;
        row_view.setLayoutParams(layout);
        
        for (int i = 0; i < 7; i++)
        {
            row_view.addView(createColumnView());
        }
        
        return row_view;
    }

    private TextView createColumnView()
    {
        TextView button = new TextView(getContext());
        LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Each cell's margin lets the view's background show between cells as grid lines.
        layout.setMargins(_base_padding, _base_padding, _base_padding, _base_padding);
        layout.weight = 1;
        button.setLayoutParams(layout);
        button.setPadding(0,0,0,0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
        button.setSingleLine();
        button.setTag(new Bundle());
        button.setClickable(true);
        button.setGravity(Gravity.CENTER);
        
        // A new Bundle already holds TYPE_NORMAL, so this one-argument call applies that style
        // directly; the two-argument form would skip it because the type is unchanged.
        reloadItemType(button);
        
        // Converts dp to pixels for the current screen, e.g. 40dp at a density of 2 gives 80
        // pixels.
        button.setMinimumHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _minimum_height, getContext().getResources().getDisplayMetrics()));
        button.setMinimumWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _minimum_width, getContext().getResources().getDisplayMetrics()));
        
        return button;
    }
    
    /**
     * Expects row 0 to 5 and column 0 to 6, matching the layout built by initial.
     */
    private View getColumnView(int row, int column)
    {
        return _row_views.get(row).getChildAt(column);
    }
    
    /**
     * Sets the time to 01:01:01 so stored dates share one time of day; milliseconds are not
     * touched, which is why same-day checks go through dateEquals rather than before or after.
     */
    public static void regular(Calendar aCalendar)
    {
        if (aCalendar != null)
        {
            aCalendar.set(Calendar.HOUR_OF_DAY, 1);
            aCalendar.set(Calendar.MINUTE, 1);
            aCalendar.set(Calendar.SECOND, 1);
        }
    }
    
    public Calendar getMaximumSelectedDate()
    {
        return _maximum_selected_date;
    }
    
    /**
     * Stores a clone, so later changes to the caller's Calendar do not move the selection; null
     * clears it.
     */
    public void setMaximumSelectedDate(Calendar aDate)
    {
        if (aDate == null)
            _maximum_selected_date = null;
        else
        {
            _maximum_selected_date = (Calendar)aDate.clone();
            regular(_maximum_selected_date);
        }
    }
    
    public Calendar getMinimumSelectedDate()
    {
        return _minimum_selected_date;
    }
    
    public void setMinimumSelectedDate(Calendar aDate)
    {
        if (aDate == null)
            _minimum_selected_date = null;
        else
        {
            _minimum_selected_date = (Calendar)aDate.clone();
            regular(_minimum_selected_date);
        }
    }
    
    public void setMaximumAvailableDate(Calendar aDate)
    {
        if (aDate == null)
            _maximum_available_date = null;
        else
        {
            _maximum_available_date = (Calendar)aDate.clone();
            regular(_maximum_available_date);
        }
    }
    
    public void setMinimumAvailableDate(Calendar aDate)
    {
        if (aDate == null)
            _minimum_available_date = null;
        else
        {
            _minimum_available_date = (Calendar)aDate.clone();
            regular(_minimum_available_date);
        }
    }
    
    public void setCalendar(Calendar aCalendar)
    {
        // The caller's object is kept, not cloned, so regular also changes that object's time
        // fields.
        _calendar = aCalendar;
        regular(_calendar);
        
        reloadDate();
        refreshView();
    }
    
    public Calendar getCalendar()
    {
        return _calendar;
    }

    /**
     * Fills _days with 42 consecutive dates, beginning with the Sunday on or before the first of
     * the shown month.
     */
    private void reloadDate()
    {
        if (_calendar == null)
        {
            // With no date set, the grid falls back to the current month.
            _calendar = (Calendar)Calendar.getInstance().clone();
            regular(_calendar);
        }
        
        Calendar calendar =  (Calendar)_calendar.clone();
        calendar.set(Calendar.DATE, 1);
        
        // Calendar.SUNDAY is 1, so this is the number of days to step back; a month whose 1st is a
        // Wednesday (4) steps back 3 days, putting the 1st in row 0, column 3.
        int first_day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        calendar.add(Calendar.DATE, - first_day_of_week);
        
        // 42 cells always cover a month, since at most 6 leading days plus 31 days need only 37.
        for (int row = 0; row < 6; row++)
            for (int column = 0; column < 7; column++)
            {
                _days[row][column] = (Calendar)calendar.clone();
                calendar.add(Calendar.DATE, 1);
            }
    }
    
    /**
     * Needs setCalendar to have run first, because _calendar and _days are only filled there. Then
     * the cell type is chosen in order: disabled, selection start, selection end, inside the
     * range, today, normal.
     */
    public void refreshView()
    {
        int current_month = _calendar.get(Calendar.MONTH);
        
        for (int row = 0; row < 6; row++)
            for (int column = 0; column < 7; column++)
            {
                Calendar date = _days[row][column];
                // day_of_month holds the cell's MONTH field, so leading and trailing days from the
                // neighbouring months get disabled.
                int day_of_month = date.get(Calendar.MONTH);
                
                TextView column_view = (TextView)getColumnView(row, column);
                Bundle bundle = (Bundle)column_view.getTag();
                bundle.date = date;
                
                int type;
                boolean enabled = true;
                
                if (day_of_month != current_month)
                    enabled = false;
                // The same-day check comes first, so a boundary day is never disabled by its time
                // or milliseconds being later or earlier than the bound's.
                if (enabled && _minimum_available_date != null && !dateEquals(date, _minimum_available_date))
                    if (date.before(_minimum_available_date))
                        enabled = false;
                if (enabled && _maximum_available_date != null && !dateEquals(date, _maximum_available_date))
                    if (date.after(_maximum_available_date))
                        enabled = false;

                if (!enabled)
                    type = TYPE_DISABLE;
                else if (_minimum_selected_date != null && dateEquals(_minimum_selected_date, date))
                    type = TYPE_SELECTED_MINIMUM;
                else if (_maximum_selected_date != null && dateEquals(_maximum_selected_date, date))
                    type = TYPE_SELECTED_MAXIMUM;
                else if (_maximum_selected_date != null && _minimum_selected_date != null
                            && date.after(_minimum_selected_date) && date.before(_maximum_selected_date))
                    type = TYPE_SELECTED;
                else if (dateEquals(date, Calendar.getInstance()))
                    type = TYPE_TODAY;
                else
                    type = TYPE_NORMAL;
                
                // Only restyles cells whose type actually changed; the text is set every time.
                reloadItemType(column_view, type);
                
                column_view.setText(_day_formatter.format(date.getTime()));
            }
    }
    
    /**
     * Returns the date of the enabled cell under the touch, or null when the touch hits a disabled
     * cell, a cell margin or nothing. The returned object is the grid's own Calendar, not a copy.
     */
    public Calendar findDateByEvent(MotionEvent event)
    {
        int row = 0;
        Rect row_rect = new Rect();
        Rect column_rect = new Rect();
        
        for (LinearLayout row_view : _row_views)
        {
            row_view.getHitRect(row_rect);
            row++;
            
            // Row hit rectangles are in this view's coordinates, so the event coordinates are used
            // as they are.
            if (row_rect.contains((int)event.getX(), (int)event.getY()))
            {
                for (int i = 0; i < row_view.getChildCount(); i++)
                {
                    TextView column_view = (TextView)row_view.getChildAt(i);
                    column_view.getHitRect(column_rect);
                    
                    // Cell rectangles are relative to their row, so the row's left and top offsets
                    // are subtracted first.
                    if (column_rect.contains((int)event.getX() - row_view.getLeft(), (int)event.getY() - row_view.getTop()))
                    {
                        Bundle bundle = (Bundle)column_view.getTag();
                        
                        if (bundle.type == TYPE_DISABLE)
                            return null;
                        
                        return bundle.date;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Matches on year, month and day only, ignoring the time; both arguments must be non-null.
     */
    private boolean dateEquals(Calendar date1, Calendar date2)
    {
        if (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
            && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)
            && date1.get(Calendar.DATE) == date2.get(Calendar.DATE))
            return true;
        return false;
    }

    /**
     * Records the new type and restyles only when it differs from the stored one, avoiding
     * needless redraws.
     */
    private void reloadItemType(TextView aView, int aType)
    {
        Bundle bundle = (Bundle)aView.getTag();
        
        if (bundle.type != aType)
        {
            bundle.type = aType;
            reloadItemType(aView);
        }
    }
    
    /**
     * Colors the cell from the type stored in its Bundle; both selection ends share one style, and
     * any other type, including TYPE_TODAY and TYPE_NORMAL, takes the final branch.
     */
    private void reloadItemType(TextView aView)
    {
        Bundle bundle = (Bundle)aView.getTag();
        int type = bundle.type;
        
        if (type == TYPE_DISABLE)
        {
            aView.setBackgroundColor(0xFFFFFFFF);
            aView.setTextColor(0xFFC0C0C0);
            return;
        }
        else if (type == TYPE_SELECTED)
        {
            aView.setBackgroundColor(0xFF9E9E9E);
            aView.setTextColor(0xFFFFFFFF);
            return;
        }
        else if (type == TYPE_SELECTED_MINIMUM)
        {
            aView.setBackgroundColor(0xFF5C0061);
            aView.setTextColor(0xFFFFFFFF);
            return;
        }
        else if (type == TYPE_SELECTED_MAXIMUM)
        {
            aView.setBackgroundColor(0xFF5C0061);
            aView.setTextColor(0xFFFFFFFF);
            return;
        }
        else
        {
            aView.setBackgroundColor(0xFFFFFFFF);
            aView.setTextColor(0xFF404040);
            return;
        }
    }
}
