/*
 * Shows a scrollable price grid for a round trip, with departure dates as column headers, return
 * dates as row headers and one fare button per date pair, and lets the user pick one pair before
 * moving on. onPageOpened finds the views and links each header scroll view to its content scroll
 * view so they move together. It then rebuilds the cells, route labels, both headers and the grid
 * in that order, because the builders read _cells, _row and _column as set by reloadCells.
 * Building the grid preselects the cell whose dates match those already stored in the booking
 * data, and every selection redraws both headers to mark its row and column. The Next button
 * copies the chosen cell's dates into the booking data and runs the search.
 */
package com.zalteno.airlines.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.booking.CalendarInfo;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.ui.component.CustomHorizontalScrollView;
import com.zalteno.airlines.ui.component.CustomScrollView;
import com.zalteno.airlines.ui.component.CustomScrollViewListener;
import com.zalteno.tna.apps.R;

public class PageBookingSelectElasticity extends PageBooking{
	private static final String TAG = "PageBookingSelectElasticity";
	
	/**
	 * The title-bar button that triggers this is disabled while no cell is selected, so
	 * _selected_cell is expected to be set here. The chosen dates are stored on the shared booking
	 * data before searchByIJ runs, and any exception from the search is printed rather than
	 * thrown.
	 */
	private View.OnClickListener _next_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MobileBookingDataInstance instance = PageBookingSelectElasticity.this.getDataInstance();
			instance.setDepartureDate(_selected_cell.getDepartureDate());
			instance.setReturnDate(_selected_cell.getReturnDate());
			try{
				searchByIJ();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The current choice: onButtonSelected replaces the cell and its button together and resets
	 * the old button's look.
	 */
	private CalendarInfo _selected_cell;
	private MyButton _selected_button;
	
	private TextView _flight_date_label;
	private TextView _flight_detail_label;
	
	private CustomScrollView _vertical_view = null;
	private CustomHorizontalScrollView _horizontal_view = null;
	
	// 起飛日期，橫向
	private ViewGroup _horizontal_view_content_view = null;
	// 回程日期，縱向
	private ViewGroup _vertical_view_content_view = null;
	// 費用
	private CustomScrollView _content_vertical_view = null;
	// 費用
	private CustomHorizontalScrollView _content_horizontal_view = null;
	// 費用
	private LinearLayout _content_view = null;
	
	
	/**
	 * Fare grid indexed [row][column], where rows follow the return-date header and columns the
	 * departure-date header; entries may be null. _row and _column come from the header date
	 * lists, while the grid builder walks the array's own lengths.
	 */
	private CalendarInfo[][] _cells = null;
	private String _currency = null;
	private int _row = 0;
	private int _column = 0;
	
	private int _item_width = 0;
	private int _item_height = 0;

	/**
	 * Index of the highlighted header row and column. Both are reset to 0 on each open, so the
	 * index 0 headers draw highlighted until a matching cell is selected.
	 */
	private int _selected_row = 0;
	private int _selected_column = 0;

	private View _root = null;

	public PageBookingSelectElasticity(int aViewId,int aPageType) {
		super(aViewId,aPageType);

	}
	
	@Override
	public void onInitPage() {
		super.onInitPage();
	}
	
	@Override
	public void onPageBack() {
		super.onPageBack();
		clear();
	}
	
	/**
	 * Drops only the _root reference; the views and the grid are released in onPageClosed.
	 */
	public void clear(){
		_root = null;
	}
	
	@Override
	public void onPageOpened() {
		try{
			super.onPageOpened();
			setTitle(getI18nResourceString(R.string.mobile_booking));
			setTitleBarRightButton(getI18nResourceString(R.string.next), _next_listener, BAR_BUTTON_TYPE_DONE);
			// Cells are 75dp by 66dp. Header labels use these sizes plus 2dp.
			_item_width = (int)TypedValue.applyDimension( 
			        TypedValue.COMPLEX_UNIT_DIP, 75, getActivity().getResources().getDisplayMetrics());
			_item_height = (int)TypedValue.applyDimension( 
			        TypedValue.COMPLEX_UNIT_DIP, 66, getActivity().getResources().getDisplayMetrics());
			
			_flight_date_label= (TextView)getActivity().findViewById(R.id.flight_date);
			_vertical_view = (CustomScrollView)getActivity().findViewById(R.id.vertical_view);
			_vertical_view_content_view = (ViewGroup)getActivity().findViewById(R.id.vertical_view_content_view);
			_content_vertical_view = (CustomScrollView)getActivity().findViewById(R.id.content_vertical_view);
			// The two vertical scroll views mirror each other's offset so the return-date header
			// stays level with the grid rows; the horizontal pair below does the same for the
			// departure-date columns.
			_vertical_view.setOnScrollChangedListener(new CustomScrollViewListener() {
				
				@Override
				public void onScrollChaged(int l, int t) {
					_content_vertical_view.scrollTo(l, t);
				}
			});
			_content_vertical_view.setOnScrollChangedListener(new CustomScrollViewListener() {
				
				@Override
				public void onScrollChaged(int l, int t) {
					_vertical_view.scrollTo(l, t);
				}
			});
			_horizontal_view = (CustomHorizontalScrollView)getActivity().findViewById(R.id.horizontal_view);
			_horizontal_view_content_view = (ViewGroup)getActivity().findViewById(R.id.horizontal_view_content_view);
			_content_horizontal_view = (CustomHorizontalScrollView)getActivity().findViewById(R.id.content_horizontal_view);
			_horizontal_view.setOnScrollChangedListener(new CustomScrollViewListener() {
				
				@Override
				public void onScrollChaged(int l, int t) {
					_content_horizontal_view.scrollTo(l, t);
				}
			});
			_content_horizontal_view.setOnScrollChangedListener(new CustomScrollViewListener() {
				
				@Override
				public void onScrollChaged(int l, int t) {
					_horizontal_view.scrollTo(l, t);
				}
			});
			_content_view = (LinearLayout)getActivity().findViewById(R.id.content_view);

			try{
				setStepBar(2);
				
				// The selection is cleared before rebuilding so that reloadContentView can set it
				// again from the dates stored in the booking data. If no cell matches, it stays
				// null and Next is disabled below.
				_selected_cell = null;
				_selected_button = null;
				_selected_row = 0;
				_selected_column = 0;
				reloadCells();
				
				reloadInfo();
				
				reloadVerticalView();
				reloadHorozontalView();
				reloadContentView();
				
				if(_selected_cell == null){
					setTitleBarRightButtonEnable(false);
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	@Override
	public void onPageClosed() {
		super.onPageClosed();
		// Releases the view and grid references. The selection fields are kept here but are reset
		// on the next onPageOpened.
		_currency = null;
		_flight_date_label = null;
		_flight_detail_label = null;
		_horizontal_view_content_view = null;
		_vertical_view_content_view = null;
		_cells = null;
		_vertical_view = null;
		_horizontal_view = null;
		_content_vertical_view = null;
		_content_horizontal_view = null;
		_content_view = null;
	}
	
	private void reloadInfo(){
		TextView departure = (TextView)getActivity().findViewById(R.id.departure);
		departure.setText(getDeparture());
		TextView arrival = (TextView)getActivity().findViewById(R.id.arrival);
		arrival.setText(getArrival());
	}
	
	
	/**
	 * With no booking data the grid becomes an empty array and both counts stay 0, which makes
	 * both header builders return early.
	 */
	private void reloadCells(){
		_cells = null;
		_row = 0;
		_column = 0;
		MobileBookingDataInstance instance = getDataInstance();
		if(instance == null){
			_cells = new CalendarInfo[0][];
			DebugLogger.println(TAG, "instance = null");
		}else{
			_cells = getDataInstance().getCalendarInfos();
			_row = getDataInstance().getCalendarY().size();
			_column = getDataInstance().getCalendarX().size();
		}
	}
	
	/**
	 * Builds one label per return date, each as tall as a grid row plus the 2dp line drawn under
	 * every row, so the labels stay aligned while scrolling. It returns early when there are no
	 * departure columns, and a failure reading a date skips just that label.
	 */
	private void reloadVerticalView(){
		if(_cells == null || _column == 0){
			return;
		}
		_vertical_view_content_view.removeAllViews();
		DebugLogger.println(TAG, "Method:reloadVerticalView");
		DebugLogger.println(TAG, "_row: "+_row);
		DebugLogger.println(TAG, "_cells.length: "+_cells.length);
		for (int i = 0; i < _row; i++) {
			String return_date;
			try{
				return_date = (String) getDataInstance().getCalendarY().get(i);
			}catch(Throwable aThrowable){
				DebugLogger.println(TAG, "Occur exception. (i: "+i);
				aThrowable.printStackTrace();
				continue;
			}
			
			TextView text_view = new TextView(getActivity());
			text_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (_item_height + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics()))));
			if(i == _selected_row){
				text_view.setBackgroundResource(R.drawable.booking_date_l_d);
			}else{
				text_view.setBackgroundResource(R.drawable.booking_date_l);
			}
			text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text_view.setTextColor(Color.rgb(0x80, 0x80, 0x80));
			text_view.setGravity(Gravity.CENTER);
			// Keeps characters 5 to 9, the month-day part of a yyyy-MM-dd string, shown as MM/dd;
			// a date shorter than 10 characters throws out of this method. If the weekday cannot
			// be computed it stays null and String.format prints it as "null".
			String date = return_date.substring(5, 10).replace('-', '/');
			String week = null;
			try {
				week = getWeekString2(return_date);
			} catch (Throwable aThrowable) {
				aThrowable.printStackTrace();
				DebugLogger.println(TAG, "Occur exception( "+return_date);
			}
			
			text_view.setText(String.format("%s\n(%s)", date, week));
			_vertical_view_content_view.addView(text_view);
		}
	}
	/**
	 * Builds one label per departure date, each as wide as a fare button plus its 2dp separator.
	 * Unlike the row header, a failure reading a date is not caught here.
	 */
	private void reloadHorozontalView(){
		if(_cells == null || _row == 0){
			return;
		}
		_horizontal_view_content_view.removeAllViews();
		for (int i = 0; i < _column; i++) {
			String departure_date = (String) getDataInstance().getCalendarX().get(i);
			
			TextView text_view = new TextView(getActivity());
			text_view.setLayoutParams(new ViewGroup.LayoutParams((_item_width + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics())), ViewGroup.LayoutParams.MATCH_PARENT));
			if(i == _selected_column){
				text_view.setBackgroundResource(R.drawable.booking_date_l_d);
			}else{
				text_view.setBackgroundResource(R.drawable.booking_date_l);
			}
			text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text_view.setTextColor(Color.rgb(0x80, 0x80, 0x80));
			text_view.setGravity(Gravity.CENTER);
			String date = departure_date.substring(5, 10).replace('-', '/');
			String week = null;
			try {
				week = getWeekString2(departure_date);
			} catch (Throwable aThrowable) {
				aThrowable.printStackTrace();
				DebugLogger.println(TAG, "Occur exception( "+departure_date);
			}
			
			text_view.setText(String.format("%s\n(%s)", date, week));
			_horizontal_view_content_view.addView(text_view);
		}
	}
	
	/**
	 * Each fare button is exactly one cell, _item_width by _item_height pixels, so the header
	 * sizes and the scroll math depend on these two values.
	 */
	private MyButton createButton(){
		MyButton button = new MyButton(getActivity());
		button.setLayoutParams(new ViewGroup.LayoutParams(_item_width, _item_height));
		button.setTextColor(Color.BLACK);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return button;
	}
	
	/**
	 * Builds one horizontal row per grid row: a leading 2dp line, then for each cell a button
	 * followed by a 2dp line, and after each row a 2dp horizontal line. Each button's click
	 * handler captures its own row, column and cell.
	 */
	private void reloadContentView(){
		_content_view.removeAllViews();
		
		MobileBookingDataInstance instance = getDataInstance();
		String return_date = instance.getReturnDate();
		String departure_date = instance.getDepartureDate();
		for (int i = 0; i < _cells.length; i++) {
			LinearLayout row_view = new LinearLayout(getActivity());
			row_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, _item_height));
			
			for (int j = 0; j < _cells[i].length; j++) {
				final int row = i;
				final int column = j;
				final CalendarInfo cell = _cells[i][j];
				MyButton button = createButton();
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onButtonSelected(row, column, (MyButton)v, cell);
					}
				});
				
				if(j == 0){
					View lp_split_view  = new View(getActivity());
					int lp_split_view_width = (int)TypedValue.applyDimension( 
						        TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics());
					ViewGroup.LayoutParams split_params = new ViewGroup.LayoutParams(lp_split_view_width, ViewGroup.LayoutParams.MATCH_PARENT);
					lp_split_view.setLayoutParams(split_params);
					lp_split_view.setBackgroundResource(R.drawable.booking_date_line);
					row_view.addView(lp_split_view);
				}
				
				row_view.addView(button);
				
				View split_view  = new View(getActivity());
				int split_view_width = (int)TypedValue.applyDimension( 
					        TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics());
				ViewGroup.LayoutParams split_params = new ViewGroup.LayoutParams(split_view_width, ViewGroup.LayoutParams.MATCH_PARENT);
				split_view.setLayoutParams(split_params);
				split_view.setBackgroundResource(R.drawable.booking_date_line);
				
				row_view.addView(split_view);
				
				// A null cell becomes an invisible, unclickable gap so the columns still line up.
				// A cell with no status is bookable and shows its price. Status "N" shows N, and
				// any other non-empty status shows F; both are unclickable.
				if(cell == null){
					button.setToEmpty();
				}else{
					
					String status =  cell.getStatus();
					if(status == null || status.length() == 0){
						// A lower-price flag of exactly "Y" picks the lowest-price style, which
						// leaves the button's background unchanged. Anything else, including null,
						// gets the plain grey style.
						String lower_price = cell.getLowerPrice();
						// 最低價
						if(lower_price != null && lower_price.equals("Y")){
							button.setToLowestPrice();
						}else{
							button.setToNormal();
						}
						button.setText(formatPrice(cell.getPrice()));
						
						// Preselects the cell whose two dates equal those already stored in the
						// booking data. If several cells match, the last one built wins, since
						// each call replaces the previous selection.
						String cell_departure_date = cell.getDepartureDate();
						String cell_return_date = cell.getReturnDate();
	    				if(cell_departure_date.equals(departure_date)
	    						&& cell_return_date.equals(return_date)){
	    					
	    					onButtonSelected(i, j, button, cell);
	    				}
					}else{
						if(status.equals("N")){
							button.setToN();
						}else{
							button.setToF();
						}
					}
				}
			}
			_content_view.addView(row_view);
			
			//Add split line between rows
			View split_view  = new View(getActivity());
			int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getActivity().getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			split_view.setLayoutParams(params);
			split_view.setBackgroundResource(R.drawable.booking_date_line2);
			_content_view.addView(split_view);
		}
	}
	
	/**
	 * Swaps the highlight from the old button to the new one, records the row, column and cell,
	 * and enables Next only when the cell is non-null. It then rebuilds both headers so the
	 * matching row and column labels use the selected background, including on each preselection
	 * during the grid build.
	 */
	private void onButtonSelected(int aSelectedRow,int aSelectedColumn,MyButton aButton,CalendarInfo aInfo){
		if(_selected_button != null){
			_selected_button.setToUnselected();
		}
		_selected_button = aButton;
		if(_selected_button != null){
			_selected_button.setToSelected();
		}
		_selected_cell = aInfo;
		_selected_row = aSelectedRow;
		_selected_column = aSelectedColumn;
		
		if(_selected_cell == null){
			setTitleBarRightButtonEnable(false);
		}else{
			setTitleBarRightButtonEnable(true);
		}
		
		reloadHorozontalView();
		reloadVerticalView();
	}
	
	/**
	 * Scrolls so the selected cell sits centred in the visible grid, clamped at 0, and moves the
	 * headers to the same offsets. Example: column 3 with 200px cells in a 600px-wide view gives x
	 * 600 and offset (600 - 200) / 2 = 200, so the scroll is 400; column 0 gives -200, which is
	 * clamped to 0.
	 */
	private void scrollToSelectedCell(){
		int x = _selected_column * _item_width;
		int y = _selected_row * _item_height;
		int width_vertical = _content_vertical_view.getWidth();
		int height_vertical = _content_vertical_view.getHeight();
		int offset_x = (width_vertical - _item_width) / 2;
		int offset_y = (height_vertical - _item_height) / 2;
		int scroll_x = x - offset_x;
		int scroll_y = y - offset_y;
		scroll_x = Math.max(scroll_x, 0);
		scroll_y = Math.max(scroll_y, 0);
		_content_horizontal_view.scrollTo(scroll_x, 0);
		_content_vertical_view.scrollTo(0, scroll_y);
		_horizontal_view.scrollTo(scroll_x, 0);
		_vertical_view.scrollTo(0, scroll_y);
	}
	
	
	
	/**
	 * Fare button whose state methods set visibility, clickability and colours. setToSelected and
	 * setToUnselected only switch the selected flag, the text colour and the background, so an
	 * unselected button returns to the plain grey look whatever style it had before.
	 */
	private class MyButton extends Button{

		public MyButton(Context context) {
			super(context);
		}
		
		private void setToNormal(){
			setVisibility(View.VISIBLE);
			setClickable(true);
			setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		}
		
		/**
		 * INVISIBLE keeps the button's space in the row, so the later columns stay under their
		 * headers.
		 */
		private void setToEmpty(){
			setVisibility(View.INVISIBLE);
			setClickable(false);
		}
		
		private void setToLowestPrice(){
			setVisibility(View.VISIBLE);
			setClickable(true);
		}
		
		private void setToN(){
			setVisibility(View.VISIBLE);
			setClickable(false);
			setText("N");
		}
		private void setToF(){
			setVisibility(View.VISIBLE);
			setClickable(false);
			setText("F");
		}
		
		private void setToSelected(){
			setSelected(true);
			setTextColor(Color.WHITE);
			setBackgroundColor(0xff6e6e6e);
		}
		private void setToUnselected(){
			setSelected(false);
			setTextColor(Color.BLACK);
			setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		}
		
	}
	
}
