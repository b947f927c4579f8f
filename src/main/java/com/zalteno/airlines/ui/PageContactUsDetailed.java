/*
 * Shows one contact office chosen by setLocation. On open it binds the bottom navigation bar, the
 * map picture, the address and one or two phone buttons, then setDetail fills them from localized
 * resources. The chosen city name is the only state shared across calls, so setLocation has to run
 * before the page opens. Phone numbers and map coordinates travel as view tags: setDetail stores
 * them and onClick reads them back, either dialing the number or opening PageMapsMarker at the
 * stored position. The other bottom-bar buttons switch pages through MisPageContainer, some only
 * after an internet check.
 */
package com.zalteno.airlines.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norretix.lbs.GpsLocation;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.tna.apps.R;

import java.util.StringTokenizer;

public class PageContactUsDetailed extends MisAndroidPage implements View.OnClickListener
{

	private static final String TAG = "PageContactUsDetailed";

	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _promotion = null;
	private ImageButton _mobile_check_in = null;
	private ImageButton _goto_map = null;
	private ImageView _map_photo = null;
	private Button _phone = null;
	private TextView _address = null;
	/**
	 * City name set by setLocation. setDetail compares it with localized city strings, so it must
	 * equal one of them exactly for any office detail to be filled.
	 */
	private String _location = "";

	public PageContactUsDetailed(int aViewId, int aPageType)
	{
		super(aViewId, aPageType);
	}

	public void onInitPage()
	{
	}

	public void onPageOpened()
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
		_map_photo = (ImageView) getActivity().findViewById(R.id.contact_us_detailed_map);
		_goto_map = (ImageButton) getActivity().findViewById(R.id.contact_us_detailed_button);
		_phone = (Button) getActivity().findViewById(R.id.contact_us_detailed_phone);
		_address = (TextView) getActivity().findViewById(R.id.contact_us_detailed_address);

		_goto_map.setOnClickListener(this);
		_phone.setOnClickListener(this);

