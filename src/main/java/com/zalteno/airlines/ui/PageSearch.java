/*
 * Searches flight routes between two typed places across every area of a FlightSchedule.
 * setFlightSchedule stores a clone of the caller's schedule. onInitPage registers a soft command
 * that opens the airport-code lookup page with that schedule. onPageOpened binds the two inputs
 * and the submit button, whose click trims both fields and runs doSearch. doSearch gathers
 * matching routes from all areas, then shows a notification if there are none or hands them to the
 * search result page.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalteno.airlines.model.FlightArea;
import com.zalteno.airlines.model.FlightRoute;
import com.zalteno.airlines.model.FlightSchedule;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PageSearch extends MisAndroidPage implements ISoftCommandListener{
	/**
	 * 不可為 null 的資料結構
	 */
	private FlightSchedule _schedule = null;
	
	private EditText _start_from = null;
	private EditText _end_to = null;
	private Button _search = null;
	
	private SoftCommand _command_inquire_airport_code = null;
	
	public PageSearch(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}
	
	public void onInitPage() {
		// The command object is kept in a field because onCommandClicked recognises it by
		// identity.
		_command_inquire_airport_code = new SoftCommand(getI18nResourceString(R.string.command_inquire_airport_code), 2, 2);

		
		// 設定這個頁面為 SoftCommand 的事件接收者, 必須實作 ISoftCommandListener 介面
		setSoftCommandListener(this);
		
		// Must follow creation of the command, because adjustUiControlStatus adds
		// _command_inquire_airport_code to the page.
		adjustUiControlStatus();
	}
	
	public void onPageOpened() {
		setTitle(getI18nResourceString(R.string.page_search_title));

		_start_from = (EditText)getActivity().findViewById(R.id.page_search_start_content);
		_end_to = (EditText)getActivity().findViewById(R.id.page_search_end_content);
		_search = (Button)getActivity().findViewById(R.id.page_search_submit);
		
		_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View aView) {
				// Both fields are trimmed, so leading or trailing spaces in the input do not
				// affect matching.
				doSearch(_start_from.getText().toString().trim(), _end_to.getText().toString().trim());
			}
		});

	}
	public void onRefreshPage() {
	}
	public void onRestorePage() {
	}
	public void onPageClosed() {

	}
	public void setFlightSchedule(FlightSchedule aSchedule) {
		_schedule = (FlightSchedule)aSchedule.clone();
	}
	/**
	 * Commands other than the airport-code one are ignored. The target page receives this page's
	 * stored schedule before the switch.
	 */
	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {
		if(aCommand == _command_inquire_airport_code) {
			PageFlightScheduleInquireAirportCode target_page = (PageFlightScheduleInquireAirportCode)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_AIRPORT_CODE);
			target_page.setFlightSchedule(_schedule);
			MisPageContainer.instance().switchToPage(target_page, true);
		}
	}
	
	private void doSearch(String aStartFrom, String aEndTo) {
		//--- 從所有的航程區考慮
		Vector availables = new Vector();
		
		// Routes are gathered area by area in index order. For example, 2 matches in area 0 and 1
		// in area 2 give a 3-element array in that order.
		for(int area_idx = 0; area_idx < _schedule.getAreaCount(); area_idx++) {
			FlightArea area = _schedule.getArea(area_idx);

			// The loop below reads routes.length, so getRoutes must return an array (possibly
			// empty), not null.
			FlightRoute[] routes = area.getRoutes(aStartFrom, aEndTo);
			
			for(int route_idx = 0; route_idx < routes.length; route_idx++) {
				availables.add(routes[route_idx]);
			}
		}
		
		// An empty result produces only a confirmation-style notification and stays on this page.
		if(availables.size() == 0) {
			// 沒有找到可用的航程
			new DialogNotification(getI18nResourceString(R.string.alert_no_route_found_with_search_param), MisDialog.CONFIRMATION, 0);
		}
		else {
			// 轉換成陣列形式
			FlightRoute[] available_routes = new FlightRoute[availables.size()];
			
			for(int route_idx = 0; route_idx < availables.size(); route_idx++) {
				available_routes[route_idx] = (FlightRoute)availables.elementAt(route_idx);
			}
			
			// 找到可用的航程陣列形式，丟給 PageFlightSearchResult.java 用
			PageFlightSearchResult page = (PageFlightSearchResult)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SEARCH_RESULT);
			page.setFlightRoutes(available_routes);
			MisPageContainer.instance().switchToPage(page, true);
		}
	}

	private void adjustUiControlStatus() {
		addCommand(_command_inquire_airport_code);
	}

}
