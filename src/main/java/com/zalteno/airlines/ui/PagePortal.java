/*
 * Runs the app's main portal page. It wires nine navigation buttons and a tip text area to one
 * click handler, which sends each click to another page in the page container or to a separate
 * Android activity. The tip shows the most recent locally stored ad promotion of type 4. It is
 * filled from storage at once, then filled again after a worker thread fetches promotions while
 * the device is online. When the launching intent carries both a promotion id and an ad type, the
 * page also opens that message above the message list. onNotify is a second path that fills the
 * tip from the first loaded news form.
 */
package com.zalteno.airlines.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norretix.mobjs.eform.EmsForm;
import com.norretix.mobjs.eform.Row;
import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.logic.AdapterNotifier;
import com.zalteno.airlines.model.NewsAccess;
import com.zalteno.airlines.service.StreamsFEService;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PagePortal extends PageBase implements View.OnClickListener, AdapterNotifier {

    private static final String TAG = "PagePortal";

    public PagePortal(final int aViewId, final int aPageType) {
        super(aViewId, aPageType);
    }

    @Override
    public void onInitPage() {
		// Fixes the locale language when the page is first initialised, ahead of onPageOpened,
		// then logs the language code Util reports.
		Util.setLocaleLanguage(Util.LANGUAGE_ZH_TW);
		DebugLogger.println("LanguageCode: "+ Util.getCILanguageCode());
    }

    @Override
    public void onPageOpened() {

        // Both the tip container and the tip text forward to onClick, so a tap anywhere on the
        // area goes to the latest-news branch.
        _tips_valid_area = (FrameLayout) getActivity().findViewById(R.id.tips_valid_area);
        _tips_valid_area.setClickable(true);
        _tips_valid_area.setOnClickListener(this);

        _tips = (TextView) getActivity().findViewById(R.id.tips);
        _tips.setOnClickListener(this);

        // Fills the tip from storage right away, so it shows something before or without a network
        // fetch; _tips must already be bound at this point.
        reloadLastAdPromotion();

        // The fetch runs only when online and on a plain worker thread, so the UI thread is not
        // held while it runs. The reload is posted back with runOnUiThread because views may only
        // be touched on the UI thread.
        if (NetworkUtil.checkInternetConnection(getActivity())) {
            new Thread(new Runnable() {
                public void run() {
                    StreamsFEService.adPromotion(4);

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            reloadLastAdPromotion();
                        }
                    });

                }
            }).start();
        }

        _schedule = (Button) getActivity().findViewById(R.id.schedule);
        _member_service = (Button) getActivity().findViewById(R.id.member_service);
        _flight_status = (Button) getActivity().findViewById(R.id.flight_status);
        _contact_us = (Button) getActivity().findViewById(R.id.contact_us);
        _promotion = (Button) getActivity().findViewById(R.id.promotion);
        _myflight = (Button) getActivity().findViewById(R.id.myflight);
        _mobile_booking = (Button) getActivity().findViewById(R.id.mobile_booking);
        _my_setting = (Button) getActivity().findViewById(R.id.my_setting);
        _my_message = (Button) getActivity().findViewById(R.id.my_message);

        changeTextSize();

        _schedule.setOnClickListener(this);
        _member_service.setOnClickListener(this);
        _flight_status.setOnClickListener(this);
        _contact_us.setOnClickListener(this);
        _promotion.setOnClickListener(this);
        _myflight.setOnClickListener(this);
        _mobile_booking.setOnClickListener(this);
        _my_setting.setOnClickListener(this);
        _my_message.setOnClickListener(this);

        ViewGroup debugLayout = (ViewGroup) getActivity().findViewById(R.id.debugLayout);
        debugLayout.setVisibility(View.GONE);

        // Reloads the tip once all views are bound, then checks the launch intent for a message to
        // open.
        reloadLastAdPromotion();
        openMessage();
    }

    /**
     * Opens a promotion message passed in the launching intent, but only when both extras are
     * non-null. startActivities puts MessageInfo on top with PageMyMessage beneath it, so back
     * from the message lands on the message list. Only the MessageInfo intent gets the extras.
     */
    private void openMessage() {
        if (getActivity().getIntent() != null) {
            String promotion_id = getActivity().getIntent().getStringExtra(EXTRA_PROMOTION_ID);
            String ad_type = getActivity().getIntent().getStringExtra(EXTRA_AD_TYPE);
            if ((promotion_id != null) && (ad_type != null)) {
                Intent intent1 = new Intent(getActivity(), PageMyMessage.class);
                Intent intent2 = new Intent(getActivity(), MessageInfo.class);
                intent2.putExtra(EXTRA_PROMOTION_ID, promotion_id);
                intent2.putExtra(EXTRA_AD_TYPE, ad_type);
                Intent[] intents = {intent1, intent2};
                getActivity().startActivities(intents);
            }
        }
    }

    /**
     * Shows the title of the latest stored ad promotion of type 4, or hides the tip when none
     * exists. onClick repeats the same lookup to decide whether a tap on the tip navigates.
     */
    private void reloadLastAdPromotion() {
        ValueObject news_record = CpsAdPromotionExtension.getLastAdPromotion(4);
        if (news_record != null) {
            _tips.setText(news_record.getString("ad_title"));
            _tips.setVisibility(View.VISIBLE);
        } else {
            _tips.setVisibility(View.GONE);
        }
    }

    /**
     * Returns HTML that shows one image fitted to the window. String.format turns each %% into %
     * and puts aImageUrl in place of %s. The script compares aspect ratios: a 400x200 image in a
     * 300x600 window gives 2 > 0.5, so the width becomes 300px and, with the height at 150, top
     * becomes (600-150)/2 = 225px. Otherwise the height fills the window and marginLeft centres
     * the image horizontally.
     */
    String getImageHtml(String aImageUrl) {
        String img_html = "<head><script type=\"text/javascript\" >" +
                "function display(img){" +
                "var imgOrigH = document.getElementById('image').offsetHeight;" +
                "var imgOrigW = document.getElementById('image').offsetWidth;" +
                "var bodyH = window.innerHeight;" +
                "var bodyW = window.innerWidth;" +
                "if((imgOrigW/imgOrigH) > (bodyW/bodyH)){" +
                "document.getElementById('image').style.width = bodyW + 'px';" +
                "document.getElementById('image').style.top = (bodyH - document.getElementById('image').offsetHeight)/2  + 'px';" +
                "}else{" +
                "document.getElementById('image').style.height = bodyH + 'px';" +
                "document.getElementById('image').style.marginLeft = (bodyW - document.getElementById('image').offsetWidth)/2  + 'px';" +
                "}" +
                "}" +
                "</script></head>" +
                "<body style=\"margin:0;width:100%%;height:100%%;\" >" +
                "<img id=\"image\" src=\"%s\" onload=\"display()\" style=\"position:relative\" />" +
                "</body></html>";
        return String.format(img_html, aImageUrl);
    }

    public void onRefreshPage() {
        changeTextSize();
    }

    public void onRestorePage() {
        onRefreshPage();
    }

    public void onPageClosed() {

    }

    /**
     * Back on the portal finishes the native activity instead of returning to an earlier page.
     */
    public void onPageBack() {

        MisPageDisplay.instance().getNativeActivity().finish();
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields, so onPageOpened must have
     * bound them first. A view that matches none of them is ignored.
     */
    public void onClick(final View aView) {

        if (aView == _schedule) {
            // Schedule and flight status both need the network: when offline, a NetworkErrorDialog
            // is created and no page switch happens.
            if (!NetworkUtil.checkInternetConnection(getActivity())) {
                new NetworkErrorDialog();
            } else {
				// The cast assumes the container maps this id to a PageFlightTime, and clear() is
				// called on that instance before every switch to it.
				PageFlightTime page = (PageFlightTime)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
				page.clear();
		        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
            }
        } else if (aView == _member_service) {
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
        } else if (aView == _flight_status) {
            if (!NetworkUtil.checkInternetConnection(getActivity())) {
                new NetworkErrorDialog();
            } else {
				PageFlightDynamicsStartAndEndPint page = (PageFlightDynamicsStartAndEndPint)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT);
				page.clear();
		        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
            }
        } else if (aView == _contact_us) {
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_CONTACT_US, true);
        } else if (aView == _promotion) {
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS, true);
        } else if (aView == _myflight) {
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
        } else if (aView == _mobile_booking) {
            // The booking note page gets its type, raw note resource and localized title before
            // the switch, so it opens as the booking notice.
            PageBookingNote page = (PageBookingNote)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);
            page.setType(PageBookingNote.TYPE_BOOKING_NOTICE);
            page.setNote(R.raw.notice_11);
            page.setNoteTitle(getI18nResourceString(R.string.mobile_booking_label_17));
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
        } else if (aView == _tips || aView == _tips_valid_area) {
            // Reads the stored promotion again, so a tap on the tip navigates only when one
            // exists. The list opens at position 0 with the same ad type 4 that filled the tip.
            ValueObject news_record = CpsAdPromotionExtension.getLastAdPromotion(4);
            if (news_record != null) {
                PagePromotionsOffersExclusiveMileageOffersList page = (PagePromotionsOffersExclusiveMileageOffersList) MisPageContainer
                        .instance()
                        .getSpecificPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST);
                page.setPosition(0);
                page.setPageTitle(getI18nResourceString(R.string.latest_news));
                page.setAdType(4);

                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST, true);
            }
        } else if (aView == _my_setting) {
            // Settings and messages open as separate Android activities started from the native
            // activity, not as container pages.
            Intent intent = new Intent();
            intent.setClass(
                    MisPageDisplay.instance().getNativeActivity(),
                    PageSettingPage.class
            );
            MisPageDisplay.instance().getNativeActivity().startActivity(intent);
        } else if (aView == _my_message) {
            Intent intent = new Intent();
            intent.setClass(
                    MisPageDisplay.instance().getNativeActivity(),
                    PageMyMessage.class
            );
            MisPageDisplay.instance().getNativeActivity().startActivity(intent);
        }

    }

    /**
     * Shows the title row of the first loaded news form. The tip is hidden when there are no
     * forms, no title row, or a title that is blank after trimming.
     */
    public void onNotify() {
        Vector<EmsForm> news = NewsAccess.instance().getDatas();
        if (news.size() > 0) {
            EmsForm form = news.get(0);
            Row row = form.getRow("title");
            if (row != null && row.getRow().trim().length() != 0) {
                _tips.setText(row.getRow());
                _tips.setVisibility(View.VISIBLE);
            } else {
                _tips.setVisibility(View.GONE);
            }
        } else {
            _tips.setVisibility(View.GONE);
        }
    }

//==================================================================================================
// PRIVATE
//==================================================================================================

    private void changeTextSize() {
    }

//==================================================================================================
// MEMBER
//==================================================================================================

    private Button _schedule = null;
    private Button _member_service = null;
    private Button _flight_status = null;
    private Button _contact_us = null;
    private Button _promotion = null;
    private Button _myflight = null;
    private Button _mobile_booking = null;
    private Button _my_setting = null;
    private Button _my_message = null;
    /**
     * Tappable area around the tip text; it and _tips both lead to the latest-news branch of
     * onClick.
     */
    private ViewGroup _tips_valid_area = null;
    private TextView _tips = null;

    /**
     * Intent extra keys that openMessage reads and passes on to MessageInfo.
     */
    private final static String EXTRA_PROMOTION_ID = "promotion_id";
    private final static String EXTRA_AD_TYPE = "ad_type";
}
