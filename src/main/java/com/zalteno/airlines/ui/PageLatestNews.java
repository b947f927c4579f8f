/*
 * Shows latest-news promotions, the rows whose ad_type is "4", in a horizontally swiping Gallery
 * with a row of position dots beneath it. onPageOpened binds the views, filters the records into
 * _datas, installs ListAdapter and then draws the dots for position 0 before selecting
 * _selected_position. The item-selected listener calls changePage, which redraws the dots whenever
 * the Gallery selection moves. onPageBack leaves for the portal page.
 */
package com.zalteno.airlines.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

import java.util.List;
import java.util.Vector;

public class PageLatestNews  extends MisAndroidPage implements View.OnClickListener{

	private Vector<ValueObject> _datas = null;
	private List<String> _item = null;
	private Gallery _list = null;
	private LinearLayout _list_light = null;
	/**
	 * Set through setPosition before the page opens; it is applied in onPageOpened by the
	 * Gallery's setSelection.
	 */
	private int _selected_position = 0;// default position
	
	public class ListAdapter extends BaseAdapter {

		public ListAdapter()
		{}
		
		public int getCount()
		{
			return _datas.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int aPosition, View aConvertView, ViewGroup parent)
		{
			View item_view = aConvertView;
			ViewHolder holder;
			
			if (item_view == null)
			{
				item_view = getActivity().getLayoutInflater().inflate(R.layout.app_latest_news_item, null);
				
			}
			// The ViewHolder is kept in the view's tag, so a recycled view reuses its looked-up
			// TextViews instead of searching again.
			holder = (ViewHolder) item_view.getTag();
            if(holder == null)    {
                holder = new ViewHolder();
            	holder.title = (TextView) item_view.findViewById(com.zalteno.lib.R.id.title);
            	holder.date = (TextView) item_view.findViewById(R.id.date);
            	holder.msg = (TextView) item_view.findViewById(R.id.msg);
    
            }
			
			ValueObject data = _datas.get(aPosition);
			
			holder.title.setText(data.getString("ad_title"));
			// The start date is cut to its first 16 characters before being inserted into the
			// localized publish-date string.
			holder.date.setText(getI18nResourceString(R.string.publish_datetime, data.getString("start_date").substring(0,16)));
			holder.msg.setText(data.getString("ad_message"));
			item_view.setTag(holder);
			// Touches on the message text are also passed to the Gallery so a swipe starting there
			// still pages. Returning false lets the text view handle the same event as well.
			holder.msg.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View arg0, MotionEvent aEvent)
				{
					_list.onTouchEvent(aEvent);
					return false;
				}
				
			});
			return item_view;
		}

	}

	static class ViewHolder
	{
		public TextView title = null;
		public TextView date = null;
		public TextView msg = null;
	}

	public PageLatestNews(int aViewId, int aPageType)
	{
		super(aViewId, aPageType);
	}

	public void setPosition(int aPosition)
	{
		_selected_position = aPosition;
	}

	/**
	 * Rebuilds the indicator row from scratch, one image per item, with the selected one drawn
	 * differently. For example, with 3 items and position 1, dots 0 and 2 use the normal image and
	 * dot 1 uses the highlighted one.
	 */
	private void changePage(int aPosition)
	{
		_list_light.removeAllViews();
		int size = _datas.size();
		for(int i = 0;i < size;i++)  {
			ImageView img = new ImageView(getActivity());
			if(i == aPosition)  {
				img.setImageResource(R.drawable.promo_4point_2);
			}
			else  {
				img.setImageResource(R.drawable.promo_4point_1);
			}
			img.setPadding(10, 0, 0, 4);
			_list_light.addView(img);
		}
	}

	@Override
	public void onClick(View aView)
	{

	}

	@Override
	public void onPageBack()
	{
		// The current page is closed before switching, so going back returns to the portal rather
		// than stacking it.
		MisPageContainer.instance().closeCurrentPage(false);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
	}

	@Override
	public void onInitPage()
	{
	}

	@Override
	public void onPageOpened()
	{
		TextView title = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		title.setText(getTitleFromResource());
		_list = (Gallery) getActivity().findViewById(R.id.list);
		_list_light = (LinearLayout) getActivity().findViewById(R.id.list_light);
		processNewsData();
		ListAdapter data_adapter = new ListAdapter();
		_list.setAdapter(data_adapter);
		_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				changePage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}

		});
		// The dots are drawn for position 0 first; the setSelection call on the next line then
		// moves the Gallery, and the selection listener redraws the dots for the chosen position.
		changePage(0);
		_list.setSelection(_selected_position);
		LoadingDialog.hideDialog();
	}

	private void processNewsData()
	{
		ValueObject[] news_record= CpsAdPromotionExtension.loadAllData();
		_datas = new Vector<ValueObject>();
		for(ValueObject record : news_record)  {
			// The match ignores case and keeps records in their loaded order.
			if(record.getString("ad_type").equalsIgnoreCase("4")){
				_datas.add(record);
			}	
		}
	}

	private String getTitleFromResource()
	{
		return getI18nResourceString(R.string.latest_news);
	}

	@Override
	public void onRefreshPage()
	{

	}

	@Override
	public void onRestorePage()
	{
		onRefreshPage();
	}

	@Override
	public void onPageClosed()
	{

	}

}
