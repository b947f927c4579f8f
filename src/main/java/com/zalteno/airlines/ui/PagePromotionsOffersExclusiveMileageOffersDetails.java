/*
 * Shows one group of offers as a swipeable gallery with a row of position dots, one dot per offer.
 * Before the page opens, the caller passes in the offers array, the title and the starting index
 * through the setters. onPageOpened wires the bottom-bar buttons, builds a gallery backed by the
 * inner adapter inside the scroll view, selects the starting index and draws the dots. Each
 * gallery selection stores the new index and redraws the dots through changePage. Bottom-bar
 * clicks switch to other pages through the page container, and two of them check the network
 * first.
 */
package com.zalteno.airlines.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.model.myGallery;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

public class PagePromotionsOffersExclusiveMileageOffersDetails  extends MisAndroidPage implements OnClickListener{
	private LinearLayout _img_bar = null;
	private String _title = null;
	/**
	 * Index of the offer shown and of the highlighted dot, set by setPosition before opening and
	 * then by the gallery. If it lies outside the array, changePage highlights no dot.
	 */
	private int _selected_position = 0;
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;
	private myGallery _myGallery = null;
	private ScrollView _myScrollView = null;
	/**
	 * Set only through setMemberCoupons; changePage and the adapter both read its length, so it
	 * must be set before the page opens.
	 */
	private ValueObject _coupons[] = null;

	public PagePromotionsOffersExclusiveMileageOffersDetails(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {		
	}

	@Override
	public void onPageOpened() {
		
		// Any throw during lookup or wiring is printed, and the method still goes on to the
		// selection and dot drawing below.
		try {
			
			_more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
			_timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
			_flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
			_mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
			// The _my_travel field holds the button with the bottom_button_promotion id; onClick
			// routes it to the travel portal page.
			_my_travel = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);
			
			_more.setOnClickListener(this);
			_timetable.setOnClickListener(this);
			_flight_status.setOnClickListener(this);
			_mobile_check_in.setOnClickListener(this);
			_my_travel.setOnClickListener(this);
			
			//set up the page title.
			
			TextView _titleView = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
			_titleView.setText(_title);
		    
		    //lay out(boxes and etc.)
		    _img_bar = (LinearLayout)getActivity().findViewById(R.id.promotions_offers_exclusive_details_img_list);
		    _myScrollView = (ScrollView)getActivity().findViewById(R.id.promotions_offers_exclusive_details_data_lsit);
		    _img_bar.setVisibility(View.VISIBLE);
		    // Each opening creates a fresh gallery, which is added to the scroll view at the end
		    // of this block.
		    _myGallery = new myGallery(getActivity());
		    _myGallery.setVisibility(View.VISIBLE);
			
		    _myGallery.setSpacing(2);
			_myGallery.setAdapter(new DataBase());
			_myGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// The dot follows the offer shown, not the last one the gallery bound.
					_selected_position = position;
					changePage();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
			_myScrollView.addView(_myGallery);
		}catch(Throwable t) {
			t.printStackTrace();
		}
		// The selection is set before the first dot drawing so the dots start at the passed-in
		// index; later selections redraw them through the listener.
		_myGallery.setSelection(_selected_position);
		changePage();
		showNotificationBadge();
	}
	
	private void showNotificationBadge() {
		int count = FlightSubscriberTable.unreadCount();
		if (count > 0) {
			TextView textView = (TextView)getActivity().findViewById(R.id.notification_badge);
			textView.setText(String.valueOf(count));
			textView.setVisibility(TextView.VISIBLE);
		}
	}
	
	/**
	 * Clears the bar and adds one image per offer, using the highlighted drawable only at
	 * _selected_position. For example, with three offers and position 1, dots 0 and 2 are plain
	 * and dot 1 is highlighted.
	 */
	private void changePage() {
		_img_bar.removeAllViews();
		ImageView img;
		for(int x=0;x<_coupons.length;x++) {
			img =  new ImageView(getActivity());
			if(x == _selected_position)
				img.setImageResource(R.drawable.promo_4point_2);
			else
				img.setImageResource(R.drawable.promo_4point_1);
			// The literals 00 and 04 are octal and equal 0 and 4, giving 10 px on the left and 4
			// px at the bottom.
			img.setPadding(10, 00, 0, 04);
			img.setMaxWidth(12);
			img.setMaxHeight(12);
			_img_bar.addView(img);
		}
	}
	
     /**
      * Serves _coupons to the gallery; an item's id is simply its position.
      */
     class DataBase extends BaseAdapter {
		@Override
		public int getCount() {
			return _coupons.length;
		}

		@Override
		public ValueObject getItem(int position) {
			return _coupons[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View aView, ViewGroup parent) {
			
			// A recycled view is reused and only a null one is inflated, so every field below is
			// set again on each bind.
			if (aView == null) {
				aView = (View) getActivity().getLayoutInflater().inflate(
								R.layout.app_promotions_offers_element_details, null);
			}

			TextView data_title = (TextView) aView.findViewById(R.id.promotions_offers_element_details_data_title);
			CmlTextView data_info = (CmlTextView) aView.findViewById(R.id.promotions_offers_element_details_data_info);
			
			data_info.setLinkListener(GeneralLinkResolver.instance());
			data_info.setCmlResourceFolder(SystemConfig.getPromotionPackageStoragePath());
			
			data_title.setText(getItem(position).getString("ad_title"));
			data_info.setText(getItem(position).getString("ad_message"));
			// Each touch on the message text is forwarded to the gallery so swipes that start on
			// the text still move it. Returning false leaves the event unconsumed for the text
			// view itself.
			data_info.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent aEvent) {
					_myGallery.onTouchEvent(aEvent);
					return false;
				}
			});
			
			return aView;
		}
	}

	@Override
	public void onRefreshPage() {
		
	}

	@Override
	public void onRestorePage() {
		
	}

	@Override
	public void onPageClosed() {
		
	}

	/**
	 * Every branch returns once handled. Timetable and flight status show a network error dialog
	 * when offline. Flight status, travel portal and check-in close this page before switching,
	 * while timetable and more leave it open.
	 */
	@Override
	public void onClick(View aView) {
		
		if(aView == _timetable) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				new NetworkErrorDialog();
			} else {
				MisPageContainer.instance().switchToPage(
						MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
			return;
		}
		if(aView == _flight_status) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				new NetworkErrorDialog();
			} else {
				MisPageContainer.instance().closeCurrentPage(false);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
			return;
		}
		if(aView == _my_travel) {
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
			return;
		}
		if(aView == _mobile_check_in) {
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
			return;
		}
		if(aView == _more) {
			MisPageContainer.instance().switchToPage(
					MisPageDefs.PAGE_BOTTOM_MORE, true);
			return;
		}
	}
	
     /**
      * Like the other setters, this only takes effect when it is called before the page opens.
      */
     public void setPosition(int aValue) {
    	_selected_position = aValue;  
    }
    
    public void setMemberCoupons(ValueObject aObjects[]) {
    	_coupons = aObjects;
    }    
    
    public void setPageTitle(String aValue) {
    	this._title = aValue;
    }
}
