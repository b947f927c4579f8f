/*
 * Implements the booking portal page: it wires six buttons in the activity layout, and each one
 * moves the user to another page held by MisPageContainer. The domestic, international and
 * cross-strait buttons first check for a network connection. They then reset the shared booking
 * data, tag it with a route code, hand it to the booking main page and switch to that page. The
 * date and forward listeners pass the same data instance on to the date and departure-plane pages,
 * always before switching. The forward step first validates airports, adult count and return date.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageBookingPortal extends PageBooking {

  /**
   * Search-mode values for _search_method; the field starts at 0, which equals SEARCH_BY_FLIGHT.
   */
  private static final int SEARCH_BY_FLIGHT = 0;
  private static final int SEARCH_BY_FIXED_DATE = 1;
  private static final int SEARCH_BY_DATE = 2;
  
  /**
   * Fetches the shared date page and gives it this page's booking data before switching, so the
   * data is in place when that page opens; the return-date listener below does the same.
   */
  private View.OnClickListener _departure_date_listener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      
      // The fetched page is kept in _page, so it refers to whichever date page was last prepared.
      _page = (PageBookingSelectDate) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_DATE);
      _page.setDataInstance(getDataInstance());
      
      MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_DATE, true);
    }
  };
  
  private View.OnClickListener _return_date_listener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
    
      _page = (PageBookingSelectDate) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_DATE);
      _page.setDataInstance(getDataInstance());
      
      MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_DATE, true);
    }
  };
  
  /**
   * Validates the booking data before moving to departure-plane selection, gathering every problem
   * into one message instead of stopping at the first.
   */
  private View.OnClickListener _forward_listener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      
      MobileBookingDataInstance instance = getDataInstance();
      
      // With no data instance the click does nothing at all.
      if (instance != null) {
        StringBuilder builder = new StringBuilder();
        
        String departure_airport_code = getDeparture();
        // A null code and an empty code both count as missing.
        if (departure_airport_code == null || departure_airport_code.length() == 0 ) {
          builder.append("\n" + getI18nResourceString(R.string.mobile_booking_main_err_1));
        }
        
        String arrival_airport_code = getArrival();
        if (arrival_airport_code == null || arrival_airport_code.length() == 0) {
          builder.append("\n" + getI18nResourceString(R.string.mobile_booking_main_err_2));
        }
        
        int adult_count = instance.getAdultCount();
        // Only a count of exactly zero is rejected.
        if (adult_count == 0) {
          builder.append("\n" + getI18nResourceString(R.string.mobile_booking_main_err_3));
        }
        
        String return_date_string = instance.getReturnDate();
        // A return date is required only when the booking includes a return leg.
        if (instance.getContainsReturn() == true && (return_date_string == null || return_date_string.length() == 0)) {
          builder.append("\n" + getI18nResourceString(R.string.mobile_booking_main_err_4));
        }
        
        // Example: an empty arrival and zero adults produce the header text followed by two
        // messages, each on its own line; the dialog is shown and the method returns without
        // leaving the page.
        if (builder.length() > 0) {
          new DialogNotification(getI18nResourceString(R.string.mobile_booking_main_not_completed) + builder.toString(), MisDialogType.ERROR, 0);
          return;
        }
        
        // Reached only when no problem was found; the page receives the data before the switch.
        PageBookingSelectDeparturePlane page = (PageBookingSelectDeparturePlane) 
            MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE);
        page.setDataInstance(getDataInstance());
        
        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE, true);
      }
    }
  };

  private TextView _departure = null;
  private TextView _arrival = null;
  private View _ticket= null;
  
  private View _departure_date_layout = null;
  private TextView _departure_year_label = null;
  private TextView _departure_week_label = null;
  private TextView _departure_date_label = null;
  
  private View _return_date_layout = null;
  private TextView _return_year_label = null;
  private TextView _return_week_label = null;
  private TextView _return_date_label = null;
  
  private PageBookingSelectDate _page = null;
  
  private int _search_method = 0;
  

  public PageBookingPortal(int aViewId, int aPageType) {
    super(aViewId, aPageType);
  }

  @Override
  public void onInitPage() {
    
    super.onInitPage();
  }

  @Override
  public void onPageOpened() {
   
    super.onPageOpened();
    
    setTitle(getI18nResourceString(R.string.mobile_booking));
    
    setTitleBarRightButtonHidden(true);
    
    // findViewById returns null for an id missing from the layout, and the setOnClickListener call
    // would then throw; the catch prints that and leaves the page open with its title already set.
    try {
      setListener();
    }
    catch (Throwable aThrowable){
      aThrowable.printStackTrace();
    }
  }


  @Override
  public void onPageBack() {
    super.onPageBack();
  }
  
  /**
   * Looks up the six buttons in the activity's current layout by id and attaches one click handler
   * to each.
   */
  private void setListener(){
    
    Button domestic_button = (Button)getActivity().findViewById(R.id.button1);
    Button international_button = (Button)getActivity().findViewById(R.id.button2);
    Button cross_strait_button = (Button)getActivity().findViewById(R.id.button3);
    Button notice_button = (Button)getActivity().findViewById(R.id.button4);
    Button pnr_button = (Button)getActivity().findViewById(R.id.button5);
    Button ticket_button = (Button)getActivity().findViewById(R.id.button6);
    
    domestic_button.setOnClickListener(new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			// When there is no connection, only the error dialog is raised and the booking data is
			// not touched.
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				// No connection, show no network available dialog
				new NetworkErrorDialog();
			}
			else {
				PageBookingMain page = (PageBookingMain) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_MAIN);
			   // Order matters: initData runs first, the route code is set on the resulting
			   // instance, the page gets that instance and is cleared, and only then is it shown.
			   initData();
		       // The domestic button tags the data with "D"; the international and cross-strait
		       // handlers below use "I" and "J" with the same steps.
		       getDataInstance().setIDCD("D");
		       page.setDataInstance(getDataInstance());
		       page.clear();
		       MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_MAIN,true);
			}
		}
	});
    
    international_button.setOnClickListener(new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			// 國際線訂位
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				// No connection, show no network available dialog
				new NetworkErrorDialog();
			}
			else {
				PageBookingMain page = (PageBookingMain) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_MAIN);
		        initData();
		        getDataInstance().setIDCD("I");
		        page.setDataInstance(getDataInstance());
		        page.clear();
		        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_MAIN,true);  	
			}
		}
	});
    
    cross_strait_button.setOnClickListener(new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			// 兩岸線訂位
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				// No connection, show no network available dialog
				new NetworkErrorDialog();
			}
			else {
				PageBookingMain page = (PageBookingMain) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_MAIN);
		        initData();
		        getDataInstance().setIDCD("J");
		        page.setDataInstance(getDataInstance());
		        page.clear();
		        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_MAIN,true);			
			}
		}
	});
    
    notice_button.setOnClickListener(new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			// 廉價機票
			PageBookingNotice page = (PageBookingNotice) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTICE);
	        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTICE,true);	
		}
	});
    
    pnr_button.setOnClickListener(new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			PageMemberServicePortal page = (PageMemberServicePortal) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL);
	        // Tells the member-service page which sub-view to show before switching to it; the
	        // ticket handler below does the same with the ticket view.
	        page.switchToPagePnr();
	        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL,true);
		}
	});
    
    ticket_button.setOnClickListener(new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			PageMemberServicePortal page = (PageMemberServicePortal) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL);
	        page.switchToPageTicket();
	        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL,true);
		}
	});
    
  }

  @Override
  public void onRefreshPage() {
    
  }


  @Override
  public void onRestorePage() {
    // With no return-date layout held, this returns at once; otherwise the layout is shown only
    // for bookings with a return leg.
    if (_return_date_layout == null) {
      return;
    }
    if (getDataInstance().getContainsReturn() == true) {
      _return_date_layout.setVisibility(View.VISIBLE);
    }
    else {
      _return_date_layout.setVisibility(View.GONE);
    }
  }

  
  @Override
  public void onPageClosed() {
    // Resets the mode to flight search so that the next opening starts from the default.
    _search_method = SEARCH_BY_FLIGHT;
  }
}
