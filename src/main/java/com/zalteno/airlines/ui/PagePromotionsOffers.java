/*
 * Landing page for promotions: four offer buttons, a bottom navigation bar, a loading overlay and
 * an unread-notification badge, all wired in onPageOpened. Three of the offer buttons map to ad
 * types 5, 6 and 7 and go through next(). next() shows a loading indicator, calls
 * StreamsFEService.adPromotion on a background thread, then on the UI thread sets the title and ad
 * type on the offers-list page and switches to it. The programme button and the bottom bar switch
 * pages directly; timetable and flight status first check for a network connection. Before the
 * controls are wired, setPerloadStatus compares stored version files with the configured versions
 * and clears the matching refresh flags.
 */
package com.zalteno.airlines.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norretix.util.basic.FileAccess;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.model.MemberCouponCategory;
import com.zalteno.airlines.model.MemberService;
import com.zalteno.airlines.service.StreamsFEService;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.LoadingView;

import java.io.File;
import java.io.IOException;

public class PagePromotionsOffers extends MisAndroidPage implements View.OnClickListener {

	/* Page UI Controls */
	/* Title */
	private TextView _title = null;
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _promotion = null;
	private ImageButton _mobile_check_in= null;
	private Button _programme_1 = null;
	private Button _new_service = null;
	private Button _exclusive = null;
	private Button _note = null;
	
	/* Private Members */
	private MemberCouponCategory[] _categories = null;
	
	/**
	 * Both flags start true. onInitPage overwrites the promotion flag from SystemConfig, and
	 * setPerloadStatus sets either flag to false when its stored version is newer.
	 */
	private boolean _preloaded_promotion_package_refreshed = true;
	private boolean _preloaded_member_service_refreshed = true;

	private RelativeLayout _loading = null;
	private Button _loading_cancel = null;
	/**
	 * Holds the last view passed to onClick.
	 */
	private View _target_view = null;
	
