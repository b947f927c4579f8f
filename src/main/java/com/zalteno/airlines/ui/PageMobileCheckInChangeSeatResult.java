/*
 * Shows the outcome of a seat change for each passenger on one flight. The caller passes the
 * flight number and parallel arrays of names and requested seats through setFlightNumber before
 * the page opens. onPageOpened then builds Pax entries and lets checkChangeSeatStatus compare each
 * requested seat with the seat held in the shared UserStatus passenger info. It then draws a
 * summary line and one row per passenger. The again button either returns to flight selection when
 * an onward segment exists, or reloads the first flight's seat map in the background and moves to
 * the seat change page; the end button closes the page.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.checkinobjs.CAOnwardData;
import com.zalteno.airlines.checkinobjs.CAPaxData;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.checkinobjs.CASeatMapInfo;
import com.zalteno.airlines.service.MobileCheckinServer;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.AsyncWaittingIndicator;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PageMobileCheckInChangeSeatResult extends MisAndroidPage implements View.OnClickListener
{
	/**
	 * One entry per passenger, rebuilt from _pax_names and _pax_seats each time the page opens;
	 * each carries the success flag that checkChangeSeatStatus sets.
	 */
	private Vector<Pax> _paxs			= null;
	private LinearLayout _loading		= null;
	private LinearLayout _custom_seat_block = null;
	private Button _again				= null;
	private Button _end					= null;
	/**
	 * Parallel arrays: index i of _pax_seats is the seat requested for the passenger at index i of
	 * _pax_names, so _pax_seats must be at least as long as _pax_names.
	 */
	private String[] _pax_names			= null;
	private String[] _pax_seats			= null;
	private String _flight_number		= null;

	public PageMobileCheckInChangeSeatResult( int aViewResourceId, int aPageType )
	{
		super( aViewResourceId, aPageType );
	}
	
	public void onInitPage()
	{
		_paxs						= new Vector<Pax>();
	}
	
	/**
	 * Must be called before the page opens, because onPageOpened reads all three values without
	 * null checks.
	 */
	public void setFlightNumber( String aFlightNumber, String[] aPaxNames, String[] aPaxSeats )
	{
		_flight_number				= aFlightNumber;
		_pax_names					= aPaxNames;
		_pax_seats					= aPaxSeats;
	}
	
	public void onPageOpened()
	{
		// Recreates the list if onInitPage has not run, and clears it so a reopening does not keep
		// earlier passengers.
		if ( _paxs == null )
			_paxs					= new Vector<Pax>();
		_paxs.clear();
		
		for ( int i = 0; i < _pax_names.length; i++ )
			_paxs.add( new Pax( _pax_names[i], _pax_seats[i] ) );
		
		checkChangeSeatStatus( _flight_number, _paxs, UserStatus.getCAPaxInfo() );
		
		int succeed_count 			= 0;
		int failed_count 			= 0;
		
		for ( int i = 0; i < _paxs.size(); i++ )
		{
			if ( _paxs.get( i ).isSucceed() )
				succeed_count++;
			else
				failed_count++;
		}
		
		_again						= ( Button ) getActivity().findViewById( R.id.again );
		_end						= ( Button ) getActivity().findViewById( com.zalteno.lib.R.id.end );
        _again.setOnClickListener( this );
        _end.setOnClickListener( this );
        
		View confirm_button			= getActivity().findViewById( R.id.comfirm );
		if ( confirm_button != null )
			confirm_button.setVisibility( View.GONE );

		TextView title_label			= ( TextView ) getActivity().findViewById( com.zalteno.lib.R.id.title );
		if ( title_label != null )
			title_label.setText( getI18nResourceString( R.string.page_check_in_change_seat_result_title ) );
		
		_loading					= ( LinearLayout ) getActivity().findViewById( R.id.loading );
		TextView flight_number		= ( TextView ) getActivity().findViewById( R.id.flight_number );
		TextView change_result		= ( TextView ) getActivity().findViewById( R.id.change_result );
		// Appends the flight number to the label's current text.
		flight_number.setText( flight_number.getText().toString() + _flight_number );
		// Only one number is shown: the success count when nothing failed, otherwise the failure
		// count, so three passengers with one failure show 1 followed by the failure text.
		if ( failed_count == 0 )
			change_result.setText( succeed_count + " "+ getI18nResourceString( R.string.page_check_in_change_seat_result_succeed_count ) );
		else
			change_result.setText( failed_count + " "+ getI18nResourceString( R.string.page_check_in_change_seat_result_failed_count ) );
		
		_custom_seat_block			= ( LinearLayout ) getActivity().findViewById( R.id.custom_seat_block );
		
		for ( int i = 0; i < _paxs.size(); i++ )
		{
			LinearLayout root		= ( LinearLayout ) getActivity().getLayoutInflater().inflate( R.layout.app_mobile_check_in_change_seat_result_item, null );
			_custom_seat_block.addView( root );
			
			Pax pax					= _paxs.get( i );
			
			TextView name			= ( TextView ) root.findViewById( R.id.name );
			TextView seat			= ( TextView ) root.findViewById( R.id.seat );
			
			name.setText( pax.getName() );
			if ( pax.isSucceed() )
				seat.setText( pax.getSeat() );
			else
			{
				seat.setText( getI18nResourceString( R.string.page_check_in_change_seat_result_failed ) );
				seat.setTextColor( Color.RED );
			}
			// The last row gets its own left and right backgrounds and padding, and every other
			// row is followed by a 1dp grey separator, so three passengers give row, separator,
			// row, separator, row.
			if ( i == _paxs.size() - 1 )
			{
				name.setBackgroundResource( R.drawable.c_02_l );
				name.setPadding( Util.convertDipToPixel( getActivity(), 15 ), 0, Util.convertDipToPixel( getActivity(), 10 ), 0 );
				seat.setBackgroundResource( R.drawable.c_02_r );
				seat.setPadding( Util.convertDipToPixel( getActivity(), 20 ), 0, Util.convertDipToPixel( getActivity(), 15 ), 0 );
			}
			else
			{
				FrameLayout sep		= new FrameLayout( getActivity() );
				sep.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, Util.convertDipToPixel( getActivity(), 1 ) ) );
				sep.setBackgroundColor( 0xFF959595 );
				_custom_seat_block.addView( sep );
			}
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
		if ( aView == _again )
		{
			final CAFlightInfo info	= UserStatus.getCAFlightInfo();
			
			// With an onward segment flagged Y, compared case-insensitively, the user picks a
			// flight again, and the history entry just below the newest one is removed after the
			// switch.
			if ( info.getOnwardSegment().equalsIgnoreCase( "Y" ) )
			{
				MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_SELECT_FLIGHT, true );
				MisPageContainer.instance().removePageInHistory( MisPageContainer.instance().getHistorySize() - 2 );
			}
			else
			{
				// Otherwise the seat map for the booking's first flight is fetched in the
				// background while the loading block is shown.
				final CASeatMapInfo seat_map	= new CASeatMapInfo();
				_loading.setVisibility( View.VISIBLE );
				new AsyncWaittingIndicator( getActivity(), getI18nResourceString( R.string.alert_message_downloading ), new Object[] { _loading } )
				{
					protected void doAsyncCommand()
					{
						StringBuffer err_msg	= new StringBuffer();
				        ErrorPack err_pack		= new ErrorPack();
				        boolean result			= MobileCheckinServer.getSeatMap( UserStatus.getCAUserInfo().getSessionId(), info.getFlightData( 0 ).getFlightNumber(), UserStatus.getLanguage(), UserStatus.getCAUserInfo(), UserStatus.getCAFlightInfo(), UserStatus.getCAPaxInfo(), seat_map, err_msg, err_pack );
				        // A message in err_msg takes priority over the ErrorPack message, and if
				        // both are empty the generic retry text is used.
				        String errorMessage	= err_msg.length() > 0 ? err_msg.toString() : err_pack.getErrorMessage();
				        
				        if ( errorMessage.length() == 0 )
				        	errorMessage	= getI18nResourceString( R.string.alert_failed_to_submit_the_request_please_try_again_later );
				        // Success needs both a true result and an empty err_msg; an ErrorPack
				        // message alone does not stop the switch to the seat change page.
				        if ( result && err_msg.length() == 0 )
				        {
				        	PageMobileCheckInChangeSeat page	= ( PageMobileCheckInChangeSeat ) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT );
				        	page.setSeatMapInfo( seat_map );
				        	MisPageContainer.instance().switchToPage( page, true );
							submitUiTaskCommand( 0, null );
					    	// Removes the last history entry (size minus 1), whereas the flight
					    	// selection page removes the entry at size minus 2.
					    	MisPageContainer.instance().removePageInHistory( MisPageContainer.instance().getHistorySize() - 1 );
				        }
				        else
				        {
				        	Bundle taskParameters		= new Bundle();
							
							new DialogNotification( errorMessage, MisDialogType.ERROR, 0, Integer.MIN_VALUE, false );
				        	
				        	// Both branches submit a UI task, so doUiTask hides the loading block
				        	// whether or not the request worked.
				        	submitUiTaskCommand( 0, taskParameters );
				        }
					}
					
					protected void doUiTask( int aTaskId, Bundle aTaskParameters )
					{
						// The task id and parameters are ignored; the only UI work is hiding the
						// loading block.
						_loading.setVisibility( View.GONE );
					}
				};
			}
		}
		else if ( aView == _end )
		{
			MisPageContainer.instance().closeCurrentPage( true );
		}
	}
	
	/**
	 * aFlightNumber		: the flight number user have selected
	 * aPaxes				: user selected paxes
	 * aPaxInfo				: current pax info holding the assigned seats
	 * 
	 * This method will decide to show whether the change succeed or failed for specific pax
	 *  
	 */
	private void checkChangeSeatStatus( String aFlightNumber, Vector<Pax> aPaxes, CAPaxInfo aPaxInfo )
	{
		// For the flight held directly in the passenger info, each requested seat is compared with
		// the passenger's own seat number: requested 12A against recorded 12A marks success, while
		// recorded 14C marks failure.
		if ( aFlightNumber.equals( aPaxInfo.getFlightNumber() ) )
		{
			CAPaxInfo pax_info			= ( CAPaxInfo ) aPaxInfo;
			
			for ( int i = 0; i < pax_info.getAllPaxDataSize(); i++ )
			{
				CAPaxData data			= pax_info.getPaxData( i );
				
				for ( int j = 0; j < aPaxes.size(); j++ )
				{
					// Names must match exactly, case included. The break means only the first Pax
					// with a given name is updated, and a Pax whose name is absent from the
					// passenger info keeps whatever flag it had.
					if ( data.getPaxName().equals( aPaxes.get( j ).getName() ) )
					{
						if ( data.getSeatNumber().equals( aPaxes.get( j ).getSeat() ) )
							aPaxes.get( j ).setSucceed( true );
						else
							aPaxes.get( j ).setSucceed( false );
						
						break;
					}
				}
			}
		}
		else
		{
			// Any other flight number is treated as an onward flight, whose seat is looked up in
			// the passenger's onward entry carrying that flight number.
			CAPaxInfo pax_info			= ( CAPaxInfo ) aPaxInfo;
			
			for ( int i = 0; i < pax_info.getAllPaxDataSize(); i++ )
			{
				CAPaxData data			= pax_info.getPaxData( i );
				
				for ( int j = 0; j < aPaxes.size(); j++ )
				{
					if ( data.getPaxName().equals( aPaxes.get( j ).getName() ) )
					{
						for ( int k = 0; k < data.getOnwardDataSize(); k++ )
						{
							CAOnwardData onward	= data.getOnwardData( k );
							if ( onward.getFlightNumber().equals( aFlightNumber ) )
							{
								if ( aPaxes.get( j ).getSeat().equals( onward.getSeatNumber() ) )
									aPaxes.get( j ).setSucceed( true );
								else
									aPaxes.get( j ).setSucceed( false );
								
								// Stops at the first onward entry for the flight, and if none
								// matches the Pax flag is left unchanged; the outer break then
								// moves on to the next passenger data entry.
								break;
							}
						}
						
						break;
					}
				}
			}
		}
	}
}
