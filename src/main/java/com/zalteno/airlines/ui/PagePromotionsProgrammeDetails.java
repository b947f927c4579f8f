/*
 * Shows the details of one promotion package. The caller hands in the package record through
 * setPromotedActivity, and onPageOpened copies its fields into the title, effective-period, fee,
 * introduction and photo views. The photo is loaded through CacheImageView from the package's
 * local data path; once it loads, its view is resized to fill the screen width at the photo's own
 * aspect ratio. The bottom menu buttons route to other pages through MisPageContainer, and
 * Timetable and Flight Status first check for a network connection. setPromotedActivity must run
 * before the page opens, because onPageOpened reads the record with no null check.
 */
package com.zalteno.airlines.ui;

import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.model.PromotionPackageAccess;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.CacheImageView;

import java.io.File;

public class PagePromotionsProgrammeDetails extends MisAndroidPage implements View.OnClickListener{
	
	private TextView _theme_data = null;
	private TextView _theme_price = null;
	private CmlTextView _theme_details = null;
	private CacheImageView _image_view = null;
	private TextView _title = null;
	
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
	 * 頁面底部 "My Travel" 按鈕
	 */
	private ImageButton _my_travel = null;
	
	/**
	 * 頁面底部 "Mobile Check-in" 按鈕
	 */
	private ImageButton _mobile_check_in = null;
	
	
	private String _http_url = null;
	/**
	 * Package record set by setPromotedActivity. onPageOpened reads it by the keys "package_name",
	 * "package_id", "package_photo", "package_effective", "package_fee" and
	 * "package_introduction".
	 */
	private ValueObject _promoted_activity = null;
	
	public PagePromotionsProgrammeDetails(int aViewId, int aPageType) {
		super(aViewId, aPageType);

	}


	public void onInitPage() {


	}

	 @SuppressWarnings("deprecation")
	public void onPageOpened() {
		 
		// 底部的選單列
		_more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		// The My Travel field is bound to the view with id bottom_button_promotion, and onClick
		// routes it to the My Travel portal.
		_my_travel = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_my_travel.setOnClickListener(this);
		_title = (TextView)getActivity().findViewById(com.zalteno.lib.R.id.title);
		
		_theme_data = (TextView) getActivity().findViewById(R.id.app_promotions_programme_details_data);
		_theme_price = (TextView) getActivity().findViewById(R.id.app_promotions_programme_details_price);
		_image_view =  (CacheImageView) getActivity().findViewById(R.id.app_promotions_programme_details_img);
		_theme_details = (CmlTextView) getActivity().findViewById(R.id.app_promotions_programme_details_text);
		// Throws if setPromotedActivity was not called before the page opened, since the record is
		// dereferenced here first.
		_title.setText(_promoted_activity.getString("package_name"));
		
		// The photo is read from where the sync stores it, as on the list page: the package's
		// folder, under the photo's file name.
		File savepath = AppStorage.getDataPath("gemobile_tour_package", _promoted_activity.getString("package_id"), _promoted_activity.getString("package_photo"));
		
		// The image is identified by the photo name and the absolute local path. The callback
		// below runs with the bitmap once it has loaded.
		_image_view.setImageUrl(_promoted_activity.getString("package_photo"), savepath.getAbsolutePath(),
				new CacheImageView.OnImageLoadedCallback() {
					@Override
					public void onCacheImageViewLoadedImage(CacheImageView aImageView, Bitmap aBitmap) {
						// Keeps the aspect ratio at full screen width: height = bitmap height ×
						// screen width ÷ bitmap width. For example, a 400×300 bitmap on a
						// 1080-pixel-wide screen gets 300 × 1080 / 400 = 810. The multiply happens
						// in float before the divide, so truncation to int comes only at the end.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								(int)((float)aBitmap.getHeight() * getActivity().getResources().getDisplayMetrics().widthPixels / aBitmap.getWidth()));
						aImageView.setLayoutParams(params);
					}
				});
		
		_theme_data.setText(_promoted_activity.getString("package_effective"));
		// The fee is inserted into the localised price string rather than shown raw.
		_theme_price.setText(getI18nResourceString(R.string.page_promoted_activity_price, _promoted_activity.getString("package_fee")));
		_theme_details.setText(_promoted_activity.getString("package_introduction"));
		
		// 處理 CmlTextView 內嵌超連結事件
		_theme_details.setLinkListener(GeneralLinkResolver.instance());
		
		// 處理右上角數字
		showNotificationBadge();
	}


	//-----------------------------------------------------------------------
	//
	//-----------------------------------------------------------------------

	//设置图片缩放至适合大小
	@SuppressWarnings("deprecation")
	private void resize(File savepath){
		// Reads the default display's width and loads the stored photo through
		// PromotionPackageAccess, passing that width.
		LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.title_pld);
		 WindowManager w = this.getActivity().getWindowManager();  
		 Display d = w.getDefaultDisplay();
		 int width = d.getWidth();
		 d.getHeight();
		 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		 Bitmap image_bitmap = PromotionPackageAccess.instance().loadImage(savepath.getAbsolutePath(), width, 0);
		
		
		 params.width = image_bitmap.getWidth();
		 
		  // Upscales only when the photo is narrower than the screen, keeping the aspect ratio.
		  // For example, width 1080 with a 540×300 bitmap gives 1080 × (300 × 1080/540) =
		  // 1080×600. Wider photos are left as loaded.
		  if( width > image_bitmap.getWidth()){
		  image_bitmap = Bitmap.createScaledBitmap(image_bitmap, width, (int)(image_bitmap.getHeight()*((double)width / image_bitmap.getWidth())), false);
		  }
		  
		  if(image_bitmap != null){
				_image_view.setMaxWidth(image_bitmap.getWidth());
				_image_view.setMaxHeight(image_bitmap.getHeight());
				_image_view.setAdjustViewBounds(true);
				_image_view.setScaleType(ImageView.ScaleType.FIT_XY);
				_image_view.setImageBitmap(image_bitmap);
				}
	 }
	//-------------------------------------
	// 內部函數
	//-------------------------------------
	private void showNotificationBadge() {
		// The badge is made visible only for a positive unread count. With zero, its current
		// visibility and text are left untouched.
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
	public void onPageClosed() {

	}
	/**
	 * Flight Status, My Travel and Mobile Check-in close the current page before switching.
	 * Timetable and More switch without closing it.
	 */
	public void onClick(View aView) {
		if(aView == _timetable) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				// With no connection, a NetworkErrorDialog is constructed and no page switch
				// happens.
				NetworkErrorDialog dialog = new NetworkErrorDialog();
			}else{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		}
		else if(aView == _flight_status) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				new NetworkErrorDialog();
			}else{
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
	 * Stores the reference as given, which onPageOpened reads later. The list page calls this
	 * before switching here.
	 */
	public void setPromotedActivity(ValueObject aObject) {
		_promoted_activity = aObject;
		
	}
}
