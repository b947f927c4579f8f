/*
 * Builds the UI page object for an integer page-type id from MisPageDefs. A single static method
 * switches on the id. Each case constructs one page class from a layout resource in R.layout plus
 * that same id, so the new page reports the type it was asked for through getPageType. Nothing is
 * kept between calls: each call returns a fresh instance, and an id with no matching case gives
 * null. Several ids reuse a layout or a class that another case also uses, so the id, not the
 * layout or the class alone, is what tells the resulting pages apart.
 */
package com.zalteno.airlines.ui;

import android.app.Activity;

import com.zalteno.cone.IMisPage;
import com.zalteno.tna.apps.R;

/**
 * Holds only the static factory and keeps no fields, so separate calls share no state here.
 */
public class MisPageFac
{
	/**
	 * Returns a new page for aType, or null when aType matches no case, so callers must check the
	 * result before using it. Example: passing MisPageDefs.PAGE_HELP runs the PAGE_HELP case and
	 * returns a PageHelp built with R.layout.app_help and PAGE_HELP as its type.
	 */
	public static IMisPage createPage(Activity aActivity, int aType)
	{
		// Stays null unless a case below assigns it, which is how an unknown id reaches the
		// caller.
		IMisPage page = null;
		// Case labels must be compile-time constants with distinct values, so each MisPageDefs id
		// used here needs its own constant value or the file will not compile. A new page type is
		// only returned by this method once it has a case here.
		switch (aType)
		{
			// The cover page, whose refresh step later switches to PAGE_PORTAL, the next case.
			case MisPageDefs.PAGE_APP_COVER:
				page = new PageAppCover(R.layout.app_cover,MisPageDefs.PAGE_APP_COVER);
				break;
			// PAGE_PORTAL is the id the cover page passes to switchToPage once its two-second wait
			// ends.
			case MisPageDefs.PAGE_PORTAL:
				page = new PagePortal(R.layout.app_portal,MisPageDefs.PAGE_PORTAL);
				break;
			case MisPageDefs.PAGE_HELP:
				page = new PageHelp(R.layout.app_help,MisPageDefs.PAGE_HELP);
				break;
			case MisPageDefs.PAGE_LOG:
				page = new PageLog(R.layout.app_log,MisPageDefs.PAGE_LOG);
				break;
			// The two flight schedule inquiry pages below each get their own layout and id.
			case MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_AIRPORT_CODE:
				page = new PageFlightScheduleInquireAirportCode(R.layout.app_flight_schedule_inquire_airport_code,MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_AIRPORT_CODE);
				break;
			case MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_RESERVATION_TEL:
				page = new PageFlightScheduleInquireReservationTel(R.layout.app_flight_schedule_inquire_reservation_tel,MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_RESERVATION_TEL);
				break;
			case MisPageDefs.PAGE_PROMOTION_PACKAGE:
				page = new PagePromotionPackage(R.layout.app_promotion_package,MisPageDefs.PAGE_PROMOTION_PACKAGE);
				break;
			case MisPageDefs.PAGE_PROMOTED_AREA:
				page = new PagePromotedArea(R.layout.app_promoted_area,MisPageDefs.PAGE_PROMOTED_AREA);
				break;
			case MisPageDefs.PAGE_PROMOTED_ACTIVITY:
				page = new PagePromotedActivity(R.layout.app_promoted_activity,MisPageDefs.PAGE_PROMOTED_ACTIVITY);
				break;
			// PAGE_FLIGHT_STATUS and PAGE_FLIGHT_STATUS_RESULT further down are separate ids with
			// separate classes and layouts.
			case MisPageDefs.PAGE_FLIGHT_STATUS:
				page = new PageFlightStatus(R.layout.app_flight_status,MisPageDefs.PAGE_FLIGHT_STATUS);
				break;
			// The coupon pages run from category list to coupon list to a single coupon, each with
			// its own class, layout and id.
			case MisPageDefs.PAGE_MEMBER_COUPON_CATEGORY_LIST:
				page = new PageMemberCouponCategoryList(R.layout.app_member_coupon_category_list,MisPageDefs.PAGE_MEMBER_COUPON_CATEGORY_LIST);
				break;
			case MisPageDefs.PAGE_MEMBER_COUPON_LIST:
				page = new PageMemberCouponList(R.layout.app_member_coupon_list,MisPageDefs.PAGE_MEMBER_COUPON_LIST);
				break;
			case MisPageDefs.PAGE_MEMBER_COUPON:
				page = new PageMemberCoupon(R.layout.app_member_coupon,MisPageDefs.PAGE_MEMBER_COUPON);
				break;
			case MisPageDefs.PAGE_WEBVIEW:
				page = new PageWebView(R.layout.app_webview,MisPageDefs.PAGE_WEBVIEW);
				break;
			case MisPageDefs.PAGE_FLIGHT_SCHEDULE_PORTAL:
				page = new PageFlightSchedulePortal(R.layout.app_flight_schedule_portal,MisPageDefs.PAGE_FLIGHT_SCHEDULE_PORTAL);
				break;
			case MisPageDefs.PAGE_FLIGHT_STATUS_RESULT:
				page = new PageFlightStatusResult(R.layout.app_flight_status_result,MisPageDefs.PAGE_FLIGHT_STATUS_RESULT);
				break;
			// The mobile check-in pages from here on all take layouts named app_mobile_check_in_*,
			// each paired with its own id.
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_LOGIN:
				page = new PageMobileCheckInLogin(R.layout.app_mobile_check_in_login,MisPageDefs.PAGE_MOBILE_CHECK_IN_LOGIN);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM:
				page = new PageMobileCheckinPnrInfoComfirm(R.layout.app_mobile_check_in_pnr_info_comfirm,MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_CHECK_IN:
				page = new PageMobileCheckInCheckIn(R.layout.app_mobile_check_in_check_in,MisPageDefs.PAGE_MOBILE_CHECK_IN_CHECK_IN);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT:
				page = new PageMobileCheckInChangeSeat(R.layout.app_mobile_check_in_change_seat,MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_SELECT_FLIGHT:
				page = new PageMobileCheckInChangeSeatSelectFlight(R.layout.app_mobile_check_in_change_seat_select_flight,MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_SELECT_FLIGHT);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_EXPLANATION:
				page = new PageMobileCheckInChangeSeatExplanation(R.layout.app_mobile_check_in_change_seat_explationation,MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_EXPLANATION);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_RESULT:
				page = new PageMobileCheckInChangeSeatResult(R.layout.app_mobile_check_in_change_seat_result,MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_RESULT);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_GET_BARCODE:
				page = new PageMobileCheckInGetBarcode(R.layout.app_mobile_check_in_get_barcode,MisPageDefs.PAGE_MOBILE_CHECK_IN_GET_BARCODE);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_FLIGHT_INFO:
				page = new PageMobileCheckInFlightInfo(R.layout.app_mobile_check_in_flight_info,MisPageDefs.PAGE_MOBILE_CHECK_IN_FLIGHT_INFO);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_PAX_INFO:
				page = new PageMobileCheckInPaxInfo(R.layout.app_mobile_check_in_pax_info,MisPageDefs.PAGE_MOBILE_CHECK_IN_PAX_INFO);
				break;
			case MisPageDefs.PAGE_MOBILE_CHECK_IN_SELECT_PNR:
				page = new PageMobileCheckInSelectPnr(R.layout.app_mobile_check_in_select_pnr,MisPageDefs.PAGE_MOBILE_CHECK_IN_SELECT_PNR); 
				break;
			case MisPageDefs.PAGE_CONTACT_US:
				page = new PageContactUs(R.layout.app_contact_us, MisPageDefs.PAGE_CONTACT_US);
				break;
			// PageBase's flight status bottom button switches to this id,
			// PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT.
			case MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT:
				page = new PageFlightDynamicsStartAndEndPint(R.layout.app_flight_dynamics_start_and_end_point, MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT);
				break;
			case MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER:
				page = new PageFlightDynamicsFilghtNumber(R.layout.app_flight_dynamics_flight_number, MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER);
				break;
			case MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_SCHEDULE:
				page = new PageFlightDynamicsStartAndEndPintSchedule(R.layout.app_flight_dynamics_start_and_end_point_schedule, MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_SCHEDULE);
				break;
			case MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE:
				page = new PageFlightScheduleSelectAirportCode(R.layout.app_flight_schedule_select_airport_code, MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE);
				break;
			case MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED:
				page = new PageFlightDynamicsStartAndEndPointDetailed(R.layout.app_flight_dynamics_start_and_end_point_detailed, MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
				break;
			// PageBase's timetable bottom button switches to PAGE_FLIGHT_TIME.
			case MisPageDefs.PAGE_FLIGHT_TIME:
				page = new PageFlightTime(R.layout.app_flight_time, MisPageDefs.PAGE_FLIGHT_TIME);
				break;
			case MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST:
				page = new PageFlightTimeScheduleList(R.layout.app_flight_time_schedule_list, MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);
				break;
			case MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_DETAILS:
				page = new PageFlightTimeScheduleDetails(R.layout.app_flight_time_schedule_details, MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_DETAILS);
				break;
			// PageBase's more bottom button switches to PAGE_BOTTOM_MORE.
			case MisPageDefs.PAGE_BOTTOM_MORE:
				page = new PageBottomMore(R.layout.app_bottom_more, MisPageDefs.PAGE_BOTTOM_MORE);
				break;
			// The promotions offers pages below nest as offers, exclusive offers, a mileage offers
			// list and mileage offer details, each with its own id.
			case MisPageDefs.PAGE_PROMOTIONS_OFFERS:
				page = new PagePromotionsOffers(R.layout.app_promotions_offers,MisPageDefs.PAGE_PROMOTIONS_OFFERS);
				break;
			case MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE:
				page = new PagePromotionsOffersExclusive(R.layout.app_promotions_offers_exclusive,MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE);
				break;
			case MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST:
				page = new PagePromotionsOffersExclusiveMileageOffersList(R.layout.app_promotions_offers_exclusive_mileage_offers_list,MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST);
				break;
			case MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_DETAILS:
				page = new PagePromotionsOffersExclusiveMileageOffersDetails(R.layout.app_promotions_offers_exclusive_mileage_offers_details,MisPageDefs.PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_DETAILS);
				break;
			// The programme id constants below are spelled differently from each other (PROGRAMME,
			// PROGRAME, PROGRAMM), and each label must use the constant exactly as it is declared.
			case MisPageDefs.PAGE_PROMOTIONS_PROGRAMME:
				page = new PagePromotionsProgramme(R.layout.app_promotions_programme,MisPageDefs.PAGE_PROMOTIONS_PROGRAMME);
				break;
			case MisPageDefs.PAGE_PROMOTIONS_PROGRAME_LIST:
				page = new PagePromotionsProgrammeList(R.layout.app_promotions_programme_list,MisPageDefs.PAGE_PROMOTIONS_PROGRAME_LIST);
				break;
			case MisPageDefs.PAGE_PROMOTIONS_PROGRAMM_DETAILS:
				page = new PagePromotionsProgrammeDetails(R.layout.app_promotions_programme_details,MisPageDefs.PAGE_PROMOTIONS_PROGRAMM_DETAILS);
				break;
			case MisPageDefs.PAGE_CONTACT_US_DETAILS:
				page = new PageContactUsDetailed(R.layout.app_contact_us_detailed, MisPageDefs.PAGE_CONTACT_US_DETAILS);
				break;
			case MisPageDefs.PAGE_CONTACT_US_OTHER:
				page = new PageContactUsOther(R.layout.app_contact_us_other, MisPageDefs.PAGE_CONTACT_US_OTHER);
				break;
			// Builds PageContactUsOther, the same class as the case above, but with the promotion
			// description layout and its own id, so getPageType is what tells the two instances
			// apart.
			case MisPageDefs.PAGE_BOTTOM_MORE_PROMOTION_DESCRIPTION:
				page = new PageContactUsOther(R.layout.app_bottom_more_promotion_description, MisPageDefs.PAGE_BOTTOM_MORE_PROMOTION_DESCRIPTION);
				break;
			// The three system pages below cover settings, description and language, each with its
			// own layout.
			case MisPageDefs.PAGE_SYSTEM_SETTINGS:
				page = new PageSystemSettimgs(R.layout.app_system_settings,MisPageDefs.PAGE_SYSTEM_SETTINGS);
				break;
			case MisPageDefs.PAGE_SYSTEM_DESCRIPTION:
				page = new PageSystemDescription(R.layout.app_system_description,MisPageDefs.PAGE_SYSTEM_DESCRIPTION);
				break;
			case MisPageDefs.PAGE_SYSTEM_SETTINGS_LANGUAGE:
				page = new PageSystemLanguage(R.layout.app_system_language,MisPageDefs.PAGE_SYSTEM_SETTINGS_LANGUAGE);
				break;
			// PageBase's travel bottom button, held in the field _my_travel, switches to
			// PAGE_MY_TRAVEL_PORTAL.
			case MisPageDefs.PAGE_MY_TRAVEL_PORTAL:
				page = new PageMyTravelPortal(R.layout.app_my_travel_portal, MisPageDefs.PAGE_MY_TRAVEL_PORTAL);
				break;
			case MisPageDefs.PAGE_BOOKING_PORTAL:
				page = new PageBookingPortal(R.layout.app_booking_portal, MisPageDefs.PAGE_BOOKING_PORTAL);
				break;
			case MisPageDefs.PAGE_BOOKING_SELECT_PASSENGER:
				page = new PageBookingSelectPassenger(R.layout.app_booking_select_passenger, MisPageDefs.PAGE_BOOKING_SELECT_PASSENGER);
				break;
			case MisPageDefs.PAGE_BOOKING_SELECT_DATE:
				page = new PageBookingSelectDate(R.layout.app_booking_select_date, MisPageDefs.PAGE_BOOKING_SELECT_DATE);
				break;
			// The departure and return cases both use R.layout.app_booking_select_plane; they
			// differ only in the class built and the id passed.
			case MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE:
				page = new PageBookingSelectDeparturePlane(R.layout.app_booking_select_plane, MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE);
				break;
			case MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE:
				page = new PageBookingSelectReturnPlane(R.layout.app_booking_select_plane, MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE);
				break;
			case MisPageDefs.PAGE_BOOKING_SELECT_PRICE:
				page = new PageBookingSelectPrice(R.layout.app_booking_select_price, MisPageDefs.PAGE_BOOKING_SELECT_PRICE);
				break;
			// PageBase.clearData casts the page it gets for this id to PageBookingMemberInfo, so
			// this case and that cast must name the same class or the cast throws
			// ClassCastException.
			case MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO:
				page = new PageBookingMemberInfo(R.layout.app_booking_input_member_info, MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO);
				break;
			case MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT:
				page = new PageBookingSelectPayment(R.layout.app_booking_select_payment, MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT);
				break;
			case MisPageDefs.PAGE_BOOKING_PAY_CONFIRM:
				page = new PageBookingPayConfirm(R.layout.app_booking_pay_confirm, MisPageDefs.PAGE_BOOKING_PAY_CONFIRM);
				break;
			case MisPageDefs.PAGE_BOOKING_COMPLETED:
				page = new PageBookingCompleted(R.layout.app_booking_completed, MisPageDefs.PAGE_BOOKING_COMPLETED);
				break;
			case MisPageDefs.PAGE_LATEST_NEWS:
				page = new PageLatestNews(R.layout.app_latest_news, MisPageDefs.PAGE_LATEST_NEWS);
				break;
			// PageBase's member service bottom button switches to this id,
			// PAGE_MEMBER_SERVICE_POARTL.
			case MisPageDefs.PAGE_MEMBER_SERVICE_POARTL:
				page = new PageMemberServicePortal(R.layout.app_member_service_portal, MisPageDefs.PAGE_MEMBER_SERVICE_POARTL);
				break;
			case MisPageDefs.PAGE_BOOKING_NOTE:
				page = new PageBookingNote(R.layout.app_booking_note, MisPageDefs.PAGE_BOOKING_NOTE);
				break;
			case MisPageDefs.PAGE_BOOKING_MAIN:
				page = new PageBookingMain(R.layout.app_booking_main, MisPageDefs.PAGE_BOOKING_MAIN);
				break;
			case MisPageDefs.PAGE_BOOKING_LOGIN:
				page = new PageBookingLogin(R.layout.app_booking_login, MisPageDefs.PAGE_BOOKING_LOGIN);
				break;
			// As with the member info case, PageBase.clearData casts the page for this id to
			// PageBookingSelectElasticity, so the two must stay in step.
			case MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY:
				page = new PageBookingSelectElasticity(R.layout.app_booking_select_elasticity, MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY);
				break;
			case MisPageDefs.PAGE_BOOKING_NOTICE:
				page = new PageBookingNotice(R.layout.app_booking_notice,MisPageDefs.PAGE_BOOKING_NOTICE);
				break;
			// Forget-password and sign-up are built on app_member_service_portal, the same layout
			// as the member service portal case, and are told apart by class and id.
			case MisPageDefs.PAGE_MEMBER_SERVICE_FORGET_PASSWORD:
				page = new PageMemberServiceForgetPassword(R.layout.app_member_service_portal, MisPageDefs.PAGE_MEMBER_SERVICE_FORGET_PASSWORD);
				break;
			case MisPageDefs.PAGE_MEMBER_SERVICE_SIGN_UP:
				page = new PageMemberServiceSignUp(R.layout.app_member_service_portal, MisPageDefs.PAGE_MEMBER_SERVICE_SIGN_UP);
				break;
			// This case has no break, so execution continues into default.
			case MisPageDefs.PAGE_MEMBER_SERVICE_NOTICE:
				page = new PageMemberServiceNotice(R.layout.app_member_service_notice, MisPageDefs.PAGE_MEMBER_SERVICE_NOTICE);
			// Default only leaves the switch, so the notice page assigned above is still returned;
			// any statement added here would also run for the notice case.
			default:
				break;
		}
		// Either the page built by the matched case or null.
		return page;
	}
}
