/*
 * Lists ad promotions of one type under two tabs, types 1 and 4, each tab with an unread badge,
 * and opens a detail screen for a tapped row. onCreate wires the list view to the adapter and the
 * click listener, then onResume calls reloadData. reloadData reads the unread counts and the rows
 * for the current _adType, styles the tabs and refreshes the adapter. Tab taps change _adType and
 * reload. The adapter and the click listener both read the shared _ad_promotion_list, so that
 * array is replaced before notifyDataSetChanged is called.
 */
package com.zalteno.airlines.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

public class PageInstantMessagin extends Activity {

	/**
	 * Rows for the current tab, replaced by each reloadData; null until the first load, which the
	 * adapter treats as zero rows.
	 */
	ValueObject[] _ad_promotion_list = null;
	
	/**
	 * Selected ad type; only 1 and 4 get tab styling, but any value is passed through to the row
	 * query and to the detail screen.
	 */
	int _adType;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_messagin);
        
        // With no "adType" extra, the screen opens on type 4.
        _adType = getIntent().getIntExtra("adType", 4);
        
        View empty_view = findViewById(R.id.empty_view);
        
        ListView list_view = (ListView) findViewById(R.id.listView);
        
        // The empty view shows whenever the adapter reports zero rows, including before the first
        // reloadData fills the array.
        list_view.setEmptyView(empty_view);
        list_view.setAdapter(_list_adapter);
        list_view.setOnItemClickListener(_on_item_clicked_listener);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the badges and the read markers after the detail
        // screen has marked promotions as clicked.
        reloadData();
	}
	
	void reloadData() {
		int ad_type_1_unread_count;
		int ad_type_4_unread_count;
		
		// Both badges are computed on every reload, whichever tab is selected.
		ad_type_1_unread_count = CpsAdPromotionExtension.getAdPromotionUnreadCount(1);
		ad_type_4_unread_count = CpsAdPromotionExtension.getAdPromotionUnreadCount(4);
		
		TextView title_name = (TextView) findViewById(R.id.title_name);
		
		View ad_type_1_view = findViewById(R.id.ad_type_1_view);
		ImageView ad_type_1_icon = (ImageView) findViewById(R.id.ad_type_1_icon);
		TextView ad_type_1_title = (TextView) findViewById(R.id.ad_type_1_title);
		TextView ad_type_1_badge_label = (TextView) findViewById(R.id.ad_type_1_badge_label);
		
		View ad_type_4_view = findViewById(R.id.ad_type_4_view);
		ImageView ad_type_4_icon = (ImageView) findViewById(R.id.ad_type_4_icon);
		TextView ad_type_4_title = (TextView) findViewById(R.id.ad_type_4_title);
		TextView ad_type_4_badge_label = (TextView) findViewById(R.id.ad_type_4_badge_label);
		
		// A zero count hides the badge entirely; any other count is shown as a plain decimal
		// number, for example 3 shows "3".
		if (ad_type_1_unread_count == 0) {
			ad_type_1_badge_label.setVisibility(View.GONE);
		}
		else {
			ad_type_1_badge_label.setVisibility(View.VISIBLE);
			ad_type_1_badge_label.setText(String.format("%d", ad_type_1_unread_count));
		}
		
		if (ad_type_4_unread_count == 0) {
			ad_type_4_badge_label.setVisibility(View.GONE);
		}
		else {
			ad_type_4_badge_label.setVisibility(View.VISIBLE);
			ad_type_4_badge_label.setText(String.format("%d", ad_type_4_unread_count));
		}
		
		// The selected tab gets a background and title colour and the pressed icon, and the other
		// tab is reset. For a value other than 1 or 4 the tab styling is left as it was.
		if (_adType == 1) {
			title_name.setText("即時訊息");
			
			ad_type_1_view.setBackgroundColor(0xfffafafa);
			ad_type_1_title.setTextColor(0xfffa324b);
			ad_type_1_icon.setImageResource(R.drawable.btn_06_pressed);
			
			ad_type_4_view.setBackgroundColor(Color.TRANSPARENT);
			ad_type_4_title.setTextColor(0xffa0a0a0);
			ad_type_4_icon.setImageResource(R.drawable.btn_05_normal);
		}
		else if (_adType == 4) {
			title_name.setText("最新消息");
			
			ad_type_1_view.setBackgroundColor(Color.TRANSPARENT);
			ad_type_1_title.setTextColor(0xffa0a0a0);
			ad_type_1_icon.setImageResource(R.drawable.btn_06_normal);
			
			ad_type_4_view.setBackgroundColor(0xfffafafa);
			ad_type_4_title.setTextColor(0xfffa324b);
			ad_type_4_icon.setImageResource(R.drawable.btn_05_pressed);
		}
		
		// The array is swapped first and the adapter notified afterwards, so getCount and getView
		// never see a half-updated state.
		_ad_promotion_list = CpsAdPromotionExtension.loadAdPromotionByAdType(_adType);
		_list_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only ad_type_1_view selects type 1; any other view passed in selects type 4.
	 */
	public void onAdTypeClicked(View aView) {
		if (aView.getId() == R.id.ad_type_1_view) {
			_adType = 1;
			reloadData();
		}
		else {
			_adType = 4;
			reloadData();
		}
	}
	
	AdapterView.OnItemClickListener _on_item_clicked_listener = new AdapterView.OnItemClickListener() {

		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// The row position indexes the same array the adapter drew from, so the promotion id
    		// matches the tapped row.
    		ValueObject list_item = (ValueObject) _list_adapter.getItem(position);
    		String promotion_id = list_item.getString("promotion_id");
    		
    		// The promotion is marked as clicked before the detail screen starts, so the resume
    		// that follows shows its row as read.
    		CpsAdPromotionExtension.updateClickCheck(promotion_id);
    		
    		Intent intent = new Intent();
    		intent.putExtra("promotion_id", promotion_id);
    		intent.putExtra("adType", _adType);
    		intent.setClass(PageInstantMessagin.this, PageInstantMessaginInfo.class);
    		startActivity(intent);
		}
		
	};
	
	BaseAdapter _list_adapter = new BaseAdapter() {

        @Override
        public int getCount() {
        	// A null array yields zero rows, which also makes the list show its empty view.
        	return _ad_promotion_list == null ? 0 : _ad_promotion_list.length;
        }

        @Override
        public ValueObject getItem(int position) {
	        return _ad_promotion_list[position];
        }

        @Override
        public long getItemId(int position) {
	        return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	if (convertView == null) {
        		// Inflating against the parent without attaching it keeps the item layout's
        		// parameters; recycled views skip this step.
        		convertView = getLayoutInflater().inflate(R.layout.instant_messagin_item, parent, false);
        	}
        	
        	ValueObject ad_promotion = getItem(position);
        	
			String ad_title = ad_promotion.getString("ad_title");
			// A missing click_check defaults to an empty string, so a row with no value counts as
			// unread.
			String click_check = ad_promotion.getString("click_check", "");
			
			View click_check_view = convertView.findViewById(R.id.click_check_view);
			TextView ad_title_label = (TextView) convertView.findViewById(R.id.ad_title_label);
			
			// A row marked "Y" hides its unread marker with INVISIBLE rather than GONE, so the
			// marker keeps its space and the titles stay aligned.
			click_check_view.setVisibility(click_check.equals("Y") ? View.INVISIBLE : View.VISIBLE);
			ad_title_label.setText(ad_title);
	        
	        return convertView;
        }
		
	};
	
}