	/* Constructor */
	public PagePromotionsOffers(int aViewId, int aPageType) {
		/* Initialize parent class object */
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
		_preloaded_promotion_package_refreshed = SystemConfig.instance().isAlwaysNeededToRefreshMfpAfterLaunch();
	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onRestorePage() {
		
	}

	@Override
	public void onPageOpened() {
		
		// Runs on every open, so the flags reflect the version files as they are each time the
		// page is shown.
		setPerloadStatus();
		
		_loading = (RelativeLayout) getActivity().findViewById(R.id.loading);
		// The overlay starts hidden; the cancel button hides it again.
		_loading.setVisibility(android.view.View.GONE);
		_loading_cancel = (Button) getActivity().findViewById(R.id.loading_cancel);
		_loading_cancel.setOnClickListener(this);
		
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
		_title = (TextView)getActivity().findViewById(com.zalteno.lib.R.id.title);
		_title.setText(getI18nResourceString(R.string.page_portal_item_promotion));
		
		_programme_1 = (Button) getActivity().findViewById(R.id.promotions_offers_four_programme_1);
		_exclusive = (Button) getActivity().findViewById(R.id.promotions_offers_four_exclusive);
		_new_service = (Button) getActivity().findViewById(R.id.promotions_offers_four_new_service);
		_note = (Button) getActivity().findViewById(R.id.promotions_offers_four_note);
		
		_programme_1.setOnClickListener(this);
		_new_service.setOnClickListener(this);
		_exclusive.setOnClickListener(this);
		_note.setOnClickListener(this);
		
		showNotificationBadge();
	}
	
	/**
	 * Marks the pre-loaded promotion packages (MFP) and member services (MS) as not refreshed
	 * when their stored version files hold a newer version than the configured one.
	 */
	private void setPerloadStatus() {
		/* MFP */
		try {
			String path = SystemConfig.getPromotionPackageVersionFilePath();
			File file = new File(path);
			if (file.exists()) {
				// The whole file is read as text and parsed as an int. Content that does not parse
				// throws NumberFormatException, which is caught below. Because one try block
				// covers both entries, a failure here also skips the member-service check.
				int value = Integer.parseInt(new String(FileAccess.readDataFromFile(path))); 
				// The flag is cleared only when the stored version is strictly greater; an equal
				// or lower value leaves the flag unchanged.
				if(value > SystemConfig.instance().getMfpVersion(1)) {
					_preloaded_promotion_package_refreshed = false;
				}
			}
			/* MS */
			path = SystemConfig.getMemberServiceVersionFilePath();
			file = new File(path);
			if (file.exists()) {
				int value = Integer.parseInt(new String(FileAccess.readDataFromFile(path)));
				if(value > SystemConfig.instance().getMfpVersion(2)) {
					_preloaded_member_service_refreshed = false;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageClosed() {

	}
	
	@Override
	public void onPageBack() {
		// The current page is closed first, so the portal is not opened on top of it.
		MisPageContainer.instance().closeCurrentPage(false);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
	}
	
	private void showNotificationBadge() {
		// The badge is made visible only when there are unread entries; a count of zero leaves its
		// visibility as the layout set it.
		int count = FlightSubscriberTable.unreadCount();
		if(count > 0) {
			TextView textView = (TextView) getActivity().findViewById(R.id.notification_badge);
			textView.setText(String.valueOf(count));
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View aView) {
		_target_view = aView;
		
		if (aView == _new_service) {
			// Each offer button passes its ad type as the last argument: new service 6, exclusive
			// 5, note 7. These values must match the title choice in next().
			switchToPagePagePromotionsOffersExclusiveMileageOffersList(aView, null, 0, 6);
		} else if (aView == _programme_1) {
			PagePromotionsProgramme programme = (PagePromotionsProgramme)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_PROGRAMME);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PROMOTIONS_PROGRAMME, true);
		} else if(aView == _exclusive) {
			switchToPagePagePromotionsOffersExclusiveMileageOffersList(aView, null, 0, 5);
		} else if(aView == _note) {
			switchToPagePagePromotionsOffersExclusiveMileageOffersList(aView, null, 0, 7);
		} else if(aView == _timetable) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				// With no connection, a NetworkErrorDialog is created and no page switch happens.
				new NetworkErrorDialog();
			} else {
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}			
		} else if(aView == _flight_status) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				new NetworkErrorDialog();
			} else {
				// Unlike the timetable button, flight status closes this page before switching, so
				// this page is not kept beneath the next one.
				MisPageContainer.instance().closeCurrentPage(false);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		} else if(aView == _promotion) {
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
		} else if(aView == _mobile_check_in) {
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);	
		} else if(aView == _more) {
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		} else if(aView == _loading_cancel) {
			_loading.setVisibility(View.GONE);
		}
	}

	protected void switchToPagePagePromotionsOffersExclusiveMileageOffersList(View target_view, MemberService member_service, int aCategory, int aIndex) {
		// Only aIndex is used; it is forwarded to next() as the ad type.
		next(aIndex);
	}
	
	void loadAdPromotions(int type) {
		loadAdPromotion(type);
	}
	
	void loadAdPromotion(int aAdType) {
		StreamsFEService.adPromotion(aAdType);
	}

	void next(int type) {
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
		// thread. The network call therefore stays off the UI thread, and the page switch waits
		// until the call returns.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				/* Show loading dialog */
				LoadingView.showLoading(getActivity(), 10, getI18nResourceString(R.string.page_portal_loading));
			}
			
			@Override
			protected Object doInBackground(Object... aParams) {
				loadAdPromotions(type);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object objects) {
				super.onPostExecute(objects);
				/* Hide loading dialog */
				LoadingView.hideLoading();

				String title = null;
				
				PagePromotionsOffersExclusiveMileageOffersList page = (PagePromotionsOffersExclusiveMileageOffersList) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST);
				
				/* Title depends on the ad type */
				if (type == 5) {
					title = getI18nResourceString(R.string.page_promotion_portal_item_member_coupon);
				} else if (type == 6) {
					title = getI18nResourceString(R.string.page_promotion_portal_item_new_service);
				} else if (type == 7) {
					title = getI18nResourceString(R.string.page_promotion_portal_item_ticket_discount);
				}
				
				// The title and ad type are set before the switch, so the list page has both when
				// it opens.
				page.setPageTitle(title);
				
				page.setAdType(type);
				
				MisPageContainer.instance().switchToPage(page, true);
		
			}
		}.execute("");

	}
}
