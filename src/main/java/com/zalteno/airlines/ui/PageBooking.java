/*
 * Base class for the booking flow pages. It holds one MobileBookingDataInstance that subclasses
 * fill and read, and turns its fields into localized labels and weekday strings. It fills the
 * shared pay-info, price, flight and contact layouts from that data and starts the service
 * requests between steps. initData must run before the label helpers, because they read _instance
 * and the static weekday tables. Each service call clones the data, sets the callbacks on the
 * shared MobileBookingService, shows LoadingDialog and then queries; the callbacks post to the UI
 * thread, hide the dialog and give the clone to the next page before switching.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.AirportTable;
import com.zalteno.airlines.model.FlightSchedule;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.model.booking.MobileBookingMemberInfo;
import com.zalteno.airlines.service.MobileBookingService;
import com.zalteno.airlines.service.MobileBookingServiceSetting;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Subclasses share the booking state through _instance and the static tables below; the navigation
 * helpers look up sibling pages by type from MisPageContainer.
 */
public class PageBooking extends PageBase {
	public static final int	PNR_MAX_LENGTH = 6;
	public static final int	ID_NUMBER_MAX_LENGTH = 10;
	public static final int	PASSPORT_MAX_LENGTH = 20;
	public static final int	CHINESE_NAME_MAX_LENGTH = 10;	
	public static final int	ENGLISH_NAME_MAX_LENGTH = 28;	

	private static final String TAG = "PageBooking";
	/**
	 * Indexed by step number so setStepBar(aStep) can use aStep directly; slot 0 is a placeholder,
	 * so valid steps are 1 to 6, e.g. step 3 shows mobile_booking_step_3.
	 */
	private static final int[]	_step_string = {
			0,
			R.string.mobile_booking_step_1,
			R.string.mobile_booking_step_2,
			R.string.mobile_booking_step_3,
			R.string.mobile_booking_step_4,
			R.string.mobile_booking_step_5,	
			R.string.mobile_booking_step_6
			};
	/**
	 * Filled lazily by initData and indexed by Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday)
	 * with an empty slot 0; being static, they keep the language that was active the first time
	 * initData ran.
	 */
	private static String[]		_week = null;
	private static String[]		_week2 = null;	
	public static FlightSchedule _schedule = null;

	/**
	 * Booking data for this page; null until setDataInstance is called or initData creates
	 * defaults, and most label helpers dereference it without a null check.
	 */
	private MobileBookingDataInstance	_instance = null;
	
	public PageBooking( int aViewId, int aPageType ) {
		super( aViewId, aPageType );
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

	/**
	 * Rebinds the back button to onPageOpened's page each time it opens; a view holds one click
	 * listener, so the last opened page receives the click.
	 */
	@Override
	public void onPageOpened()
	{
		super.onPageOpened();
	    Button	button = (Button) getActivity().findViewById( R.id.back );	    
	    button.setOnClickListener( new View.OnClickListener() { public void onClick( View arg0 ) { onPageBack(); } });
	    
	    // Layouts without a button group are tolerated; when present it is hidden on every open.
	    View	button_group = getActivity().findViewById( R.id.button_group );	
	    if( button_group != null )
	    	getActivity().findViewById( R.id.button_group ).setVisibility( View.GONE );	    	    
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


	public MobileBookingDataInstance	getDataInstance()
	{
		return _instance;
	}

	/**
	 * Other pages call this on their target page to hand over a prepared instance before switching
	 * to it, as searchByIJ and queryRecordByPnr do.
	 */
	public void	setDataInstance( MobileBookingDataInstance aData )
	{
		_instance = aData;
	}	
	
	/**
	 * After this, the next initData builds a fresh default booking instead of keeping the old one.
	 */
	public void	cleanDataInstance()
	{
		_instance = null;
	}

	/**
	 * Clears the static special-price flag on every call and creates defaults only when no
	 * instance exists: one adult, departure today, return two days later, round trip and cabin
	 * "Y". Opening on a Monday gives a return date of Wednesday, and the weekday tables are built
	 * here if they are still empty.
	 */
	protected void	initData()
	{
		MobileBookingDataInstance.specialPrice( false );
		
		if( getDataInstance() == null )
		{
			// This local shadows the field of the same name, but setDataInstance stores the same
			// object, so later setters change the field's data too.
			MobileBookingDataInstance _instance = new MobileBookingDataInstance();
			setDataInstance( _instance );
			
			_instance.setAdultCount( 1 );

			Calendar	calendar = Calendar.getInstance();
			// Same yyyy-MM-dd pattern that getDateString and getWeekString2 parse, so stored dates
			// read back without error.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

			// 系統的今天日期
			_instance.setDepartureDate( format.format( calendar.getTime() ) );

			// Calendar.add rolls over month and year boundaries, so the return date is always two
			// calendar days after today.
			calendar.add( Calendar.DATE, 2 );

			// 後天。 
			_instance.setReturnDate( format.format( calendar.getTime() ) );
			_instance.setContainsReturn( true );

			// 初始值先給 Y
			_instance.setCabin( "Y" );
		}

		if( _week == null )
		{
			_week = new String[] {
					"", 
					getI18nResourceString( R.string.sunday ),
					getI18nResourceString( R.string.monday ),
					getI18nResourceString( R.string.tuesday ),
					getI18nResourceString( R.string.wednesday ),
					getI18nResourceString( R.string.thursday ),
					getI18nResourceString( R.string.friday ),
					getI18nResourceString( R.string.saturday )
					};				
		}		

		if( _week2 == null )
		{
			_week2 = new String[] {
					"", 
					getI18nResourceString( R.string.sunday_2 ),
					getI18nResourceString( R.string.monday_2 ),
					getI18nResourceString( R.string.tuesday_2 ),
					getI18nResourceString( R.string.wednesday_2 ),
					getI18nResourceString( R.string.thursday_2 ),
					getI18nResourceString( R.string.friday_2 ),
					getI18nResourceString( R.string.saturday_2 )					
					};			
		}		
	}

	/**
	 * Case-insensitive match on Y, C and F to their own resources; any other code becomes the
	 * generic cabin label, a space and the code, e.g. "W" gives cabin_class + " W". A null aClass
	 * throws NullPointerException.
	 */
	public String getCabinClass( String aClass )
	{
		String string;
		if ( aClass.equalsIgnoreCase( "Y" ))
		{
			string = getI18nResourceString( R.string.cabin_class_y );
		}
		else if( aClass.equalsIgnoreCase( "C" ))
		{
			string = getI18nResourceString( R.string.cabin_class_c );			
		}
		else if (aClass.equalsIgnoreCase( "F" ))
		{
			string = getI18nResourceString( R.string.cabin_class_f );
		}
		else
		{
			string = getI18nResourceString( R.string.cabin_class ) + " " + aClass;
		}		
		return string;
	}
	
	/**
	 * Requires a data instance whose cabin is set; initData sets it to "Y" for new bookings.
	 */
	protected String getCabin()
	{
		return getCabinClass( _instance.getCabin() );
	}
	
	/**
	 * The summary appended here starts with its own payinfo_title_item_1 label and colon, so the
	 * result carries two labels.
	 */
	protected String getTicketWithLabel()
	{
		return getI18nResourceString( R.string.number_of_ticket ) +
				getI18nResourceString( R.string.colon ) +
				getPassengerCountString();
	}
	/**
	 * Builds a comma-separated summary of nonzero passenger counts. Adults and children use
	 * count-formatted resources; every other type appends its label, the number and the
	 * payinfo_title_item_2 suffix, each after ", ". With 2 adults and 1 SRC the result is
	 * "<adult_count 2>, <src>1<suffix>".
	 */
	protected String getPassengerCountString()
	{
		String	string = "";

		if( _instance.getAdultCount() != 0  )
		{
			string += MisPageDisplay.instance().getI18nResourceString( R.string.adult_count, _instance.getAdultCount() );
		}

		if( _instance.getChildCount() != 0  )
		{
			// The comma before children is added only after adults, so a child-only booking starts
			// without one.
			if( _instance.getAdultCount() != 0 )
			{
				string += ", ";				
			}			
			string += MisPageDisplay.instance().getI18nResourceString( R.string.child_count, _instance.getChildCount() );
		}

		if( _instance.getSRCCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_src );
			string += _instance.getSRCCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}

		if( _instance.getDISCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_dis );
			string += _instance.getDISCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}
		
		if( _instance.getANNCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_ann );
			string += _instance.getANNCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}			

