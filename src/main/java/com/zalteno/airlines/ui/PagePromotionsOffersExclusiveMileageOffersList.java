/*
 * Lists the offers of one ad type as tappable rows and opens the details page at the row that was
 * tapped. Before opening, the caller sets the title and the ad type, and may also set a position.
 * onPageOpened loads the records for that type, adds one row for each record whose ad_type
 * matches, tags each row with its index in the loaded array and attaches the pressed-look touch
 * handling. A row click passes the whole array, the title and that index to the details page and
 * switches to it. A preset position makes the page jump straight to the details once. Bottom-bar
 * clicks route as on the details page.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

public class PagePromotionsOffersExclusiveMileageOffersList extends MisAndroidPage implements OnClickListener{

	/**
	 * -1 means no pending jump to the details page; any other value is consumed once in
	 * onPageOpened and reset.
	 */
	private int _position = -1;
	private LinearLayout _view_bu = null;
	private String _title = null;
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _promotion = null;
	private ImageButton _mobile_check_in = null;
	/**
	 * Holds the full loaded array, including records skipped as rows, so a row's tag indexes
	 * straight into what the details gallery receives.
	 */
	private ValueObject _coupons[] = null;
	/**
	 * Set through setAdType before opening; used both as the load query and as the per-record
	 * filter.
	 */
	private int adType;

	public PagePromotionsOffersExclusiveMileageOffersList(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
	}

	@Override
	public void onPageOpened() {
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

		//set up the page title.
		TextView titleView = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		titleView.setText(_title);

	    _view_bu = (LinearLayout)getActivity().findViewById(R.id.promotions_offers_exclusive_list);
		_view_bu.setVisibility(View.VISIBLE);

		// Records are reloaded on every opening, and the loop below needs a non-null array.
		_coupons = CpsAdPromotionExtension.loadAdPromotionByAdType(adType);

		// 載入各種promotion type，利用for迴圈控制不同的type進行畫面呈現
		for (int x = 0; x < _coupons.length; x++) {
			final ValueObject coupon = _coupons[x];
			
			// 若載入的asset type與選擇的type不同則跳過繼續執行
			if(adType != coupon.getInt("ad_type")){
				continue;
			}
			
			View view = getActivity().getLayoutInflater().inflate(R.layout.app_promotions_offers_exclusive_mileage_offers_item, null);
			// onClick recognises a row only by its being a RelativeLayout with a tag, so this
			// relies on the item layout's root being that type.
			view.setOnClickListener(this);
			
			final ViewGroup backgroud = (ViewGroup) view.findViewById(R.id.promotions_offers_exclusive_item);
			final TextView title = (TextView) view.findViewById(R.id.promotions_offers_exclusive_item_title);
			
			//箭頭
			final ImageView arrow =(ImageView) view.findViewById(R.id.promotions_offers_exclusive_item_arrow);		
			//TableView中有需要的bottom圖片
			final ImageView bottom =(ImageView) view.findViewById(R.id.promotions_offers_exclusive_item_bottom);		

			title.setText(coupon.getString("ad_title"));
			backgroud.setBackgroundColor(Color.TRANSPARENT);
			
			//touch事件
			view.setOnTouchListener(new OnTouchListener() {
		        public boolean onTouch(View v, MotionEvent event) {
				            switch (event.getAction()) {
				            //touch 按下後 
			                case MotionEvent.ACTION_DOWN:
			                	//設定元件顏色
			                	title.setTextColor(Color.BLACK);
			                	
			                	//拿到要改變Table View色彩的父層
			                	backgroud.setBackgroundResource(R.drawable.promo_bar);
			                	
			                	//拿到Table View箭頭並改變樣式
			                	arrow.setImageResource(R.drawable.promo_arrow_2);
			                	
			                	//拿到其他Table View的Bottom圖片(short line、large line)
			                	bottom.setBackgroundColor(Color.TRANSPARENT);
				            	
				                break;

					        //touch 放開之後
			                case MotionEvent.ACTION_UP:
				                //設定文字顏色為白色
				                title.setTextColor(Color.WHITE);
				            	
				                //拿到要改變Table View色彩的父層
				                backgroud.setBackgroundColor(Color.TRANSPARENT);
				            	
				                //拿到Table View箭頭並改變樣式
				                arrow.setImageResource(R.drawable.promo_arrow_1);
				                
				                //拿到其他Table View的Bottom圖片(short line、large line)
				                bottom.setBackgroundResource(R.drawable.promo_3line);
				            	
				                break;

				        //在目前視窗做移動 
		                case MotionEvent.ACTION_MOVE:
			                //設定元件顏色
			                title.setTextColor(Color.BLACK);
			                
			                //拿到要改變Table View色彩的父層
			                backgroud.setBackgroundResource(R.drawable.promo_bar);
			            	
			                //拿到Table View箭頭並改變樣式
			                arrow.setImageResource(R.drawable.promo_arrow_2);
			                
			                //拿到其他Table View的Bottom圖片(short line、large line)
			                bottom.setBackgroundColor(Color.TRANSPARENT);
			            	
				                break;
				            	
				         //由目前畫面進入其他畫面	
	                     default:     
				                //設定文字顏色為白色
				                title.setTextColor(Color.WHITE);
				            	
				                //拿到要改變Table View色彩的父層
				                backgroud.setBackgroundColor(Color.TRANSPARENT);
				            	
				                //拿到Table View箭頭並改變樣式
				                arrow.setImageResource(R.drawable.promo_arrow_1);
				                
				                //拿到其他Table View的Bottom圖片(short line、large line)
				                bottom.setBackgroundResource(R.drawable.promo_3line);
				            	
				                break;
				            }
		        	    // Returning false leaves the event unconsumed, so the row's click listener
		        	    // still fires after the pressed look is shown.
		        	    return false;
		        }
		    });

			// The tag is the index in the full array, not the row count. For example, with records
			// of types 1, 2, 1 and adType 1, the rows get tags 0 and 2, and tapping the second
			// opens the details gallery of all three records at index 2.
			view.setTag(x);
			_view_bu.addView(view);
		}
		
		showNotificationBadge();

		// Runs after the rows are built so the jump uses the freshly loaded array; resetting to -1
		// stops a later reopening from jumping again.
		if (-1 != _position) {
			PagePromotionsOffersExclusiveMileageOffersDetails page = 
				(PagePromotionsOffersExclusiveMileageOffersDetails) MisPageContainer.instance().getSpecificPage(
						MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_DETAILS);
			page.setMemberCoupons(_coupons);
			page.setPageTitle(getPageTitle());
			page.setPosition(_position);
			MisPageContainer.instance().switchToPage(page, true);
			_position = -1;
		}
	}
	
	private void showNotificationBadge() {
		int count = FlightSubscriberTable.unreadCount();
		if (count > 0) {
			TextView textView = (TextView)getActivity().findViewById(R.id.notification_badge);
			textView.setText(String.valueOf(count));
			textView.setVisibility(TextView.VISIBLE);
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

	@Override
	public void onClick(View aView) {
		// The tag was stored as a boxed Integer, so it is turned back into an int through toString
		// and parseInt.
		if(aView instanceof RelativeLayout) {
			if(aView.getTag() != null) {
				final PagePromotionsOffersExclusiveMileageOffersDetails page = (PagePromotionsOffersExclusiveMileageOffersDetails) 
					MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_DETAILS);
				page.setMemberCoupons(_coupons);
				page.setPageTitle(getPageTitle());
				page.setPosition(Integer.parseInt(aView.getTag().toString()));				
				MisPageContainer.instance().switchToPage(page,true);
			}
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
		// Unlike the details page, the promotion button here closes this page and returns to the
		// promotions overview.
		if(aView == _promotion) {
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS,true);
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
	
    public void setPageTitle(String aValue) {
    	_title = aValue;
   }
   /**
    * Used to hand this page's title on to the details page.
    */
   public String getPageTitle() {
    	return _title;
   }
   
   //設定adType
   public void setAdType(int adType){
	   this.adType = adType;
   }

   /**
    * A value other than -1 makes the next onPageOpened open the details page at this index.
    */
   public void setPosition(int Value){
	   this._position = Value;
   }

}
