/*
 * Shows promotions as swipeable pages, opening on the one whose id came in the intent, and marks
 * each page as clicked when it is shown. onCreate reads the screen width, the requested id and the
 * ad type, which sets the title, and then calls reloadData. reloadData loads every promotion into
 * _ad_promotion_list, installs AdPagerAdapter, jumps to the matching page and registers a
 * page-change listener. The adapter builds each page from the same array. onAdLinkClicked uses the
 * pager's current index to find the link to open.
 */
package com.zalteno.airlines.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.CacheImageView;

import java.io.File;

public class PageInstantMessaginInfo extends Activity {

	String _promotion_id;
	View _photo_bar;
	ViewPager _viewpager;
	
	/**
	 * Every promotion row, not only those of _adType; the adapter, the page listener and the link
	 * handler all index into it by page position.
	 */
	ValueObject[] _ad_promotion_list = null;
	
	int vWidth, vHeight;
	int _adType;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagin_viewpager);
        
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        
        vWidth = dm.widthPixels;
        
        _viewpager = (ViewPager) findViewById(R.id.viewpager);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        
        _promotion_id = getIntent().getStringExtra("promotion_id");
        
        // With no "adType" extra the type is 0 and the title keeps its layout text; only 1, 3 and
        // 4 set a title.
        _adType = getIntent().getIntExtra("adType", 0);
        if (_adType == 1) {
        	title_name.setText("即時訊息");
        }
        else if (_adType == 3) {
        	title_name.setText("促銷活動");
        }
        else if (_adType == 4) {
        	title_name.setText("最新消息");
        }
        
        reloadData();
	}
	
	void reloadData() {
		_ad_promotion_list = CpsAdPromotion.loadAllData();

		if (_ad_promotion_list != null) {
			_viewpager.setAdapter(new AdPagerAdapter());
			
			for (int i = 0; i < _ad_promotion_list.length; i++) {
				// Each page whose id matches becomes current and is marked clicked here. This
				// explicit call is needed because the page-change listener is registered only
				// after the loop, so the initial jump does not reach it.
				if (_ad_promotion_list[i].getString("promotion_id").equals(_promotion_id)) {
					_viewpager.setCurrentItem(i);
					CpsAdPromotionExtension.updateClickCheck(_promotion_id);
				}
			}
			
			_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
                }

				@Override
                public void onPageSelected(int position) {
	                // Every later swipe marks the newly shown promotion as clicked.
	                String promotion_id = _ad_promotion_list[position].getString("promotion_id");
	                CpsAdPromotionExtension.updateClickCheck(promotion_id);
                }

				@Override
                public void onPageScrollStateChanged(int state) {
					
                }
				
			});
		}
	}

	public void onAdLinkClicked(View aView) {
		// open the link of the page currently shown
		String promotion_id = _promotion_id;
		int current = _viewpager.getCurrentItem();
		// When the pager index is out of range or the list is null, the id received from the
		// intent is used instead.
		if (_ad_promotion_list != null && current >= 0 && current < _ad_promotion_list.length) {
			promotion_id = _ad_promotion_list[current].getString("promotion_id");
		}
		// The row is read again by id, and its ad_link is handed to whatever app handles
		// ACTION_VIEW for that URI.
		ValueObject ad_promotion = CpsAdPromotion.loadData(promotion_id);

		if (ad_promotion != null) {
			String ad_link = ad_promotion.getString("ad_link", "");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(ad_link));
			startActivity(i);
		}
	}
	
	/**
	 * Builds one page view per array entry. instantiateItem returns the view itself as the page
	 * key, which is why isViewFromObject compares by identity and destroyItem removes that same
	 * object from the container.
	 */
	class AdPagerAdapter extends PagerAdapter {

        public AdPagerAdapter() {
        	
        }

        @Override
        public int getCount() {
	        return _ad_promotion_list == null ? 0 : _ad_promotion_list.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
	        return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
        	container.removeView((View) object);
        }
        
        private ValueObject getItem(int position) {
        	return _ad_promotion_list[position];
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// Each page is inflated fresh and added to the pager container before its fields are
        	// filled.
        	View convertView = getLayoutInflater().inflate(R.layout.instant_messagin_information, null);
        	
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
			
			// Only the first 10 characters of a longer start_date are shown; for example, a
			// 19-character timestamp keeps its leading 10.
			if (start_date.length() > 10) {
				start_date = start_date.substring(0, 10);
			}
			
			_ad_title_label.setText(ad_title);
			_ad_message_label.setText(ad_message);
			_start_date_label.setText(getString(R.string.start_date) + ":" + start_date);
			
			// An empty ad_link disables the button, so onAdLinkClicked is only reachable for pages
			// that have a link.
			_ad_link_button.setEnabled(ad_link.length() > 0);
			
			if (ad_photo.length() > 0) {
				_ad_photo_view.setVisibility(View.VISIBLE);
				
				// The cache file path is built from the table name, the promotion id and the photo
				// name, so each promotion's photo gets its own file.
				File save_path = AppStorage.getDataPath("cps_ad_promotion", ad_promotion.getString("promotion_id"), ad_photo);
				
				// download
				_ad_photo_view.setImageUrl(ad_photo, save_path.getPath());
			}
			else {
				// A promotion without a photo removes the image view from the layout.
				_ad_photo_view.setVisibility(View.GONE);
			}
			
	        return convertView;
        }

	}
	
}
