/*
 * Shows the routes of one FlightArea in a grid, one cell per route, and opens the route page for a
 * tapped cell. setFlightArea has to run before the page opens, because onPageOpened hands the area
 * to the grid adapter and the click handler reads it again. Each cell summarizes the first flight
 * of its route, and StringFilter replaces null or empty text with "--".
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalteno.airlines.model.FlightArea;
import com.zalteno.airlines.model.FlightDetail;
import com.zalteno.airlines.model.FlightRoute;
import com.zalteno.airlines.model.IOrientationListener;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

public class PageFlightArea extends MisAndroidPage implements ISoftCommandListener, IOrientationListener
{
	private GridView _area_list_view = null;
	private FlightArea _area = null;

	public PageFlightArea(int aViewId, int aPageType)
	{
		super(aViewId, aPageType);
	}

	public void onInitPage()
	{
		setTitle(getI18nResourceString(R.string.page_portal_item_schedule));
		setSoftCommandListener(this);
		adjustUiControlStatus();
	}

	public void onPageOpened()
	{
		_area_list_view = (GridView) getActivity().findViewById(R.id.flight_area);

		// The adapter keeps the area present at open time. A later setFlightArea changes which
		// route a click resolves to, but not what the grid shows.
		final FlightArea area = _area;
		_area_list_view.setAdapter(new BaseAdapter()
		{
			public int getCount()
			{
				return area.getRouteCount();
			}

			public FlightRoute getItem(int position)
			{
				return area.getRoute(position);
			}

			public long getItemId(int position)
			{
				return position;
			}

			public View getView(int aPosition, View aView, ViewGroup aParentView)
			{
				if (aView == null)
				{
					aView = getActivity().getLayoutInflater().inflate(R.layout.app_flight_area_item, null);
				}

				// Number
				FlightRoute route = getItem(aPosition);
				// Cells describe only the route's first flight. With no parts, its number shows
				// "?" and its time stays empty.
				FlightDetail detail = route.getFlight(0);
				String number = "?";
				if(detail.getPartCount()<=0){
					number = "?";
				}
				else{
					number = StringFilter(detail.getPart(0).getFlightNumber());
				}
				TextView route_number_view = (TextView) aView.findViewById(R.id.number);
				route_number_view.setText(number);

				// Name and code
				TextView name = (TextView) aView.findViewById(R.id.schedule);
				name.setText(StringFilter(route.getDepartureFrom() + "(" + route.getDeparturedAirportCode() + ")") + " "
						+ getI18nResourceString(R.string.string_format_to) + " "
						
						+ StringFilter(route.getArriveTo() + "(" + route.getArrivedAirportCode() + ")"));

				TextView no_of_week = (TextView) aView.findViewById(R.id.no_of_week);

				no_of_week.setText(detail.getDaysOfService());
				

				// Date 1
				TextView date_1 = (TextView) aView.findViewById(R.id.date_1);
				
				TextView date_2 = (TextView) aView.findViewById(R.id.date_2);

				
				// Start and expiry dates are paired by index, so the expiry list needs at least as
				// many entries. One pair fills only date_1, exactly two pairs fill both lines, and
				// three or more show the first pair followed by "......".
				String[] start_date = detail.getStartedDate().split(",");
				String[] expire_date = detail.getExpiredDate().split(",");
				for(int i =0;i<start_date.length;i++){
					if(i==0){
						date_1.setText(StringFilter(start_date[i])+"-"+StringFilter(expire_date[i]));
						date_2.setText("");
					}
					else if(start_date.length!=2){
						date_2.setText("......");
						break;
					}
					else{
						date_2.setText(StringFilter(start_date[i])+"-"+StringFilter(expire_date[i]));
					}
				}

				// Time
				TextView time = (TextView) aView.findViewById(com.zalteno.lib.R.id.time);
				time.setText(detail.getPartCount() <= 0 ? "" : detail.getPart(0).getDepartureTime());
				return aView;
			}
		});

		_area_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> aParentView, View aView, int index, long aId)
			{
				FlightRoute route = _area.getRoute(index);
				// The shared route page gets its route before the switch, so it has data when
				// opened.
				PageFlightRoute page = (PageFlightRoute) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_ROUTE);
				page.setFlightRoute(route);
				MisPageContainer.instance().switchToPage(page, false);
			}
		});
	}

	public void onRefreshPage()
	{

	}

	public void onRestorePage()
	{

	}

	public void onPageClosed()
	{

	}

	public void setFlightArea(FlightArea aFlightArea)
	{
		_area = aFlightArea;
	}

	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage)
	{
	}

	public void onOrientationChanged(int aOrientation)
	{
	}

	private void adjustUiControlStatus()
	{
	}
	
	/**
	 * Returns "--" for null or empty text and the text unchanged otherwise, so cells never show
	 * blank fields.
	 */
	private String StringFilter(String aString){
		if(aString == null || aString.equals("")){
			return "--";
		}
		else{
			return aString;
		}
	}
}
