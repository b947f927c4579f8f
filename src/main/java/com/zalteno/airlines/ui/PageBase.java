package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

/**
 * Base for pages that have the shared title bar and the bottom navigation buttons.
 */
public abstract class PageBase extends MisAndroidPage {

	public static final int BAR_BUTTON_TYPE_BORDER = 0;
	public static final int BAR_BUTTON_TYPE_DONE = 1;
	
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _member_service = null;

	/**
	 * One listener serves all five bottom buttons. Only timetable (43) and flight status (38)
	 * check connectivity first. Every switch calls clearData before leaving the current page.
	 */
	private View.OnClickListener navi_button_listener = new View.OnClickListener() {
		@Override
		public void onClick(View aView) {
			if(aView == _timetable){
				if(!NetworkUtil.checkInternetConnection(getActivity())){
					// With no connection, the dialog is only constructed and the current page
					// stays open.
					new NetworkErrorDialog();
				}else{
					clearData();
					MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME,true);
				}
			}else if(aView == _flight_status){
				if(!NetworkUtil.checkInternetConnection(getActivity())){
					new NetworkErrorDialog();
				}else{
					clearData();
					MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT,true);
				}
			}else if(aView == _my_travel){
				clearData();
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL,true);				
			}else if(aView == _member_service){
				clearData();
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL,true);
			}else if(aView == _more){
				clearData();
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE,true);
			}			
		}
	};
	
	
	public PageBase(int aViewResourceId, int aPageType) {
		super(aViewResourceId, aPageType);
	}
	
	/**
	 * Acts only when the current page is type 69 or 81. The casts depend on MisPageFac creating
	 * those classes for those types.
	 */
	public void clearData(){
		
		if (MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO == MisPageContainer.instance().getCurrentPage().getPageType()){
			PageBookingMemberInfo page_memberinfo = (PageBookingMemberInfo) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO);
			page_memberinfo.clear();
		}
		
		if (MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY == MisPageContainer.instance().getCurrentPage().getPageType()){
			PageBookingSelectElasticity page_elasticity = (PageBookingSelectElasticity) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY);
			page_elasticity.clear();
		}		
	}		

	@Override
	public void onPageOpened() {
		super.onPageOpened();
		
		// Views are looked up again on each open. A layout without a given button leaves its field
		// null, and that button gets no listener.
		_more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
		// The member service field (page 77) is bound to bottom_button_mobile_check_in, and the my
		// travel field (page 61) to bottom_button_promotion.
		_member_service = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		_my_travel = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);
				
		if(_more != null){
			_more.setOnClickListener(navi_button_listener);
		}
		if(_timetable != null){
			_timetable.setOnClickListener(navi_button_listener);
		}
		if(_flight_status != null){
			_flight_status.setOnClickListener(navi_button_listener);
		}
		if(_member_service != null){
			_member_service.setOnClickListener(navi_button_listener);
		}
		if(_my_travel != null){
			_my_travel.setOnClickListener(navi_button_listener);
		}
	}
	
	@Override
	public void setTitle (String aTitle)
	{
		// A null title leaves the current text unchanged.
		if (aTitle != null)
		{
			// The title view id comes from the com.zalteno.lib resources, not from the app's R.
			TextView title_label = (TextView)getActivity().findViewById(com.zalteno.lib.R.id.title);
			if (title_label != null)
			{
				title_label.setText(aTitle);
			}
		}
	}
	
	
	/**
	 * 
	 * init title bar left button
	 * 
	 * @param aTitle
	 * 			button label 
	 * @param aListener
	 * 			empty View.OnClickListener if no specific button listener needed
	 * @param type
	 * 			color type BAR_BUTTON_TYPE_BORDER or BAR_BUTTON_TYPE_DONE
	 */
	public void setTitleBarLeftButton (String aTitle, View.OnClickListener aListener, int type) {
		Button button = (Button)getActivity().findViewById(R.id.left_item);
		if (button != null) {
			button.setText(aTitle);
			button.setOnClickListener(aListener);
			// Any type other than DONE gets the black background, the same as BORDER.
			switch(type){
			case BAR_BUTTON_TYPE_DONE:
				button.setBackgroundResource(R.drawable.bar_button_bg_blue);
				break;
			case BAR_BUTTON_TYPE_BORDER:
				button.setBackgroundResource(R.drawable.bar_button_bg_black);
				break;
			default:
				button.setBackgroundResource(R.drawable.bar_button_bg_black);
				break;
			}
		}
	}
	
	
	/**
	 * 
	 * Set title bar left button hidden or showed
	 * 
	 * @param isHidden
	 * 			(Boolean)
	 * 			true : Hidden left button
	 * 			false : Showed left button
	 */
	public void setTitleBarLeftButtonHidden(boolean isHidden) {
		Button button = (Button) getActivity().findViewById(R.id.left_item);
		if (button != null) {
			if (isHidden) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
			}
		}
	}		
	
	/**
	 * 
	 * init title bar right button
	 * 
	 * @param aTitle
	 * 			button label 
	 * @param aListener
	 * 			empty View.OnClickListener if no specific button listener needed 
	 * @param type
	 * 			not used
	 */
	public void setTitleBarRightButton (String aTitle, View.OnClickListener aListener, int type) {
		// The type argument is ignored, so the right button's background is never changed here.
		Button button = (Button)getActivity().findViewById(R.id.comfirm);
		if (button != null) {
			button.setText(aTitle);
			button.setOnClickListener(aListener);
		}
	}
	
	
	/**
	 * 
	 * Set title bar right button hidden or showed
	 * 
	 * @param isHidden
	 * 			(Boolean)
	 * 			true : Hidden right button
	 * 			false : Showed right button
	 */
	public void setTitleBarRightButtonHidden(boolean isHidden) {
		Button button = (Button) getActivity().findViewById(R.id.comfirm);
		if (button != null) {
			if (isHidden) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Set title bar right button set enable / disable
	 * 
	 * @param isEnable
	 * 			(Boolean)
	 * 			true : button can be click
	 * 			false : button can not be click
	 */
	public void setTitleBarRightButtonEnable(boolean isEnable) {
		Button button = (Button) getActivity().findViewById(R.id.comfirm);
		button.setEnabled(isEnable);		
	}
	

	/**
	 * 
	 * @param aTextViewID
	 * 	Text view ID
	 * @param aText
	 * 	Text 
	 * 
	 */
	public void setTextView(int aTextViewID, String aText) {
		TextView text_view = (TextView) getActivity().findViewById(aTextViewID);
		if (text_view != null) {
			text_view.setText(aText);
		}
	}
	
	
	/**
	 * 
	 * @param aButtonID
	 * 	Button ID
	 * @param aClickListener
	 * 	View.OnClickListener
	 * @param aLongClickListener
	 * 	View.OnLongClickListener
	 * 
	 */
	public void setButtonListener(int aButtonID, View.OnClickListener aClickListener, View.OnLongClickListener aLongClickListener) {
		Button button = (Button) getActivity().findViewById(aButtonID);
		if (button != null) {
			// A null listener leaves any existing listener in place rather than clearing it.
			if (aClickListener != null) {
				button.setOnClickListener(aClickListener);
			}
			if (aLongClickListener != null) {
				button.setOnLongClickListener(aLongClickListener);
			}
		}
	}
}
