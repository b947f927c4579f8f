/*
 * Dialog for choosing either a full date or only a year and month. The static show methods pack
 * the starting values into arguments, onCreate reads them back, and onCreateView builds the
 * layout, hiding the platform picker's day column and showing a grid of day cells when days are
 * picked. Each change, from the picker or from a grid tap, updates now_year, now_month and
 * now_day, clamps them in reloadData and refreshes the labels. Confirm passes the values to the
 * hosting activity if that activity implements DatePickerViewListener.
 */
package com.zalteno.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.tna.apps.R;

import java.util.Calendar;

public class DatePickerView extends DialogFragment
{
	/**
	 * Number of days in the current month; it is the grid's item count and the upper bound for
	 * now_day.
	 */
	private int daycount = 0;
	static class ViewHolder {
		TextView textLabel;
		ImageView bgView;
	}

	private int now_day = 1;
	/**
	 * The month is kept from 1 to 12, while DatePicker uses 0 to 11, so 1 is added or subtracted
	 * wherever the two meet.
	 */
	private int now_month = 1;
	private int now_year = 2000;
	
	/**
	 * Passed back unchanged on confirm so the activity can tell which picker answered.
	 */
	int _dialogId = 0;
	boolean _pickDay = true;
	
	public static void showDatePickerView(Activity aActivity, int aDialogId, int year,
			int month, int day) {
		showDatePickerView(aActivity, aDialogId, year, month, day, true);
	}

	public static void showDatePickerView(Activity aActivity, int aDialogId, int year,
			int month, int day, boolean pickDay) {

		DatePickerView picker_view = new DatePickerView();
		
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
	 * Builds the same arguments and tag as showDatePickerView.
	 */
	public static void showCreditDatePickerView(Activity aActivity, int aDialogId, int year,
			int month, int day, boolean pickDay) {
		
	
		DatePickerView picker_view = new DatePickerView();
		
		Bundle args = new Bundle();
		args.putInt("dialog_id", aDialogId);
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		args.putBoolean("pick_day", pickDay);

		picker_view.setArguments(args);
		picker_view.show(aActivity.getFragmentManager(), "DatePickerView");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		_dialogId = args.getInt("dialog_id");
		now_year = args.getInt("year");
		now_month = args.getInt("month");
		now_day = args.getInt("day");
		_pickDay = args.getBoolean("pick_day");
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The window gets no title and a transparent background, so only the inflated layout
		// shows; with setCancelable(false), only the two buttons close the dialog.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCancelable(false);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme);
		
		// The clamped values and daycount must be ready before the grid's adapter is attached
		// below.
		reloadData();
				
		
		View view = inflater.inflate(R.layout.datepicker, container);
		
		DatePicker date_picker = (DatePicker)view.findViewById(R.id.datepicker);
		Button cancel = (Button)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(_button_listener);
		Button confirm = (Button)view.findViewById(R.id.confirm);
		confirm.setOnClickListener(_button_listener);
		
		//hide day view, show customized grid view
		int datePicker_day_id = view.getResources().getIdentifier("android:id/day", null, null);
		// The day column is found by its framework resource name and hidden; the grid takes its
		// place, and in year-and-month mode no day control is shown at all.
		final View day_view = (View)date_picker.findViewById(datePicker_day_id);
		day_view.setVisibility(View.GONE);
		
		GridView calendar_view = (GridView)view.findViewById(R.id.daypick);
		
		TextView year_title= (TextView)view.findViewById(R.id.year_label);
		TextView date_label= (TextView)view.findViewById(R.id.date_label);

		
		if (_pickDay) {
			calendar_view.setVisibility(View.VISIBLE);
			calendar_view.setAdapter(_calendar_adapter);
			calendar_view.setNumColumns(7);
		} else {
			
			year_title.setVisibility(View.GONE);

			date_label.setTextColor(getResources().getColor(android.R.color.black));
		

			calendar_view.setVisibility(View.GONE);
		}
		
		// The listener converts back to a 1-based month, then reloadData clamps the day into the
		// new month, so day 31 becomes 30 after moving to a 30-day month.
		date_picker.init(now_year, now_month - 1, now_day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {	
				
				now_month = monthOfYear + 1;
				now_day = dayOfMonth;
				now_year=year;
				reloadData();
				layoutViews();
			}
		});

		// getView() still returns null inside onCreateView, so the new view is passed in directly.
		layoutViews(view);
		
		return view;
	}

