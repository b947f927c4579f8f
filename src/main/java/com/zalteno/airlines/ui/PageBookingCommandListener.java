/*
 * Handles three soft commands of the booking pages by switching to the matching page. Each click
 * first calls initData on the shared booking page, so default booking data and weekday tables
 * exist before any target page renders. The payment and completed commands switch directly. The
 * elasticity command builds a new data instance from an inline calendar XML and gives it to the
 * elasticity page first.
 */
package com.zalteno.airlines.ui;

import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.eform.base.EmsReader;

class PageBookingCommandListener implements ISoftCommandListener
{
    /**
     * The commands are compared by reference, so the listener must get the exact SoftCommand
     * objects that the page registers.
     */
    final PageBooking	pageBooking;
    final SoftCommand paymentCommand;
    final SoftCommand completedCommand;
    final SoftCommand elasticityCommand;

    PageBookingCommandListener( PageBooking page_booking, SoftCommand payment_command, SoftCommand complete_command, SoftCommand elastic_command )
    {
        pageBooking = page_booking;
        paymentCommand = payment_command;
        completedCommand = complete_command;
        elasticityCommand = elastic_command;
    }

    @Override
    public void onCommandClicked( SoftCommand command, IMisPage page )
    {
    	// Runs for every click, even one that matches none of the three commands.
    	pageBooking.initData();
        
    	if( command == paymentCommand )
        {
            PageBookingSelectPayment payment_page = (PageBookingSelectPayment)MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT );

            MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT, true );
        }

        if( command == completedCommand )
        {
            PageBookingCompleted completed_page = (PageBookingCompleted)MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_COMPLETED );
            MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_BOOKING_COMPLETED, true );
        }
        
        if( command == elasticityCommand )
        {
        	PageBookingSelectElasticity elasticity_page = (PageBookingSelectElasticity)MisPageContainer.instance().getSpecificPage( MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY );
        	
        	MobileBookingDataInstance instance = new MobileBookingDataInstance();
        	// Each CALENDARINFO pairs a departure date and a return date with a sale amount under
        	// CALENDARINFOLIST. End tags with a space before ">" are still valid XML for EmsReader
        	// to parse.
        	String xml = "<Collection>"
        			+ " <CMD>INQ</CMD>"
					+ " <MSG>OK</MSG>"
					+ " <RMK></RMK>"
					+ " <CALENDARINFOLIST>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-01</DEP_DATE >"
					+ " <ARR_DATE>2012-01-02</ARR_DATE >"
					+ " <SALEAMT>11111</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-01</DEP_DATE >"
					+ " <ARR_DATE>2012-01-03</ARR_DATE >"
					+ " <SALEAMT>11111</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-01</DEP_DATE >"
					+ " <ARR_DATE>2012-01-04</ARR_DATE >"
					+ " <SALEAMT>11111</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-01</DEP_DATE >"
					+ " <ARR_DATE>2012-01-05</ARR_DATE >"
					+ " <SALEAMT>11111</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-02</DEP_DATE >"
					+ " <ARR_DATE>2012-01-01</ARR_DATE >"
					+ " <SALEAMT>11111</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-02</DEP_DATE >"
					+ " <ARR_DATE>2012-01-02</ARR_DATE >"
					+ " <SALEAMT>11111</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-02</DEP_DATE >"
					+ " <ARR_DATE>2012-01-03</ARR_DATE >"
					+ " <SALEAMT>11111</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-02</DEP_DATE >"
					+ " <ARR_DATE>2012-01-04</ARR_DATE >"
					+ " <SALEAMT>11111</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " <CALENDARINFO>"
					+ " <DEP_DATE>2012-01-02</DEP_DATE >"
					+ " <ARR_DATE>2012-01-05</ARR_DATE >"
					+ " <SALEAMT>12345</SALEAMT >"
					+ " </CALENDARINFO>"
					+ " </CALENDARINFOLIST>"
					+ " </Collection> ";
        	instance.readCalendarInfo( EmsReader.readXmlFromString( xml ) );
        	// This new instance is separate from pageBooking's data, so changes on the elasticity
        	// page do not reach the booking instance.
        	elasticity_page.setDataInstance( instance );

            MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY, true );
        }
    }
}
