/*
 * Notice page built on the booking page. On opening, it sets the booking title, hides the title
 * bar's right button and wires four buttons. Each button sets up the booking note page as a normal
 * note with the notice at its own index and its own label as the title, then switches to that
 * page. Errors while wiring the buttons are caught and logged, so opening the page still
 * completes.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageNotice extends PageBooking {
	public PageNotice(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
		super.onInitPage();
	}

	@Override
	public void onPageOpened() {
		super.onPageOpened();
		setTitle(getI18nResourceString(R.string.mobile_booking));
		setTitleBarRightButtonHidden(true);
		// setListener needs all four buttons in the current layout; any throw, such as from a
		// missing button, is logged instead of breaking page opening.
		try {
			setListener();
		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();

		}

	}

	@Override
	public void onPageBack() {
		super.onPageBack();
	}

	/**
	 * Refreshing does nothing here and does not call the booking page's refresh.
	 */
	@Override
	public void onRefreshPage() {

	}

	// Each button opens the booking note page (78) with its matching notice
	private void setListener() {
		// button1 to button4 use NOTICE_RESOURCE entries 0 to 3, so that array needs at least four
		// entries.
		Button button = (Button) getActivity().findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageBookingNote page = (PageBookingNote) MisPageContainer
						.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);

				page.setType(PageBookingNote.TYPE_NORMAL);
				page.setNote(PageBookingNote.NOTICE_RESOURCE[0]);
				// The clicked button's text becomes the note title, so the note heading matches
				// the button label.
				page.setNoteTitle(((Button) v).getText().toString());
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
			}
		});
		Button button1 = (Button) getActivity().findViewById(R.id.button2);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageBookingNote page = (PageBookingNote) MisPageContainer
						.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);

				page.setType(PageBookingNote.TYPE_NORMAL);
				page.setNote(PageBookingNote.NOTICE_RESOURCE[1]);
				page.setNoteTitle(((Button) v).getText().toString());
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
			}
		});
		Button button2 = (Button) getActivity().findViewById(R.id.button3);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageBookingNote page = (PageBookingNote) MisPageContainer
						.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);

				page.setType(PageBookingNote.TYPE_NORMAL);
				page.setNote(PageBookingNote.NOTICE_RESOURCE[2]);
				page.setNoteTitle(((Button) v).getText().toString());
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
			}
		});
		Button button3 = (Button) getActivity().findViewById(R.id.button4);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageBookingNote page = (PageBookingNote) MisPageContainer
						.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);
				page.setType(PageBookingNote.TYPE_NORMAL);
				page.setNote(PageBookingNote.NOTICE_RESOURCE[3]);
				page.setNoteTitle(((Button) v).getText().toString());
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
			}
		});
	}
}