	/**
	 * Clamps the month to 1..12, reads that month's length and clamps now_day into it, then
	 * redraws the grid. The calendar is set to day 1 so a stored day past the month's end cannot
	 * roll into the next month before the length is read; for February in a leap year daycount is
	 * 29 and a day of 31 becomes 29.
	 */
	void reloadData() {
		
		if (now_month<1) {
			now_month = 1;
		} else if (now_month >12) {
			now_month = 12;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(now_year, now_month-1, 1);
		daycount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (now_day<1) {
			now_day = 1;
		} else if (now_day > daycount) {
			now_day = daycount;
		}
		
		_calendar_adapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing until the fragment has a view.
	 */
	void layoutViews() {
		View view = getView();
		if (view!=null) {
			layoutViews(view);
		}
	}

	void layoutViews(View view) {
		if (_pickDay) {
			TextView year_title= (TextView)view.findViewById(R.id.year_label);
			TextView date_label= (TextView)view.findViewById(R.id.date_label);
			
			
			// %04d and %02d pad with zeros, so year 7, month 3 and day 5 show as 0007 and 03 / 05.
			year_title.setText(String.format("%04d", now_year));
			date_label.setText(String.format("%02d / %02d", now_month, now_day));
			
			
			
		} else {
			
			TextView date_label= (TextView)view.findViewById(R.id.date_label);
			date_label.setText(String.format("%04d / %02d", now_year, now_month));
		}
	}

	/**
	 * One cell per day of the month; position 0 is day 1.
	 */
	BaseAdapter _calendar_adapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;

			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				// Cells are inflated once and reused through the ViewHolder tag, so later getView
				// calls only rebind the text, the tap handler and the highlight.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.dayadapter, parent,
																		false);
				viewHolder.textLabel = (TextView) convertView.findViewById(R.id.day);
				viewHolder.bgView = (ImageView) convertView.findViewById(R.id.bg);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			int day = position + 1;
			viewHolder.textLabel.setText(String.format("%d", day));
			viewHolder.textLabel.setTextColor(Color.BLACK);

			viewHolder.textLabel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A tap sets the day, updates the labels and redraws the grid so the highlight
					// moves.
					now_day = position + 1;
					View root = DatePickerView.this.getView();
					if (root != null) {
						// Keep the hidden day spinner in step so later month or year changes keep this day.
						((DatePicker)root.findViewById(R.id.datepicker)).updateDate(now_year, now_month - 1, now_day);
					}
					layoutViews();
					notifyDataSetChanged();
				}
			});

			// Only the cell for now_day shows its background, which marks the chosen day.
			if (day == now_day)
			{
				viewHolder.bgView.setVisibility(View.VISIBLE);
			} else
			{
				viewHolder.bgView.setVisibility(View.GONE);
			}

			return convertView;
		}
	};
	
	View.OnClickListener _button_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Any button other than cancel confirms, and both paths dismiss; if the activity does
			// not implement the listener, confirm closes without reporting.
			if (v.getId()!=R.id.cancel) {
				Activity activity = getActivity();
				if (activity instanceof DatePickerViewListener) {
					
					DatePickerViewListener listener = (DatePickerViewListener)activity;
					listener.onDatePickerViewConfirmed(_dialogId, now_year, now_month, now_day);
				}
			}
			
			dismiss();
		}
	};
}
