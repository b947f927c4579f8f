/*
 * Shows two buttons for the first two member coupon categories, plus the shared bottom navigation
 * bar. Callers set the page title through setPageTitle and the categories through
 * setMemberCouponCategories before the page opens, because onPageOpened reads both. Either
 * category button opens the mileage-offers list page with that category's title. The bottom
 * buttons switch pages; timetable and flight status first check for a network connection.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.model.MemberCoupon;
import com.zalteno.airlines.model.MemberCouponCategory;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PagePromotionsOffersExclusive extends MisAndroidPage implements View.OnClickListener {

	private String _title = null;

	/* Page UI Controls */
	private TextView _titleView = null;
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _promotion = null;
	private ImageButton _mobile_check_in = null;
	private Button _mileage_offers = null;
	private Button _new_service = null;
	
	private MemberCouponCategory[] _categories = null;
	
	/* Constructor */
	public PagePromotionsOffersExclusive(int aViewId, int aPageType) {
		/* Initialize parent class object */
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {

	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onRestorePage() {
		
	}

	@Override
	public void onPageOpened() {
		/* Get UI control's reference */
		_more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		_promotion = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_promotion.setOnClickListener(this);
		/* Load all UI control's reference */
		_titleView = (TextView)getActivity().findViewById(com.zalteno.lib.R.id.title);
		_titleView.setText(_title);
		
		_mileage_offers = (Button)getActivity().findViewById(R.id.promotions_offers_exclusive_mileage_offers);
		_new_service = (Button)getActivity().findViewById(R.id.promotions_offers_exclusive_new_services);
		// _categories must be non-null and hold at least two entries, or opening the page throws.
		// Entry 0 labels the mileage-offers button and entry 1 the new-service button.
		_mileage_offers.setText(_categories[0].getTitle());
		_new_service.setText(_categories[1].getTitle());
		_mileage_offers.setOnClickListener(this);
		_new_service.setOnClickListener(this);
		
		showNotificationBadge();
	}

	@Override
	public void onPageClosed() {
		
	}

	private void showNotificationBadge() {
		int count = FlightSubscriberTable.unreadCount();
		// The badge is made visible only when there are unread entries; a count of zero leaves its
		// visibility as the layout set it.
		if(count > 0) {
			TextView textView = (TextView) getActivity().findViewById(R.id.notification_badge);
			textView.setText(String.valueOf(count));
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View aView) {
		// Both category buttons take the same steps and differ only in the category index, 0 or 1,
		// which matches the labels set in onPageOpened.
		if (aView == _mileage_offers) {
			MemberCouponCategory category = _categories[0];
			PagePromotionsOffersExclusiveMileageOffersList page = (PagePromotionsOffersExclusiveMileageOffersList)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST);
			MemberCoupon[] coupons = new MemberCoupon[category.getMemberCouponCount()];
			for(int idx=0; idx< coupons.length; idx++) {
				coupons[idx] = category.getMemberCoupon(idx);
			}
			String title = category.getTitle();
			// The list page receives the category title before the switch, so the title is shown
			// when that page opens.
			page.setPageTitle(title);
			MisPageContainer.instance().switchToPage(page, true);
		} else if (aView == _new_service) {
			MemberCouponCategory category = _categories[1];
			PagePromotionsOffersExclusiveMileageOffersList page = (PagePromotionsOffersExclusiveMileageOffersList)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST);
			MemberCoupon[] coupons = new MemberCoupon[category.getMemberCouponCount()];
			for(int idx=0; idx< coupons.length; idx++) {
				coupons[idx] = category.getMemberCoupon(idx);
			}
			String title = category.getTitle();
			page.setPageTitle(title);
			MisPageContainer.instance().switchToPage(page, true);
		} else if(aView == _timetable){
			if(!NetworkUtil.checkInternetConnection(getActivity())) {
				// With no connection, a NetworkErrorDialog is created and no switch happens.
				new NetworkErrorDialog();
			} else {
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		} else if(aView == _flight_status) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				new NetworkErrorDialog();
			} else {
				MisPageContainer.instance().closeCurrentPage(false);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		} else if(aView == _promotion) {
			// The promotion button closes this page and returns to the promotions-offers page, so
			// the two pages are not stacked.
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS, true);
		} else if(aView == _mobile_check_in) {
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
			
		} else if(aView == _more) {
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		}
	}
	
	/* Set page title */
	public void setPageTitle(String aValue) {
		// The title is read only in onPageOpened, so a value set while the page is already open
		// appears on the next open.
		_title = aValue;
	}

	public void setMemberCouponCategories(MemberCouponCategory[] aObject) {
		// The array is stored as given; onPageOpened and onClick index into it directly.
		this._categories = aObject;
	}

}
