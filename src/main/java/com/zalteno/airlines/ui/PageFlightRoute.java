/*
 * Renders a FlightRoute as a vertical list of cards, one per FlightDetail. Each card shows the
 * route header, the validity periods, the first leg's flight number and aircraft, the stop count,
 * the service days and one time row per leg. setFlightRoute must be called before the page opens,
 * because onPageOpened reads _route without a null check. All building happens in onPageOpened;
 * the other lifecycle and command callbacks do nothing, and StringFilter turns null or empty model
 * text into "--" for display.
 */
package com.zalteno.airlines.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.model.FlightDetail;
import com.zalteno.airlines.model.FlightRoute;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

public class PageFlightRoute  extends MisAndroidPage
	implements ISoftCommandListener
{
	private LinearLayout _route_list_view = null;
	private FlightRoute  _route = null;
	
	public PageFlightRoute(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}
	
	public void setFlightRoute(FlightRoute aFlightRoute) {
		_route = aFlightRoute;
	}
	
	@Override
	public void onInitPage() {
		setTitle(getI18nResourceString(R.string.page_portal_item_schedule));
		setSoftCommandListener(this);
		adjustUiControlStatus();
	}

	@Override
	public void onPageOpened() {
		_route_list_view = (LinearLayout)getActivity().findViewById(R.id.flight_route);
		
		int default_row_count = SystemConfig.instance().getDefaultRowCount();
		
		final DisplayMetrics metrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Converts 10 dp to pixels and rounds to the nearest pixel: at density 2.0 this is
		// (int)(20 + 0.5) = 20 px.
		int padding = (int) (10 * metrics.density + 0.5f);
		
		// The usable height is the display height minus the content view's top offset, then minus
		// the padding on both sides; for example 1280 - 50 - 2*20 = 1190.
		int screen_height = metrics.heightPixels - getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		screen_height -= (padding * 2);
		
		// Each card gets at least this height, so that default_row_count cards fill the screen;
		// 1190 with 5 rows gives 238 px. The row count must be non-zero, or the integer division
		// throws ArithmeticException.
		int block_height = screen_height / default_row_count;
		
		for (int i=0; i<_route.getFlightCount(); i++) {
			FlightDetail detail = _route.getFlight(i);
			
			View view = this.getActivity().getLayoutInflater().inflate(R.layout.app_flight_route_item, null);
			
			view.setMinimumHeight(block_height);
			
			TextView flight_route_view       = (TextView)view.findViewById(R.id.flight_route);
			TextView flight_sector_view      = (TextView)view.findViewById(R.id.flight_sector);
			TextView flight_number_view      = (TextView)view.findViewById(R.id.flight_number);
			TextView flight_part_count_view  = (TextView)view.findViewById(R.id.flight_part_count);
			ViewGroup flight_time_view       = (ViewGroup)view.findViewById(R.id.flight_time);
			TextView day_view                = (TextView)view.findViewById(R.id.flight_day);
			TextView aircraft_view           = (TextView)view.findViewById(R.id.flight_aircraft);
			TextView operating_by            = (TextView)view.findViewById(R.id.operating_by);
			
			// The header is built from the route endpoints only, so it is the same on every card.
			flight_route_view.setText(_route.getDepartureFrom() + 
										"(" + _route.getDeparturedAirportCode() + ") " +
									  getI18nResourceString(R.string.string_format_to) +
									  " " +
									  _route.getArriveTo() + "(" + _route.getArrivedAirportCode() + ")");
			
			// Start and expiry dates are parallel comma-separated lists paired by index. "A,B"
			// with "C,D" gives two lines, "A <to> C" then "B <to> D", where <to> is the localized
			// connector string.
			String[] start_date = detail.getStartedDate().split(",");
			String[] expire_date = detail.getExpiredDate().split(",");
			for (int j=0; j<start_date.length; j++) {
				if (j > 0) {
					flight_sector_view.setText(flight_sector_view.getText() + "\n" + StringFilter(start_date[j]) + " " + getI18nResourceString(R.string.string_format_to) +
										   	   " " + StringFilter(expire_date[j]));
				} else {
					flight_sector_view.setText(StringFilter(start_date[j]) + " " + getI18nResourceString(R.string.string_format_to) +
										   	   " " + StringFilter(expire_date[j]));	
				}
			}
			
			// The flight number and the aircraft come from the first leg only; with no legs they
			// show "?".
			flight_number_view.setText(detail.getPartCount() <= 0 ? "?" : StringFilter(detail.getPart(0).getFlightNumber()));
			
			// For the stop count, 0 legs shows "?" and 1 leg shows the no-vias string. Otherwise
			// n-1 stops and the n-leg span are formatted; 3 legs gives 2 and 3.
			if (detail.getPartCount() <= 1) {
				flight_part_count_view.setText(detail.getPartCount() <= 0 ? "?" : 
											   getI18nResourceString(R.string.page_flight_route_no_vias));
			} else {
				flight_part_count_view.setText(getI18nResourceString(R.string.page_flight_route_has_vias, detail.getPartCount() - 1) + " , " +
											   getI18nResourceString(R.string.page_flight_route_has_vias_span, detail.getPartCount()));
			}
			
			day_view.setText(StringFilter(detail.getDaysOfService()));
			aircraft_view.setText(detail.getPartCount() <= 0 ? "?" : StringFilter(detail.getPart(0).getAircraftType()));
			
			for (int part_idx=0; part_idx < detail.getPartCount(); part_idx++) {
				View item = this.getActivity().getLayoutInflater().inflate(R.layout.app_flight_route_time_item, null);
				
				TextView item_departure_text = (TextView)item.findViewById(R.id.time_departure);
				TextView item_departure_time_text = (TextView)item.findViewById(R.id.time_departure_time);
				TextView item_arrive_text = (TextView)item.findViewById(R.id.time_arrive);
				TextView item_arrive_time_text = (TextView)item.findViewById(R.id.time_arrive_time);

				// This label is overwritten on every leg, so after the loop it holds the last
				// leg's operating-by value.
				operating_by.setText(detail.getPart(part_idx).getOperatingBy());
				
				item_departure_text.setText(detail.getPart(part_idx).getDepartureFrom());
				item_departure_time_text.setText(StringFilter(detail.getPart(part_idx).getDepartureTime()));
	
				item_arrive_text.setText(detail.getPart(part_idx).getArriveTo());
				item_arrive_time_text.setText(StringFilter(detail.getPart(part_idx).getArriveTime()));
				
				// Each leg's time row is appended under the card's time container, in leg order.
				flight_time_view.addView(item);
			}
			
			// If the label is still empty after the loop, the operating-by block and its divider
			// are set to GONE, which removes them from the layout rather than leaving blank space.
			if (operating_by.getText().length() == 0) {
				view.findViewById(R.id.operating_by_block_divider).setVisibility(View.GONE);
				view.findViewById(R.id.operating_by_block).setVisibility(View.GONE);
			}
			
			_route_list_view.addView(view);
		}
	}

	@Override
	public void onRefreshPage() {}
	
	@Override
	public void onRestorePage() {}

	@Override
	public void onPageClosed() {}
	
	@Override
	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {}
	
	private void adjustUiControlStatus() {}
	
	/**
	 * Returns "--" for null or the empty string; any other value, including whitespace-only text,
	 * passes through unchanged.
	 */
	private String StringFilter(String aString) {
		return (aString == null) || (aString.equals("")) ? "--" : aString;
	}

}
