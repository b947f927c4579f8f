/*
 * Lists the promotion packages of one tour category. setPromotedArea stores the category id, and
 * onPageOpened loads that category's packages and name. It then inflates one row per package
 * showing name, fee, effective period and a cached photo, tags the row with the package record and
 * appends it to the list layout. Tapping a row passes the tagged record to the details page and
 * switches to it. The bottom menu buttons route to other pages, with a network check for Timetable
 * and Flight Status. Rows recolour while touched to show a pressed state.
 */
package com.zalteno.airlines.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.database.TourCategory;
import com.zalteno.airlines.database.TourPackage;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.CacheImageView;

import java.util.Hashtable;

public class PagePromotionsProgrammeList extends MisAndroidPage implements View.OnClickListener{
	
	/**
	 * 目前正在呼叫的套裝行程編碼
	 */
	private String _tour_id = null;
	
	/**
	 * 分類名稱, 取自 "tour_name"
	 */
	private String _category_name = null;
	
	/**
	 * TourPackage.loadTourPackage() 的回傳結果
	 */
	private ValueObject[] _promoted_area = null;
	
	/**
	 *  resource id = R.id.promotions_programme_list
	 */
	private LinearLayout _list = null;
	
	/**
	 * 頁面底部 More 按鈕
	 */
	private ImageButton _more = null;
	
	/**
	 * 頁面底部 Timetable 按鈕
	 */
	private ImageButton _timetable = null;
	
	/**
	 * 頁面底部 Flight Status 按鈕
	 */
	private ImageButton _flight_status = null;
	
	/**
	 * 頁面底部 "my travel" 按鈕
	 */
	private ImageButton _my_travel = null;
	
	/**
	 * 頁面底部 "mobile check-in" 按鈕
	 */
	private ImageButton _mobile_check_in = null;
	
	/**
	 * bitmaps by key, cleared when the page closes
	 */
	private Hashtable<String, Bitmap> _imgs = null;
	
