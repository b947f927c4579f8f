/*
 * Integer ids for the app's pages, one public constant per page with no behaviour, grouped by
 * feature area. Values are not in declaration order, so finding a free number for a new page means
 * scanning the whole list.
 */
package com.zalteno.airlines.ui;

public class MisPageDefs {
        
    /**
     * Declared first but numbered 86, between PAGE_MEMBER_SERVICE_NOTICE at 85 and PAGE_MY_SETTING
     * at 87, so its value is neither the lowest nor the highest id.
     */
    public static final int PAGE_UNKNOWN            = 86;
    
    /**
     * These four take 0 to 3, and the flight schedule group continues from 4.
     */
    public static final int PAGE_APP_COVER          = 0;
    public static final int PAGE_PORTAL             = 1;
    public static final int PAGE_HELP               = 2;
    public static final int PAGE_LOG                = 3;
    
    /* Flight schedule pages */
    public static final int PAGE_FLIGHT_SCHEDULE                          = 4;
    public static final int PAGE_FLIGHT_SCHEDULE_INQUIRE_AIRPORT_CODE     = 5;
    public static final int PAGE_FLIGHT_SCHEDULE_INQUIRE_RESERVATION_TEL  = 6; 
    /**
     * The schedule group is not contiguous: 21 and 41 sit among 4 to 13, and PAGE_FLIGHT_AREA is 8
     * while route is 9 and detail 10, so declaration order says nothing about value order.
     */
    public static final int PAGE_FLIGHT_SCHEDULE_PORTAL                   = 21;
    public static final int PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE      = 41;
    public static final int PAGE_FLIGHT_SEARCH_RESULT   = 7;
    public static final int PAGE_FLIGHT_ROUTE    = 9;
    public static final int PAGE_FLIGHT_DETAIL   = 10;
    public static final int PAGE_FLIGHT_AREA     = 8;
    public static final int PAGE_PROMOTED_AREA        = 12;
    public static final int PAGE_PROMOTED_ACTIVITY    = 13;
    public static final int PAGE_PROMOTION_PACKAGE    = 11;

    /* Flight dynamics pages */
    public static final int PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT            = 38;
    /**
     * Flight dynamics uses 38, 39, 40 and 42; the 41 between them belongs to
     * PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE.
     */
    public static final int PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER                  = 39;  
    public static final int PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_SCHEDULE   = 40;
    public static final int PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED   = 42;
    
    /* Time Table inquiry pages */
    public static final int PAGE_FLIGHT_TIME                                    = 43;
    /**
     * Time table ids run 43 to 45 in declaration order.
     */
    public static final int PAGE_FLIGHT_TIME_SCHEDULE_LIST                      = 44;
    public static final int PAGE_FLIGHT_TIME_SCHEDULE_DETAILS                   = 45;

    public static final int PAGE_SEARCH     = 14;
    
    /* Promotions pages */
    public static final int PAGE_BOTTOM_MORE                      = 46;
    /**
     * PAGE_BOTTOM_MORE is 46 and this group resumes at 48; the exclusive mileage offers list and
     * details are 50 and 51, and the programme pages 52 to 54.
     */
    public static final int PAGE_PROMOTIONS_OFFERS                = 48;
    public static final int PAGE_PROMOTIONS_OFFERS_EXCLUSIVE      = 49;
    public static final int PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_LIST         = 50;
    public static final int PAGE_PROMOTIONS_OFFERS_EXCLUSIVE_MILEAGEOFFERS_DETAILS      = 51;
    public static final int PAGE_PROMOTIONS_PROGRAMME                                   = 52;
    public static final int PAGE_PROMOTIONS_PROGRAME_LIST                               = 53;
    public static final int PAGE_PROMOTIONS_PROGRAMM_DETAILS                            = 54;
    
    /**
     * The mobile check-in pages take the contiguous block 23 to 36 in declaration order.
     */
    public static final int PAGE_MOBILE_CHECK_IN_LOGIN                                  = 23;
    public static final int PAGE_MOBILE_CHECK_IN_PORTAL                                 = 24;
    public static final int PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM                       = 25;
    public static final int PAGE_MOBILE_CHECK_IN_CHECK_IN                               = 26;
    public static final int PAGE_MOBILE_CHECK_IN_CHECK_IN_RESULT                        = 27;
    public static final int PAGE_MOBILE_CHECK_IN_CANCEL_CHECK_IN                        = 28;
    public static final int PAGE_MOBILE_CHECK_IN_CHANGE_SEAT                            = 29;
    public static final int PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_SELECT_FLIGHT              = 30;
    public static final int PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_EXPLANATION                = 31;
    public static final int PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_RESULT                     = 32;
    public static final int PAGE_MOBILE_CHECK_IN_GET_BARCODE                            = 33;
    public static final int PAGE_MOBILE_CHECK_IN_FLIGHT_INFO                            = 34;
    public static final int PAGE_MOBILE_CHECK_IN_PAX_INFO                               = 35;
    public static final int PAGE_MOBILE_CHECK_IN_SELECT_PNR                             = 36;
    
