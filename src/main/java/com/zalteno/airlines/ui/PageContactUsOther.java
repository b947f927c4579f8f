/*
 * Lists contact offices read from a text asset that has an image file name. Name-only rows show as
 * section headers, and full rows show an address and a tappable phone number. onPageOpened binds
 * the bottom bar and tab buttons, parses the asset with getData into item, and hands that list to
 * listAdp. The adapter counts rows from item but draws them from its own reference, so both must
 * stay the same list. Tapping a phone number dials it, while the bottom bar and tab buttons switch
 * pages through MisPageContainer.
 */
package com.zalteno.airlines.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PageContactUsOther extends MisAndroidPage implements View.OnClickListener
{

	public PageContactUsOther(int aViewResourceId, int aPageType)
	{
		super(aViewResourceId, aPageType);
	}

	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;
	private Button _button = null;
	private ListView _list = null;
	private Button _taiwan = null;
	private Button _taiwan_other = null;
	private static final int _BUTTON_HEIGHT = 40;
	private static final int _BUTTON_TEXT_SIZE = 12;

	@Override
	public void onInitPage()
	{

	}

	/**
	 * Back closes this page and then opens the portal page.
	 */
	public void onPageBack()
	{
		MisPageContainer.instance().closeCurrentPage(false);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
	}

	@Override
	public void onPageOpened()
	{
		_more = (ImageButton) getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton) getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton) getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton) getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		_my_travel = (ImageButton) getActivity().findViewById(R.id.bottom_button_promotion);
		_list = (ListView) getActivity().findViewById(R.id.list);

		_taiwan = (Button) getActivity().findViewById(R.id.button_1);
		_taiwan_other = (Button) getActivity().findViewById(R.id.button_2);

		// The first tab gets the white background with black text and the second the blue
		// background with white text. Only the first tab gets a click listener here.
		_taiwan.setBackgroundResource(R.drawable.my_upbutton_w);
		_taiwan.setTextColor(Color.BLACK);
		_taiwan_other.setTextColor(Color.WHITE);
		_taiwan_other.setBackgroundResource(R.drawable.my_upbutton_blue);
		_taiwan.setOnClickListener(this);

		// bottom button bar
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_my_travel.setOnClickListener(this);

		TextView title = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		title.setText(getI18nResourceString(R.string.page_portal_item_contact_us));

		_button = (Button) getActivity().findViewById(R.id.comfirm);
		// The confirm button from the shared layout is hidden on this page.
		_button.setVisibility(View.GONE);

		// Show notification unread count
		showNotificationBadge();
		
		// item must be set before the adapter is built, because listAdp.getCount reads this field
		// directly.
		item = getData();
		_list.setAdapter(new listAdp(getActivity(), item));

	}

	/**
	 * One parsed asset line. An empty address makes getView draw it as a section header instead of
	 * an office row.
	 */
	private class itemClass
	{

		String name = "";
		String address = "";
		String phone = "";

		itemClass(String name, String address, String phone)
		{
			this.name = name;
			this.address = address;
			this.phone = phone;
		}
	}

	private List<itemClass> item = null;

	/**
	 * Reads the whole asset into memory in 4096-byte chunks, decodes it as UTF-8 and parses one
	 * entry per newline-separated line. Parsing starts only after reading ends, so if opening or
	 * reading fails the stack trace is printed and the returned list is empty.
	 */
	private ArrayList<itemClass> getData()
	{
		ArrayList<itemClass> items = new ArrayList<itemClass>();

		InputStream fis = null;
		try
		{
			fis = getActivity().getAssets().open("foreign_phone_list_zh_1.jpg");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int data_read = 0;

			while ((data_read = fis.read(data)) > 0)
			{
				bos.write(data, 0, data_read);
			}

			String input_data = new String(bos.toByteArray(), "UTF8");

			String[] rawData = input_data.split("\n");
			for (int x = 0; x < rawData.length; x++)
			{
				// Lines without a comma followed by a quote are split on commas. Three or more
				// fields give name, address and phone; fewer give a header holding only the name.
				// For example, "Asia" becomes a header while "Office,Street 1,123" becomes a full
				// row.
				if (rawData[x].indexOf(",\"") == -1)
				{
					String _data[] = rawData[x].split(",");
					if (_data.length > 2)
						items.add(new itemClass(_data[0], _data[1], _data[2]));
					else
						items.add(new itemClass(_data[0], "", ""));
				}
				else
				{
					// Quoted address: name,"address",phone
					String _name = rawData[x].substring(0, rawData[x].indexOf(",\""));
					// For Office,"Street 1, Floor 2",123 the address is the text between the first
					// ," and the first ", so commas inside it survive. The phone is everything
					// after that.
					String _address = rawData[x].substring(rawData[x].indexOf(",\"") + 2, rawData[x].indexOf("\","));
					String _phone = rawData[x].substring(rawData[x].indexOf("\",") + 2, rawData[x].length());
					items.add(new itemClass(_name, _address, _phone));
				}
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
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
		// Show notification unread count
		int unread_count = FlightSubscriberTable.unreadCount();
		if (unread_count > 0)
		{
			TextView badge = (TextView) getActivity().findViewById(R.id.notification_badge);
			badge.setText(String.valueOf(unread_count));
			badge.setVisibility(View.VISIBLE);
		}
	}

	public void onRefreshPage()
	{

	}

	public void onRestorePage()
	{
	}

	/**
	 * Its static fields are shared by every holder instance, so at any moment they refer only to
	 * the row currently being filled.
	 */
	static class ViewHolder
	{

		static TextView name = null;
		static TextView address = null;
	}

	private class listAdp extends BaseAdapter implements View.OnClickListener
	{

		List<itemClass> aData;

		public listAdp(Context context, List<itemClass> data)
		{
			aData = data;
		}

		@Override
		public int getCount()
		{
			// Counts from the outer item field while getView reads aData; both are the same list
			// as set up in onPageOpened.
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

		/**
		 * convertView is never reused: each call builds a new row, because headers and office rows
		 * use different views.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View view = null;
			ViewHolder holder = new ViewHolder();
			TextView phone;

			// A non-empty address picks the full row layout. The phone text is also stored as the
			// tag that onClick dials.
			if (!aData.get(position).address.equals(""))
			{
				view = getActivity().getLayoutInflater().inflate(R.layout.app_contact_us_item_other, null);
				holder.name = (TextView) view.findViewById(R.id.name);
				phone = (TextView) view.findViewById(R.id.phone);
				holder.address = (TextView) view.findViewById(R.id.address);

				holder.name.setText(aData.get(position).name);
				holder.address.setText(aData.get(position).address);
				phone.setText(aData.get(position).phone);
				phone.setTag(aData.get(position).phone);
				phone.setOnClickListener(this);
			}
			else
			{
				// Rows without an address are section headers
				view = new TextView(getActivity());
				TextView header = (TextView) view;
				header.setTextColor(Color.BLACK);
				// Left, top and bottom padding of 10dp are converted to pixels; the right padding
				// is zero.
				header.setPadding(Util.convertDipToPixel(getActivity(), 10), Util.convertDipToPixel(getActivity(), 10), 0,
						Util.convertDipToPixel(getActivity(), 10));
				header.setBackgroundResource(R.drawable.city_01);
				header.setText(aData.get(position).name);
				header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

			}

			return view;
		}

		@Override
		public void onClick(View aView)
		{
			// Only phone TextViews get this listener, and only those with a tag dial.
			if (aView instanceof TextView)
			{
				if (aView.getTag() != null)
				{
					String phone_nubmer = (String) aView.getTag();

					if (phone_nubmer.lastIndexOf("+") < 0)
					{
						phone_nubmer = '+' + phone_nubmer;
					}

					// "tel:" is always prepended here, after any missing "+" is added, so "123"
					// becomes "tel:+123".
					phone_nubmer = "tel:" + phone_nubmer;

					Intent intentDial = new Intent("android.intent.action.CALL", Uri.parse(phone_nubmer));
					getActivity().startActivity(intentDial);
				}
			}
		}

	}

	@Override
	public void onClick(View aView)
	{
		if (aView == _button)
		{
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_CONTACT_US_OTHER, true);
		}
		else if (aView == _taiwan)
		{
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_CONTACT_US, true);
		}
		else if (aView == _taiwan_other)
		{
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_CONTACT_US_OTHER, true);
		}
		else if (aView == _timetable)
		{
			// Timetable and flight status check the connection first and create an error dialog
			// instead of switching when offline.
			if (NetworkUtil.checkInternetConnection(getActivity()) == false)
			{
				new NetworkErrorDialog();
			}
			else
			{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		}
		else if (aView == _flight_status)
		{
			if (NetworkUtil.checkInternetConnection(getActivity()) == false)
			{
				new NetworkErrorDialog();
			}
			else
			{
				MisPageContainer.instance().closeCurrentPage(false);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		}
		else if (aView == _my_travel)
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
	}

}