	public PagePromotionsProgrammeList(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	public void onInitPage() {
		
	}

	public void onPageOpened() {
		// Both lookups use _tour_id, so setPromotedArea must be called before the page opens.
		_promoted_area = TourPackage.loadTourPackage(_tour_id);
		_category_name = TourCategory.loadData(_tour_id).getString("tour_name");
		
		// A fresh table is created on each opening. onPageClosed clears it and sets it to null.
		_imgs = new Hashtable<String, Bitmap>();
		_list = (LinearLayout)getActivity().findViewById(R.id.promotions_programme_list);
		
		// 底部的選單列
		_more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		_my_travel = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_my_travel.setOnClickListener(this);

		TextView title_tv = (TextView)getActivity().findViewById(com.zalteno.lib.R.id.title);
		title_tv.setText(_category_name);
		
		// Each row is built inside its own try, so a row that throws is logged and skipped while
		// the remaining packages are still added.
		for(final ValueObject activity : _promoted_area) {
			try {
				View v = getActivity().getLayoutInflater().inflate(R.layout.app_promotions_programme_item, null);
				// Rows share this page's click listener. onClick tells rows from bottom buttons
				// with instanceof LinearLayout, so the item layout's root must be a LinearLayout
				// for a row tap to open details.
				v.setOnClickListener(this);
				final TextView name= (TextView) v.findViewById(R.id.promotions_programme_name);
				final TextView price= (TextView) v.findViewById(R.id.promotions_programme_list_price);
				final TextView date= (TextView) v.findViewById(R.id.promotions_programme_list_data);
				final CacheImageView icon = (CacheImageView) v.findViewById(R.id.promotions_programme_list_img);
				name.setText(activity.getString("package_name"));
				price.setText(activity.getString("package_fee"));
				date.setText(activity.getString("package_effective"));
				
				// The photo is read from where the sync stores it: the package's folder, under the
				// photo's file name. The details page reads the same file.
				icon.setImageUrl(activity.getString("package_photo"), AppStorage.getDataPath("gemobile_tour_package", activity.getString("package_id"), activity.getString("package_photo")).getAbsolutePath());
				
				final ImageView line =(ImageView) v.findViewById(R.id.promotions_programme_list_img_line);
				final ImageView arrow =(ImageView) v.findViewById(R.id.promotions_programme_list_arrow);
				final LinearLayout backgroud =(LinearLayout) v.findViewById(R.id.promotions_programme_list_background);
				
	            // ACTION_DOWN and ACTION_MOVE apply the selected look: white text and the
	            // "_s"/"02" drawables. ACTION_UP and every other action, such as a cancel, restore
	            // black text and the "_u"/"01" drawables. Returning false leaves the event
	            // unconsumed, so the view's normal click handling still fires onClick.
	            v.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View aView, MotionEvent event) {
						switch(event.getAction()){
						 case MotionEvent.ACTION_DOWN:
							 //更換顏色
							 name.setTextColor(Color.WHITE);
							 price.setTextColor(Color.WHITE);
							 date.setTextColor(Color.WHITE);
							 backgroud.setBackgroundResource(R.drawable.contactus_list_s);
							 line.setBackgroundResource(R.drawable.re_buttonline_02);
							 arrow.setImageResource(R.drawable.re_arrow_02);
							 break;
						 case MotionEvent.ACTION_UP:
							 name.setTextColor(Color.BLACK);
							 price.setTextColor(Color.BLACK);
							 date.setTextColor(Color.BLACK);
							 backgroud.setBackgroundResource(R.drawable.contactus_list_u);
							 line.setBackgroundResource(R.drawable.re_buttonline_01);
							 arrow.setImageResource(R.drawable.re_arrow_01);
							 break;
						 case MotionEvent.ACTION_MOVE:
							 name.setTextColor(Color.WHITE);
							 price.setTextColor(Color.WHITE);
							 date.setTextColor(Color.WHITE);
							 backgroud.setBackgroundResource(R.drawable.contactus_list_s);
							 line.setBackgroundResource(R.drawable.re_buttonline_02);
							 arrow.setImageResource(R.drawable.re_arrow_02);
							 break;
						 default:
							 name.setTextColor(Color.BLACK);
							 price.setTextColor(Color.BLACK);
							 date.setTextColor(Color.BLACK);
							 backgroud.setBackgroundResource(R.drawable.contactus_list_u);
							 line.setBackgroundResource(R.drawable.re_buttonline_01);
							 arrow.setImageResource(R.drawable.re_arrow_01);
							 break;
						}
						return false;
					}					
				});
				// onClick reads this tag back to find which package the tapped row stands for.
				v.setTag(activity);
				_list.addView(v);
			} catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
		
		
		// 處理右上角數字
		showNotificationBadge();
	}
	
	//-------------------------------------
	// 內部函數
	//-------------------------------------
	
	private void showNotificationBadge() {
		// The badge is made visible only for a positive unread count; with zero it is left as it
		// is.
		int cnt = FlightSubscriberTable.unreadCount();
		
		if(cnt > 0) {
			TextView notification_badge = (TextView) getActivity().findViewById(R.id.notification_badge);
			notification_badge.setText(String.valueOf(cnt));
			notification_badge.setVisibility(View.VISIBLE);
		}
	}
	
	public void onRefreshPage() {
		
	}
	public void onRestorePage() {
	}
	/**
	 * 關閉此頁之後，把產生的記憶體清除 (GC)
	 */
	public void onPageClosed() {
		// The null check covers a close without a prior open and a repeated close. Dropping the
		// reference lets the table and its bitmaps be garbage collected.
		if(_imgs != null) {
			_imgs.clear();
			_imgs = null;
		}
	}

	public void onClick(View aView) {
		DebugLogger.println("LinearLayout11");
		if(aView instanceof LinearLayout) {
			DebugLogger.println("LinearLayout");
			// A row whose tag is null gets a warning DialogNotification instead of navigation.
			ValueObject item = (ValueObject)aView.getTag();
			if(aView.getTag() != null) {
				// The details page instance is taken from the container and given the record
				// before the switch, because its onPageOpened reads that record.
				PagePromotionsProgrammeDetails page = (PagePromotionsProgrammeDetails)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_PROGRAMM_DETAILS);
				page.setPromotedActivity(item);
				MisPageContainer.instance().switchToPage(page, true);
			}
			else {
				@SuppressWarnings("unused")
				DialogNotification dn = new DialogNotification("", MisDialogType.WARNING, 0);
			}
		}
		else if(aView == _timetable) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				// With no connection, a NetworkErrorDialog is constructed and no page switch
				// happens.
				new NetworkErrorDialog();
			}else{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		}
		else if(aView == _flight_status) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				new NetworkErrorDialog();
			}else{
				// Flight Status, My Travel and Mobile Check-in close this page before switching.
				// Timetable and More switch without closing it.
				MisPageContainer.instance().closeCurrentPage(false);

				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		}
		else if(aView == _my_travel) {
			// 旅行管家
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
		}
		else if(aView == _mobile_check_in) {
			// 線上報到
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
		}
		else if(aView == _more) {
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		}
	}

	/**
	 * Only stores the id; the lookup happens in onPageOpened.
	 */
	public void setPromotedArea(String aTourId) {
		_tour_id = aTourId;
	}
}
