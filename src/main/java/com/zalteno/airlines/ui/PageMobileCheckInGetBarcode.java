/*
 * Shows the check-in result page with the booking id, the first flight and its cabin, any further
 * flights, and a barcode bitmap handed in earlier through setBarcode. onPageOpened fills the views
 * from the user and flight data held in UserStatus. The _barcode field marks the page as filled,
 * so later openings skip the work until onPageBack clears it. Cabin codes become display text
 * through the inherited getCabinClass. setBarcode has to be called before the page is filled,
 * because the bitmap is applied only then.
 */
package com.zalteno.airlines.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.airlines.checkinobjs.CAFlightData;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.tna.apps.R;
import com.zalteno.uiutils.TextViewDrawer;

public class PageMobileCheckInGetBarcode extends PageMobileCheckInPage implements View.OnClickListener
{
	private TextView _pnr_id = null;
	private TextView _start_flight = null;
	/**
	 * Set during the first fill of onPageOpened; non-null means the views are already populated
	 * and must not be filled again.
	 */
	private ImageView _barcode = null;
	/**
	 * Read only while the page is being filled, so a later setBarcode call shows nothing until
	 * onPageBack resets _barcode.
	 */
	private Bitmap _barcode_bmp = null;
	
	public PageMobileCheckInGetBarcode( int aViewId , int aPageType )
	{
		super( aViewId , aPageType );
	}

	@Override
	public void onInitPage() 
	{
	}
	
	/**
	 * Only stores the reference; the image view is not touched here.
	 */
	public void setBarcode( Bitmap aBarcodeBmp )
	{
		_barcode_bmp = aBarcodeBmp;
	}

	@Override
	public void onPageOpened() 
	{
		if ( _barcode == null )
		{
			// Tips
			TextView tips_label = (TextView)( getActivity().findViewById( R.id.page_check_in_get_barcode_tips ));
			if ( tips_label != null )
			{
				String highlight_string = getI18nResourceString( R.string.page_check_in_get_barcode_tips2 );
				TextViewDrawer.create( tips_label )
					.drawTextForground( highlight_string , Color.rgb( 255 , 230 , 0 ))
					.commit();
			}
			
			// Hide OK button
			View confirm_button = getActivity().findViewById( R.id.comfirm );
			if ( confirm_button != null )
				confirm_button.setVisibility( View.GONE );
			
			// Page title
			TextView title_label = (TextView)( getActivity().findViewById( com.zalteno.lib.R.id.title ));
			if ( title_label != null )
				title_label.setText( getI18nResourceString( R.string.page_check_in_get_barcode_title ));
			
			// PNR ID
			_pnr_id = (TextView)( getActivity().findViewById( R.id.pnr_id ));
			// Appends the id to the label's existing text, so the layout's text acts as a prefix;
			// the guard above keeps the append from running on every opening.
			_pnr_id.setText( _pnr_id.getText() + UserStatus.getCAUserInfo().getPnrId());
			
			// Flight Info
			CAFlightInfo info = UserStatus.getCAFlightInfo();
			String onward_flight = "";
			String onward_cabin = "";
			// Flight 0 fills the departure labels; each later flight joins newline-separated
			// lists, e.g. flights A, B, C give onward text "B\nC" with the matching cabins.
			for ( int i = 0 ; i < info.getAllFlightDataSize() ; i ++ )
			{
				CAFlightData data = info.getFlightData( i );
				if ( i == 0 )
				{
					TextView departure_flight_label = (TextView)( getActivity().findViewById( R.id.start_flight ));
					departure_flight_label.setText( data.getFlightNumber());
					
					TextView departure_cabin_label = (TextView)( getActivity().findViewById( R.id.start_cabin ));
					departure_cabin_label.setText( getCabinClass( data.getCabinClass()));
				}
				else
				{
					// A separator is added only between entries, never before the first.
					if ( onward_flight.length() > 0 ) onward_flight += "\n";
					onward_flight += data.getFlightNumber();
					if ( onward_cabin.length() > 0 ) onward_cabin += "\n";
					onward_cabin += getCabinClass( data.getCabinClass());
				}
			}
			
			// Onward flight
			if ( onward_flight.length() > 0 )
			{
				View onward_title_row = getActivity().findViewById( R.id.onward_title_row );
				onward_title_row.setVisibility( View.VISIBLE );
				View onward_content_row = getActivity().findViewById( R.id.onward_content_row );
				onward_content_row.setVisibility( View.VISIBLE );
				
				TextView onward_flight_label = (TextView)( getActivity().findViewById( R.id.onward_flight ));
				onward_flight_label.setText( onward_flight );
				
				TextView onward_cabin_label = (TextView)( getActivity().findViewById( R.id.onward_cabin ));
				onward_cabin_label.setText( onward_cabin );
			}
			else
			{
				View onward_title_row = getActivity().findViewById( R.id.onward_title_row );
				onward_title_row.setVisibility( View.GONE );
				View onward_content_row = getActivity().findViewById( R.id.onward_content_row );
				onward_content_row.setVisibility( View.GONE );
			}
			
			// Barcode
			_barcode = (ImageView)( getActivity().findViewById( R.id.barcode ));
			// A failure here is printed and the rest of the page stays as filled.
			try
			{
				_barcode.setImageBitmap( _barcode_bmp );
			}
			catch ( Throwable t )
			{
				t.printStackTrace();
			}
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
	public void onPageBack() 
	{
		// Clearing the marker makes the next onPageOpened rebuild every view and apply the current
		// bitmap.
		_barcode = null;

		super.onPageBack();
	}
	
	@Override
	public void onClick( View aView )
	{
	}
	
	/**
	 * Maps Y, C and F, ignoring case, to localized names and returns any other code unchanged,
	 * unlike getCabinClass, which prefixes other codes.
	 */
	@SuppressWarnings( "unused" )
	private String resolveCabinClassToString( String aCabinClass )
	{
		if ( aCabinClass.equalsIgnoreCase( "Y" ))
 			aCabinClass = getI18nResourceString( R.string.cabin_class_y );
		else if ( aCabinClass.equalsIgnoreCase( "C" ))
 			aCabinClass = getI18nResourceString( R.string.cabin_class_c );
		else if ( aCabinClass.equalsIgnoreCase( "F" ))
 			aCabinClass = getI18nResourceString( R.string.cabin_class_f );
		return aCabinClass;
	}
}