    public static final int PAGE_WEBVIEW            = 20;
    
    public static final int PAGE_BOTTOM_MORE_PROMOTION_DESCRIPTION              = 57;
    /**
     * Flight status is 15 and its result 22, with the coupon pages at 16 to 18 declared after
     * them.
     */
    public static final int PAGE_FLIGHT_STATUS                                  = 15;
    public static final int PAGE_FLIGHT_STATUS_RESULT                           = 22;
    public static final int PAGE_MEMBER_COUPON_CATEGORY_LIST                    = 16;
    public static final int PAGE_MEMBER_COUPON_LIST                             = 17;
    public static final int PAGE_MEMBER_COUPON                                  = 18;
    
    public static final int PAGE_CONTACT_US_OTHER                               = 56;
    /**
     * Contact-us ids are declared from highest to lowest: 56, 55, then 37 for the main page.
     */
    public static final int PAGE_CONTACT_US_DETAILS                             = 55;
    public static final int PAGE_CONTACT_US                                     = 37;
    
    public static final int PAGE_SYSTEM_DESCRIPTION                             = 59;
    /**
     * Settings is 58 and its language page 60, with the system description at 59 declared before
     * both.
     */
    public static final int PAGE_SYSTEM_SETTINGS                                = 58;
    public static final int PAGE_SYSTEM_SETTINGS_LANGUAGE                       = 60;
    
    public static final int PAGE_MY_TRAVEL_PORTAL                               = 61;
    public static final int PAGE_CYCLE_PORTAL                                   = 62;
    
    /**
     * The booking flow's steps take 63 to 75 in declaration order, from the portal through
     * passenger, date, flights, price, member info and payment to completion; further booking
     * pages use 78 to 82 below.
     */
    public static final int PAGE_BOOKING_PORTAL                                 = 63;
    public static final int PAGE_BOOKING_SELECT_PASSENGER                       = 64;
    public static final int PAGE_BOOKING_SELECT_DATE                            = 65;
    public static final int PAGE_BOOKING_SELECT_DEPARTURE_PLANE                 = 66;
    public static final int PAGE_BOOKING_SELECT_RETURN_PLANE                    = 67;
    public static final int PAGE_BOOKING_SELECT_PRICE                           = 68;
    public static final int PAGE_BOOKING_INPUT_MEMBER_INFO                      = 69;
    public static final int PAGE_BOOKING_SELECT_PAYMENT                         = 70;
    public static final int PAGE_BOOKING_PAY_CONFIRM                            = 71;
    public static final int PAGE_BOOKING_PRICE_INFO                             = 72;
    public static final int PAGE_BOOKING_TAX_INFO                               = 73;
    public static final int PAGE_BOOKING_TICKET_DETAIL                          = 74;
    public static final int PAGE_BOOKING_COMPLETED                              = 75;
    
    public static final int PAGE_LATEST_NEWS                                    = 76;
    /**
     * Ids 76 to 85 mix news, member service and more booking pages, continuing the numbering after
     * the booking flow.
     */
    public static final int PAGE_MEMBER_SERVICE_POARTL                          = 77;
    public static final int PAGE_BOOKING_NOTE                                   = 78;
    public static final int PAGE_BOOKING_MAIN                                   = 79;
    public static final int PAGE_BOOKING_LOGIN                                  = 80;
    public static final int PAGE_BOOKING_SELECT_ELASTICITY                      = 81;
    public static final int PAGE_BOOKING_NOTICE                                 = 82;
    
    public static final int PAGE_MEMBER_SERVICE_FORGET_PASSWORD                 = 83;
    public static final int PAGE_MEMBER_SERVICE_SIGN_UP                         = 84;
    public static final int PAGE_MEMBER_SERVICE_NOTICE                          = 85;
    
    /**
     * PAGE_MY_SETTING and PAGE_MY_MESSAGE, at 87 and 88, are the highest values in the class.
     */
    public static final int PAGE_MY_SETTING                                 = 87;
    public static final int PAGE_MY_MESSAGE                                     = 88;

}
