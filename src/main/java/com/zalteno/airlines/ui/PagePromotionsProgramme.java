package com.zalteno.airlines.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.database.TourCategory;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.R;
import com.zalteno.lib.model.ValueObject;

/**
 * Shows one button per tour category. Tapping a button opens page 53 filtered by that category's
 * tour_id.
 */
public class PagePromotionsProgramme extends MisAndroidPage implements OnClickListener{

	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;
	private ViewGroup _promotions = null;
	private ValueObject _promotion_package[] = null;
	
	public PagePromotionsProgramme(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
		_promotion_package = TourCategory.loadTourCategory();
	}

	@Override
	public void onPageOpened() {
		// The R imported here is the library one, so only the title uses it. Every other id is
		// taken from com.zalteno.tna.apps.R.
		final TextView title = (TextView) getActivity().findViewById(R.id.title);
		title.setText(getI18nResourceString(com.zalteno.tna.apps.R.string.page_promotion_portal_item_promoted_travel));
		_promotions = (ViewGroup) getActivity().findViewById(com.zalteno.tna.apps.R.id.promotions);
		_more = (ImageButton)getActivity().findViewById(com.zalteno.tna.apps.R.id.bottom_button_more);
		_timetable = (ImageButton)getActivity().findViewById(com.zalteno.tna.apps.R.id.bottom_button_timetable);
		_flight_status = (ImageButton)getActivity().findViewById(com.zalteno.tna.apps.R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton)getActivity().findViewById(com.zalteno.tna.apps.R.id.bottom_button_mobile_check_in);
		_my_travel = (ImageButton)getActivity().findViewById(com.zalteno.tna.apps.R.id.bottom_button_promotion);
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_my_travel.setOnClickListener(this);
		showNotificationBadge();
	}
	
	private void showNotificationBadge() {
		int count = FlightSubscriberTable.unreadCount();
		if (count > 0) {
			TextView textView = (TextView)getActivity().findViewById(com.zalteno.tna.apps.R.id.notification_badge);
			textView.setText(String.valueOf(count));
			textView.setVisibility(TextView.VISIBLE);
		}
	}

	@Override
	public void onRefreshPage() {
		// Reloads the categories before the buttons are built, so each refresh reflects the
		// current table.
		this.onInitPage();
		for (int i=0; i < _promotion_package.length; i++) {
			final ViewGroup root = (ViewGroup)getActivity().getLayoutInflater().inflate(com.zalteno.tna.apps.R.layout.app_promotions_programme_button, null);
			final Button item = (Button) root.findViewById(com.zalteno.tna.apps.R.id.programme_item);
			final ValueObject data = _promotion_package[i];
			item.setText(data.getString("tour_name"));
			// The tour_id tag is how onClick tells category buttons from the bottom buttons. The
			// bottom buttons must carry no tag, or they would be treated as categories.
			item.setTag(data.getString("tour_id"));
			item.setOnClickListener(this);
			_promotions.addView(root);
		}
	}

	@Override
	public void onRestorePage() {
		// Restoring the page rebuilds the buttons through the refresh path, which also reloads the
		// data.
		this.onRefreshPage();
	}

	@Override
	public void onPageClosed() {
	}

	@Override
	public void onClick(View aView) {
		// This check must come before the bottom button checks, because any tagged view is routed
		// to the list page.
		if(aView.getTag() != null) {
			final PagePromotionsProgrammeList page = (PagePromotionsProgrammeList) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_PROGRAME_LIST);
			page.setPromotedArea(aView.getTag().toString());
			MisPageContainer.instance().switchToPage(page,true);
			return;
		}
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
}
