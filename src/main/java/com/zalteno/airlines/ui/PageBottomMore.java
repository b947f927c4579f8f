/*
 * Builds the "more" menu page. When opened, it sets the title and inflates one row per entry of
 * three parallel arrays (normal icon, pressed icon, label) into the select_list container, tagging
 * each row with its index. A touch listener swaps a row to its pressed look while a finger is
 * down. The page's own onClick turns the row's tag back into an index and routes to the matching
 * page through MisPageContainer. Rows are added only when the language code from Util equals "C";
 * with any other code the list stays empty.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageBottomMore extends MisAndroidPage 
	implements View.OnClickListener
{
	/**
	 * Item indexes. Each value must equal the position of its entry in pressedDrawables, drawables
	 * and itemNames, because onClick switches on the array index stored in the row.
	 */
	private static final int PORTAL_MOBILE_BOOKING = 0;
	private static final int PORTAL_TIMETABLE = 1;
	private static final int PORTAL_PROMOTION = 2;
	private static final int PORTAL_FLIGHT_STATUS = 3;
	private static final int PORTAL_MEMBER_SERVICE = 4;
	private static final int PORTAL_MY_TRAVEL = 5;
	private static final int PORTAL_CONTACT_US = 6;
	
	/**
	 * Icons shown while a row is pressed; entry i pairs with drawables[i] and itemNames[i], so all
	 * three arrays must keep the same order and length.
	 */
	private int[] pressedDrawables = { R.drawable.under_icon_10_3, R.drawable.under_icon_05_3, R.drawable.under_icon_06_3,
			  						   R.drawable.under_icon_04_3, R.drawable.under_icon_09_3, R.drawable.under_icon_02_3,
			  					       R.drawable.under_icon_07_3 };
	
	private int[] drawables = { R.drawable.under_icon_10, R.drawable.under_icon_05, R.drawable.under_icon_06,
								R.drawable.under_icon_04, R.drawable.under_icon_09, R.drawable.under_icon_02,
								R.drawable.under_icon_07 };
	
	private int[] itemNames = { R.string.mobile_booking, R.string.page_portal_item_schedule, R.string.page_portal_item_promotion,
							  R.string.page_portal_item_flight_status, R.string.member_service_title, R.string.myflight,
							  R.string.page_portal_item_contact_us };
	
	private ViewGroup _list = null;
	
	public PageBottomMore(int aViewId, int aPageType)
	{
		super(aViewId, aPageType);
	}
	
	@Override
	public void onInitPage()
	{
	}
	
	@Override
	public void onPageBack()
	{
		super.onPageBack();
	}

	@Override
	public void onPageOpened()
	{
		TextView title_label = (TextView)getActivity().findViewById(com.zalteno.lib.R.id.title);		
		title_label.setText(getI18nResourceString(R.string.page_bottom_more_title));
		_list = (ViewGroup)getActivity().findViewById(R.id.select_list);
		
		try
		{
			// The language code is compared with "C" on every iteration, so it decides whether all
			// of the rows are built or none of them.
			String language = Util.getCILanguageCodeChange();
			for(int i = 0; i < itemNames.length; ++i)
			{
				if(language.equals("C"))
				{
					ViewGroup view = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.app_bottom_more_item, null);
					// These are final copies of the loop index and of the row's views, so the
					// anonymous touch listener below can capture them.
					final int index = i;
					final ImageView image = (ImageView)view.findViewById(com.zalteno.lib.R.id.icon);
					final TextView text = (TextView)view.findViewById(R.id.name);
					final ViewGroup layout = (ViewGroup)view.findViewById(R.id.more_item_layout);
					
					view.setClickable(true);
					image.setBackgroundResource(drawables[index]);
					text.setText(itemNames[i]);
					
					// Highlights the item while it is pressed
					view.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							// Every touch event's action code is logged before the switch.
							DebugLogger.println(String.valueOf(event.getAction()));
							switch(event.getAction())
							{
								case MotionEvent.ACTION_DOWN:
									layout.setBackgroundResource(R.drawable.promo_bar);
									image.setBackgroundResource(pressedDrawables[index]);
									text.setTextColor(Color.BLACK);
									break;
								case MotionEvent.ACTION_UP:
									// Release and cancel both restore the normal icon, white text
									// and a fully transparent ARGB background. Without the cancel
									// case, a gesture taken over by a parent would leave the row
									// highlighted.
									layout.setBackgroundColor(Color.parseColor("#00000000"));
									image.setBackgroundResource(drawables[index]);
									text.setTextColor(Color.WHITE);
									break;
								case MotionEvent.ACTION_CANCEL:
									layout.setBackgroundColor(Color.parseColor("#00000000"));
									image.setBackgroundResource(drawables[index]);
									text.setTextColor(Color.WHITE);
									break;
							}
							// Returning false leaves the event unconsumed, so the view's own click
							// handling still runs and onClick fires on release.
							return false;
						}
					});
	
					// The index is stored as a string tag and parsed back with Integer.parseInt in
					// onClick.
					view.setTag(String.valueOf(i));		
					view.setOnClickListener(this);
					_list.addView(view);
				}
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}		
	}

	@Override
	public void onRefreshPage()
	{
	}
	
	@Override
	public void onRestorePage()
	{
	}

	@Override
	public void onPageClosed()
	{
	}

	@Override
	public void onClick(View aView)
	{
		// For example, the third row was tagged "2", which parses to PORTAL_PROMOTION and opens
		// the promotions page.
		int i = Integer.parseInt((String)aView.getTag());
		
		switch(i)
		{
			case PORTAL_MOBILE_BOOKING:
			{
				// The booking note page is fetched and given its type, raw note resource and title
				// before the switch, so it already has its content when it opens.
				PageBookingNote page = (PageBookingNote)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);	
				page.setType(PageBookingNote.TYPE_BOOKING_NOTICE);
				page.setNote(R.raw.notice_11);
				page.setNoteTitle(getI18nResourceString(R.string.mobile_booking_label_17));
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
				break;
			}
			case PORTAL_TIMETABLE:
			{
				// Without a connection, an error dialog is created and the current page stays.
				boolean isConnected = NetworkUtil.checkInternetConnection(getActivity());
				if(!isConnected) 
				{
					new NetworkErrorDialog();
					break;
				}
				PageFlightTime page = (PageFlightTime)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
				page.clear();
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
				break;
			}
			case PORTAL_PROMOTION:
			{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS, true);
				break;
			}
			case PORTAL_FLIGHT_STATUS:
			{
				boolean isConnected = NetworkUtil.checkInternetConnection(getActivity());
				if(!isConnected) 
				{
					new NetworkErrorDialog();
					break;
				}
				
				// Both flight-dynamics search pages are cleared so neither keeps an earlier query;
				// then the start-and-end-point page is opened.
				PageFlightDynamicsStartAndEndPint page = (PageFlightDynamicsStartAndEndPint)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT);
				page.clear();
				
				PageFlightDynamicsFilghtNumber page2 = (PageFlightDynamicsFilghtNumber)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER);
				page2.clear();
				
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
				break;
			}
			case PORTAL_MEMBER_SERVICE:
			{				
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
				break;
			}
			case PORTAL_MY_TRAVEL:
			{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
				break;
			}
			case PORTAL_CONTACT_US:
			{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_CONTACT_US, true);
				break;
			}
		}
	}
}
