/*
 * Lets the user choose which flight of the current booking to change seats on, then loads that
 * flight's seat map and opens the seat change page. onPageOpened copies the booking's flights from
 * UserStatus into _datas. For each flight it adds to the radio group a selectable button if the
 * status is OPEN, a plain text line otherwise, and a separator image after either. Each radio
 * button carries its flight number as a tag, which onClick reads from the checked button before
 * fetching the seat map in the background with the shared session, language and check-in data.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.checkinobjs.CAFlightData;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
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

import java.util.Enumeration;
import java.util.Vector;

public class PageMobileCheckInChangeSeatSelectFlight extends MisAndroidPage implements View.OnClickListener
{
	/**
	 * Holds radio buttons, text lines and separators together; only the radio buttons can be
	 * checked.
	 */
	private RadioGroup _rg				= null;
	private Button _submit				= null;
	/**
	 * Flights of the current booking in enumeration order; a flight's index here becomes its radio
	 * button id.
	 */
	private Vector<CAFlightData> _datas	= null;
	private LinearLayout _loading		= null;

	public PageMobileCheckInChangeSeatSelectFlight( int aViewResourceId, int aPageType )
	{
		super( aViewResourceId, aPageType );
	}
	
	public void onInitPage()
	{
		_datas						= new Vector<CAFlightData>();
	}
	
	public void onPageOpened()
	{
		// Cleared on each opening so the list mirrors the booking currently held in UserStatus.
		_datas.clear();
		
		_loading					= ( LinearLayout ) getActivity().findViewById( R.id.loading );
		// Hidden until a seat map request starts in onClick.
		_loading.setVisibility( View.GONE );
		
		//
		// Collect the flights of the current booking
		//
		final CAFlightInfo info		= UserStatus.getCAFlightInfo();
		final Enumeration<CAFlightData> iter
									= info.getFlightDatas();
		while ( iter.hasMoreElements() )
		{
			final CAFlightData data	= ( CAFlightData ) iter.nextElement();
			_datas.add( data );
		}
		
		_submit						= ( Button ) getActivity().findViewById( R.id.comfirm );
		_submit.setOnClickListener( this );
		_submit.setText( getI18nResourceString( R.string.command_ok ) );
		
		TextView title_label		= ( TextView ) getActivity().findViewById( com.zalteno.lib.R.id.title );
		if ( title_label != null )
			title_label.setText( getI18nResourceString( R.string.page_check_in_change_seat_select_flight_title ) );
		
		_rg							= ( RadioGroup ) getActivity().findViewById( R.id.rg );
		
		for ( int i = 0; i < _datas.size(); i++ )
		{
			CAFlightData data		= _datas.get( i );
			// The status is compared case-insensitively, so open or Open also give a radio button.
			if ( data.getFlightStatus().equalsIgnoreCase( "OPEN" ) )
			{
				RadioButton rb		= getRadioButtion( i, data.getFlightNumber(), data.getFullDepartureDate() );
				
				_rg.addView( rb );
			}
			else
			{
				TextView tv			= getTextView( data.getFlightNumber(), data.getFullDepartureDate() );
				_rg.addView( tv );
			}
			
	        ImageView image			= getSepratorImage();
	        _rg.addView( image );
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
		if ( aView == _submit )
		{
			int id					= _rg.getCheckedRadioButtonId();
			final RadioButton rb	= ( RadioButton ) _rg.findViewById( id );
			// No open flight is selected
			if ( rb == null )
				return;
			// The tag set in getRadioButtion holds only the flight number, without the date shown
			// in the label.
			final String flight_num	= ( String ) rb.getTag();
			final CASeatMapInfo seat_map	= new CASeatMapInfo();
			_loading.setVisibility( View.VISIBLE );
			new AsyncWaittingIndicator( getActivity(), getI18nResourceString( R.string.alert_message_downloading ), new Object[] { _loading } )
			{
				protected void doAsyncCommand()
				{
					StringBuffer err_msg	= new StringBuffer();
			        ErrorPack err_pack		= new ErrorPack();
			        boolean result			= MobileCheckinServer.getSeatMap( UserStatus.getCAUserInfo().getSessionId(), flight_num, UserStatus.getLanguage(), UserStatus.getCAUserInfo(), UserStatus.getCAFlightInfo(), UserStatus.getCAPaxInfo(), seat_map, err_msg, err_pack );
			        // err_msg wins over the ErrorPack message, and if both are empty the generic
			        // retry text is shown.
			        String errorMessage	= err_msg.length() > 0 ? err_msg.toString() : err_pack.getErrorMessage();
			        
			        if ( errorMessage.length() == 0 )
			        	errorMessage	= getI18nResourceString( R.string.alert_failed_to_submit_the_request_please_try_again_later );
			        // A true result with a non-empty err_msg still counts as failure and leads to
			        // the error dialog.
			        if ( result && err_msg.length() == 0 )
			        {
			        	PageMobileCheckInChangeSeat page	= ( PageMobileCheckInChangeSeat ) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT );
			        	page.setSeatMapInfo( seat_map );
			        	MisPageContainer.instance().switchToPage( page, true );
						submitUiTaskCommand( 0, null );
				    	// Removes the history entry just below the newest one after switching to
				    	// the seat change page.
				    	MisPageContainer.instance().removePageInHistory( MisPageContainer.instance().getHistorySize() - 2 );
			        }
			        else
			        {
			        	Bundle taskParameters		= new Bundle();
						
						new DialogNotification( errorMessage, MisDialogType.ERROR, 0, Integer.MIN_VALUE, false );
			        	
			        	// Submitted in both branches, so doUiTask hides the loading block either
			        	// way.
			        	submitUiTaskCommand( 0, taskParameters );
			        }
				}
				
				// The task id and parameters are ignored; the only UI work is hiding the loading
				// block.
				protected void doUiTask( int aTaskId, Bundle aTaskParameters )
				{
					_loading.setVisibility( View.GONE );
				}
			};
		}
	}
	
	/**
	 * The id is the flight's index in _datas, so flights OPEN, CLOSED, OPEN give radio ids 0 and
	 * 2. Only id 0 starts checked, so nothing is preselected when the first flight is not open.
	 */
	private RadioButton getRadioButtion( int aId, String aNumber, String aDate )
	{
		RadioButton rb				= new RadioButton( getActivity() );
		rb.setId( aId );
		RadioGroup.LayoutParams lp	= new RadioGroup.LayoutParams( RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT );
		lp.setMargins( Util.convertDipToPixel( getActivity(), 20 ), Util.convertDipToPixel( getActivity(), 5 ), 0, Util.convertDipToPixel( getActivity(), 5 ) );
		rb.setLayoutParams( lp );
		rb.setText( aNumber + "   " + aDate );
		rb.setTextColor( Color.BLACK );
		rb.setTextSize( 18 );
        rb.setTypeface( Typeface.MONOSPACE, Typeface.BOLD );
        rb.setButtonDrawable( R.drawable.btn_radio );
        rb.setTag( aNumber );
        if ( aId == 0 )
        	rb.setChecked( true );
        else
        	rb.setChecked( false );
        
        return rb;
	}
	
	/**
	 * Shows a flight that cannot be selected, in the same text format and style as a radio button
	 * but with a 58dp left margin instead of 20dp.
	 */
	private TextView getTextView( String aNumber, String aDate )
	{
		TextView text				= new TextView( getActivity() );
		RadioGroup.LayoutParams lp	= new RadioGroup.LayoutParams( RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT );
		lp.setMargins( Util.convertDipToPixel( getActivity(), 58 ), Util.convertDipToPixel( getActivity(), 10 ), 0, Util.convertDipToPixel( getActivity(), 10 ) );
		text.setLayoutParams( lp );
		text.setText( aNumber + "   " + aDate );
		text.setTextColor( Color.BLACK );
		text.setTextSize( 18 );
		text.setTypeface( Typeface.MONOSPACE, Typeface.BOLD );
		text.setTag( aNumber );
        
		return text;
	}
	
	/**
	 * Builds the full-width divider added after every flight, with 15dp side margins and the image
	 * cropped around its centre.
	 */
	private ImageView getSepratorImage()
	{
		ImageView image				= new ImageView( getActivity() );
		RadioGroup.LayoutParams lp	= new RadioGroup.LayoutParams( RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT );
		lp.setMargins( Util.convertDipToPixel( getActivity(), 15 ), 0, Util.convertDipToPixel( getActivity(), 15 ), 0 );
		image.setLayoutParams( lp );
		image.setImageResource( R.drawable.l_r04 );
		image.setScaleType( ImageView.ScaleType.CENTER_CROP );
		
		return image;
	}
}