		TextView title = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		// The title shows _location exactly as given, and setDetail below depends on it as well.
		title.setText(_location);
		setDetail();
		// Show notification unread count
		showNotificationBadge();
	}

	/**
	 * Puts the unread count from FlightSubscriberTable on the badge. With zero unread the badge is
	 * left untouched, keeping whatever visibility the layout or an earlier open gave it.
	 */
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

	/**
	 * Runs the first branch whose localized city name equals _location. If none matches, no widget
	 * changes, and on a first open the map button has no tag, so onClick ignores it.
	 */
	private void setDetail()
	{
		if (_location.equals(getI18nResourceString(R.string.taipei)))
		{
			DebugLogger.println(TAG, "GPS: "
					+ getI18nResourceString(R.string.page_contact_us_detail_address_location_taipei));
			_map_photo.setImageResource(R.drawable.map_taipei);
			_phone.setText(R.string.page_contact_us_detailed_phone1);
			// The tag holds the number to dial, kept apart from the displayed text; onClick adds
			// prefixes when it is missing them.
			_phone.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone1));
			// The map button's tag is a parsed GpsLocation, which onClick later reads back to open
			// the map.
			_goto_map.setTag(getGpsLocation(getI18nResourceString(R.string.page_contact_us_detail_address_location_taipei)));
			_address.setText(getI18nResourceString(R.string.page_contact_us_detail_address_taipei));
		}
		else if (_location.equals(getI18nResourceString(R.string.chungli)))
		{
			_map_photo.setBackgroundResource(R.drawable.map_chungli);
			_phone.setText(R.string.page_contact_us_detailed_phone2_1);
			_phone.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone2_1));
			_address.setText(getI18nResourceString(R.string.page_contact_us_detail_address_chungli));
			_goto_map.setTag(getGpsLocation(getI18nResourceString(R.string.page_contact_us_detail_address_location_chungli)));
			// Three of the six offices have a second number. Only those branches show the extra
			// button and attach the listener; in the others it keeps its layout visibility.
			Button phone_1 = (Button) getActivity().findViewById(R.id.contact_us_detailed_phone_1);
			phone_1.setText(R.string.page_contact_us_detailed_phone2_2);
			phone_1.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone2_2));
			phone_1.setVisibility(View.VISIBLE);
			phone_1.setOnClickListener(this);

		}
		else if (_location.equals(getI18nResourceString(R.string.hsinchu)))
		{
			_map_photo.setBackgroundResource(R.drawable.map_hsinchu);
			_phone.setText(R.string.page_contact_us_detailed_phone3);
			_phone.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone3));
			_address.setText(getI18nResourceString(R.string.page_contact_us_detail_address_hsinchu));
			_goto_map.setTag(getGpsLocation(getI18nResourceString(R.string.page_contact_us_detail_address_location_hsinchu)));
		}
		else if (_location.equals(getI18nResourceString(R.string.taichung)))
		{
			_map_photo.setBackgroundResource(R.drawable.map_taichung);
			_phone.setText(R.string.page_contact_us_detailed_phone4_1);
			_phone.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone4_1));
			_address.setText(getI18nResourceString(R.string.page_contact_us_detail_address_taichung));
			_goto_map.setTag(getGpsLocation(getI18nResourceString(R.string.page_contact_us_detail_address_location_taichung)));
			Button phone_1 = (Button) getActivity().findViewById(R.id.contact_us_detailed_phone_1);
			phone_1.setText(R.string.page_contact_us_detailed_phone4_2);
			phone_1.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone4_2));
			phone_1.setVisibility(View.VISIBLE);
			phone_1.setOnClickListener(this);

		}
		else if (_location.equals(getI18nResourceString(R.string.tainan)))
		{
			_map_photo.setBackgroundResource(R.drawable.map_tainan);
			_phone.setText(R.string.page_contact_us_detailed_phone5_1);
			_phone.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone5_1));
			_address.setText(getI18nResourceString(R.string.page_contact_us_detail_address_tainan));
			_goto_map.setTag(getGpsLocation(getI18nResourceString(R.string.page_contact_us_detail_address_location_tainan)));
			Button phone_1 = (Button) getActivity().findViewById(R.id.contact_us_detailed_phone_1);
			phone_1.setText(R.string.page_contact_us_detailed_phone5_2);
			phone_1.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone5_2));
			phone_1.setVisibility(View.VISIBLE);
			phone_1.setOnClickListener(this);

		}
		else if (_location.equals(getI18nResourceString(R.string.kaohsiung)))
		{
			_map_photo.setBackgroundResource(R.drawable.map_kaou);
			_phone.setText(R.string.page_contact_us_detailed_phone6);
			_phone.setTag(getI18nResourceString(R.string.page_contact_us_detailed_call_phone6));
			_address.setText(getI18nResourceString(R.string.page_contact_us_detail_address_kaohsiung));
			_goto_map.setTag(getGpsLocation(getI18nResourceString(R.string.page_contact_us_detail_address_location_kaohsiung)));
		}
	}

	public void onRefreshPage()
	{
	}

	public void onRestorePage()
	{
	}

	public void onPageClosed()
	{
	}

	/**
	 * Must be called before onPageOpened, which reads the value for the title and to choose the
	 * office.
	 */
	public void setLocation(String aValue)
	{
		_location = aValue;
	}

	/**
	 * Splits the text on commas and parses the first two trimmed tokens as doubles, passing them
	 * to changeLocation in that order. For example, "25.03, 121.56" yields 25.03 and 121.56. Fewer
	 * than two tokens throws NoSuchElementException, a non-numeric token throws
	 * NumberFormatException, and any extra tokens are ignored.
	 */
	private GpsLocation getGpsLocation(String aValue)
	{
		GpsLocation location = new GpsLocation(0.0, 0.0);

		StringTokenizer st = new StringTokenizer(aValue, ",");

		location.changeLocation(Double.parseDouble(st.nextToken().trim()),
				Double.parseDouble(st.nextToken().trim()));

		return location;
	}

	/**
	 * Dispatches on view type first. ImageButton does not extend Button, so plain Buttons are the
	 * phone buttons and a tagged ImageButton is the map button. The bottom-bar ImageButtons reach
	 * their own branches only while their tag is null.
	 */
	public void onClick(View aView)
	{
		if (aView instanceof Button)
		{
			if (aView.getTag() != null)
			{
				String phone_number = (String) aView.getTag();

				// Turns the tag into a tel: URI: "123" becomes "+123" and then "tel:+123". If the
				// tag already contains "+" or "tel:", that prefix is not added again.
				if (phone_number.lastIndexOf("+") < 0)
				{
					phone_number = '+' + phone_number;
				}

				if (phone_number.lastIndexOf("tel:") < 0)
				{
					phone_number = "tel:" + phone_number;
				}

				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent intentDial = new Intent("android.intent.action.CALL", Uri.parse(phone_number));
				getActivity().startActivity(intentDial);
			}
		}
		else if (aView instanceof ImageButton && aView.getTag() != null)
		{
			// Coordinates come from _goto_map's tag, not the clicked view's. They go to
			// PageMapsMarker, started from the native activity, as the initial_latitude and
			// initial_longitude extras.
			GpsLocation gpsLocation = (GpsLocation) _goto_map.getTag();

			final Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putDouble("initial_latitude", gpsLocation._latitude);
			bundle.putDouble("initial_longitude", gpsLocation._longitude);
			intent.putExtras(bundle);
			intent.setClass(MisPageDisplay.instance().getNativeActivity(), PageMapsMarker.class);
			MisPageDisplay.instance().getNativeActivity().startActivity(intent);

		}
		// button bar
		else if (aView == _timetable)
		{
			// Timetable and flight status need the network. Without a connection only an error
			// dialog is created and no page switch happens.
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
				// Flight status calls closeCurrentPage before switching, while timetable and more
				// switch without it.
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
	}
}
