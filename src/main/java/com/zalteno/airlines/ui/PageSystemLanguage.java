/*
 * Builds a language picker: one inflated row per entry in _name is appended under R.id.list, and
 * the row matching the code from Util.getCILanguageCodeChange gets a check image. onPageOpened
 * also wires the five bottom navigation buttons and shows the unread badge. onClick sends
 * bottom-button taps to other pages, with timetable and flight status first needing a connection.
 * Any other tapped view is read as a language row: its tag picks the locale to apply and save,
 * clickImg moves the check mark, and the language page is shown again. onPageOpened must run
 * before any click, since it fills the button fields and _image that onClick compares against.
 */
package com.zalteno.airlines.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageSystemLanguage extends MisAndroidPage implements View.OnClickListener 
{	
	// 客戶 UI 控制項
	private LinearLayout _list = null;
	
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _promotion = null;
	private ImageButton _mobile_check_in = null;
	
	private SharedPreferences _settings = null;
	
	/**
	 * String ids in display order; a row's position here is also its tag and its slot in _image,
	 * so 0 is Taiwan Chinese, 1 English and 2 Japanese.
	 */
	private int[] _name = {
			R.string.page_system_language_taiwan, R.string.page_system_language_english,
			R.string.page_system_language_japan};
	
	/**
	 * Check-mark views of the rows, sized to match _name, filled while rows are built and updated
	 * by clickImg.
	 */
	private ImageView[] _image = new ImageView[_name.length];
	
	public PageSystemLanguage ( int aViewId, int aPageType )
	{
		super ( aViewId, aPageType );
	}
	
	@Override
	public void onInitPage ()
	{                    
	}
	
	@Override
	public void onPageBack ()
	{
    	super.onPageBack();
	}
	
	@Override
	public void onPageOpened ()
	{   
		_more = (ImageButton) getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton) getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton) getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton) getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		_promotion = (ImageButton) getActivity().findViewById(R.id.bottom_button_promotion);
		
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_promotion.setOnClickListener(this);
		
		_list = (LinearLayout) getActivity().findViewById(R.id.list);

		try
		{
			String language = Util.getCILanguageCodeChange();
			
			// 標示系統目前所選擇的語言, 系統語言代碼 = english, chinese(taiwan), chinese(simply chinese), japan
			int index = 0;
			
			// Maps the current language code to a row index, for example "E" gives 1, so the
			// second (English) row is checked; an unrecognised code keeps index 0.
			if (language.equals("C"))
			{
				index = 0;
			}
			else if (language.equals("E"))
			{
				index = 1;
			}
			else if (language.equals("J"))
			{
				index = 2;
			}
			else if (language.equals("CN"))
			{
				index = 3;
			}
			
			for (int i = 0; i < _name.length; i++)
			{
				// Each row is inflated without a parent and only attached by _list.addView, so its
				// check view and label are looked up on the row itself.
				ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.app_system_language_item, null);
				_image[i] = (ImageView) view.findViewById(R.id.select_language);
				TextView text = (TextView) view.findViewById(R.id.name);
				
				if (i == index)
				{
					_image[i].setImageResource(R.drawable.system_cheak);
				}
				
				view.setClickable(true);
				text.setText(_name[i]);
				// The index is stored as a String because onClick reads it back with
				// Integer.parseInt.
				view.setTag(String.valueOf(i));
				view.setOnClickListener(this);
				
				_list.addView(view);
			}
		}
		catch ( Throwable t )
		{
            // Any failure while reading the language or building rows is only printed, so the
            // badge below is still updated.
            t.printStackTrace();
		}
		showNotificationBadge();
	}

    /**
     * Shows the unread count from FlightSubscriberTable on the badge only when it is above zero; a
     * zero count leaves the badge as the layout set it.
     */
    private void showNotificationBadge() {
        int count = FlightSubscriberTable.unreadCount();
        if (count > 0) {
            TextView textView = (TextView) getActivity().findViewById(R.id.notification_badge);
            textView.setText(String.valueOf(count));
            textView.setVisibility(View.VISIBLE);
        }
    }
	
	@Override
	public void onRefreshPage ()                                       
	{                    
	}
	
	@Override
	public void onRestorePage ()
	{
	}
	
	@Override
	public void onPageClosed ()
	{ 
	}

    @Override
    public void onClick(View aView)
    { 
    	if (aView == _timetable)
    	{
    		// Without a connection a NetworkErrorDialog is created and the page stays open.
    		if (!NetworkUtil.checkInternetConnection(getActivity())) {
    			new NetworkErrorDialog();
    		} else {
    			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);	
    		}	
    	}
    	else if (aView == _flight_status)
    	{
    		if (!NetworkUtil.checkInternetConnection(getActivity())) {
    			new NetworkErrorDialog();
    		} else {
    			// Flight status, promotion and check-in close this page before switching, while
    			// timetable and more switch on top of it.
    			MisPageContainer.instance().closeCurrentPage(false);
    			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);	
    		}
    	} 
    	else if (aView == _promotion)
    	{           
    		MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);	
    	}
    	else if (aView == _mobile_check_in)
    	{             
    		MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);	
    	}
    	else if (aView == _more)
    	{                
    		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);	
    	}
    	else if (aView.getTag() != null || !aView.getTag().equals( "" ))
    	{
    		// 設定 Application 資料區
    		_settings = getActivity().getSharedPreferences("language", Context.MODE_PRIVATE);  

    		int index = Integer.parseInt( (String) aView.getTag());

    		// For example tag "1" applies and saves Util.LANGUAGE_EN; an index outside 0 to 3
    		// changes neither locale nor preferences but still reaches clickImg.
    		switch(index)
    		{
	    		case 0:
	    			Util.setLocaleLanguage(Util.LANGUAGE_ZH_TW);
	    			// commit writes synchronously, so the saved code is on disk before the page
	    			// switch.
	    			_settings.edit().putString("language", Util.LANGUAGE_ZH_TW).commit();
	    			break;
	    		case 1:
	    			Util.setLocaleLanguage(Util.LANGUAGE_EN);
	    			_settings.edit().putString("language", Util.LANGUAGE_EN).commit();
	    			break;
	    		case 2:
	    			Util.setLocaleLanguage(Util.LANGUAGE_JA_JP);
	    			_settings.edit().putString("language", Util.LANGUAGE_JA_JP).commit();
	    			break;
	    		case 3:
	    			Util.setLocaleLanguage(Util.LANGUAGE_ZH_CN);
	    			_settings.edit().putString("language", Util.LANGUAGE_ZH_CN).commit();
	    			break;
	    		default:
	    			break;
    		}

    		clickImg(index);
    		
    		// Switching back to this same page id lets it be shown again after the locale change.
    		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_SYSTEM_SETTINGS_LANGUAGE, true);
    	}
    }
    
    /**
     * Puts the check image on row aIndex and clears the bitmap of every other row; an index with
     * no row clears them all.
     */
    private void clickImg(int aIndex)
    {
    	for (int i = 0 ; i < _name.length ; i++)
    	{
    		if (aIndex == i)
    		{
    			_image[i].setImageResource(R.drawable.system_cheak);
    		}
    		else
    		{
    			_image[i].setImageBitmap(null);
    		}
    	}
    }
}
