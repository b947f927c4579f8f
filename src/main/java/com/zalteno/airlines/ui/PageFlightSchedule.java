/*
 * Shows the areas of a FlightSchedule in a grid and forwards the user to other pages. Tapping an
 * area opens PageFlightArea for that area, and the soft commands open search or one of two inquiry
 * pages, each handed the same schedule. setFlightSchedule supplies the data; the adapter reads
 * _schedule on every call, so a null schedule just yields an empty grid. The commands are built in
 * onInitPage before adjustUiControlStatus registers them, and onCommandClicked tells them apart by
 * reference.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalteno.airlines.model.FlightArea;
import com.zalteno.airlines.model.FlightSchedule;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

public class PageFlightSchedule extends MisAndroidPage
	implements ISoftCommandListener
{
	private GridView        _area_list      = null;
	private FlightSchedule  _schedule       = null;
	
	private SoftCommand _command_search;
	private SoftCommand _command_update;
	private SoftCommand _command_inquire_airport_code;
	private SoftCommand _command_inquire_reservation_tel;
	
	public PageFlightSchedule(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}
	
	@Override
	public void onInitPage() {
		// The third argument differs per command (0 to 3), but onCommandClicked does not read it;
		// it compares object identity instead.
		_command_search = new SoftCommand(getI18nResourceString(R.string.command_search), 
			     	 					  SoftCommand.OK, 
			     	 					  0);
		
		_command_update = new SoftCommand(getI18nResourceString(R.string.command_update), 
		 	 					  		  SoftCommand.OK, 
		 	 					  		  1);

		_command_inquire_airport_code = new SoftCommand(getI18nResourceString(R.string.command_inquire_airport_code), 
							 		  				    SoftCommand.OK, 
							 		  				    2);
		
		_command_inquire_reservation_tel = new SoftCommand(getI18nResourceString(R.string.command_inquire_reservation_tel), 
														   SoftCommand.OK, 
														   3);
		
		setSoftCommandListener(this);
		adjustUiControlStatus();
	}

	@Override
	public void onPageOpened() {
		setTitle(getI18nResourceString(R.string.page_time_table_area_list_title));
		_area_list = (GridView)getActivity().findViewById(R.id.list);
		// The listener resolves the item through the adapter, so it sees whatever _schedule holds
		// at click time.
		_area_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> aParentView, View aView,
					int aIndex, long aId) {
				FlightArea area = (FlightArea)_area_list.getAdapter().getItem(aIndex);
				// The target page is fetched from the container and given its area before the
				// switch, so it has its data when it opens.
				PageFlightArea page_area = (PageFlightArea) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_AREA);
				page_area.setFlightArea(area);
				MisPageContainer.instance().switchToPage(page_area, true);
			}
			
		});
		
		// The adapter keeps no copy of the data; the count and the items come straight from
		// _schedule on each call.
		_area_list.setAdapter(new BaseAdapter(){
			@Override
			public int getCount() {
				return (_schedule != null ? _schedule.getAreaCount() : 0);
			}

			@Override
			public FlightArea getItem(int aIndex) {
				return (_schedule != null ? _schedule.getArea(aIndex) : null);
			}

			@Override
			public long getItemId(int aIndex) {
				return aIndex;
			}

			@Override
			public View getView(int aIndex, View aView, ViewGroup aParentView) {
				// A recycled row view is reused as it is and only a missing one is inflated; the
				// label is rewritten below either way.
				if (aView == null) aView = getActivity().getLayoutInflater().inflate(R.layout.app_flight_schedule_item, null);
				
				TextView label = (TextView)aView.findViewById(R.id.label);
				
				FlightArea area = getItem(aIndex);
				// getItem returns null when _schedule is null, but getCount is then 0, so the grid
				// requests no rows.
				label.setText(area.getAreaName());
								
				return aView;
			}
			
		});
	}

	@Override
	public void onRefreshPage() {}
	
	@Override
	public void onRestorePage() {}

	@Override
	public void onPageClosed() {}
	
	public void setFlightSchedule(FlightSchedule aFlightSchedule) {
		_schedule = aFlightSchedule;
	}
	
	@Override
	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {
		// Each branch hands the current schedule to its target page before switching, following
		// the same path as the area click.
		if (aCommand == _command_search) {
			PageSearch page = (PageSearch)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_SEARCH);
			page.setFlightSchedule(_schedule);
			MisPageContainer.instance().switchToPage(page, true);
		} else if (aCommand == _command_update) {
			// update does nothing on this page
		} else if (aCommand == _command_inquire_airport_code) {
			PageFlightScheduleInquireAirportCode page = (PageFlightScheduleInquireAirportCode) 
				MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_AIRPORT_CODE);
				page.setFlightSchedule(_schedule);
				MisPageContainer.instance().switchToPage(page, true);
		} else if (aCommand == _command_inquire_reservation_tel) {
			PageFlightScheduleInquireReservationTel page = (PageFlightScheduleInquireReservationTel) 
					MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_RESERVATION_TEL);
					page.setFlightSchedule(_schedule);
					MisPageContainer.instance().switchToPage(page, true);
		}
	}
	
	/**
	 * Only the two inquiry commands are added to the page here.
	 */
	private void adjustUiControlStatus() {
		addCommand(_command_inquire_airport_code);
		addCommand(_command_inquire_reservation_tel);
	}

}
