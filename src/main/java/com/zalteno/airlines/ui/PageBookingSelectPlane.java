/*
 * Abstract base for flight-selection pages; each helper gives the supplied booking data to the
 * login page and switches to it.
 */
package com.zalteno.airlines.ui;

import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.cone.MisPageContainer;

public abstract class PageBookingSelectPlane extends PageBooking {
	private static final String TAG = "PageBookingSelectPlane";
	
	public PageBookingSelectPlane(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}
	
	@Override
	public void onPageOpened() {
		super.onPageOpened();
		
	}

	/**
	 * Does not query prices here; it only hands the booking data to the login page and switches
	 * there.
	 */
	public void getPriceInfo(MobileBookingDataInstance aDataInstance) {
		PageBookingLogin page = (PageBookingLogin)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_LOGIN);
		page.setDataInstance(aDataInstance);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_LOGIN, true);
	}
	
	/**
	 * Same hand-off as getPriceInfo, then hides the shared loading dialog.
	 */
	protected void queryCrn(MobileBookingDataInstance aDataInstance) {
		PageBookingLogin page = (PageBookingLogin)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_LOGIN);
		page.setDataInstance(aDataInstance);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_LOGIN, true);
		LoadingDialog.hideDialog();
	}

}
