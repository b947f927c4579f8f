/*
 * Settings hub page with a language button, a description button and the same five bottom
 * navigation buttons. onPageOpened looks up all seven views and registers this page as their click
 * listener, and onClick routes a tap by comparing the view to those fields. Timetable and flight
 * status check the connection first and show a NetworkErrorDialog when there is none. Going back
 * drops the two settings button references through clear, closes this page and returns to the
 * portal page.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageSystemSettimgs extends MisAndroidPage implements View.OnClickListener 
{	
	/**
	 * Found in onPageOpened and set to null by clear, after which taps on them match no branch.
	 */
	private Button _language_seetings = null;
	private Button _description = null;
	
	// 客戶 UI 控制項
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _promotion = null;
	private ImageButton _mobile_check_in = null;
	
	public PageSystemSettimgs ( int aViewId, int aPageType )
	{
		super ( aViewId, aPageType );
	}
	
	@Override
	public void onInitPage ()
	{                    
	}
	
	@Override
	public void onPageBack ()
	{
    	// The parent's back handling runs first, then the references are dropped before this page
    	// is closed and the portal page is opened.
    	super.onPageBack();
    	
    	clear();
    	
		MisPageContainer.instance().closeCurrentPage(false);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
	}
	
	@Override
	public void onPageOpened ()
	{   
		_more = (ImageButton) getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton) getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton) getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton) getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		_promotion = (ImageButton) getActivity().findViewById(R.id.bottom_button_promotion);
		// These two buttons belong to this page's layout, unlike the shared bottom buttons.
		_description = (Button) getActivity().findViewById(R.id.system_description);
		_language_seetings = (Button)getActivity().findViewById(R.id.language_seetings);
		
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_promotion.setOnClickListener(this);
		_description.setOnClickListener(this);
		_language_seetings.setOnClickListener(this);
		showNotificationBadge();
	}


    /**
     * Shows the unread count from FlightSubscriberTable on the badge only when it is above zero;
     * it is never hidden here.
     */
    private void showNotificationBadge() {
        int count = FlightSubscriberTable.unreadCount();
        if (count > 0) {
            TextView textView = (TextView) getActivity().findViewById(R.id.notification_badge);
            textView.setText(String.valueOf(count));
            textView.setVisibility(View.VISIBLE);
        }
    }
	
	@Override
	public void onRefreshPage ()
	{                    
	}
	
	@Override
	public void onRestorePage ()
	{
	}
	
	@Override
	public void onPageClosed ()
	{ 
	}
	
    @Override
    public void onClick(View aView){ 
    	
    	// Views are matched by reference to the fields found in onPageOpened, so a view that is
    	// none of them does nothing.
    	if (aView == _language_seetings){
    		
    		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_SYSTEM_SETTINGS_LANGUAGE, true);
    		
    	}else if (aView == _description){
    		
    		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_SYSTEM_DESCRIPTION, true);	
    		
    	}else if(aView == _timetable){
    		
    		// Timetable needs a connection; without one only the error dialog is created.
    		if (!NetworkUtil.checkInternetConnection(getActivity())) { 
    			new NetworkErrorDialog();
    		} else {
    			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);	
    		}
    	}
    	else if (aView == _flight_status)
    	{
    		if (!NetworkUtil.checkInternetConnection(getActivity())) {
    			new NetworkErrorDialog();
    		} else {
    			// Flight status closes this page first, so going back from it does not return
    			// here; timetable and more leave this page open.
    			MisPageContainer.instance().closeCurrentPage(false);
    			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);	
    		}
    	} 
    	else if (aView == _promotion)
    	{           
    		MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);	
    	}
    	else if (aView == _mobile_check_in)
    	{             
    		MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);	
    	}
    	else if (aView == _more)
    	{                
    		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);	
    	} 	
    } 
    
    /**
     * Only the two settings buttons are cleared; the bottom button fields keep their references.
     */
    public void clear(){
    	this._language_seetings = null;
    	this._description = null;
    }
}
