/*
 * A contact page that lists offices read from a bundled comma-separated asset, with a bottom
 * navigation bar. On open, it binds the bar buttons and the second contact button to onClick, sets
 * the title, hides the confirm button and shows the unread badge. It then parses the asset into
 * itemClass rows and hands them to listAdp. The adapter builds one row view per office and makes
 * its picture and both phone numbers clickable: the picture opens PageMapsMarker at the office's
 * coordinates, and each number starts a phone call. Back returns to the portal page.
 */
package com.zalteno.airlines.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretix.lbs.GpsLocation;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.tna.apps.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PageContactUs extends MisAndroidPage 
	implements View.OnClickListener
{	
	private static final int _BUTTON_HEIGHT = 40;
	private static final int _BUTTON_TEXT_SIZE = 12;
	
	/**
	 * Office pictures in the asset's line order: line x of the file takes itemImages[x], so the
	 * file's lines pair one-to-one with these six pictures.
	 */
	private int[] itemImages = {R.drawable.taipe, R.drawable.kaoshiung, R.drawable.haw,
								R.drawable.makung, R.drawable.ginman, R.drawable.taichung };
	private Button _button = null;
	private ListView _list = null;
	
	/**
	 * Rows parsed from the asset on each open. listAdp's getCount reads this field, while getView
	 * reads the same list through its own aData reference.
	 */
	private List<itemClass> item = null;
	
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;
	
	private Button _taiwan = null;
	private Button _taiwan_other = null;
	
	/**
	 * One office: display strings copied verbatim from a line of the asset, its coordinates kept
	 * as text, and the drawable id of its picture.
	 */
	private class itemClass
	{
		String name = "";
		String domestic = "";
		String foreign = "";
		String address = "";
		
		String latitude = "";
		String longitude = "";
		
		int img = 0;
		
		itemClass(String name, String domestic, String foreign, String address,
				  String latitude, String longitude, int img)
		{
			this.name = name;
			this.domestic = domestic;
			this.foreign = foreign;
			this.address = address;
			
			this.latitude = latitude;
			this.longitude = longitude;
			this.img = img;
		}
	}
	
	public PageContactUs(int aViewResourceId, int aPageType)
	{
		super(aViewResourceId, aPageType);
	}
	
	@Override
	public void onInitPage()
	{	
	}
	
	@Override
	public void onPageBack()
	{
		// Back closes this page and goes straight to the portal instead of using the base class's
		// back handling.
		MisPageContainer.instance().closeCurrentPage(false);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
	}

	@Override
	public void onPageOpened()
	{
		_more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		// The view with id bottom_button_promotion is held as _my_travel, and onClick sends it to
		// the my-travel portal.
		_my_travel = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);
		
		_list = (ListView)getActivity().findViewById(R.id.list);
		
		_taiwan_other = (Button)getActivity().findViewById(R.id.button_2);
		_taiwan_other.setOnClickListener(this);
		
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_my_travel.setOnClickListener(this);
		
		TextView title = (TextView)getActivity().findViewById(com.zalteno.lib.R.id.title);
		title.setText(getI18nResourceString(R.string.page_portal_item_contact_us));
		
		_button = (Button)getActivity().findViewById(R.id.comfirm);
		_button.setVisibility(View.GONE);
		
		showNotificationBadge();
		
		// The list is loaded before the adapter is created, because getCount reads item.
		item = getData();
		
		_list.setAdapter(new listAdp(getActivity(), item));
	}
	
	private ArrayList<itemClass> getData()
	{
		ArrayList<itemClass> items = new ArrayList<itemClass>();
		InputStream inputStream = null;
		
		try 
		{
			// The asset holds comma-separated text despite its extension
			inputStream = getActivity().getAssets().open("taiwan_phone_list_zh.jpg");
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			
			int len;
			// Reads in 4096-byte chunks until read returns zero or -1, and gathers the whole asset
			// in memory before decoding it as UTF-8.
			while((len = inputStream.read(bytes)) > 0)
			{
				byteArrayOutputStream.write(bytes, 0, len);
			}
		
			String stream = new String(byteArrayOutputStream.toByteArray(), "UTF8");
			// Each line needs at least six comma-separated fields: name, address, domestic number,
			// foreign number, latitude, longitude. The constructor takes address after the
			// numbers, so fields 1 to 3 are passed reordered. For example, "A,B,C,D,1.5,2.5" gives
			// name A, address B, domestic C and foreign D.
			String[] array = stream.split("\n");
			
			for(int x = 0; x < array.length; ++x)
			{
				String[] data = array[x].split(",");
				items.add(new itemClass(data[0], data[2], data[3], data[1], data[4], data[5], itemImages[x]));
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return items;
	}
	
	private void showNotificationBadge()
	{
		// The badge is made visible only when the unread count is above zero; with zero it stays
		// as the layout defines it.
		int count = FlightSubscriberTable.unreadCount();
		if(count > 0)
		{
			TextView textView = (TextView)getActivity().findViewById(R.id.notification_badge);
			textView.setText(String.valueOf(count));
			textView.setVisibility(View.VISIBLE);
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
	
	/**
	 * Splits a "lat,lon" string on commas and trims the first two parts. For example, " 12.5 ,
	 * 34.25" gives latitude 12.5 and longitude 34.25. Input without a comma, or with a non-numeric
	 * part, throws.
	 */
	private GpsLocation getGpsLocation(String aValue)
	{
		GpsLocation location = new GpsLocation(0.0, 0.0);
		String[] parts = aValue.split(",");
		
		location.changeLocation(Double.parseDouble( parts[0].trim() ), 
								Double.parseDouble( parts[1].trim() ));
		
		return location;
	}

	@Override
	public void onClick(View aView)
	{
		// Flight status, my travel and mobile check-in close this page before switching, while
		// timetable and more switch without closing it.
		if(aView == _button)
		{
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_CONTACT_US_OTHER, true);
		}
		else if(aView == _taiwan)
		{
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_CONTACT_US, true);
		}
		else if(aView == _taiwan_other)
		{
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_CONTACT_US_OTHER, true);
		}
		else if(aView == _timetable)
		{
			// Timetable and flight status need a connection; without one, an error dialog is
			// created and no page change happens.
			boolean isConnected = NetworkUtil.checkInternetConnection(getActivity());
			if(!isConnected)
			{
				new NetworkErrorDialog();
			}
			else
			{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		}
		else if(aView == _flight_status)
		{
			boolean isConnected = NetworkUtil.checkInternetConnection(getActivity());
			if(!isConnected) 
			{
				new NetworkErrorDialog();
			}
			else
			{
				MisPageContainer.instance().closeCurrentPage(false);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		}
		else if(aView == _my_travel)
		{
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
		}
		else if(aView == _mobile_check_in)
		{
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
		}
		else if(aView == _more)
		{
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		}
	}
	
	/**
	 * Static holder whose fields are overwritten by every getView call with the views of the row
	 * just inflated.
	 */
	static class ViewHolder
	{
		static TextView name = null;
		static TextView address = null;
	}
	
	private class listAdp extends BaseAdapter implements View.OnClickListener
	{
		List<itemClass> aData;
		
		public listAdp(Context aContext, List<itemClass> aData)
		{
			this.aData = aData;
		}
		
		@Override
		public int getCount()
		{
			// Counts the outer item list, which is the same list this adapter received in
			// onPageOpened.
			return item.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{			
			new ViewHolder();
			// A new row is inflated on every call instead of reusing convertView. Each clickable
			// view is tagged with what onClick needs: the picture with a GpsLocation, and each
			// number view with its raw number string.
			View view = getActivity().getLayoutInflater().inflate(R.layout.app_contact_us_item, null);

			ViewHolder.name = (TextView)view.findViewById(R.id.name);
			ViewHolder.address = (TextView)view.findViewById(R.id.address);
			
			TextView domestic = (TextView)view.findViewById(R.id.domestic);
			TextView foreign = (TextView)view.findViewById(R.id.foreign);
			ImageView img = (ImageView)view.findViewById(R.id.img);
			
			// Each text is its localized label with the office's field appended.
			ViewHolder.name.setText(getI18nResourceString(R.string.page_contact_us_name) + aData.get(position).name);
			ViewHolder.address.setText(getI18nResourceString(R.string.page_contact_us_address) + aData.get(position).address);
			
			domestic.setText(getI18nResourceString(R.string.page_contact_us_domestic) + aData.get(position).domestic);
			foreign.setText(getI18nResourceString(R.string.page_contact_us_foreign) + aData.get(position).foreign);
			
			img.setImageResource(aData.get(position).img);
			// Latitude and longitude are rejoined with a comma so that getGpsLocation can split
			// them again.
			img.setTag(getGpsLocation(aData.get(position).latitude + "," + aData.get(position).longitude));
			img.setOnClickListener(this);
						
			domestic.setOnClickListener(this);
			domestic.setTag(aData.get(position).domestic);
			
			foreign.setOnClickListener(this);
			foreign.setTag(aData.get(position).foreign);
			return view;
		}

		@Override
		public void onClick(View aView)
		{			
			// Any ImageView is treated as the map picture; the other views are matched by resource
			// id.
			if(aView instanceof ImageView)
			{
				if(aView.getTag() == null)
				{
					return;
				}
				
				GpsLocation gpsLocation = (GpsLocation)((ImageView)aView).getTag();		
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				// The map activity receives the office's coordinates as double extras and is
				// started from MisPageDisplay's native activity.
				bundle.putDouble("initial_latitude", gpsLocation._latitude);
				bundle.putDouble("initial_longitude", gpsLocation._longitude);
				intent.putExtras(bundle);                          
				intent.setClass(MisPageDisplay.instance().getNativeActivity(), PageMapsMarker.class);
				MisPageDisplay.instance().getNativeActivity().startActivity(intent);
			}
			else if(aView.getId() == R.id.domestic)
			{
				if(aView.getTag() == null)
				{
					return;
				}
				
				String phone_nubmer = (String)aView.getTag();
				// Dashes are stripped before the tel: URI is built; for example, "12-34" becomes
				// "tel:1234". The CALL action places the call directly rather than opening the
				// dialer.
				phone_nubmer = "tel:" + phone_nubmer.replace("-", "");
				Intent intentDial = new Intent("android.intent.action.CALL", Uri.parse(phone_nubmer));
				getActivity().startActivity(intentDial);
			}
			else if(aView.getId() == R.id.foreign)
			{
				if(aView.getTag() == null)
				{
					return;
				}
				
				String phone_nubmer = (String)aView.getTag();
				
				// Foreign numbers are dialled in international format
				if(phone_nubmer.lastIndexOf("+") < 0)
				{
					phone_nubmer = "+" + phone_nubmer;
				}
				
				phone_nubmer = "tel:" + phone_nubmer.replace("-", "");
				Intent intentDial = new Intent("android.intent.action.CALL", Uri.parse(phone_nubmer));
				getActivity().startActivity(intentDial);
			}
		}
	}
}
