/*
 * Lists the airports of a FlightSchedule by name and code, and filters them by a typed key.
 * onClick computes the filtered vector and re-shows this page, and onPageOpened rebuilds the list
 * from either the filtered result or the full schedule. The two methods therefore share
 * _searched_airport and _search_key as state. onPageBack clears that state so that a later visit
 * starts unfiltered.
 */
package com.zalteno.airlines.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.FlightSchedule;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PageFlightScheduleInquireAirportCode extends MisAndroidPage
	implements ISoftCommandListener,
			   View.OnClickListener
{
	/**
	 * Null means no search is active. An empty vector means a search found nothing, and then the
	 * hint is shown instead of the list.
	 */
	private Vector<FlightAirport> _searched_airport = null;
	
	private LinearLayout _list = null;
	private TextView _hint = null;
	
	private EditText _search = null;
	private ImageButton _search_button = null;
	
	private FlightSchedule _schedule = null;
	private String _search_key = "";
	
	public PageFlightScheduleInquireAirportCode(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}
	
	@Override
	public void onInitPage() {
		setTitle(getI18nResourceString(R.string.page_promotion_package_inquire_airport_code_title));
		setSoftCommandListener(this);
		adjustUiControlStatus();
	}
	
	@Override
	public void onPageBack() {
		// The state is reset before the base handling, so the next visit shows all airports and an
		// empty field.
		_searched_airport = null;
		_search_key = "";
		super.onPageBack();
	}

	@Override
	public void onPageOpened() {
		_list = (LinearLayout)getActivity().findViewById(R.id.list);
		_hint = (TextView)getActivity().findViewById(R.id.hint);
		_search = (EditText)getActivity().findViewById(R.id.search);
		// Puts the last key back into the field, because the views are looked up again on every
		// open.
		_search.setText(_search_key);
	
		_search_button = (ImageButton)getActivity().findViewById(com.zalteno.lib.R.id.search_button);
		
		View outline = getActivity().findViewById(R.id.outline);
		View frame = getActivity().findViewById(R.id.frame);
		
		if (outline != null) {
			final DisplayMetrics metrics = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int padding_top = frame.getPaddingTop();
			int padding_bottom = frame.getPaddingBottom();
			int contentViewTop = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			// The outline's minimum height fills the screen below the content top, less the
			// frame's vertical padding: with 1280 px, a 50 px top and 16 px on each side, 1280 -
			// (16 + 16 + 50) = 1198.
			int screen_height = metrics.heightPixels - (padding_top + padding_bottom + contentViewTop);
			outline.setMinimumHeight(screen_height);
		}
		
		_search_button.setOnClickListener(this);
		
		if (_list != null) {
			// The list is cleared first because every open adds all rows again.
			_list.removeAllViews();
			
			Vector<FlightAirport> show_items = new Vector<FlightAirport>();
			
			if (_searched_airport != null) {
				for (int i=0; i<_searched_airport.size(); i++) {
					show_items.add(_searched_airport.elementAt(i));
				}
			} else if (_schedule != null) {
				for (int i=0; i<_schedule.getAirportCount(); i++) {
					show_items.add(_schedule.getAirport(i));
				}
			}
			
			// With no search active and an empty schedule, neither the list's nor the hint's
			// visibility is changed.
			if ((show_items.size() > 0) || ((show_items.size() == 0) && (_searched_airport != null))) {
				if (show_items.size() > 0) {
					_hint.setVisibility(View.GONE);
					_list.setVisibility(View.VISIBLE);
					for (int i=0; i<show_items.size(); i++) {
						FlightAirport airport = show_items.elementAt(i);
						View airport_view = getActivity().getLayoutInflater().inflate(R.layout.app_flight_schedule_inquire_airport_code_item, null);
						TextView airport_name = (TextView)airport_view.findViewById(R.id.airport_name);
						TextView airport_code = (TextView)airport_view.findViewById(R.id.airport_code);
						airport_name.setText(airport.getName());
						airport_code.setText(airport.getCode());
						if (_list != null) {
							_list.addView(airport_view);
						}
					}	
				} else {
					_list.setVisibility(View.GONE);
					_hint.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onRefreshPage() {}
	
	@Override
	public void onRestorePage() {}

	@Override
	public void onPageClosed() {}
	
	@Override
	public void onClick(View aView) {
		if (aView == _search_button) {
			// The key is lowercased and trimmed; blank input clears the filter instead of matching
			// every airport.
			_search_key = _search.getText().toString().toLowerCase().trim();
			if (_search_key.length() == 0) {
				_searched_airport = null;
				MisPageContainer.instance().switchToPage(this, true);
			} else {
				_searched_airport = new Vector<FlightAirport>();
				for (int i=0; i<_schedule.getAirportCount(); i++) {
					FlightAirport airport = _schedule.getAirport(i);
					
					// A case-insensitive substring test on either the name or the code; the key
					// "ta" matches any airport whose name or code contains "ta".
					if ((airport.getName().toLowerCase().trim().contains(_search_key)) ||
						(airport.getCode().toLowerCase().trim().contains(_search_key))) {
						_searched_airport.add(airport);
					}
				}
				MisPageContainer.instance().switchToPage(this, true);
			}
		}
	}

	@Override
	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {}
	
	private void adjustUiControlStatus() {}
	
	public void setFlightSchedule(FlightSchedule aSchedule) {
		_schedule = aSchedule;
	}
}