		if( _instance.getADRCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_adr );
			string += _instance.getADRCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}				

		if( _instance.getCHRCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_chr );
			string += _instance.getCHRCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}		

		if( _instance.getSRRCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_srr );
			string += _instance.getSRRCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}				

		if( _instance.getMDRCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_mdr );
			string += _instance.getMDRCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}				

		if( _instance.getCMSCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_cms );
			string += _instance.getCMSCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}				

		if( _instance.getMILCount() != 0  )
		{
			string += ", ";
			string += MisPageDisplay.instance().getI18nResourceString( R.string.mobile_booking_mil );
			string += _instance.getMILCount();
			string += getI18nResourceString( R.string.payinfo_title_item_2 );
		}				
		
		// When adults are zero but a later type is present, the text begins with ", ", which is
		// cut off here; with 0 adults and 1 SRC, ", <src>1<suffix>" becomes "<src>1<suffix>". All
		// counts zero leave nothing after the colon.
		return getI18nResourceString( R.string.payinfo_title_item_1 ) + ":" + ( string.startsWith( ", " ) ? string.substring( 2 ) : string );
	}
	
	/**
	 * Maps passenger type codes 0 to 10 to their labels; any other code falls back to the adult
	 * label rather than failing.
	 */
	protected String getPassengerString( int aType )
	{
		String	string;		

		switch( aType )
		{
			case	0	:	string = getI18nResourceString( R.string.adult );	break;
			case	1	:	string = getI18nResourceString( R.string.child );	break;				
			case	2	:	string = getI18nResourceString( R.string.mobile_booking_src );	break;
			case	3	:	string = getI18nResourceString( R.string.mobile_booking_dis );	break;
			case	4	:	string = getI18nResourceString( R.string.mobile_booking_ann );	break;
			case	5	:	string = getI18nResourceString( R.string.mobile_booking_adr );	break;
			case	6	:	string = getI18nResourceString( R.string.mobile_booking_chr );	break;
			case	7	:	string = getI18nResourceString( R.string.mobile_booking_srr );	break;				
			case	8	:	string = getI18nResourceString( R.string.mobile_booking_mdr );	break;
			case	9	:	string = getI18nResourceString( R.string.mobile_booking_cms );	break;
			case	10	:	string = getI18nResourceString( R.string.mobile_booking_mil );	break;
			default	:	string = getI18nResourceString( R.string.adult );	break;
			
		}
		return string;
				
	}

	protected String getDepartureDateWithLabel()
	{
		return getI18nResourceString( R.string.departure_date ) +
				getI18nResourceString( R.string.colon ) +
				_instance.getDepartureDate();
	}

	protected String getReturnDateWithLabel()
	{
		return getI18nResourceString( R.string.departure_date ) +
				getI18nResourceString( R.string.colon ) +
				_instance.getReturnDate();
	}

	/**
	 * Yields "name code" or an empty string when no airport code is set; the name alone never
	 * decides the result.
	 */
	protected String getDeparture()
	{
		String code = _instance.getDepartureAirportCode();
		String name = _instance.getDepartureAirportName();		
		if( code == null || code.length() == 0  )
		{
			return "";
		}
		else
		{
			return name + " " + code;
		}			
	}
	
	protected String getDepartureWithLabel()
	{
		return getI18nResourceString( R.string.departure_airport ) +
				getI18nResourceString( R.string.colon ) +
				getDeparture();
	}

	/**
	 * The return leg departs from the outbound arrival airport, so this uses getArrival, and
	 * getReturnArrivalWithLabel mirrors it with getDeparture.
	 */
	protected String getReturnDepartureWithLabel()
	{
		return getI18nResourceString( R.string.departure_airport ) +
				getI18nResourceString( R.string.colon ) +
				getArrival();
	}	
	
	protected String getArrival()
	{
		String code = _instance.getArrivalAirportCode();
		String name = _instance.getArrivalAirportName();
		if( code == null || code.length() == 0  )
		{
			return "";
		}
		else
		{
			return name + " " + code;
		}								
	}
	
	protected String getReturnArrivalWithLabel()
	{
		return getI18nResourceString( R.string.arrival_airport ) +
				getI18nResourceString( R.string.colon ) +
				getDeparture();
	}	
	

	protected String getArrivalWithLabel()
	{
		return getI18nResourceString( R.string.arrival_airport ) +
				getI18nResourceString( R.string.colon ) +
				getArrival();
	}

	/**
	 * Both weekday helpers need initData to have filled _week and expect a yyyy-MM-dd date in the
	 * instance.
	 */
	protected String getDepartureDateWithWeek()
	{
		return getDateString( getDataInstance().getDepartureDate() );			
	}
	
	protected String getReturnDateWithWeek()
	{
		return getDateString( getDataInstance().getReturnDate() );		
	}
	
	/**
	 * aWeek is a Calendar.DAY_OF_WEEK value from 1 to 7; 0 returns the empty slot, and a null
	 * _week throws if initData has not run.
	 */
	public String getWeekString( int aWeek )
	{
		return _week[ aWeek ];
	}
	
	/**
	 * Values of 8 or more raise a checked Exception that names the index instead of an array
	 * error.
	 */
	public String getWeekString2( int aWeek ) throws Exception
	{
		if( aWeek >= _week2.length )
		{
			throw new Exception ( "WOW!! Out of range from _week2( " + aWeek );
		}
		return _week2[ aWeek ];
	}
	
	/**
	 * A date whose weekday is Tuesday gives DAY_OF_WEEK 3 and so _week2[3], the tuesday_2 string;
	 * a ParseException is passed to the caller, unlike in getDateString.
	 */
	public String getWeekString2( String aDate ) throws Exception
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");																			
		Calendar c = Calendar.getInstance();			
		Date date = dateFormat.parse( aDate );
		
		c.setTime( date );
		int	week = c.get( Calendar.DAY_OF_WEEK );
		
		return getWeekString2( week );
	}	
	
	/**
	 * Appends the weekday to the date as given. If parsing fails, the stack trace is printed and
	 * the Calendar keeps the current time, so today's weekday follows the unparsed text.
	 */
	private String getDateString( String aDate )
	{				
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");																			
		Calendar c = Calendar.getInstance();			
		try
		{
			c.setTime( dateFormat.parse( aDate ));
		}
		catch( ParseException e )
		{
			e.printStackTrace();
		}
		// _week 以 Calendar.DAY_OF_WEEK (星期日 = 1) 為索引
		int	week = c.get( Calendar.DAY_OF_WEEK );
		
		return aDate + " " + _week[ week ];		
	}

	protected String getFlightInfo()
	{		
		StringBuilder string_builder = new StringBuilder();		

		return string_builder.toString();
	}

	/**
	 * Only an exact, case-sensitive "Y" counts as a round trip; any other value reads as one way,
	 * and null throws NullPointerException.
	 */
	public String getStopOverString( String stopover )
	{
		return stopover.equals( "Y" ) ?
				getI18nResourceString( R.string.with_return) :
				getI18nResourceString( R.string.one_way );
	}

	/**
	 * Closes pages from the top until the booking portal is current or one page is left, then
	 * clears the step pages so the next booking starts empty. An exception while unwinding is
	 * printed, and the clearing still runs afterwards.
	 */
	public void	popToPortal()
	{
		MisPageContainer container = MisPageContainer.instance();

		try
		{
			while( container.getHistorySize() > 1)
			{
				if( container.getCurrentPage().getPageType() != MisPageDefs.PAGE_BOOKING_PORTAL )
				{
					MisPageContainer.instance().closeCurrentPage( true );
				}
				else
				{
					break;
				}			
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// Each lookup is cast to its page class and cleared; getSpecificPage must return an
		// instance for each of these types.
		PageBookingSelectDeparturePlane departureplane_page = (PageBookingSelectDeparturePlane) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE );
		departureplane_page.clear();
		
		PageBookingSelectReturnPlane returnplane_page= (PageBookingSelectReturnPlane) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE );
		returnplane_page.clear();

		PageBookingSelectPayment bookingSelectPayment_page= (PageBookingSelectPayment) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT );		
		bookingSelectPayment_page.clear();

		PageBookingMemberInfo bookingMemberInfo_page = (PageBookingMemberInfo) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO );
		bookingMemberInfo_page.clear();

		PageBookingSelectElasticity	elastic_page = ( PageBookingSelectElasticity ) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY );
		elastic_page.clear();
	}

	/**
	 * Formats with grouping: text containing "." is parsed as float and shown with two decimals,
	 * other text as int. "12345" gives "12,345" and "1234.5" gives "1,234.50"; null or empty gives
	 * "", and text that fails to parse is returned unchanged. String.format uses the default
	 * locale, so the separators follow the device locale.
	 */
	public static String formatPrice( String aPriceString )
	{		
		if( aPriceString != null && aPriceString.length() != 0 )
		{			
			try
			{
				if( aPriceString.contains( "." ) )
				{
					float value = Float.parseFloat( aPriceString );
					aPriceString = String.format( "%1$,.2f", value );
				}
				else
				{
					int value = Integer.parseInt( aPriceString );
					aPriceString = String.format( "%1$,d", value );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			aPriceString = "";
		}		
		return aPriceString;		
	}

	
	/**
	 * Fills the mobile_booking_label_7 format with the value; loadPayInfo fills the same resource
	 * with the enbox_c price field.
	 */
	public String formatEnbox( String aValue )
	{				
		return String.format( getActivity().getString( R.string.mobile_booking_label_7), aValue );
	}

	
	public String getReturnDate( MobileBookingDataInstance aInstance )
	{
		StringBuilder builder = new StringBuilder();

		return builder.toString();
	}

	public String getDeparturnDate( MobileBookingDataInstance aInstance )
	{
		StringBuilder sb = new StringBuilder();
		
		return sb.toString();
	}

	public String getDeparturnFlightNumber( MobileBookingDataInstance aInstance )
	{
		StringBuilder sb = new StringBuilder();		

		return sb.toString();
	}

	public String getReturnFlightNumber( MobileBookingDataInstance aInstance )
	{	
		StringBuilder sb = new StringBuilder();
	
		return sb.toString();
	}
	
	public String getDepartureSegment( MobileBookingDataInstance aInstance )
	{
		return "";
	}
	
	public String getReturnSegment( MobileBookingDataInstance aInstance )
	{
		if( aInstance.getReturnFlightsSize() > 0 )
		{
			
		}
		
		return "";
	}	
	
	public String getFirstFlightNumber( MobileBookingDataInstance aInstance )
	{
		return "";
	}	
	
	public String getFirstSegment( MobileBookingDataInstance aInstance )
	{
		return "";
	}
	

	public String getDepartureRbds( MobileBookingDataInstance aInstance )
	{
		StringBuilder string = new StringBuilder();

		return string.toString();		
			
	}

	/**
	 * Writes "step N" on the left, the step name on the right and as the page title. aStep must be
	 * 1 to 6 to reach a named step, and a layout without the step bar is only logged.
	 */
	public void setStepBar( int aStep )
	{
		View v = getActivity().findViewById( R.id.step_bar_group );

		if( v == null )
		{
			DebugLogger.println( "View step_bar_group is cannot found" );			
		}
		else
		{
			TextView textview = (TextView) v.findViewById( R.id.left_item );			
			textview.setText( getI18nResourceString( R.string.mobile_booking_step, aStep ) );			
			textview = (TextView) v.findViewById( R.id.right_item );
			textview.setText( getI18nResourceString( _step_string[ aStep ] ) );
			setTitle( getI18nResourceString( _step_string[ aStep ] ) );						
		}
	}
	
	/**
	 * Fills the pay summary from activity-wide lookups: booking code, passenger summary, flight,
	 * price and contacts. Non-domestic bookings show a second contact whose email row is hidden;
	 * domestic ones hide that contact and title2. The contact titles get "1" and "2(...)" appended
	 * to their current text, so a second call on the same views appends again.
	 */
	protected void loadPayInfo() throws Exception
	{
		//在國外機票 訂位代號另外顯示
		TextView tv = (TextView)getActivity().findViewById(R.id.title2);  
		
		if(tv != null)
		{						//在國外機票
			if(!getDataInstance().isDomestic())
			{
				// The selected price info must contain "enbox_c"; a missing key makes toString
				// throw.
				String text = getActivity().getString( R.string.mobile_booking_label_7, getDataInstance().getSelectedPriceInfo().get( "enbox_c").toString() );
				tv.setText( text );
			}
		}
		
		
		ViewGroup layout = (ViewGroup)getActivity().findViewById( R.id.pay_info );
		TextView text = (TextView)layout.findViewById( com.zalteno.lib.R.id.title );
		text.setText( getPassengerCountString() );		
		
		if( getDataInstance().isDomestic() )
		{
			// The title2 inside pay_info is hidden here, and the activity-wide title2 is hidden
			// again in the domestic branch below.
			layout.findViewById( R.id.title2 ).setVisibility( View.GONE );															
		}
		
		layout = (ViewGroup)getActivity().findViewById( R.id.flight_info );
		loadFlightInfo( layout );
		
		layout = (ViewGroup)getActivity().findViewById( R.id.price_info );		
		loadPriceInfo( layout );		

		layout = (ViewGroup)getActivity().findViewById( R.id.contact_info );
		loadContactInfo( getDataInstance().getContactInfo(), layout );
		
		if( !getDataInstance().isDomestic() )
		{
			text = (TextView)layout.findViewById( com.zalteno.lib.R.id.title );
			text.setText( text.getText() + "1" );
			
			layout = (ViewGroup)getActivity().findViewById( R.id.contact_info2 );
			text = (TextView)layout.findViewById( com.zalteno.lib.R.id.title );
			text.setText( text.getText() + "2" + "(" + getI18nResourceString( R.string.mobile_booking_member_info_label_15 ) + ")" );
			
			layout.findViewById( R.id.layout_email ).setVisibility( View.GONE );
			loadContactInfo( getDataInstance().getContactInfo2(), layout );
		}
		else		//國內要移除 第二個聯絡人相關的東西
		{
			getActivity().findViewById( R.id.contact_info2 ).setVisibility( View.GONE );
			getActivity().findViewById( R.id.title2 ).setVisibility( View.GONE );
		}
	}

	/**
	 * Non-domestic bookings go to loadPriceInfoOther. Domestic ones hide the third price column
	 * and build one row per passenger: price1 holds the original fares with a tax label, price2
	 * the target fares with the member category when it applies. The target prices are summed into
	 * the stored total amount.
	 */
	protected void loadPriceInfo( ViewGroup aRoot ) throws Exception
	{

		if( !getDataInstance().isDomestic() )
		{
			loadPriceInfoOther( aRoot );
		}
		else
		{
			aRoot.findViewById( R.id.price3_label ).setVisibility( View.GONE );
			
			ImageView imageView = (ImageView) aRoot.findViewById( R.id.trip_type );
			if( getDataInstance().getContainsReturn() )
			{
				imageView.setImageResource( R.drawable.arrow_2x2 );
			}
			else
			{
				imageView.setImageResource( R.drawable.arrow_2x1 );
			}
			TextView departure = (TextView) aRoot.findViewById( R.id.departure );
			departure.setText( getDeparture() );

			TextView arrival = (TextView) aRoot.findViewById( R.id.arrival );
			arrival.setText( getArrival() );

			ViewGroup list = (ViewGroup) aRoot.findViewById( R.id.list );

			// Target prices are parsed as ints but summed in a float. Two travellers at 1500
			// outbound and 2000 return give 7000.0; String.valueOf makes "7000.0", which
			// formatPrice treats as decimal, giving "7,000.00".
			float price = 0;
			String price_string = "";
			list.removeAllViews();

			for( int i = 0; i < getDataInstance().getMemberInfosSize(); ++i )
			{
				MobileBookingMemberInfo info = getDataInstance().getMemberInfo( i );				
				String category = info.getFqClassNm();
				// Inflated without a parent, so the list's addView supplies default layout params
				// rather than those of the XML root.
				LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate( R.layout.app_booking_price_info_item, null );

				layout.findViewById( R.id.price3_layout ).setVisibility( View.GONE );

				// Rows alternate between two grey backgrounds by index: even rows lighter, odd
				// rows darker.
				if( i%2 == 0 )
				{
					layout.setBackgroundColor( Color.parseColor( "#F0F0F0" ) );
				}
				else
				{
					layout.setBackgroundColor( Color.parseColor( "#C8C8C8" ) );
				}

				TextView title = (TextView) layout.findViewById( com.zalteno.lib.R.id.title );				
				
				// Foreign passengers show the English last and first name, others the Chinese
				// ones, joined with no space.
				if( info.foreign() )
				{
					title.setText( info.getELastName() + info.getEFirstName() );								
				}
				else
				{
					title.setText( info.getCLastName() + info.getCFirstName() );					
				}

				price_string = formatPrice( info.getDepartureInfo().getPrice() ) + "(" + getPriceTaxStatusLabel( false ) + ")";

				// isDomestic() is already true in this branch, so only round trips add a second
				// line with the return fare and its tax label.
				if( getDataInstance().isDomestic() && getDataInstance().getContainsReturn() )
				{
					price_string += "\n";
					price_string += formatPrice( info.getReturnInfo().getPrice() ) + "(" + getPriceTaxStatusLabel( true ) + ")";										
				}				
				
				TextView text = (TextView) layout.findViewById( R.id.price1 );
				text.setText( price_string );


				text = (TextView) layout.findViewById( R.id.price2 );

				price_string = formatPrice( info.getTargetDepartureInfo().getPrice() );											
				
				// The member category is appended only for member fares, and the smaller text size
				// is set only for an outbound member fare.
				if( info.getTargetDepartureInfo().isMember() )
				{
					price_string += "(" + category + ")";
					text.setTextSize( 12 );
				}

				// Integer.parseInt throws NumberFormatException on an empty or decimal price;
				// nothing here catches it, so loadPriceInfo throws.
				price += Integer.parseInt( info.getTargetDepartureInfo().getPrice() );				

				if( getDataInstance().getContainsReturn() )
				{					
					price_string += "\n";					
					price_string += formatPrice( info.getTargetReturnInfo().getPrice() );
					if( info.getTargetReturnInfo().isMember() )
					{
						price_string += "(" + category + ")";
					}
					price += Integer.parseInt( info.getTargetReturnInfo().getPrice() );										
				}				

				text.setText( price_string );
				list.addView( layout );												
			}

			TextView total_price = (TextView) aRoot.findViewById( R.id.total_price );
			
			getDataInstance().setTotalAmount( String.valueOf( price ) );	
			
			total_price.setText( getDataInstance().getCurrency() + formatPrice( getDataInstance().getTotalAmount() ) );
		}
	}

	/**
	 * Three columns per passenger: fare, total tax and total price, with the currency added to
	 * each column header. The fare is parsed as float and printed again, so "12000" becomes
	 * "12000.0" and is shown as "12,000.00". The grand total adds each passenger's total price.
	 */
	private void loadPriceInfoOther( ViewGroup aRoot ) throws Exception
	{
		ImageView imageView = (ImageView) aRoot.findViewById( R.id.trip_type );
		if( getDataInstance().getContainsReturn() )
		{
			imageView.setImageResource( R.drawable.arrow_2x2 );
		}
		else
		{
			imageView.setImageResource( R.drawable.arrow_2x1 );
		}

		TextView departure = (TextView) aRoot.findViewById( R.id.departure );
		departure.setText( getDeparture() );

		TextView arrival = (TextView) aRoot.findViewById( R.id.arrival );
		arrival.setText( getArrival() );
		
		TextView text = (TextView) aRoot.findViewById( R.id.price1_label );
		text.setText( getI18nResourceString( R.string.mobile_booking_price_info_label_4 ) + "\n(" + getDataInstance().getCurrency() + ")" );
		
		text = (TextView) aRoot.findViewById( R.id.price2_label );
		text.setText( getI18nResourceString( R.string.mobile_booking_price_info_label_7 ) + "\n(" + getDataInstance().getCurrency() + ")" );		

		text = (TextView) aRoot.findViewById( R.id.price3_label );
		text.setText( getI18nResourceString( R.string.mobile_booking_price_info_label_6 ) + "\n(" + getDataInstance().getCurrency() + ")" );			
		
		ViewGroup list = (ViewGroup) aRoot.findViewById( R.id.list );

		float price = 0;		
		list.removeAllViews();

		for( int i = 0; i < getDataInstance().getMemberInfosSize(); ++i )
		{
			MobileBookingMemberInfo info = getDataInstance().getMemberInfo( i );				
			LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate( R.layout.app_booking_price_info_item, null );

			if( i%2 == 0 )
			{
				layout.setBackgroundColor( Color.parseColor( "#F0F0F0" ) );
			}
			else
			{
				layout.setBackgroundColor( Color.parseColor( "#C8C8C8" ) );
			}

			TextView title = (TextView) layout.findViewById( com.zalteno.lib.R.id.title );
			title.setText( info.getELastName() + info.getEFirstName() );

			float price1 = Float.parseFloat( getDataInstance().getMemberInfo( i ).getPriceInfo().getPrice() );
			TextView price_1 = (TextView) layout.findViewById( R.id.price1 );
			price_1.setText( formatPrice( String.valueOf( price1 ) ) );

			TextView price_2 = (TextView) layout.findViewById( R.id.price2 );
			price_2.setText( formatPrice( String.valueOf( getDataInstance().getMemberInfo( i ).getPriceInfo().getTotalTax() ) ) );

			float price3 = getDataInstance().getMemberInfo( i ).getPriceInfo().getTotlaPrice();
			TextView price_3 = (TextView) layout.findViewById( R.id.price3 );
			price_3.setText( formatPrice( String.valueOf( price3 ) ) );

			list.addView( layout );

			price += price3;	
		}

		TextView total_price = (TextView) aRoot.findViewById( R.id.total_price );
		getDataInstance().setTotalAmount( String.valueOf( price ) );	
		// Unlike the domestic total, currency and amount are separated by a space here.
		total_price.setText( getDataInstance().getCurrency() + " " + formatPrice( getDataInstance().getTotalAmount() ) );
	}


	/**
	 * Returns a string resource id, not text, for types 0 to 4 only; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getTypeString( int aValue )
	{
		int[] type = {
				R.string.adult,
				R.string.child,
				R.string.mobile_booking_src,
				R.string.mobile_booking_dis,
				R.string.mobile_booking_ann,
		};

		return type[ aValue ];
	}

	/**
	 * Same summary as loadPayInfo(), but the lookups are scoped to aRoot, except title2 for the
	 * booking code, which is still found in the whole activity. Price info is filled before flight
	 * info here, the reverse of the other overload.
	 */
	protected void loadPayInfo( ViewGroup aRoot ) throws Exception
	{
		TextView text = (TextView) aRoot.findViewById( com.zalteno.lib.R.id.title );
		text.setText( getPassengerCountString() );
		loadPriceInfo( aRoot );
		loadFlightInfo( aRoot );

		ViewGroup contact_info = (ViewGroup) aRoot.findViewById( R.id.contact_info );
		loadContactInfo( getDataInstance().getContactInfo(), contact_info );
		
		if( !getDataInstance().isDomestic() )
		{
			TextView bookingcode = (TextView)getActivity().findViewById(R.id.title2);  
			String booking_string = getActivity().getString(R.string.mobile_booking_label_7, getDataInstance().getSelectedPriceInfo().get( "enbox_c").toString() );
			bookingcode.setText( booking_string );
			
			text = (TextView) contact_info.findViewById( com.zalteno.lib.R.id.title );
			text.setText( text.getText() + "1" );
			
			contact_info = (ViewGroup) aRoot.findViewById( R.id.contact_info2 );
			text = (TextView) contact_info.findViewById( com.zalteno.lib.R.id.title );
			text.setText( text.getText() + "2" + "(" + getI18nResourceString( R.string.mobile_booking_member_info_label_15 ) + ")" );						
			contact_info.findViewById( R.id.layout_email ).setVisibility( View.GONE );
			loadContactInfo( getDataInstance().getContactInfo2(), contact_info );			
		}
		else
		{
			aRoot.findViewById( R.id.title2 ).setVisibility( View.GONE );
			aRoot.findViewById( R.id.contact_info2 ).setVisibility( View.GONE );						
		}
	}


	/**
	 * Fills view1 with the outbound flight and view2 with the return flight, or hides view2 for
	 * one-way trips. Non-domestic data first gets alias fields from adjustFlightData. A missing or
	 * childless selected flight throws before its view is touched.
	 */
	protected void loadFlightInfo( ViewGroup aRoot ) throws Exception
	{
		if( !getDataInstance().isDomestic() )
		{
			adjustFlightData();
		}

		View layout = aRoot.findViewById( R.id.view1 );


		if( getDataInstance().getSelectedDepartureFlight() == null || getDataInstance().getSelectedDepartureFlight().getChildSize() == 0 )
		{
			throw new Exception( " _selected_departure_flight is null or empty" );
		}

		EmsNode node = getDataInstance().getSelectedDepartureFlight();

		TextView title = (TextView) layout.findViewById( com.zalteno.lib.R.id.title );
		title.setText( AirportTable.formatStringFromAirportCode( node.getChildValue( "DepartureAirport", "" ) ) +
				" - " +
				AirportTable.formatStringFromAirportCode( node.getChildValue( "ArrivalAirport", "" ) ) );

		TextView departure_datetime = (TextView) layout.findViewById( R.id.departure_datetime );
		// Date-times come as "yyyy-MM-ddTHH:mm..."; replacing T and keeping 16 characters gives
		// "yyyy-MM-dd HH:mm", and a shorter value throws StringIndexOutOfBoundsException.
		departure_datetime.setText( node.getChildValue( "DepartureDateTime" ).replace( "T", " " ).substring( 0,  16 ) );

		TextView arrival_datetime = (TextView) layout.findViewById( R.id.arrival_datetime );
		if( getDataInstance().isDomestic() )
		{
			arrival_datetime.setText( node.getChildValue( "ArrivalDateTime" ).replace( "T", " " ).substring( 0,  16 ) );
		}
		else
		{
			arrival_datetime.setText( node.getChildValue( "ArrivalDateTime" ).replace( "T", " " ).substring( 0,  16 ) );
		}


		TextView flight_number = (TextView)	layout.findViewById( R.id.flight_number );
		flight_number.setText( node.getChildValue( "AirlineCode" ) + node.getChildValue( "FlightNumber" ) );								

		TextView rbd = (TextView) layout.findViewById( R.id.rbd );
		// Domestic flights always show the cabin_class_y label, while the others show the
		// instance's cabin through getCabin.
		if( getDataInstance().isDomestic() )
		{
			rbd.setText( getI18nResourceString( R.string.cabin_class_y ) );
		}
		else
		{
			rbd.setText( getCabin() );
		}
		TextView fly_time = (TextView) layout.findViewById( R.id.fly_time );
		fly_time.setText( node.getChildValue( "FlightMinute" ) );
		
		

		layout = aRoot.findViewById( R.id.view2 );
		if( getDataInstance().getContainsReturn() )
		{
			if( getDataInstance().getSelectedReturnFlight() == null || getDataInstance().getSelectedReturnFlight().getChildSize() == 0 )
			{
				throw new Exception( " _selected_departure_flight is null or empty" );
			}

			node = getDataInstance().getSelectedReturnFlight();

			title = (TextView) layout.findViewById( com.zalteno.lib.R.id.title );
			title.setText( AirportTable.formatStringFromAirportCode( node.getChildValue( "DepartureAirport", "" ) ) +
					" - " +
					AirportTable.formatStringFromAirportCode( node.getChildValue( "ArrivalAirport", "" ) ) );

			departure_datetime = (TextView) layout.findViewById( R.id.departure_datetime );
			// With the "" default, a missing field still reaches substring(0, 16), which throws on
			// an empty string.
			departure_datetime.setText( node.getChildValue( "DepartureDateTime", "" ).replace( "T", " " ).substring( 0,  16 ) );

			arrival_datetime = (TextView) layout.findViewById( R.id.arrival_datetime );
			if( getDataInstance().isDomestic() )
			{
				arrival_datetime.setText( node.getChildValue( "ArrivalDateTime" ).replace( "T", " ").substring( 0,  16 ) );								
			}
			else
			{
				arrival_datetime.setText( node.getChildValue( "ArrivalDateTime" ).replace( "T", " ").substring( 0,  16 ) );				
			}


			flight_number = (TextView) layout.findViewById( R.id.flight_number );
			flight_number.setText( node.getChildValue( "AirlineCode" ) + node.getChildValue( "FlightNumber" ) );

			rbd = (TextView) layout.findViewById( R.id.rbd );
			if( getDataInstance().isDomestic() )
			{
				rbd.setText( getI18nResourceString( R.string.cabin_class_y ) );
			}
			else
			{
				rbd.setText( getCabin() );
			}




			fly_time = (TextView) layout.findViewById( R.id.fly_time );
			fly_time.setText( node.getChildValue( "FlightMinute" ) );						
		}
		else
		{
			layout.setVisibility( View.GONE );
		}
	}

	/**
	 * Copies the uppercase departure fields of the selected flights into the FLT_DATE, DEP_TIME
	 * and FLT_NO children, where FLT_NO joins airline code and flight number ("AB" and "123" give
	 * "AB123"). The return flight is only adjusted for round trips, and a missing field becomes
	 * "".
	 */
	private void adjustFlightData()
	{
		EmsNode node = getDataInstance().getSelectedDepartureFlight();

		node.addChild( "FLT_DATE", node.getChildValue( "DEPARTUREDATE", "" ) );
		node.addChild( "DEP_TIME", node.getChildValue( "DEPARTURETIME", "" ) );
		node.addChild( "FLT_NO", node.getChildValue( "AIRLINECODE", "" ) + node.getChildValue( "FLIGHTNUMBER", "" ) );

		if( getDataInstance().getContainsReturn() )
		{
			node = getDataInstance().getSelectedReturnFlight();

			node.addChild( "FLT_DATE", node.getChildValue( "DEPARTUREDATE", "" ) );
			node.addChild( "DEP_TIME", node.getChildValue( "DEPARTURETIME", "" ) );
			node.addChild( "FLT_NO", node.getChildValue( "AIRLINECODE", "" ) + node.getChildValue( "FLIGHTNUMBER", "" ) );
		}		
	}

	/**
	 * A null contact throws before any view changes; the phone fields go through the static
	 * formatters of MobileBookingDataInstance.
	 */
	protected void loadContactInfo( MobileBookingMemberInfo aInfo, ViewGroup aRoot ) throws Exception
	{
		if( aInfo == null )
		{
			throw new Exception( "MobileBookingMemberInfo is null" );
		}
		
		TextView text = (TextView) aRoot.findViewById( R.id.contact );
		text.setText( aInfo.getContact() );

		text = (TextView) aRoot.findViewById( R.id.mobilephone );
		text.setText( MobileBookingDataInstance.mobilePhoneFormat( aInfo ) );
		
		text = (TextView) aRoot.findViewById( R.id.phone );
		text.setText( MobileBookingDataInstance.telFormat( aInfo ) );
		
		text = (TextView) aRoot.findViewById( R.id.email );
		text.setText( aInfo.getEmail() );
	}

	protected String getPnrWithLabel()
	{
		return getI18nResourceString( R.string.mobile_booking_pnr_label, getDataInstance().getOrderNo() );		
	}

	private String getCurrencyLabel()
	{
		return getDataInstance().getCurrency().equalsIgnoreCase( "TWD" ) ?
				getI18nResourceString( R.string.mobile_booking_currency_twd ) :
					getI18nResourceString( R.string.mobile_booking_currency_twd );
	}

	/**
	 * Prices departing from either of two specific airport codes are tax free; a return fare
	 * (isReturn) is also tax free when the booking's arrival code is one of them, since the return
	 * leg departs there. Everything else gets the taxed label, and null airport codes throw
	 * NullPointerException.
	 */
	protected String getPriceTaxStatusLabel( boolean isReturn )
	{
		if( getDataInstance().getDepartureAirportCode().equalsIgnoreCase( "MZG" ) ||
				getDataInstance().getDepartureAirportCode().equalsIgnoreCase( "KNH" ) )
		{
			return getI18nResourceString( R.string.mobile_booking_price_tax_free );
		}
		else if( isReturn &&
				( getDataInstance().getArrivalAirportCode().equalsIgnoreCase( "MZG" ) ||
						getDataInstance().getArrivalAirportCode().equalsIgnoreCase( "KNH" ) ) )
		{
			return getI18nResourceString( R.string.mobile_booking_price_tax_free );
		}
		else
		{
			return getI18nResourceString( R.string.mobile_booking_price_tax );
		}
	}

	/**
	 * A case-insensitive "L" fare class picks the mobile_booking_price_label_m prefix; every other
	 * class gets the other prefix, followed by the formatted price.
	 */
	protected String getPriceLabel( String aRbd, String aPrice )
	{
		return aRbd.equalsIgnoreCase( "L" ) ?
				getI18nResourceString( R.string.mobile_booking_price_label_m ) + formatPrice( aPrice ) :
					getI18nResourceString( R.string.mobile_booking_price_label_other ) + formatPrice( aPrice );
	}

	/**
	 * Queries prices with the HMWS36 request on a clone, so the current page's data stays
	 * untouched until the result is ready. On success the clone parses its response and is handed
	 * to the price selection page before the switch. An error code "UPD" shows an update prompt,
	 * other errors show their message, and cancelling the loading dialog cancels the service.
	 */
	protected void  searchByIJ() throws Exception
	{
		final MobileBookingDataInstance new_instance = (MobileBookingDataInstance) getDataInstance().clone();
		MobileBookingService service = MobileBookingService.getInstance();
		
		// The callbacks are fields on the shared service instance, so they must be assigned before
		// doAsyncQuery, and each new request overwrites them.
		service.failedCallback = service.new FailedCallBack()	{
			public void run()
			{
				// Posted to the UI thread because it hides the loading dialog and builds alert
				// dialogs.
				Runnable run = new Runnable()
				{
					public void run()
					{
						final String msg = error_pack.error_message;
						LoadingDialog.hideDialog();
						if( error_pack.error_code.equalsIgnoreCase( "UPD" ) )
						{
							getActivity().runOnUiThread( new Runnable()
							{

								@Override
								public void run() {
									// The OK button opens the app's market details page with an
									// ACTION_VIEW intent.
									new AlertDialog.Builder( getActivity() )
									.setMessage( getActivity().getString( R.string.app_version_update_message_for_booking ) )
									
									.setPositiveButton( getActivity().getString( R.string.command_ok ), new DialogInterface.OnClickListener() {
										public void onClick( DialogInterface arg0, int arg1 )
										{
											Uri uri = Uri.parse( "market://details?id=com.zalteno.tna.apps" );
											Intent intent = new Intent( Intent.ACTION_VIEW, uri  );
											getActivity().startActivity( intent );				
										}
									}).show();
									
								}
							});
							
						}
						else
						{
							new AlertDialog.Builder( getActivity() )
							.setPositiveButton( getI18nResourceString( R.string.command_ok ), new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int which )
								{
									if( !getDataInstance().getContainsReturn() )
									{
										return;
									}
								}
							}).setMessage( msg ).show();
						}
					}					
				};

				getActivity().runOnUiThread( run );
			}
		};

		service.finishedCallback = new Runnable()
		{
			public void run()
			{
				Runnable run = new Runnable()
				{
					public void run()
					{
						PageBookingSelectPrice page = (PageBookingSelectPrice)MisPageContainer.instance().
								getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_PRICE );
						// Price info is parsed before the page receives the instance, so the price
						// page sees filled data on first display.
						new_instance.readPriceInfo( new_instance.emsNode );
						page.setDataInstance( new_instance );
						MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_BOOKING_SELECT_PRICE, true );
						LoadingDialog.hideDialog();						
					}
				};
				
				getActivity().runOnUiThread( run );
			}
		};

		LoadingDialog.showDialog( getActivity(), new  Runnable()
		{
			public void run()
			{
				service.cancel();
			}
		});

		// IDCD "I" and "J" send the same HMWS36 request. Any other value throws after the
		// callbacks are set and the loading dialog is shown.
		if( "I".equals( getDataInstance().getIDCD() ) )
		{   		
			service.doAsyncQuery( new_instance, new_instance.getHMWS36RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS36 );
		}
		else if( "J".equals( getDataInstance().getIDCD() ) ) 
		{
			service.doAsyncQuery( new_instance, new_instance.getHMWS36RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS36 );
		}
		else
		{
			throw new Exception( "Undefined Search Type" );
		}
	}

	/**
	 * Same unwinding and clearing as popToPortal, but it stops at the app portal page instead of
	 * the booking portal.
	 */
	public void	popToAppPortal()
	{
		MisPageContainer container = MisPageContainer.instance();

		try
		{
			while( container.getHistorySize() > 1)
			{
				if( container.getCurrentPage().getPageType() != MisPageDefs.PAGE_PORTAL )
				{
					MisPageContainer.instance().closeCurrentPage( true );
				}
				else
				{
					break;
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		PageBookingSelectDeparturePlane departureplane_page = (PageBookingSelectDeparturePlane) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE );
		departureplane_page.clear();

		PageBookingSelectReturnPlane returnplane_page= (PageBookingSelectReturnPlane) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE );
		returnplane_page.clear();

		PageBookingSelectPayment bookingSelectPayment_page= (PageBookingSelectPayment) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT );		
		bookingSelectPayment_page.clear();

		PageBookingMemberInfo bookingMemberInfo_page = (PageBookingMemberInfo) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO );
		bookingMemberInfo_page.clear();

		PageBookingSelectElasticity	elastic_page = ( PageBookingSelectElasticity ) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY );
		elastic_page.clear();
	}

	/**
	 * After a successful payment step it runs queryRecordByPnr, either directly or after an HMWS38
	 * request on a clone, depending on the check below. An HMWS38 failure shows an error
	 * notification and stops the chain, so the record query runs only after success.
	 */
	@SuppressWarnings( "null" )
	protected void onSuccess()
	{
		//非國內機票且付款方式不是 "1" 時，先送出 HMWS38 再查詢訂位紀錄
		if (getDataInstance().isDomestic() || MobileBookingDataInstance.PAY_TYPE_CREDIT_CARD == getDataInstance().getPayType() )
		{
			queryRecordByPnr();
			return;
		}
		
		// The clone is what is sent, so the request works on a snapshot taken before the service
		// starts.
		final MobileBookingDataInstance aInstance = (MobileBookingDataInstance) getDataInstance().clone();
		MobileBookingService service = MobileBookingService.getInstance();
		service.failedCallback = service.new FailedCallBack()
		{
			public void run()
			{
				Runnable run = new Runnable()
				{
					public void run()
					{
						String msg = error_pack.error_message; 
						DebugLogger.println( TAG, "failed:" + msg );
						
						LoadingDialog.hideDialog();
						new DialogNotification( msg, MisDialogType.ERROR, 0 );						
					}					
				};

				getActivity().runOnUiThread( run );
			}
		};

		service.finishedCallback = new Runnable()
		{
			public void run()
			{
				DebugLogger.println( TAG, "succeed" );
				Runnable run = new Runnable()
				{
					public void run()
					{
						LoadingDialog.hideDialog();
						queryRecordByPnr();
					}
				};

				getActivity().runOnUiThread( run );
			}
		};

		LoadingDialog.showDialog( getActivity() );	

		try
		{
			if( "I".equals( getDataInstance().getIDCD() ) )
			{   		
				service.doAsyncQuery( aInstance, aInstance.getHMWS38RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS38 );
			}
			else if( "J".equals( getDataInstance().getIDCD() ) ) 
			{
				service.doAsyncQuery( aInstance, aInstance.getHMWS38RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS38 );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}	

	/**
	 * Last step of the chain: sends HMWS40 for a clone of the data and, on success, reads the
	 * response into that clone, gives it to the completed page, switches there and then hides the
	 * dialog. A failure logs the message, hides the dialog and shows an error notification.
	 */
	protected void queryRecordByPnr()
	{
		final MobileBookingDataInstance aInstance = (MobileBookingDataInstance) getDataInstance().clone();
		MobileBookingService service = MobileBookingService.getInstance();
		service.failedCallback = service.new FailedCallBack()
		{
			public void run()
			{
				Runnable run = new Runnable()
				{
					public void run()
					{
						String msg = error_pack.error_message; 
						DebugLogger.println( TAG, "failed:" + msg );

						LoadingDialog.hideDialog();
						new DialogNotification( msg, MisDialogType.ERROR, 0 );
					}					
				};

				getActivity().runOnUiThread( run );
			}
		};

		service.finishedCallback = new Runnable()
		{
			public void run()
			{
				DebugLogger.println( TAG, "succeed" );
				// Only exceptions thrown while posting are caught here; an exception inside the
				// posted runnable happens later on the UI thread, outside this try.
				try
				{
					Runnable run = new Runnable() 
					{
						@Override
						public void run()
						{
							aInstance.read( aInstance.emsNode );
							PageBookingCompleted existing_page = (PageBookingCompleted) MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_COMPLETED );
							existing_page.setDataInstance( aInstance );

							DebugLogger.println( TAG, "MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_BOOKING_COMPLETED, true );" );

							MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_BOOKING_COMPLETED, true );

							DebugLogger.println( TAG, "hideDialog" );
							LoadingDialog.hideDialog();
						}
					};

					getActivity().runOnUiThread( run );
				}
				catch( Throwable aThrowable )
				{
					aThrowable.printStackTrace();
				}
			}
		};

		LoadingDialog.showDialog( getActivity() );	

		try
		{   		
			service.doAsyncQuery( aInstance, aInstance.getHMWS40RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS40 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Searches the whole activity, not one layout; a missing view is logged with its id and left
	 * alone.
	 */
	@Override
	public void setTextView( int aTextViewID, String aText )
	{
		TextView textview = (TextView)getActivity().findViewById( aTextViewID );
		if( textview != null )
		{
			textview.setText( aText );
		}
		else
		{
			DebugLogger.println( TAG, " TextView ( " + aTextViewID + " ) is null." );
		}
	}	
}
