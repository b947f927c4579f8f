/*
 * Shows a birth-date dialog: the user picks year and month with a platform DatePicker and the day
 * from a seven-column grid of the month's days, and no date later than eighteen years before today
 * is accepted. A static show method packs the starting date into fragment arguments, onCreate
 * unpacks them into the now_* fields, and onCreateView sets the date limit before its first
 * reloadData call. Every change, from the spinners or a grid tap, goes through reloadData, which
 * clamps month, date and day and sets the grid's day count, and then through layoutViews, which
 * rewrites the labels. Confirming passes the chosen year, 1-based month and day to the host
 * activity.
 */
package com.zalteno.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.tna.apps.R;

import java.util.Calendar;

public class AgePickerView extends DialogFragment {

    /**
     * Number of cells in the day grid, set by reloadData to the length of the selected month, so
     * it stays 0 until reloadData first runs.
     */
    private int daycount = 0;
    /**
     * These three fields hold the selected date; the month is 1-based here while Calendar and
     * DatePicker use 0-based months, hence the -1 and +1 wherever a month crosses between them.
     */
    private int now_day = 1;
    private int now_month = 1;
    private int now_year = 2000;

    /**
     * Returned unchanged to the listener so the host can tell which picker was confirmed.
     */
    int _dialogId = 0;
    /**
     * When false, the grid and year label are hidden and only year and month are shown, but
     * now_day is still kept and reported on confirm.
     */
    boolean _pickDay = true;
    /**
     * Latest day allowed, the day after today's date eighteen years ago; it stays null until
     * onCreateView, so isEnabled and reloadData skip the limit before then.
     */
    Calendar _maxumum_date;
    /**
     * One day before the limit; a selection later than the limit is moved back to this date.
     */
    Calendar _maxumum_set_date;

    /**
     * Overload that always shows the day grid.
     */
    public static void showDatePickerView(Activity aActivity, int aDialogId, int year, int month, int day) {
        showDatePickerView(aActivity, aDialogId, year, month, day, true);
    }

    /**
     * The month is taken 1-based, as the picker stores and reports it, and the fragment is added
     * under the tag "DatePickerView".
     */
    public static void showDatePickerView(Activity aActivity, int aDialogId, int year, int month, int day, boolean pickDay) {
        AgePickerView picker_view = new AgePickerView();
        Bundle args = new Bundle();
        args.putInt("dialog_id", aDialogId);
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putBoolean("pick_day", pickDay);

        picker_view.setArguments(args);

        picker_view.show(aActivity.getFragmentManager(), "DatePickerView");
    }

    /**
     * Builds the same arguments and tag as the six-argument showDatePickerView.
     */
    public static void showCreditDatePickerView(Activity aActivity, int aDialogId, int year, int month, int day, boolean pickDay) {
        AgePickerView picker_view = new AgePickerView();
        Bundle args = new Bundle();
        args.putInt("dialog_id", aDialogId);
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putBoolean("pick_day", pickDay);

        picker_view.setArguments(args);

        picker_view.show(aActivity.getFragmentManager(), "DatePickerView");
    }

