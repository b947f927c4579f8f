/*
 * Date picker dialog that keeps the chosen date inside a window that starts at a given date and
 * ends at the last day of the month eleven months later. The caller sets the start with setYear,
 * setMonth and setDay before show, and show computes the window from it. When a change lands
 * outside the window, onDateChanged opens a replacement dialog at the nearest bound and shows a
 * toast with the range. Otherwise it records the date that the getters return.
 */
package com.zalteno.airlines.ui.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.Toast;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.tna.apps.R;

import java.util.Arrays;
import java.util.Calendar;

public class FlightTimetableDatePickerDialog extends DatePickerDialog {
	private static final String TAG = "FlightTimetableDatePickerDialog";

	private int _year;
	private int _month;
	private int _day;
	/**
	 * Last accepted date, starting as the constructor's date; the getters return these fields, not
	 * _year, _month and _day.
	 */
	private int _correct_year;
	private int _correct_month;
	private int _correct_day;

	private android.app.DatePickerDialog.OnDateSetListener _listener = null;
	private Context _context = null;
	/**
	 * Both stay null until show runs, so onDateChanged relies on show having been called.
	 */
	private Calendar _start_date = null;
	private Calendar _end_date = null;

	public FlightTimetableDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		_listener = callBack;
		_context = context;
		_correct_year = year;
		_correct_month = monthOfYear;
		_correct_day = dayOfMonth;
	}

	@Override
	public void show() {
		super.show();
		DebugLogger.println("_start_date " + _start_date);
		// Builds the window from _year, _month and _day, which are 0 unless the setters ran; the
		// current time of day is kept.
		_start_date = Calendar.getInstance();
		_start_date.set(_year, _month, _day);

		_end_date = (Calendar) _start_date.clone();
		// For a start on the 15th, adding 11 months and one day gives the 16th eleven months on,
		// then the end moves to that month's last day. For a start on the 31st where that later
		// month has 31 days, the added day rolls into the following month, whose last day becomes
		// the end.
		_end_date.add(Calendar.MONTH, 11);
		_end_date.add(Calendar.DATE, 1);
		int lastDay = _end_date.getActualMaximum(Calendar.DAY_OF_MONTH);
		_end_date.set(Calendar.DATE, lastDay);
		DebugLogger.println("_end_date " + _end_date);
	}

	int timesCalled = 0;

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		timesCalled++;
		// Only odd-numbered calls (1st, 3rd, and so on) are checked; every even-numbered call is
		// ignored.
		if (timesCalled % 2 != 0) {
			DebugLogger.println(TAG, "onDateChanged");
			DebugLogger.println(Arrays.toString(Thread.currentThread().getStackTrace()));

			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			long time = calendar.getTimeInMillis();
			// Both sides were built with Calendar.getInstance(), so the comparison in milliseconds
			// also includes the current time of day.
			if (time > _end_date.getTimeInMillis())
				retry(_end_date.get(Calendar.YEAR),
						_end_date.get(Calendar.MONTH),
						_end_date.get(Calendar.DAY_OF_MONTH));
			else if (time < _start_date.getTimeInMillis())
				retry(_start_date.get(Calendar.YEAR),
						_start_date.get(Calendar.MONTH),
						_start_date.get(Calendar.DAY_OF_MONTH));
			else {
				_correct_year = year;
				_correct_month = month;
				_correct_day = day;
			}
		}
	}

	/**
	 * Dismisses this dialog and opens a new one at the given bound. The original _year, _month and
	 * _day are passed on, so the new dialog computes the same window.
	 */
	private void retry(int aYear, int aMonth, int aDay) {
		this.dismiss();
		FlightTimetableDatePickerDialog dialog = new FlightTimetableDatePickerDialog(
				_context, _listener, aYear, aMonth, aDay);
		dialog.setYear(_year);
		dialog.setMonth(_month);
		dialog.setDay(_day);
		dialog.show();
		// Calendar months are zero-based, so 1 is added for display.
		Toast.makeText(
					_context,
						_context.getString(R.string.flight_time_select_date_info)
										.toString()
										+ _start_date.get(Calendar.YEAR)
										+ "/"
										+ (_start_date.get(Calendar.MONTH) + 1)
										+ "/"
										+ _start_date
												.get(Calendar.DAY_OF_MONTH)
										+ " ~ "
										+ _end_date.get(Calendar.YEAR)
										+ "/"
										+ (_end_date.get(Calendar.MONTH) + 1)
										+ "/"
										+ _end_date.get(Calendar.DAY_OF_MONTH),
					Toast.LENGTH_SHORT).show();
	}

	public void setYear(int aValue) {
		_year = aValue;
	}

	public void setMonth(int aValue) {
		_month = aValue;
	}

	public void setDay(int aValue) {
		_day = aValue;
	}

	public int getYear() {
		return _correct_year;
	}

	public int getMonth() {
		return _correct_month;
	}

	public int getDay() {
		return _correct_day;
	}
}
