package com.zalteno.airlines.ui;

import android.app.Activity;

import com.zalteno.cone.IMisPage;
import com.zalteno.tna.apps.R;

/**
 * Maps page type numbers to new page instances. Other pages navigate by these numbers (1, 38, 43,
 * 46, 61, 77), so renumbering a case changes where those switchToPage calls land.
 */
public class MisPageFac
{
	/**
	 * Each page is built with its own case number as its page type. Any type without a case (for
	 * example 4, 7, 47 or 62) gets null, and a new instance is created on every call.
	 */
	public static IMisPage createPage(Activity aActivity, int aType)
	{
		// This stays null when no case matches, so callers must handle a null page.
		IMisPage page = null;
		switch (aType)
		{
			case 0:
				// The cover must stay type 0 and the portal type 1, because PageAppCover switches
				// to 1 and then removes 0 from history by these numbers.
				page = new PageAppCover(R.layout.app_cover,0);
				break;
			case 1:
				page = new PagePortal(R.layout.app_portal,1);
				break;
			case 2:
				page = new PageHelp(R.layout.app_help,2);
				break;
			case 3:
				page = new PageLog(R.layout.app_log,3);
				break;
			case 5:
				page = new PageFlightScheduleInquireAirportCode(R.layout.app_flight_schedule_inquire_airport_code,5);
				break;
			case 6:
				page = new PageFlightScheduleInquireReservationTel(R.layout.app_flight_schedule_inquire_reservation_tel,6);
				break;
			case 11:
				page = new PagePromotionPackage(R.layout.app_promotion_package,11);
				break;
			case 12:
				page = new PagePromotedArea(R.layout.app_promoted_area,12);
				break;
			case 13:
				page = new PagePromotedActivity(R.layout.app_promoted_activity,13);
				break;
			case 15:
				page = new PageFlightStatus(R.layout.app_flight_status,15);
				break;
			case 16:
				page = new PageMemberCouponCategoryList(R.layout.app_member_coupon_category_list,16);
				break;
			case 17:
				page = new PageMemberCouponList(R.layout.app_member_coupon_list,17);
				break;
			case 18:
				page = new PageMemberCoupon(R.layout.app_member_coupon,18);
				break;
			case 20:
				page = new PageWebView(R.layout.app_webview,20);
				break;
			case 21:
				page = new PageFlightSchedulePortal(R.layout.app_flight_schedule_portal,21);
				break;
			case 22:
				page = new PageFlightStatusResult(R.layout.app_flight_status_result,22);
				break;
			case 23:
				page = new PageMobileCheckInLogin(R.layout.app_mobile_check_in_login,23);
				break;
			case 25:
				page = new PageMobileCheckinPnrInfoComfirm(R.layout.app_mobile_check_in_pnr_info_comfirm,25);
				break;
			case 26:
				page = new PageMobileCheckInCheckIn(R.layout.app_mobile_check_in_check_in,26);
				break;
			case 29:
				page = new PageMobileCheckInChangeSeat(R.layout.app_mobile_check_in_change_seat,29);
				break;
			case 30:
				page = new PageMobileCheckInChangeSeatSelectFlight(R.layout.app_mobile_check_in_change_seat_select_flight,30);
				break;
			case 31:
				page = new PageMobileCheckInChangeSeatExplanation(R.layout.app_mobile_check_in_change_seat_explationation,31);
				break;
			case 32:
				page = new PageMobileCheckInChangeSeatResult(R.layout.app_mobile_check_in_change_seat_result,32);
				break;
			case 33:
				page = new PageMobileCheckInGetBarcode(R.layout.app_mobile_check_in_get_barcode,33);
				break;
			case 34:
				page = new PageMobileCheckInFlightInfo(R.layout.app_mobile_check_in_flight_info,34);
				break;
			case 35:
				page = new PageMobileCheckInPaxInfo(R.layout.app_mobile_check_in_pax_info,35);
				break;
			case 36:
				page = new PageMobileCheckInSelectPnr(R.layout.app_mobile_check_in_select_pnr,36); 
				break;
			case 37:
				page = new PageContactUs(R.layout.app_contact_us, 37);
				break;
			case 38:
				page = new PageFlightDynamicsStartAndEndPint(R.layout.app_flight_dynamics_start_and_end_point, 38);
				break;
			case 39:
				page = new PageFlightDynamicsFilghtNumber(R.layout.app_flight_dynamics_flight_number, 39);
				break;
			case 40:
				page = new PageFlightDynamicsStartAndEndPintSchedule(R.layout.app_flight_dynamics_start_and_end_point_schedule, 40);
				break;
			case 41:
				page = new PageFlightScheduleSelectAirportCode(R.layout.app_flight_schedule_select_airport_code, 41);
				break;
			case 42:
				page = new PageFlightDynamicsStartAndEndPointDetailed(R.layout.app_flight_dynamics_start_and_end_point_detailed, 42);
				break;
			case 43:
				page = new PageFlightTime(R.layout.app_flight_time, 43);
				break;
			case 44:
				page = new PageFlightTimeScheduleList(R.layout.app_flight_time_schedule_list, 44);
				break;
			case 45:
				page = new PageFlightTimeScheduleDetails(R.layout.app_flight_time_schedule_details, 45);
				break;
			case 46:
				page = new PageBottomMore(R.layout.app_bottom_more, 46);
				break;
			case 48:
				page = new PagePromotionsOffers(R.layout.app_promotions_offers,48);
				break;
			case 49:
				page = new PagePromotionsOffersExclusive(R.layout.app_promotions_offers_exclusive,49);
				break;
			case 50:
				page = new PagePromotionsOffersExclusiveMileageOffersList(R.layout.app_promotions_offers_exclusive_mileage_offers_list,50);
				break;
			case 51:
				page = new PagePromotionsOffersExclusiveMileageOffersDetails(R.layout.app_promotions_offers_exclusive_mileage_offers_details,51);
				break;
			case 52:
				page = new PagePromotionsProgramme(R.layout.app_promotions_programme,52);
				break;
			case 53:
				page = new PagePromotionsProgrammeList(R.layout.app_promotions_programme_list,53);
				break;
			case 54:
				page = new PagePromotionsProgrammeDetails(R.layout.app_promotions_programme_details,54);
				break;
			case 55:
				page = new PageContactUsDetailed(R.layout.app_contact_us_detailed, 55);
				break;
			case 56:
				page = new PageContactUsOther(R.layout.app_contact_us_other, 56);
				break;
			case 57:
				// Type 57 reuses the PageContactUsOther class with a different layout. Only the
				// page type and the layout tell it apart from 56.
				page = new PageContactUsOther(R.layout.app_bottom_more_promotion_description, 57);
				break;
			case 58:
				page = new PageSystemSettimgs(R.layout.app_system_settings,58);
				break;
			case 59:
				page = new PageSystemDescription(R.layout.app_system_description,59);
				break;
			case 60:
				page = new PageSystemLanguage(R.layout.app_system_language,60);
				break;
			case 61:
				page = new PageMyTravelPortal(R.layout.app_my_travel_portal, 61);
				break;
			case 63:
				page = new PageBookingPortal(R.layout.app_booking_portal, 63);
				break;
			case 64:
				page = new PageBookingSelectPassenger(R.layout.app_booking_select_passenger, 64);
				break;
			case 65:
				page = new PageBookingSelectDate(R.layout.app_booking_select_date, 65);
				break;
			case 66:
				// The departure page (66) and the return page (67) share one layout and differ
				// only by class and type.
				page = new PageBookingSelectDeparturePlane(R.layout.app_booking_select_plane, 66);
				break;
			case 67:
				page = new PageBookingSelectReturnPlane(R.layout.app_booking_select_plane, 67);
				break;
			case 68:
				page = new PageBookingSelectPrice(R.layout.app_booking_select_price, 68);
				break;
			case 69:
				// PageBase.clearData casts getSpecificPage(69) to PageBookingMemberInfo, so type
				// 69 must keep creating this class.
				page = new PageBookingMemberInfo(R.layout.app_booking_input_member_info, 69);
				break;
			case 70:
				page = new PageBookingSelectPayment(R.layout.app_booking_select_payment, 70);
				break;
			case 71:
				page = new PageBookingPayConfirm(R.layout.app_booking_pay_confirm, 71);
				break;
			case 75:
				page = new PageBookingCompleted(R.layout.app_booking_completed, 75);
				break;
			case 76:
				page = new PageLatestNews(R.layout.app_latest_news, 76);
				break;
			case 77:
				page = new PageMemberServicePortal(R.layout.app_member_service_portal, 77);
				break;
			case 78:
				page = new PageBookingNote(R.layout.app_booking_note, 78);
				break;
			case 79:
				page = new PageBookingMain(R.layout.app_booking_main, 79);
				break;
			case 80:
				page = new PageBookingLogin(R.layout.app_booking_login, 80);
				break;
			case 81:
				// PageBase.clearData casts getSpecificPage(81) to PageBookingSelectElasticity, so
				// type 81 must keep creating this class.
				page = new PageBookingSelectElasticity(R.layout.app_booking_select_elasticity, 81);
				break;
			case 82:
				page = new PageBookingNotice(R.layout.app_booking_notice,82);
				break;
			case 83:
				// Types 83 and 84 inflate the same member service portal layout as 77 and differ
				// only by class.
				page = new PageMemberServiceForgetPassword(R.layout.app_member_service_portal, 83);
				break;
			case 84:
				page = new PageMemberServiceSignUp(R.layout.app_member_service_portal, 84);
				break;
			case 85:
				page = new PageMemberServiceNotice(R.layout.app_member_service_notice, 85);
			// Case 85 has no break and runs into default, which only breaks, so the page built for
			// 85 is still returned.
			default:
				break;
		}
		return page;
	}
}