    /**
     * Feeds the day grid: cell position 0 is day 1, and the cell count follows daycount for the
     * month shown.
     */
    BaseAdapter _calendar_adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return daycount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        // Each candidate day is built in the configured time zone and compared with the limit; a
        // day after it is reported disabled, and with no limit set yet every day is enabled.
        @Override
        public boolean isEnabled(int position) {

            if(_maxumum_date != null) {
                int day = (position + 1);

                Calendar calendar = Calendar.getInstance(AppConfig.defaultTimeZone());
                calendar.set(now_year, now_month - 1, day);

                if (calendar.after(_maxumum_date)) return false;
            }

            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled cell keeps its ViewHolder in its tag, so the child lookups run only when
            // a new cell is inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.dayadapter, parent, false);

                viewHolder.textLabel = (TextView) convertView.findViewById(R.id.day);
                viewHolder.bgView = (ImageView) convertView.findViewById(R.id.bg);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            int day = (position + 1);
            viewHolder.textLabel.setText(String.format("%d", day));

            viewHolder.textLabel.setTextColor(Color.BLACK);

            // Visibility is set both ways because a recycled cell may have been the highlighted
            // one; only the selected day shows its background image.
            if (day == now_day) {
                viewHolder.bgView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bgView.setVisibility(View.GONE);
            }

            return convertView;
        }
    };

    AdapterView.OnItemClickListener _calendar_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid positions are 0-based, so tapping the first cell selects day 1; labels and grid
            // are refreshed so the highlight moves to the new day.
            now_day = position + 1;
            layoutViews();
            _calendar_adapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener _button_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any button other than cancel confirms; the host is notified only if it implements
            // DatePickerViewListener, and the dialog closes either way.
            if (v.getId() != R.id.cancel) {
                Activity activity = getActivity();
                if (activity instanceof DatePickerViewListener) {
                    DatePickerViewListener listener = (DatePickerViewListener) activity;
                    listener.onDatePickerViewConfirmed(_dialogId, now_year, now_month, now_day);
                }
            }
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Keys match those written by the show methods; a missing key reads as 0 or false.
        _dialogId = args.getInt("dialog_id");
        now_year = args.getInt("year");
        now_month = args.getInt("month");
        now_day = args.getInt("day");
        _pickDay = args.getBoolean("pick_day");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent so only the layout is
        // drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Back presses and outside touches no longer close the dialog, leaving cancel and confirm
        // as the way out.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        // Computed in the app's configured time zone: today's date eighteen years back plus one
        // day, so _maxumum_set_date below lands exactly eighteen years back.
        Calendar max_day = Calendar.getInstance(AppConfig.defaultTimeZone());
        max_day.add(Calendar.YEAR, -18);
        max_day.add(Calendar.DAY_OF_YEAR, +1);

        _maxumum_date = max_day;

        Calendar set_calendar = (Calendar)_maxumum_date.clone();
        set_calendar.add(Calendar.DAY_OF_MONTH, -1);
        _maxumum_set_date = set_calendar;

        // Runs once the limit is set, so a starting date later than it is already moved back to
        // the limit, as are month and day.
        reloadData();

        View view = inflater.inflate(R.layout.datepicker, container);
        DatePicker date_picker = (DatePicker) view.findViewById(R.id.datepicker);

        // Keeps the spinners from moving past the limit; reloadData still clamps values that
        // arrive by other paths, such as the starting arguments.
        date_picker.setMaxDate(max_day.getTimeInMillis());

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(_button_listener);

        Button confirm = (Button) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(_button_listener);

        // Looks up the platform DatePicker's own day field by its framework ID and hides it, so
        // the day is chosen only through the grid, or not at all when the grid is hidden.
        int datePicker_day_id = view.getResources().getIdentifier("android:id/day", null, null);
        date_picker.findViewById(datePicker_day_id).setVisibility(View.GONE);

        GridView calendar_view = (GridView) view.findViewById(R.id.daypick);

        TextView year_title = (TextView) view.findViewById(R.id.year_label);
        TextView date_label = (TextView) view.findViewById(R.id.date_label);

        if (_pickDay) {
            calendar_view.setVisibility(View.VISIBLE);
            calendar_view.setAdapter(_calendar_adapter);
            calendar_view.setOnItemClickListener(_calendar_listener);
            calendar_view.setNumColumns(7);
        } else {
            year_title.setVisibility(View.GONE);
            date_label.setTextColor(getResources().getColor(android.R.color.black));
            calendar_view.setVisibility(View.GONE);
        }

        // A stored month of 3 is passed as 2 and converted back in the callback; a year or month
        // change reruns reloadData, which may shorten the day, so day 31 becomes 30 on moving to a
        // 30-day month.
        date_picker.init(now_year, now_month - 1, now_day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                now_month = monthOfYear + 1;
                now_year = year;
                reloadData();

                layoutViews();
            }
        });

        // getView() still returns null inside onCreateView, so the new view is passed in directly.
        layoutViews(view);

        return view;
    }

    /**
     * Order matters: the month is clamped first so the limit check builds a valid month, the limit
     * check may replace the whole date, and the day is clamped last against the month now
     * selected, which also sets daycount. Example: month 14 becomes 12, and day 31 in a 30-day
     * month becomes 30.
     */
    void reloadData() {

        // Month
        if (now_month < 1) {
            now_month = 1;
        } else if (now_month > 12) {
            now_month = 12;
        }

        // Max Date
        if (_maxumum_date != null) {
            Calendar calendar = Calendar.getInstance(AppConfig.defaultTimeZone());
            // The day is not clamped yet, so an overlong day rolls into the next month under
            // Calendar's default lenient mode before the comparison.
            calendar.set(now_year, now_month - 1, now_day);

            if (calendar.after(_maxumum_date)) {
                now_year = _maxumum_set_date.get(Calendar.YEAR);
                now_month = _maxumum_set_date.get(Calendar.MONTH) + 1;
                now_day = _maxumum_set_date.get(Calendar.DAY_OF_MONTH);

                // During onCreateView there is no view yet, so only the fields change and the
                // picker is later initialised from them; afterwards the spinners are moved to
                // match.
                View view = getView();
                if(view != null) {
                    DatePicker date_picker = (DatePicker) view.findViewById(R.id.datepicker);
                    date_picker.updateDate(now_year, now_month - 1, now_day);
                }
            }
        }

        // Day
        Calendar calendar = Calendar.getInstance(AppConfig.defaultTimeZone());
        // Day 1 keeps the month itself from rolling over before its length is read; for month 2 of
        // a leap year daycount becomes 29.
        calendar.set(now_year, now_month - 1, 1);

        daycount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (now_day < 1) {
            now_day = 1;
        } else if (now_day > daycount) {
            now_day = daycount;
        }

        // Redraws the grid with the new day count and highlight.
        _calendar_adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until the fragment's view exists.
     */
    void layoutViews() {
        View v = getView();
        if (v != null) layoutViews(v);
    }

    void layoutViews(View view) {
        if (_pickDay) {
            TextView year_title = (TextView) view.findViewById(R.id.year_label);
            TextView date_label = (TextView) view.findViewById(R.id.date_label);

            // Example: year 987, month 3, day 7 shows 0987 above 03 / 07; in month-only mode the
            // single label shows 0987 / 03.
            year_title.setText(String.format("%04d", now_year));
            date_label.setText(String.format("%02d / %02d", now_month, now_day));
        } else {
            TextView date_label = (TextView) view.findViewById(R.id.date_label);
            date_label.setText(String.format("%04d / %02d", now_year, now_month));
        }
    }

    /**
     * Holds a grid cell's child views in the cell's tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        TextView textLabel;
        ImageView bgView;
    }
}
