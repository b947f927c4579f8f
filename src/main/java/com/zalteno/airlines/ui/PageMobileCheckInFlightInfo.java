/*
 * Lists each flight of the current booking under the booking's PNR. On opening, the PNR label and
 * title are set and the confirm button is hidden. The flights block is then emptied, and one
 * inflated item per flight from UserStatus is filled with airline code, number, cabin class,
 * stations and departure date and time. The click handler and the refresh and restore hooks do
 * nothing.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.checkinobjs.CAFlightData;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.tna.apps.R;

public class PageMobileCheckInFlightInfo extends PageMobileCheckInPage implements View.OnClickListener
{
	private LinearLayout _flights_block	= null;
	private TextView _pnr_id			= null;

	public PageMobileCheckInFlightInfo( int aViewResourceId, int aPageType )
	{
		super( aViewResourceId, aPageType );
	}
	
	public void onInitPage()
	{

	}
	
	public void onPageOpened()
	{
		_pnr_id							= ( TextView ) getActivity().findViewById( R.id.pnr_id );
		// The PNR is appended to the label's original text, which serves as its prefix.
		if ( _pnr_id.getTag() == null )
			_pnr_id.setTag( _pnr_id.getText().toString() );
		_pnr_id.setText( _pnr_id.getTag() + UserStatus.getCAUserInfo().getPnrId() );
		
		View confirm_button				= getActivity().findViewById( R.id.comfirm );
		if ( confirm_button != null )
			confirm_button.setVisibility( View.GONE );
		
		TextView title_label			= ( TextView ) getActivity().findViewById( com.zalteno.lib.R.id.title );
		if ( title_label != null )
			title_label.setText( getI18nResourceString( R.string.page_check_in_flight_info_title ) );
		
		_flights_block					= ( LinearLayout ) getActivity().findViewById( R.id.flights_block );
		// Emptied first so a reopening does not stack items from an earlier opening.
		_flights_block.removeAllViews();
		
		CAFlightInfo info				= UserStatus.getCAFlightInfo();
		for ( int i = 0; i < info.getAllFlightDataSize(); i++ )
		{
			CAFlightData data			= info.getFlightData( i );
			
			LinearLayout root			= ( LinearLayout ) getActivity().getLayoutInflater().inflate( R.layout.app_mobile_check_in_flight_info_item, null );
			_flights_block.addView( root );
			
			TextView flight_type		= ( TextView ) root.findViewById( R.id.flight_type );
			TextView _airline_id		= ( TextView ) root.findViewById( R.id.airline_id );
			// The first two characters of the flight number are shown as the airline code and the
			// rest as the number, so AB123 gives AB and 123; the flight number needs at least two
			// characters.
			_airline_id.setText( data.getFlightNumber().substring( 0, 2 ) );
			TextView _airline_number	= ( TextView ) root.findViewById( R.id.airline_number );
			_airline_number.setText( data.getFlightNumber().substring( 2 ) );
			TextView _cabin_class		= ( TextView ) root.findViewById( R.id.cabin_class );
			// The raw cabin class value is turned into display text by getCabinClass before it is
			// shown.
			_cabin_class.setText( getCabinClass( data.getCabinClass() ) );
			TextView _departure_city	= ( TextView ) root.findViewById( R.id.departure_city );
			// When the station name equals its code after trimming, the code is shown once;
			// otherwise the name is followed by the code.
			if ( data.getDepartureStationName().trim().equals( data.getDepartureStation().trim() ) )
				_departure_city.setText( data.getDepartureStation() );
			else
				_departure_city.setText( data.getDepartureStationName() + " " + data.getDepartureStation() );
			TextView _departure_time	= ( TextView ) root.findViewById( R.id.departure_time );
			_departure_time.setText( data.getFullDepartureDate() + " " + data.getDepartureTime() );
			TextView _arrival_city		= ( TextView ) root.findViewById( R.id.arrival_city );
			if ( data.getArrivalStationName().trim().equals( data.getArrivalStation().trim() ) )
				_arrival_city.setText( data.getArrivalStation() );
			else
				_arrival_city.setText( data.getArrivalStationName() + " " + data.getArrivalStation() );
			
			// The first flight is labelled as departure, and every later one as arrival.
			if ( i == 0 )
				flight_type.setText( getI18nResourceString( R.string.page_check_in_flight_info_departure ) );
			else
				flight_type.setText( getI18nResourceString( R.string.page_check_in_flight_info_arrival ) );
		}
	}

	public void onRefreshPage()
	{
		
	}

	public void onRestorePage()
	{
		
	}

	public void onClick( View aView )
	{

	}
}
