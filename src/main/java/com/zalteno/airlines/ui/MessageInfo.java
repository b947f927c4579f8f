/*
 * Shows advertising promotions as swipeable pages, opening on the promotion whose id arrived in
 * the launching intent. onCreate reads the screen width and the intent extras, then reloadData
 * loads the list and attaches AdPagerAdapter, which builds each page from one list entry. A page
 * is recorded through CpsAdPromotionExtension.updateClickCheck when it is first shown and again
 * each time it is swiped to. A page's button opens its web link only when the link starts with
 * http or https.
 */
package com.zalteno.airlines.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.CacheImageView;
import com.zalteno.ui.JoinMePage;

import java.io.File;

public class MessageInfo extends JoinMePage {
	ViewPager _viewpager;
	ValueObject[] _ad_promotion_list = null;
	int vWidth,vHeight;
	
	String _promotion_id;

	View _photo_bar;

	int _adType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavTitle(getString(R.string.my_message));
		setNavContentView(R.layout.app_my_message2);
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		vWidth = dm.widthPixels;
		
		_viewpager = (ViewPager)findViewById(R.id.viewpager);
		
		_promotion_id = getIntent().getStringExtra("promotion_id");
		_adType = getIntent().getIntExtra("adType", 0);
		reloadData();
		
	}
	
	void reloadData() {
		// The list is loaded with the fixed ad type 1; when the result is null, no adapter or
		// listener is attached and the pager stays empty.
		_ad_promotion_list = CpsAdPromotionExtension.loadAdPromotionByAdType(1);
		if(_ad_promotion_list != null) {
			_viewpager.setAdapter(new AdPagerAdapter());
			for(int i=0;i<_ad_promotion_list.length;i++) {
				// Each entry whose id equals the requested one moves the pager there and is
				// recorded, so with duplicate ids the last match becomes current. With no match
				// the pager starts at page 0 and nothing is recorded yet. The listener is attached
				// only after this loop, so the initial selection is recorded here rather than
				// through onPageSelected.
				if (_ad_promotion_list[i].getString("promotion_id").equals(_promotion_id)) {
					_viewpager.setCurrentItem(i);
					CpsAdPromotionExtension.updateClickCheck(_promotion_id);
				}
			}
			_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					String promotion_id = _ad_promotion_list[position].getString("promotion_id");
					CpsAdPromotionExtension.updateClickCheck(promotion_id);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
	}
	
	class AdPagerAdapter extends PagerAdapter {
		public AdPagerAdapter() {
			
		}

		@Override
		public int getCount() {
			// A null list gives zero pages, so the pager builds no items.
			return (_ad_promotion_list == null ? 0 : _ad_promotion_list.length);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as the key object, so
			// comparing identity is enough, and destroyItem can remove that object directly.
			return (view == object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		private ValueObject getItem(int position) {
			return _ad_promotion_list[position];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View convertView = getLayoutInflater().inflate(
					R.layout.instant_messagin_information, null);
			TextView _ad_title_label = (TextView) convertView.findViewById(R.id.ad_title_label);
			TextView _ad_message_label = (TextView) convertView.findViewById(R.id.ad_message_label);
			TextView _start_date_label = (TextView) convertView.findViewById(R.id.start_date_label);
			Button _ad_link_button = (Button) convertView.findViewById(R.id.ad_link_button);
			CacheImageView _ad_photo_view = (CacheImageView) convertView.findViewById(R.id.ad_photo_view);
			
			container.addView(convertView);
			ValueObject ad_promotion = getItem(position);
			String ad_title = ad_promotion.getString("ad_title", "");
			String ad_message = ad_promotion.getString("ad_message", "");
			String ad_link = ad_promotion.getString("ad_link", "");
			String start_date = ad_promotion.getString("start_date", "");
			String ad_photo = ad_promotion.getString("ad_photo", "");
			// Only the first 10 characters of a longer start date are shown, so a 19-character
			// value holding a date followed by a time keeps just its leading 10.
			if (start_date.length() > 10)
				start_date = start_date.substring(0, 10);
			_ad_title_label.setText(ad_title);
			_ad_message_label.setText(ad_message);
			_start_date_label.setText( getString(R.string.start_date) + ":" +start_date);
			// Pages whose link is not http or https hide and disable the button.
			if (ad_link.startsWith("http://") | ad_link.startsWith("https://")) {
				_ad_link_button.setVisibility(View.VISIBLE);
				_ad_link_button.setEnabled(true);
				_ad_link_button.setBackgroundResource(R.drawable.btn_001);
				_ad_link_button.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				_ad_link_button.setVisibility(View.GONE);
				_ad_link_button.setEnabled(false);
				_ad_link_button.setBackgroundColor(Color.parseColor("#D2D2D2"));
				_ad_link_button.setTextColor(Color.parseColor("#AFAFAF"));
			}
			if(ad_photo.length() > 0){
				_ad_photo_view.setVisibility(View.VISIBLE);
				// The photo is cached under a data path keyed by the promotion id and the photo
				// value, so each promotion keeps its own copy.
				File save_path = AppStorage.getDataPath("cps_ad_promotion", ad_promotion.getString("promotion_id"), ad_photo);
				_ad_photo_view.setImageUrl(ad_photo, save_path.getPath(), new CacheImageView.OnImageLoadedCallback() {
					@Override
					public void onCacheImageViewLoadedImage(
							CacheImageView aImageView, Bitmap aBitmap) {
						// Sizes the view to full screen width with the bitmap's aspect ratio: a
						// 600 by 300 bitmap on a screen 1080 pixels wide gets a height of 300 ×
						// 1080 / 600 = 540.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								(int)(aBitmap.getHeight() * (float) getResources().getDisplayMetrics().widthPixels / aBitmap.getWidth()));
						aImageView.setLayoutParams(params);
					}
				});
			} else {
				_ad_photo_view.setVisibility(View.GONE);
			}
			_ad_link_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the link at this page's position from the list the pager was built from.
					// The scheme is checked again before opening.
					ValueObject[] ad_promotion = _ad_promotion_list;
					if (ad_promotion != null) {
						String ad_link = ad_promotion[position].getString("ad_link", "");
						if (ad_link.startsWith("http://") | ad_link.startsWith("https://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(ad_link));
						startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}
		
	}

}
