/*
 * Holds the whole state of one flight booking: search inputs (airports, dates, cabin, trip type, a
 * count per passenger type), flight and fare lists parsed from EmsNode replies, the chosen flights
 * and fare, passenger and contact records, and order, payment and token values. The read methods
 * fill the lists: readFlightInfo groups options by flight number and sorts them by departure time,
 * readPriceInfo groups fares by RBD and price, and readCalendarInfo builds a date grid. After the
 * user picks, buildMemberInfo creates the passenger records, adjustMemberInfo attaches their final
 * fares, and the getHMWS*RequestXml methods turn the state into request XML strings. The selected
 * id code drives most branches through isDomestic. _crn, the special-price flag and the
 * delayed-run Handler are static, so every instance shares them. Order matters: the id code must
 * be non-null before isDomestic is called, and the booking builders need the selected flights,
 * contacts and pay code set first.
 */
package com.zalteno.airlines.model.booking;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.util.DateTimeUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class MobileBookingDataInstance
{
   private static final String TAG = "MobileBookingDataInstance";

   /**
    * Id codes for setIDCD. isDomestic matches "D" ignoring case, that single value switches most
    * request builders to their alternate layout, and getHMWS19RequestXml rejects it.
    */
   public static final String ID_CD_D = "D";
   public static final String ID_CD_I = "I";
   public static final String ID_CD_J = "J";

   public static final String CABIN_Y = "Y";
   public static final String CABIN_C = "C";

   /**
    * The unselected value is null, which is also _pay_cd's initial value; getHMWS17RequestXml, and
    * getHMWS37RequestXml when the code is not "D", throw while the pay code is still null.
    */
   public static final String PAY_TYPE_UNSELECTED = null;
   public static final String PAY_TYPE_CREDIT_CARD = "1";
   public static final String PAY_TYPE_PAY_PAL = "2";

   /**
    * Passenger type ids passed to the MobileBookingMemberInfo constructor and compared with
    * getType in verifyBirthday. buildMemberInfo does not create records in numeric order: it
    * creates ADT, CNN, SRC, SRR, DIS, ANN, ADR, CHR, MDR, CMS, then MIL, so SRR records come right
    * after SRC ones.
    */
   public static final int PASSENGER_ADT = 0;
   public static final int PASSENGER_CNN = 1;
   public static final int PASSENGER_SRC = 2;
   public static final int PASSENGER_DIS = 3;
   public static final int PASSENGER_ANN = 4;
   public static final int PASSENGER_ADR = 5;
   public static final int PASSENGER_CHR = 6;
   public static final int PASSENGER_SRR = 7;
   public static final int PASSENGER_MDR = 8;
   public static final int PASSENGER_CMS = 9;
   public static final int PASSENGER_MIL = 10;

   /**
    * Dates are kept as strings; initData writes them as yyyy-MM-dd, and getTimeStamp parses that
    * same pattern when buildMemberInfo and verifyBirthday derive birthdays from them. The
    * departure airport code also decides which leg an option belongs to in readFlightInfo and
    * adjustMemberInfo.
    */
   private String _departure_airport_code = "";
   private String _departure_airport_name = "";
   private String _departure_date = "";
   private String _arrival_airport_code = "";
   private String _arrival_airport_name = "";
   private String _return_date = "";

   /**
    * The selected flights are option nodes chosen from the flight lists. Request builders read
    * AirlineCode, FlightNumber and RBD (as an attribute or a child) from them, so they must come
    * from the same reply layout the builder expects.
    */
   private EmsNode _selected_departure_flight = null;
   private EmsNode _selected_return_flight = null;
   private EmsNode _contact_info_emsNode = null;

   /**
    * Filled by readFlightInfo in departure-time order. Each entry is the first option seen for its
    * flight number and carries an extra "rbd_list" child that holds clones of every option sharing
    * that number.
    */
   private Vector<EmsNode> _departure_flights = new Vector<EmsNode>();
   private Vector<EmsNode> _return_flights = new Vector<EmsNode>();

   /**
    * Segments from a PNR reply, appended by read(); nothing in this class clears the list except
    * set(), which replaces it with a copy.
    */
   private Vector<EmsNode> _flight_list = new Vector<EmsNode>();
   /**
    * Fare groups for non-"D" searches, built by readPriceInfo and sorted by adult total. Each
    * hashtable holds rbd, adt_total, adt_base, adt_taxes_value, cht_total, cht_base,
    * cht_taxes_value, enbox_c, currency and flight_datas, an EmsNode whose children are the raw
    * price entries in the group.
    */
   private ArrayList<Hashtable<String, Object>> _price_info = new ArrayList<Hashtable<String, Object>>();

   /**
    * Passenger records in the order buildMemberInfo creates them. Request builders number
    * passengers by position, so index i becomes PassengerNo i + 1.
    */
   private Vector<MobileBookingMemberInfo> _member_infos = new Vector<MobileBookingMemberInfo>();
   /**
    * Two contact records. getHMWS17RequestXml needs both. getHMWS37RequestXml always reads the
    * email from the first, and reads the second only when the id code is not "D".
    */
   private MobileBookingMemberInfo _contact_info = null;
   private MobileBookingMemberInfo _contact_info2 = null;
   /**
    * For "D" searches readPriceInfo builds this table with the single key "price_info" holding the
    * PRICEINFOLIST node. Otherwise the caller stores one of the _price_info groups through
    * setSelectedPriceInfo, and adjustMemberInfo reads its "flight_datas" entry.
    */
   private Hashtable<String, Object> _selected_price_info = null;

   private EmsNode _ticket_list;
   /**
    * One count per passenger type. getPassengerCount adds up every count except _infant_count, and
    * that sum is the seat quantity in several requests.
    */
   private int _adult_count;
   private int _child_count;
   private int _infant_count;
   private int _src_count;
   private int _dis_count;
   private int _ann_count;
   private int _adr_count;
   private int _chr_count;
   private int _srr_count;
   private int _mdr_count;
   private int _cms_count;
   private int _mil_count;
   private String _cabin = "";
   private int _search_rule;
   private boolean _contains_return;
   private String _pax_pnr = "";
   private String _total_amount = "";
   private String _currency = "TWD";

   private boolean _credit_payment;
   private boolean _paypal_payment;
   private int _selected_payment_method;
   private String _error_message = null;
   private String _selected_id_cd = "";

   /**
    * A grid built by readCalendarInfo, indexed [return-date row][departure-date column];
    * _calendar_x and _calendar_y hold the column and row dates in first-seen order. All three stay
    * null until a reply with a CALENDARINFOLIST is read.
    */
   private CalendarInfo[][] _calendar_infos = null;
   private ArrayList<String> _calendar_x = null;
   private ArrayList<String> _calendar_y = null;

   /**
    * The order number comes from setOrderNo or from the PNR child in read(), and is sent under
    * ORDERNO or PNR depending on the request. _pay_cd stays null until setPayType, and _token
    * comes from setToken.
    */
   private String _order_no = "";
   private String _pay_cd = null;
   private String _token = "";
   /**
    * Static, so all instances share one value; it is sent in the HMWS24, HMWS17, HMWS18 and HMWS25
    * requests, and setCrn logs each new value.
    */
   private static String _crn = "";

   /**
    * Static flag shared by all instances, read and written only through the two specialPrice
    * methods.
    */
   private static boolean _sepcial_price = false;

   /**
    * Public node from which verifyBirthday reads the BIRTHDAY value; it must be non-null before
    * that method runs.
    */
   public EmsNode emsNode = null;

   public MobileBookingDataInstance()
   {
   }

   public MobileBookingDataInstance(MobileBookingDataInstance aObject)
   {
      set(aObject);

   }

   /**
    * Copies another instance into this one; a null argument leaves this instance unchanged. The
    * selected flights, the contacts, the contact node and the selected price table are shared
    * references. The flight lists and passenger records are cloned. _price_info, the calendar
    * fields, _ticket_list, _pax_pnr and emsNode are not copied and keep this instance's values.
    * The selected flights still point to the source's nodes rather than to the cloned list
    * entries.
    */
   public void set(MobileBookingDataInstance aObject)
   {
      if (aObject != null)
      {
         _selected_departure_flight = aObject._selected_departure_flight;
         _selected_return_flight = aObject._selected_return_flight;

         _departure_airport_code = aObject._departure_airport_code;
         _departure_airport_name = aObject._departure_airport_name;
         _departure_date = aObject._departure_date;
         _arrival_airport_code = aObject._arrival_airport_code;
         _arrival_airport_name = aObject._arrival_airport_name;
         _contains_return = aObject._contains_return;
         _return_date = aObject._return_date;

         // Clearing first makes set() replace the lists rather than append to them when it is
         // called on an instance that already holds data.
         _departure_flights.clear();
         for (EmsNode flight : aObject._departure_flights)
         {
            _departure_flights.add((EmsNode) flight.clone());
         }

         _return_flights.clear();

         for (EmsNode flight : aObject._return_flights)
         {
            _return_flights.add((EmsNode) flight.clone());
         }

         _flight_list.clear();
         for (EmsNode flight : aObject._flight_list)
         {
            _flight_list.add((EmsNode) flight.clone());
         }

         _member_infos.clear();
         for (MobileBookingMemberInfo member_info : aObject._member_infos)
         {
            // The copy is cloned with this instance as its owner, so copied passenger records
            // refer to the new instance rather than to aObject.
            _member_infos.add((MobileBookingMemberInfo) member_info.clone(this));
         }

         _adult_count = aObject._adult_count;
         _child_count = aObject._child_count;
         _infant_count = aObject._infant_count;

         _src_count = aObject._src_count;
         _dis_count = aObject._dis_count;
         _ann_count = aObject._ann_count;
         _adr_count = aObject._adr_count;
         _chr_count = aObject._chr_count;
         _srr_count = aObject._srr_count;
         _mdr_count = aObject._mdr_count;
         _cms_count = aObject._cms_count;
         _mil_count = aObject._mil_count;
         _cabin = aObject._cabin;
         _search_rule = aObject._search_rule;
         _total_amount = aObject._total_amount;
         _currency = aObject._currency;
         _credit_payment = aObject._credit_payment;
         _paypal_payment = aObject._paypal_payment;
         _selected_payment_method = aObject._selected_payment_method;
         _error_message = aObject._error_message;
         _order_no = aObject._order_no;
         _pay_cd = aObject._pay_cd;
         _token = aObject._token;
         _selected_id_cd = aObject._selected_id_cd;

         _contact_info = aObject._contact_info;
         _contact_info2 = aObject._contact_info2;
         _contact_info_emsNode = aObject._contact_info_emsNode;
         _selected_price_info = aObject._selected_price_info;
      }
   }

   /**
    * Built through the copy constructor rather than super.clone, so the deep and shallow parts
    * follow the rules in set().
    */
   @Override
   public Object clone()
   {
      return new MobileBookingDataInstance(this);
   }

   public void setSelectedDepartureFlight(EmsNode aValue)
   {
      _selected_departure_flight = aValue;
   }

   public void setSelectedReturnFlight(EmsNode aValue)
   {
      _selected_return_flight = aValue;
   }

   public EmsNode getSelectedDepartureFlight()
   {
      return _selected_departure_flight;
   }

   public EmsNode getSelectedReturnFlight()
   {
      return _selected_return_flight;
   }

   public String getDepartureAirportCode()
   {
      return _departure_airport_code;
   }

   public void setDepartureAirportCode(String aDepartureAirportCode)
   {
      _departure_airport_code = aDepartureAirportCode;
   }

   public String getDepartureAirportName()
   {
      return _departure_airport_name;
   }

   public void setDepartureAirportName(String aDepartureAirportName)
   {
      _departure_airport_name = aDepartureAirportName;
   }

   public String getDepartureDate()
   {
      return _departure_date;
   }

   public void setDepartureDate(String aDepartureDate)
   {
      _departure_date = aDepartureDate;
   }

   public String getArrivalAirportCode()
   {
      return _arrival_airport_code;
   }

   public void setArrivalAirportCode(String aArrivalAirportCode)
   {
      _arrival_airport_code = aArrivalAirportCode;
   }

   public String getArrivalAirportName()
   {
      return _arrival_airport_name;
   }

   public void setArrivalAirportName(String aArrivalAirportName)
   {
      _arrival_airport_name = aArrivalAirportName;
   }

   public boolean getContainsReturn()
   {
      return _contains_return;
   }

   public void setContainsReturn(boolean aContainsReturn)
   {
      _contains_return = aContainsReturn;
   }

   public String getReturnDate()
   {
      return _return_date;
   }

   public void setReturnDate(String aReturnDate)
   {
      _return_date = aReturnDate;
   }

   public int getDepartureFlightsSize()
   {
      return _departure_flights.size();
   }

   public void addDepartureFlight(EmsNode aDepartureFlight)
   {
      _departure_flights.add(aDepartureFlight);
   }

   public void removeDepartureFlight(EmsNode aDepartureFlight)
   {
      _departure_flights.remove(aDepartureFlight);
   }

   public void removeDepartureFlight(int aIndex)
   {
      _departure_flights.remove(aIndex);
   }

   public EmsNode getDepartureFlight(int aIndex)
   {
      return _departure_flights.get(aIndex);
   }

   public void cleanDepartureFlights()
   {
      _departure_flights.clear();
   }

   public int getReturnFlightsSize()
   {
      return _return_flights.size();
   }

   public EmsNode getReturnFlight(int aIndex)
   {
      return _return_flights.get(aIndex);
   }

   public void addReturnFlight(EmsNode aReturnFlight)
   {
      _return_flights.add(aReturnFlight);
   }

   public void removeReturnFlight(EmsNode aReturnFlight)
   {
      _return_flights.remove(aReturnFlight);
   }

   public void removeReturnFlight(int aIndex)
   {
      _return_flights.remove(aIndex);
   }

   public void cleanReturnFlights()
   {
      _return_flights.clear();
   }

   public int getPriceInfosSize()
   {
      return _price_info.size();
   }

   public void removePriceInfo(EmsNode aDepartureFlight)
   {
      _price_info.remove(aDepartureFlight);
   }

   public void removePriceInfo(int aIndex)
   {
      _price_info.remove(aIndex);
   }

   public Hashtable<String, Object> getPriceInfo(int aIndex)
   {
      return _price_info.get(aIndex);
   }

   public void cleanPriceInfos()
   {
      _price_info.clear();
   }

   public EmsNode getTicketList()
   {
      return _ticket_list;
   }

   public int getMemberInfosSize()
   {
      return _member_infos.size();
   }

   public void addMemberInfo(MobileBookingMemberInfo aMemberInfo)
   {
      _member_infos.add(aMemberInfo);
   }

   public void removeMemberInfo(MobileBookingMemberInfo aMemberInfo)
   {
      _member_infos.remove(aMemberInfo);
   }

   public void removeMemberInfo(int aIndex)
   {
      _member_infos.remove(aIndex);
   }

   public MobileBookingMemberInfo getMemberInfo(int aIndex)
   {
      return _member_infos.get(aIndex);
   }

   public int getAdultCount()
   {
      return _adult_count;
   }

   public void setAdultCount(int aAdultCount)
   {
      _adult_count = aAdultCount;
   }

   public int getChildCount()
   {
      return _child_count;
   }

   public void setChildCount(int aChildCount)
   {
      _child_count = aChildCount;
   }

   public int getInfantCount()
   {
      return _infant_count;
   }

   public void setInfantCount(int aInfantCount)
   {
      _infant_count = aInfantCount;
   }

   public int getSRCCount()
   {
      return _src_count;
   }

   public void setSRCCount(int aValue)
   {
      _src_count = aValue;
   }

   public int getDISCount()
   {
      return _dis_count;
   }

   public void setDISCount(int aValue)
   {
      _dis_count = aValue;
   }

   public int getANNCount()
   {
      return _ann_count;
   }

   public void setANNCount(int aValue)
   {
      _ann_count = aValue;
   }

   public int getADRCount()
   {
      return _adr_count;
   }

   public void setADRCount(int aValue)
   {
      _adr_count = aValue;
   }

   public int getCHRCount()
   {
      return _chr_count;
   }

   public void setCHRCount(int aValue)
   {
      _chr_count = aValue;
   }

   public int getSRRCount()
   {
      return _srr_count;
   }

   public void setSRRCount(int aValue)
   {
      _srr_count = aValue;
   }

   public int getMDRCount()
   {
      return _mdr_count;
   }

   public void setMDRCount(int aValue)
   {
      _mdr_count = aValue;
   }

   public int getCMSCount()
   {
      return _cms_count;
   }

   public void setCMSCount(int aValue)
   {
      _cms_count = aValue;
   }

   public int getMILCount()
   {
      return _mil_count;
   }

   public void setMILCount(int aValue)
   {
      _mil_count = aValue;
   }

   public String getCabin()
   {
      return _cabin;
   }

   public void setCabin(String aCabin)
   {
      _cabin = aCabin;
   }

   public int getSearchRule()
   {
      return _search_rule;
   }

   public void setSearchRule(int aSearchRule)
   {
      _search_rule = aSearchRule;
   }

   public String getPaxPnr()
   {
      return _pax_pnr;
   }

   public void setPaxPnr(String aPaxPnr)
   {
      _pax_pnr = aPaxPnr;
   }

   public String getTotalAmount()
   {
      return _total_amount;
   }

   public void setTotalAmount(String aTotalAmount)
   {
      _total_amount = aTotalAmount;
   }

   public String getCurrency()
   {
      return _currency;
   }

   public void setCurrency(String aCurrency)
   {
      _currency = aCurrency;
   }

   public boolean getCreditPayment()
   {
      return _credit_payment;
   }

   public void setCreditPayment(boolean aCreditPayment)
   {
      _credit_payment = aCreditPayment;
   }

   public boolean getPaypalPayment()
   {
      return _paypal_payment;
   }

   public void setPaypalPayment(boolean aPaypalPayment)
   {
      _paypal_payment = aPaypalPayment;
   }

   public int getSelectedPaymentMethod()
   {
      return _selected_payment_method;
   }

   public void setSelectedPaymentMethod(int aSelectedPaymentMethod)
   {
      _selected_payment_method = aSelectedPaymentMethod;
   }

   public CalendarInfo[][] getCalendarInfos()
   {
      return _calendar_infos;
   }

   /**
    * Sum of every passenger-type count except infants; for example 2 adults, 1 child and 1 infant
    * give 3. This value becomes SEAT_AMT, SEATAMT and the Seats Quantity attribute.
    */
   public int getPassengerCount()
   {
      return getAdultCount() + getChildCount() + getSRCCount() + getDISCount() + getANNCount() + getADRCount() + getCHRCount() + getSRRCount() + getMDRCount() + getCMSCount() + getMILCount();
   }

   public String getIDCD()
   {
      return _selected_id_cd;
   }

   public void setIDCD(String aValue)
   {
      _selected_id_cd = aValue;
   }

   public String getOrderNo()
   {
      return _order_no;
   }

   public void setOrderNo(String aValue)
   {
      _order_no = aValue;
   }

   public static String getCrn()
   {
      return _crn;
   }

   /**
    * Changing the static CRN affects every instance, since all request builders read the same
    * field.
    */
   public static void setCrn(String aValue)
   {
      DebugLogger.println(TAG, String.format("setCrn( %s )", aValue));
      _crn = aValue;
   }

   /**
    * Returns null for an index at or past the end instead of throwing; a negative index still
    * reaches Vector.get and throws.
    */
   public EmsNode getFlight(int aValue)
   {
      if (aValue >= _flight_list.size())
      {
         return null;
      }
      else
      {
         return _flight_list.get(aValue);
      }
   }

   public int getFlightSize()
   {
      return _flight_list.size();
   }

   public void printData()
   {
      printData(this);
   }

   public void setErrorMessage(String aValue)
   {
      _error_message = aValue;
   }

   public String getErrorMessage()
   {
      return _error_message;
   }

   /**
    * Builds a default search: TSA to KNH, one adult, a round trip departing today and returning
    * seven days later, both formatted yyyy-MM-dd in the device's default time zone. The id code
    * stays "", so isDomestic returns false for this instance.
    */
   public static MobileBookingDataInstance initData()
   {

      MobileBookingDataInstance data = new MobileBookingDataInstance();

      data.setDepartureAirportCode("TSA");
      data.setArrivalAirportCode("KNH");

      data.setAdultCount(1);

      Calendar calendar = Calendar.getInstance();

      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

      data.setDepartureDate(sdf.format(calendar.getTime()));

      // The calendar is advanced after the departure date is formatted, so the return date is
      // exactly seven days after it; month and year rollover come from Calendar.add.
      calendar.add(Calendar.DATE, 7);
      data.setReturnDate(sdf.format(calendar.getTime()));

      data.setContainsReturn(true);

      return data;
   }

   /**
    * 讀取城市行事曆資訊
    * 
    * @param aNode
    */
   public void readCalendarInfo(EmsNode aNode)
   {
      // A null node, or a reply without CALENDARINFOLIST, leaves any earlier grid and date lists
      // untouched.
      if (aNode != null)
      {
         EmsNode calendar_list_info = aNode.getChild("CALENDARINFOLIST");

         if (calendar_list_info != null)
         {
            int count = calendar_list_info.getChildSize();

            // The first pass reads every entry and records each distinct departure date and return
            // date once, in the order they first appear, so row and column order follow the reply
            // rather than calendar order.
            _calendar_x = new ArrayList<String>();
            _calendar_y = new ArrayList<String>();

            Vector<CalendarInfo> infos = new Vector<CalendarInfo>();

            for (int i = 0; i < count; i++)
            {
               EmsNode node = calendar_list_info.getChild(i);

               CalendarInfo info = new CalendarInfo();
               info.read(node);

               infos.add(info);

               DebugLogger.println(TAG, info.toString());

               if (!_calendar_x.contains(info.getDepartureDate()))
               {
                  _calendar_x.add(info.getDepartureDate());
               }

               if (!_calendar_y.contains(info.getReturnDate()))
               {
                  _calendar_y.add(info.getReturnDate());
               }
            }

            DebugLogger.println(TAG, _calendar_x.toString());
            DebugLogger.println(TAG, _calendar_y.toString());

            // Rows are return dates and columns are departure dates; Array.newInstance creates a
            // rectangular CalendarInfo array whose cells start out null.
            int[] dimensions =
            { _calendar_y.size(), _calendar_x.size() };

            _calendar_infos = (CalendarInfo[][]) Array.newInstance(CalendarInfo.class, dimensions);

            // The second pass places each entry at the row of its return date and the column of
            // its departure date. Example: entries (d1,r1), (d2,r1), (d1,r2) give columns [d1,d2],
            // rows [r1,r2] and a 2x2 grid whose [1][1] cell stays null. An entry with the same two
            // dates as an earlier one overwrites it.
            for (int i = 0; i < count; i++)
            {
               CalendarInfo info = infos.get(i);

               _calendar_infos[_calendar_y.indexOf(info.getReturnDate())][_calendar_x.indexOf(info.getDepartureDate())] = info;
               DebugLogger.println(TAG, String.format("_calendar_infos[ %d ][ %d ] = %s", _calendar_y.indexOf(info.getReturnDate()), _calendar_x.indexOf(info.getDepartureDate()), info.toString()));
            }
         }
      }
   }

   /**
    * 讀出航班資訊
    * 
    * @param aNode
    */
   public void readFlightInfo(EmsNode aNode)
   {
      // aNode must be non-null because getChild is called on it directly. The results are appended
      // to the existing flight lists, which this method does not clear.
      EmsNode price_info_list = aNode.getChild("PRICEINFOLIST");

      if (price_info_list != null)
      {
         int count = price_info_list.getChildSize();

         //==========================================
         // 以航班號碼來整合相同航班
         //==========================================
         Hashtable<String, EmsNode> departure_flight = new Hashtable<String, EmsNode>();
         Hashtable<String, EmsNode> return_flight = new Hashtable<String, EmsNode>();

         // Each price entry lists its OriginDestinationOptions; each option is keyed by airline
         // code plus flight number. Options whose DepartureAirport equals the searched departure
         // code, ignoring case, go to the departure map, and every other option goes to the return
         // map.
         for (int i = 0; i < count; i++)
         {
            EmsNode node = price_info_list.getChild(i);

            EmsNode favtaNode = node.searchNodeByName("OriginDestinationOptions");

            for (EmsNode opt : favtaNode)
            {
               String flightNo = opt.getChildValue("AirlineCode", "") + opt.getChildValue("FlightNumber", "");
               if (opt.getChildValue("DepartureAirport").equalsIgnoreCase(getDepartureAirportCode()))
               {
                  // The first option seen for a key becomes the representative node. It gets an
                  // rbd_list child holding a clone of itself, and the clone is taken before
                  // rbd_list is attached, so it does not contain the list. Later options with the
                  // same key only add their clones to that rbd_list. Example: flight AB123
                  // appearing in three price entries gives one node whose rbd_list has three
                  // clones.
                  if (!departure_flight.containsKey(flightNo))
                  {
                     EmsNode rbd_list = new EmsNode("rbd_list");
                     rbd_list.addChild(opt.clone());
                     opt.addChild(rbd_list);
                     departure_flight.put(flightNo, opt);
                  }
                  else
                  {
                     departure_flight.get(flightNo).getChild("rbd_list").addChild(opt.clone());
                  }
               }
               else
               {
                  if (!return_flight.containsKey(flightNo))
                  {
                     EmsNode rbd_list = new EmsNode("rbd_list");
                     rbd_list.addChild(opt.clone());
                     opt.addChild(rbd_list);
                     return_flight.put(flightNo, opt);
                  }
                  else
                  {
                     return_flight.get(flightNo).getChild("rbd_list").addChild(opt.clone());
                  }
               }
            }
         }

         // Hashtable enumeration order is unspecified, so the sort below alone sets the order in
         // which flights are shown.
         Enumeration<EmsNode> f_e = departure_flight.elements();

         ArrayList<EmsNode> sorted_subject = Collections.list(f_e);

         Collections.sort(sorted_subject, new Comparator<EmsNode>()
         {
            @Override
            public int compare(final EmsNode object1, final EmsNode object2)
            {
               // DepartureDateTime values at least 18 characters long after trimming have "T"
               // replaced by a space before DateTimeUtil parses them; shorter values are parsed as
               // they are. The result is the millisecond difference cast to int. On a
               // ParseException the comparator logs the stack trace and returns 0, treating the
               // pair as equal.
               String date1 = object1.getChildValue("DepartureDateTime", "");

               if (date1 != null)
               {
                  if (18 <= date1.trim().length())
                  {
                     date1 = date1.replace("T", " ");
                  }
               }

               String date2 = object2.getChildValue("DepartureDateTime", "");

               if (date2 != null)
               {
                  if (18 <= date2.trim().length())
                  {
                     date2 = date2.replace("T", " ");
                  }
               }

               int ret = 0;

               try
               {
                  ret = (int) (DateTimeUtil.parseDateTimeString(date1).getTime() - DateTimeUtil.parseDateTimeString(date2).getTime());
               }
               catch (ParseException e)
               {
                  DebugLogger.println(TAG, Util.getStackTrace(e));
               }
               return ret;
            }
         });

         // Sorted nodes are appended one by one, so earlier departures come first after any
         // flights already in the list.
         Iterator<EmsNode> iter = sorted_subject.iterator();

         while (iter.hasNext())
         {
            EmsNode opt = iter.next();
            addDepartureFlight(opt);
         }

         f_e = return_flight.elements();
         sorted_subject = Collections.list(f_e);

         // Same ordering rule as the departure comparator, applied to the return-leg options.
         Collections.sort(sorted_subject, new Comparator<EmsNode>()
         {
            @Override
            public int compare(final EmsNode object1, final EmsNode object2)
            {
               String date1 = object1.getChildValue("DepartureDateTime", "");

               if (date1 != null)
               {
                  if (18 <= date1.trim().length())
                  {
                     date1 = date1.replace("T", " ");
                  }
               }

               String date2 = object2.getChildValue("DepartureDateTime", "");

               if (date2 != null)
               {
                  if (18 <= date2.trim().length())
                  {
                     date2 = date2.replace("T", " ");
                  }
               }

               int ret = 0;

               try
               {
                  ret = (int) (DateTimeUtil.parseDateTimeString(date1).getTime() - DateTimeUtil.parseDateTimeString(date2).getTime());
               }
               catch (ParseException e)
               {
                  DebugLogger.println(TAG, Util.getStackTrace(e));
               }

               return ret;
            }
         });

         iter = sorted_subject.iterator();
         while (iter.hasNext())
         {
            EmsNode opt = iter.next();
            addReturnFlight(opt);
         }
      }
   }

   /**
    * For an id code of "D", this replaces any selected price table with a new one whose
    * "price_info" entry is the PRICEINFOLIST found by searchNodeByName, and _price_info is left as
    * it was. For any other id code, the entries are grouped into fare combinations and _price_info
    * is replaced.
    */
   public void readPriceInfo(EmsNode aNode)
   {
      EmsNode price_info_list = aNode.getChild("PRICEINFOLIST");

      if (price_info_list != null)
      {
         if (isDomestic())
         {
            _selected_price_info = new Hashtable<String, Object>();
            _selected_price_info.put("price_info", aNode.searchNodeByName("PRICEINFOLIST"));
         }
         else
         {
            // 以艙等與票價整合相同的票價組合
            ArrayList<Hashtable<String, Object>> v = new ArrayList<Hashtable<String, Object>>();

            // Two price entries join the same group only when their concatenated RBD string
            // matches ignoring case and all six adult and child totals, bases and tax sums are
            // exactly equal.
            int count = price_info_list.getChildSize();

            for (int i = 0; i < count; i++)
            {
               EmsNode flight_datas = price_info_list.getChild(i);

               EmsNode option_list = flight_datas.searchNodeByName("OriginDestinationOptions");

               String rbd_list = "";

               for (EmsNode option : option_list)
               {
                  // RBD values of every option are concatenated in order, for example "Y" and "M"
                  // giving "YM", so the key also tells the legs apart.
                  rbd_list += option.getChildValue("RBD");
               }

               // An ADT PricedItinerary must exist in every entry because its fare nodes are used
               // without a null check; a CNN one may be missing, in which case every child amount
               // stays 0.
               EmsNode adt_price_info_list = searchPriceInfo("ADT", flight_datas);
               EmsNode chd_price_info_list = searchPriceInfo("CNN", flight_datas);

               EmsNode adt_total_fare = adt_price_info_list.searchNodeByName("TotalFare");
               EmsNode adt_base_fare = adt_price_info_list.searchNodeByName("BaseFare");
               EmsNode adt_taxes_list = adt_price_info_list.searchNodeByName("Taxes");

               // Amounts are parsed as float from the Amount attributes, and tax amounts are
               // summed; base 1000 with taxes 200 and 50 gives adt_taxes_price 250. A missing or
               // non-numeric amount throws NumberFormatException out of this method.
               float adt_total_price = Float.parseFloat(adt_total_fare.getAttribute("Amount", ""));
               float adt_base_price = Float.parseFloat(adt_base_fare.getAttribute("Amount", ""));
               String currency = adt_total_fare.getAttribute("CurrencyCode", "");

               float adt_taxes_price = 0;

               for (EmsNode tax : adt_taxes_list)
               {
                  adt_taxes_price += Float.parseFloat(tax.getAttribute("Amount"));
               }

               float chd_total_price = 0;
               float chd_base_price = 0;
               float chd_taxes_price = 0;

               if (chd_price_info_list != null)
               {
                  EmsNode chd_total_fare = chd_price_info_list.searchNodeByName("TotalFare");
                  EmsNode chd_base_fare = chd_price_info_list.searchNodeByName("BaseFare");
                  EmsNode chd_taxes_list = chd_price_info_list.searchNodeByName("Taxes");

                  chd_total_price = Float.parseFloat(chd_total_fare.getAttribute("Amount", ""));
                  chd_base_price = Float.parseFloat(chd_base_fare.getAttribute("Amount", ""));

                  chd_taxes_price = 0;

                  for (EmsNode tax : chd_taxes_list)
                  {
                     chd_taxes_price += Float.parseFloat(tax.getAttribute("Amount"));
                  }
               }

               // ENBOX_C and currency are stored only from the first entry that creates a group;
               // they play no part in matching.
               EmsNode enbox_c_node = adt_price_info_list.searchNodeByName("ENBOX_C");
               String enbox_c = enbox_c_node.getValue("");

               Hashtable<String, Object> data = null;

               int L = v.size();

               for (int j = 0; j < L; j++)
               {
                  Hashtable<String, Object> d = v.get(j);

                  // Group values are stored as autoboxed Float objects, so they are turned back
                  // into floats through toString and parseFloat before the exact comparison.
                  String t_rbd_list = d.get("rbd").toString();
                  float t_adt_total_price = Float.parseFloat(d.get("adt_total").toString());
                  float t_adt_base_price = Float.parseFloat(d.get("adt_base").toString());
                  float t_adt_taxes_price = Float.parseFloat(d.get("adt_taxes_value").toString());

                  float t_chd_total_price = Float.parseFloat(d.get("cht_total").toString());
                  float t_chd_base_price = Float.parseFloat(d.get("cht_base").toString());
                  float t_chd_taxes_price = Float.parseFloat(d.get("cht_taxes_value").toString());

                  if (t_rbd_list.equalsIgnoreCase(rbd_list))
                  {
                     if ((t_adt_total_price == adt_total_price) && (t_adt_base_price == adt_base_price) && (t_adt_taxes_price == adt_taxes_price))
                     {
                        if ((t_chd_total_price == chd_total_price) && (t_chd_base_price == chd_base_price) && (t_chd_taxes_price == chd_taxes_price))
                        {
                           data = d;
                           break;
                        }
                     }
                  }
               }

               // No match means a new group is created with an empty EmsNode container. Both a new
               // group and a matched one then receive the current entry as a child, so
               // flight_datas holds every entry that shares the fare.
               if (data == null)
               {
                  data = new Hashtable<String, Object>();
                  data.put("rbd", rbd_list);
                  data.put("adt_total", adt_total_price);
                  data.put("adt_base", adt_base_price);
                  data.put("adt_taxes_value", adt_taxes_price);
                  data.put("cht_total", chd_total_price);
                  data.put("cht_base", chd_base_price);
                  data.put("cht_taxes_value", chd_taxes_price);
                  data.put("enbox_c", enbox_c);
                  data.put("currency", currency);
                  data.put("flight_datas", new EmsNode());
                  v.add(data);
               }

               EmsNode flight_data = (EmsNode) data.get("flight_datas");
               flight_data.addChild(flight_datas);
            }

            // Groups are ordered by adult total, lowest first, using Float.compare; totals 3200
            // and 2800 put the 2800 group first. The sorted list then replaces _price_info as a
            // whole.
            Collections.sort(v, new Comparator<Hashtable<String, Object>>()
            {
               @Override
               public int compare(final Hashtable<String, Object> object1, final Hashtable<String, Object> object2)
               {
                  int ret = Float.compare(Float.parseFloat(object1.get("adt_total").toString()), Float.parseFloat(object2.get("adt_total").toString()));
                  return ret;

               }
            });

            _price_info = v;
         }
      }
   }

   /**
    * Looks through the direct children named PricedItinerary, ignoring case, and returns the first
    * whose PassengerTypeQuantity Code equals aType, also ignoring case; returns null when none
    * match. Every PricedItinerary child must contain a PassengerTypeQuantity node, or getAttribute
    * is called on null.
    */
   private EmsNode searchPriceInfo(String aType, EmsNode flight_datas)
   {
      EmsNode priced_itinerary_list = null;

      Iterator<EmsNode> iterator = flight_datas.iterator();
      while (iterator.hasNext())
      {
         EmsNode node = iterator.next();

         if (node.getName().equalsIgnoreCase("PricedItinerary"))
         {
            EmsNode passenger_type_quantity = node.searchNodeByName("PassengerTypeQuantity");

            String pass_code = passenger_type_quantity.getAttribute("Code");

            if (pass_code.equalsIgnoreCase(aType))
            {
               priced_itinerary_list = node;
               break;
            }
         }
      }

      return priced_itinerary_list;
   }

   /**
    * Debug helper writing to System.out: for each SELLRBD it prints the RBD and then the PRICE of
    * the first SELLLIST entry whose PAXTY_CD is AD and ISLAND is N.
    */
   private static void getPrice(EmsNode aNode)
   {
      int s = aNode.getChildSize();

      if (s == 0)
      {
         EmsNode sellrbd = aNode.getChild("SELLRBD");

         String rbd = sellrbd.getChildValue("RBD");

         System.out.println("rbd: " + rbd);

         EmsNode sellrbdlist = sellrbd.getChild("SELLLIST");

         int s1 = sellrbdlist.getChildSize();

         label1: for (int k = 0; k < s1; k++)
         {
            EmsNode sell = sellrbdlist.getChild(k);

            if (sell.getChildValue("PAXTY_CD").equalsIgnoreCase("AD"))
            {
               if (sell.getChildValue("ISLAND").equalsIgnoreCase("N"))
               {
                  String price = sell.getChildValue("PRICE");

                  System.out.println(price);

                  break label1;
               }
            }
         }
      }
      else
      {
         // Each child is a SELLRBD node; the labelled break stops at the first matching sell
         // entry, so only one price per RBD is printed.
         for (int j = 0; j < s; j++)
         {
            EmsNode sellrbd = aNode.getChild(j);

            String rbd = sellrbd.getChildValue("RBD");

            System.out.println("rbd: " + rbd);

            EmsNode sellrbdlist = sellrbd.getChild("SELLLIST");

            int s1 = sellrbdlist.getChildSize();

            label1: for (int k = 0; k < s1; k++)
            {
               EmsNode sell = sellrbdlist.getChild(k);

               if (sell.getChildValue("PAXTY_CD").equalsIgnoreCase("AD"))
               {
                  if (sell.getChildValue("ISLAND").equalsIgnoreCase("N"))
                  {
                     String price = sell.getChildValue("PRICE");
                     System.out.println(price);
                     break label1;
                  }
               }
            }
         }
      }
   }

   /**
    * Prints a fixed text when the error message is null, the departure and return lists when it is
    * blank, and the message itself otherwise. The flight dump reads FLT_NO-style children and
    * SELLRBDLIST, so it only fits nodes with that layout.
    */
   private static void printData(MobileBookingDataInstance aInstance)
   {
      if (aInstance.getErrorMessage() == null)
      {
         System.out.println("DEFAULT ERROR MESSAGE");
      }
      else if (aInstance.getErrorMessage().trim().length() == 0)
      {
         EmsNode info;
         String value;

         {
            System.out.println("===========DepartureFlight==========");
            int size = aInstance.getDepartureFlightsSize();

            for (int j = 0; j < size; j++)
            {
               info = aInstance.getDepartureFlight(j);

               value = info.getChildValue("FLT_NO");

               System.out.println("GE" + value);

               value = info.getChildValue("FLT_DATE", "");
               System.out.println(value);

               value = info.getChildValue("DEPARTURECITY", "");
               System.out.println(value);

               value = info.getChildValue("ARRIVALCITY", "");
               System.out.println(value);

               value = info.getChildValue("AIR_TYPE", "");
               System.out.println(value);

               value = info.getChildValue("DEP_TIME", "");
               System.out.println(value);

               value = info.getChildValue("ARR_TIME", "");
               System.out.println(value);

               EmsNode sellrbdlist = info.getChild("SELLRBDLIST");

               getPrice(sellrbdlist);

               System.out.println("====");
            }

            System.out.println("===========ReturnFlight==========");
            size = aInstance.getReturnFlightsSize();

            for (int j = 0; j < size; j++)
            {
               info = aInstance.getReturnFlight(j);

               value = info.getChildValue("FLT_NO");

               System.out.println("GE" + value);

               value = info.getChildValue("FLT_DATE", "");
               System.out.println(value);

               value = info.getChildValue("DEPARTURECITY", "");
               System.out.println(value);

               value = info.getChildValue("ARRIVALCITY", "");
               System.out.println(value);

               value = info.getChildValue("AIR_TYPE", "");
               System.out.println(value);

               value = info.getChildValue("DEP_TIME", "");
               System.out.println(value);

               value = info.getChildValue("ARR_TIME", "");
               System.out.println(value);

               EmsNode sellrbdlist = info.getChild("SELLRBDLIST");

               getPrice(sellrbdlist);
               System.out.println("====");
            }
         }
      }
      else
      {
         System.out.println(aInstance.getErrorMessage());
      }
   }

   /**
    * Discards the existing passenger records and rebuilds them from the counts, one record per
    * seat, in type order starting with adults. When the id code is not "D", each record gets its
    * fare from _selected_price_info through buildMemberFlightInfo, so a fare group must already be
    * selected. Infants get no record.
    */
   public void buildMemberInfo() throws Exception
   {
      _member_infos.clear();

      MobileBookingMemberInfo member_info = null;

      SimpleDateFormat member_sdf = new SimpleDateFormat("yyyy-MM-dd");

      for (int i = 0, len = getAdultCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_ADT);

         if (!isDomestic())
         {
            DebugLogger.println(TAG, String.format("Member(%d) to do setPriceInfo", i));
            // Adults on a non-"D" search get a placeholder birthday: the first ten characters of
            // the current time as formatted by DateTimeUtil.
            member_info.setBirthday(DateTimeUtil.formatDateWithoutZone(new Date()).substring(0, 10));
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      String timestamp_string;

      // The age reference date is the return date for a round trip and the departure date
      // otherwise. If it does not parse as yyyy-MM-dd, getTimeStamp returns null and the following
      // add throws NullPointerException.
      if (getContainsReturn())
      {
         timestamp_string = getReturnDate();
      }
      else
      {
         timestamp_string = getDepartureDate();
      }

      DebugLogger.println(TAG, timestamp_string);

      Calendar timestamp = getTimeStamp(timestamp_string);

      // The default child birthday is the reference date minus 12 years plus one day.
      // verifyBirthday rejects a child born on or before the reference minus 12 years, so this is
      // the earliest birthday its child rule accepts.
      timestamp.add(Calendar.YEAR, -12);
      timestamp.add(Calendar.DATE, 1);

      String default_child_birthday = member_sdf.format(timestamp.getTime());

      for (int i = 0, len = getChildCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_CNN);
         member_info.setBirthday(default_child_birthday);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      // A fresh Calendar is parsed because the previous one was already moved back 12 years. The
      // senior default is exactly 65 years before the reference date, which still passes
      // verifyBirthday's SRC/SRR rule since only later birthdays fail.
      timestamp = getTimeStamp(timestamp_string);
      timestamp.add(Calendar.YEAR, -65);
      // 65 years ago
      String default_passenger_birthday = member_sdf.format(timestamp.getTime());

      for (int i = 0, len = getSRCCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_SRC);
         member_info.setBirthday(default_passenger_birthday);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      for (int i = 0, len = getSRRCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_SRR);
         member_info.setBirthday(default_passenger_birthday);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      // DIS, ANN, ADR, CHR, MDR, CMS and MIL records get no default birthday, unlike child and
      // senior records.
      for (int i = 0, len = getDISCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_DIS);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }
         addMemberInfo(member_info);
      }

      for (int i = 0, len = getANNCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_ANN);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      for (int i = 0, len = getADRCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_ADR);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      for (int i = 0, len = getCHRCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_CHR);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      for (int i = 0, len = getMDRCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_MDR);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      for (int i = 0, len = getCMSCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_CMS);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }

      for (int i = 0, len = getMILCount(); i < len; i++)
      {
         member_info = new MobileBookingMemberInfo(this, PASSENGER_MIL);

         if (!isDomestic())
         {
            member_info.setPriceInfo(MobileBookingPriceInfo.buildMemberFlightInfo(_selected_price_info, member_info.getTypeString(), isDomestic()));
         }

         addMemberInfo(member_info);
      }
   }

   /**
    * Parses a yyyy-MM-dd string into a Calendar set to local midnight of that day. An unparseable
    * string prints the stack trace and returns null, so callers must check the result.
    * SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls into
    * the following year instead of failing.
    */
   public static Calendar getTimeStamp(String aTimeStamp)
   {
      Calendar t = Calendar.getInstance();

      try
      {
         SimpleDateFormat member_sdf = new SimpleDateFormat("yyyy-MM-dd");
         Date d = member_sdf.parse(aTimeStamp);
         t.setTime(d);

      }
      catch (ParseException e)
      {
         e.printStackTrace();
         t = null;
      }
      return t;
   }

   /**
    * 取出聯絡人資訊 MobileBookingMemberInfo
    * 
    * @return
    */
   public MobileBookingMemberInfo getContactInfo()
   {
      return _contact_info;
   }

   public MobileBookingMemberInfo getContactInfo2()
   {
      return _contact_info2;
   }

   public EmsNode getContactInfoEmsNode()
   {
      return _contact_info_emsNode;
   }

   // 使用者輸入完乘客資訊後調整最後票價
   public void adjustMemberInfo() throws Exception
   {
      // A departure flight must be selected, and _selected_price_info must hold "price_info" for a
      // "D" search or "flight_datas" otherwise; a missing entry causes a cast of null and a
      // NullPointerException on iterator().
      if (null == _selected_departure_flight)
      {
         throw new Exception("_selected_departure_flight is null");
      }

      for (int i = 0, len = getMemberInfosSize(); i < len; i++)
      {
         MobileBookingMemberInfo member_info = getMemberInfo(i);

         if (isDomestic())
         {
            // Each child of the stored PRICEINFOLIST is assigned to a leg by its DepartureAirport
            // value compared with the searched departure code. Every child is visited, so a later
            // child on the same leg overwrites what an earlier one set.
            Iterator<EmsNode> iterator = ((EmsNode) _selected_price_info.get("price_info")).iterator();

            while (iterator.hasNext())
            {
               EmsNode node = iterator.next();

               MobileBookingPriceInfo temp_price_info = new MobileBookingPriceInfo(searchPriceInfo(member_info.getTypeString(), node));

               if (node.getChildValue("DepartureAirport", "").equalsIgnoreCase(getDepartureAirportCode()))
               {
                  MobileBookingPriceInfo member_price_info = member_info.getMemberDepartureInfo();

                  if (member_price_info != null)
                  {
                     // The fare from the list always becomes the actual fare, and the target fare
                     // is the cheaper of the passenger's own fare and the list fare, with ties
                     // going to the passenger's own. Example: own 1500 and list 1800 give target
                     // 1500; own 2000 and list 1800 give target 1800.
                     if (temp_price_info.getTotlaPrice() >= member_price_info.getTotlaPrice())
                     {
                        member_info.setDepartureInfo(temp_price_info);
                        member_info.setTargetDepartureInfo(member_price_info);
                     }
                     else
                     {
                        member_info.setDepartureInfo(temp_price_info);
                        member_info.setTargetDepartureInfo(temp_price_info);
                     }
                  }
                  else
                  {
                     member_info.setDepartureInfo(temp_price_info);
                     member_info.setTargetDepartureInfo(temp_price_info);
                  }

               }
               else
               {
                  MobileBookingPriceInfo member_price_info = member_info.getMemberReturnInfo();

                  if (member_price_info != null)
                  {
                     if (temp_price_info.getTotlaPrice() >= member_price_info.getTotlaPrice())
                     {
                        member_info.setReturnInfo(temp_price_info);
                        member_info.setTargetReturnInfo(member_price_info);
                     }
                     else
                     {
                        member_info.setReturnInfo(temp_price_info);
                        member_info.setTargetReturnInfo(temp_price_info);
                     }
                  }
                  else
                  {
                     member_info.setReturnInfo(temp_price_info);
                     member_info.setTargetReturnInfo(temp_price_info);
                  }

               }
            }
         }
         else
         {
            // For other id codes, only entries in the chosen fare group whose first option has the
            // selected departure flight number count. For a round trip, the second option must
            // also match the selected return flight, and a return flight must be selected.
            Iterator<EmsNode> iterator = ((EmsNode) _selected_price_info.get("flight_datas")).iterator();

            while (iterator.hasNext())
            {
               EmsNode flightData = iterator.next();

               EmsNode origin_destination_option = flightData.searchNodeByName("OriginDestinationOptions");

               EmsNode departure_flight = origin_destination_option.getChild(0);

               String selected_departure_flight_no = _selected_departure_flight.getChildValue("AirlineCode") + _selected_departure_flight.getChildValue("FlightNumber");

               String departure_flight_no = departure_flight.getChildValue("AirlineCode") + departure_flight.getChildValue("FlightNumber");

               if (getContainsReturn())
               {
                  EmsNode return_flight = origin_destination_option.getChild(1);

                  if (selected_departure_flight_no.equalsIgnoreCase(departure_flight_no))
                  {
                     String selected_flight_no = _selected_return_flight.getChildValue("AirlineCode") + _selected_return_flight.getChildValue("FlightNumber");

                     String flight_no = return_flight.getChildValue("AirlineCode") + return_flight.getChildValue("FlightNumber");

                     if (selected_flight_no.equalsIgnoreCase(flight_no))
                     {
                        MobileBookingPriceInfo temp_price_info = new MobileBookingPriceInfo(searchPriceInfo(member_info.getTypeString(), flightData));

                        MobileBookingPriceInfo member_price_info = member_info.getMemberDepartureInfo();

                        // The passenger keeps the cheaper of its own departure fare and this
                        // entry's fare for its type, with ties going to its own.
                        if (member_price_info != null)
                        {
                           if (temp_price_info.getTotlaPrice() >= member_price_info.getTotlaPrice())
                           {
                              member_info.setPriceInfo(member_price_info);
                           }
                           else
                           {
                              member_info.setPriceInfo(temp_price_info);
                           }
                        }
                        else
                        {
                           member_info.setPriceInfo(temp_price_info);
                        }

                        if (isDomestic())
                        {
                           // 國內線是來回分開買賣的
                           temp_price_info = new MobileBookingPriceInfo(searchPriceInfo(member_info.getTypeString(), flightData));
                           member_info.setPriceInfo(temp_price_info);
                        }
                     }
                  }
               }
               else
               {
                  // For a one-way trip, matching the departure flight number alone is enough, and
                  // the same cheaper-fare rule applies.
                  if (selected_departure_flight_no.equalsIgnoreCase(departure_flight_no))
                  {
                     MobileBookingPriceInfo temp_price_info = new MobileBookingPriceInfo(searchPriceInfo(member_info.getTypeString(), flightData));

                     MobileBookingPriceInfo member_price_info = member_info.getMemberDepartureInfo();

                     if (member_price_info != null)
                     {
                        if (temp_price_info.getTotlaPrice() >= member_price_info.getTotlaPrice())
                        {
                           member_info.setPriceInfo(member_price_info);
                        }
                        else
                        {
                           member_info.setPriceInfo(temp_price_info);
                        }
                     }
                     else
                     {
                        member_info.setPriceInfo(temp_price_info);
                     }

                  }
               }
            }
         }
      }
   }

   /**
    * Returns a price built from the first sell entry whose ISLAND and PAXTY_CD both match,
    * ignoring case, and marks it as island when island is "Y"; returns null when no entry matches.
    */
   private MobileBookingPriceInfo getDefaultPriceInfo(EmsNode sellList, String island, String typeString)
   {
      int count = sellList.getChildSize();
      MobileBookingPriceInfo default_price_info = null;
      for (int j = 0; j < count; j++)
      {
         EmsNode sell = sellList.getChild(j);

         //取得指定離島或非離島、指定票種類型的票價資訊
         if (sell.getChildValue("ISLAND").equalsIgnoreCase(island) && sell.getChildValue("PAXTY_CD").equalsIgnoreCase(typeString))
         {
            default_price_info = MobileBookingPriceInfo.buildInfo(sell, isDomestic());
            if (island.equalsIgnoreCase("Y"))
               default_price_info.island(true);

            break;
         }
      }
      return default_price_info;
   }

   /**
    * Returns the entry with the lower numeric price, and aPriceInfo1 on a tie. Any failure, such
    * as a null argument or a non-numeric price, returns aDefaultPriceInfo instead.
    */
   private MobileBookingPriceInfo getLowerPriceInfo(MobileBookingPriceInfo aPriceInfo1, MobileBookingPriceInfo aPriceInfo2, MobileBookingPriceInfo aDefaultPriceInfo)
   {
      MobileBookingPriceInfo p_info = aPriceInfo2;
      try
      {
         if (Float.parseFloat(aPriceInfo1.getPrice()) > Float.parseFloat(aPriceInfo2.getPrice()))
            p_info = aPriceInfo2;
         else
            p_info = aPriceInfo1;
      }
      catch (Throwable t)
      {
         p_info = aDefaultPriceInfo;
      }

      return p_info;
   }

   /**
    * 取出 HMWS35 的 Request XML
    * 
    * @return String
    * @throws Exception
    */
   public String getHMWS35RequestXml() throws Exception
   {
      // Produces exactly the same string as getHMWS37RequestXml, with the same preconditions and
      // exceptions.
      return getHMWS37RequestXml();
   }

   /**
    * Joins country code, area code, number and extension with "-", skipping parts that are blank
    * after trimming, and adds no leading dash while the result is still blank. Example: country
    * "886", area "", number "1234567", extension "9" give "886-1234567-9". The country code must
    * be non-null because it is the starting value.
    */
   public static String telFormat(MobileBookingMemberInfo aInfo)
   {
      String tel = aInfo.getTelContury();

      if (aInfo.getTelArea().trim().length() != 0)
      {
         if (tel.trim().length() == 0)
         {
            tel += aInfo.getTelArea();
         }
         else
         {
            tel += "-" + aInfo.getTelArea();
         }
      }

      if (aInfo.getTel().trim().length() != 0)
      {
         if (tel.trim().length() == 0)
         {
            tel += aInfo.getTel();
         }
         else
         {
            tel += "-" + aInfo.getTel();
         }
      }

      if (aInfo.getTelExt().trim().length() != 0)
      {
         if (tel.trim().length() == 0)
         {
            tel += aInfo.getTelExt();
         }
         else
         {
            tel += "-" + aInfo.getTelExt();
         }
      }

      return tel;
   }

   /**
    * Same joining rule for mobile numbers: country "886" and number "900000000" give
    * "886-900000000", and a blank number leaves the country code alone.
    */
   public static String mobilePhoneFormat(MobileBookingMemberInfo aInfo)
   {
      String mobile_phone = aInfo.getMobileContury();

      if (aInfo.getMobilePhone().trim().length() != 0)
      {
         if (mobile_phone.trim().length() == 0)
         {
            mobile_phone += aInfo.getMobilePhone();
         }
         else
         {
            mobile_phone += "-" + aInfo.getMobilePhone();
         }
      }

      return mobile_phone;
   }

   /**
    * Trip type sent in several requests: "R" for a round trip, "O" otherwise.
    */
   private String getTripType()
   {
      return getContainsReturn() ? "R" : "O";
   }

   /**
    * 取出 HMWS34 的 Request XML
    * 
    * @return String
    * @throws Exception
    */
   public String getHMWS34RequestXml() throws Exception
   {
      return getHMWS36RequestXml();
   }

   public String getHMWS43RequestXml() throws Exception
   {
      // 直接由HMWS36組裝
      return getHMWS36RequestXml();
   }

   /**
    * Builds the search inquiry; the id code and cabin must be non-null. The app's versionName is
    * read through MisPageDisplay's activity, and a NameNotFoundException from the package manager
    * propagates to the caller. Flight numbers are sent without the airline code, and a blank one
    * becomes an empty FlightNumber element.
    */
   public String getHMWS36RequestXml() throws Exception
   {
      if (null == _selected_id_cd)
      {
         throw new Exception("selected_id_cd is null");
      }

      if (null == _cabin)
      {
         throw new Exception("_cabin is null");
      }

      String start_dep_flight_no = "";
      String end_return_flight_no = "";

      if (null != getSelectedDepartureFlight())
      {
         start_dep_flight_no = getSelectedDepartureFlight().getChildValue("FlightNumber", "");
      }

      if (null != getSelectedReturnFlight())
      {
         end_return_flight_no = getSelectedReturnFlight().getChildValue("FlightNumber", "");
      }

      PackageManager manager = MisPageDisplay.instance().getNativeActivity().getPackageManager();
      PackageInfo info = manager.getPackageInfo(MisPageDisplay.instance().getNativeActivity().getPackageName(), 0);
      String version = info.versionName;

      String xml = 
            "<Collection>" +
                  "<CMD>INQ</CMD>" + 
                  "<VERSION>" + version + "</VERSION>" + 
                  // 搜尋的艙等
                  "<FLYCLSCD>" + getCabin() + "</FLYCLSCD>" +
                  // ID 種類
                  "<IDCD>" + getIDCD() + "</IDCD>" + 
                  "<DepartureDateTime>" + getDepartureDate() + "</DepartureDateTime>" + 
                  "<OriginLocation>" + getDepartureAirportCode() + "</OriginLocation>" + 
                  "<DestinationLocation>" + getArrivalAirportCode() + "</DestinationLocation>" + 
                  ((start_dep_flight_no.trim().length() == 0) ? "<FlightNumber/>" : "<FlightNumber>" + start_dep_flight_no + "</FlightNumber>");

      // The Back block is always present; a one-way trip sends it with empty fields, and a round
      // trip mirrors the stations of the outbound leg.
      if (getContainsReturn())
      {
         xml += 
               "<Back>" + 
                     "<DepartureDateTime>" + getReturnDate() + "</DepartureDateTime>" + 
                     "<OriginLocation>" + getArrivalAirportCode() + "</OriginLocation>" + 
                     "<DestinationLocation>" + getDepartureAirportCode() + "</DestinationLocation>" + 
                     ((end_return_flight_no.trim().length() == 0) ? "<FlightNumber/>" : "<FlightNumber>" + end_return_flight_no + "</FlightNumber>") + 
               "</Back>";
      }
      else
      {
         xml += 
               "<Back>" +
                     "<DepartureDateTime></DepartureDateTime>" +
                     "<OriginLocation></OriginLocation>" +
                     "<DestinationLocation></DestinationLocation>" +
                     "<FlightNumber/>" +
               "</Back>";
      }

      xml += 
            "<Condition>" +
               "<PaxTypes>";

      String dep_rbd = "";
      String arr_rbd = "";

      if (null != getSelectedDepartureFlight())
      {
         dep_rbd = getSelectedDepartureFlight().getChildValue("RBD", "");
      }

      if (null != getSelectedReturnFlight())
      {
         arr_rbd = getSelectedReturnFlight().getChildValue("RBD", "");
      }

      // One PaxType element is written for each type with a positive count; the count itself is
      // not written, only the total in Seats. For "D", the adult element carries the selected
      // flights' RBD values and every other type uses a fixed "L". Infants never get an element.
      int count = getAdultCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"ADT\" AccountCode=\"\" RBD=\"" + dep_rbd + "\" RBD2=\"" + arr_rbd + "\"/>";
         }
         else
         {
            xml += "<PaxType id=\"ADT\"/>";
         }
      }

      count = getChildCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"CNN\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"CNN\"/>";
         }
      }

      count = getSRCCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"SRC\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"SRC\"/>";
         }
      }

      count = getDISCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"DIS\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"DIS\"/>";
         }
      }

      count = getANNCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"ANN\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"ANN\"/>";
         }
      }

      count = getADRCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"ADR\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"ADR\"/>";
         }
      }

      count = getCHRCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"CHR\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"CHR\"/>";
         }
      }

      count = getSRRCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"SRR\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"SRR\"/>";
         }
      }

      count = getMDRCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"MDR\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"MDR\"/>";
         }
      }

      count = getCMSCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"CMS\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"CMS\"/>";
         }
      }

      count = getMILCount();
      if (count > 0)
      {
         if (isDomestic())
         {
            xml += "<PaxType id=\"MIL\" AccountCode=\"\" RBD=\"L\" RBD2=\"L\"/>";
         }
         else
         {
            xml += "<PaxType id=\"MIL\"/>";
         }
      }

      xml += "</PaxTypes>";
      xml += "<Seats Quantity=\"" + getPassengerCount() + "\"/></Condition></Collection>";

      return xml;
   }

   /**
    * 依指定機場，取得航班資訊, 機票資訊
    */
   public String getHMWS16RequestXml() throws Exception
   {
      // Same null checks and version lookup as getHMWS36RequestXml, but fields are read directly.
      // The return stations are the outbound ones swapped, and ARR_DATE is sent even for a one-way
      // trip.
      if (null == _selected_id_cd)
      {
         throw new Exception("selected_id_cd is null");
      }

      if (null == _cabin)
      {
         throw new Exception("_cabin is null");
      }

      PackageManager manager = MisPageDisplay.instance().getNativeActivity().getPackageManager();
      PackageInfo info = manager.getPackageInfo(MisPageDisplay.instance().getNativeActivity().getPackageName(), 0);
      String version = info.versionName;

      String xml = 
            "<Collection>" +
                  "<CMD>INQ</CMD>" + 
                  "<VERSION>" + version + "</VERSION>" +
                  "<TRIP_TYPE>" + getTripType() + "</TRIP_TYPE>" +
                  "<DEP_DEP_STATION>" + _departure_airport_code + "</DEP_DEP_STATION>" +
                  "<DEP_ARR_STATION>" + _arrival_airport_code + "</DEP_ARR_STATION>" +
                  "<ARR_DEP_STATION>" + _arrival_airport_code + "</ARR_DEP_STATION>" +
                  "<ARR_ARR_STATION>" + _departure_airport_code + "</ARR_ARR_STATION>" +
                  "<DEP_DATE>" + _departure_date + "</DEP_DATE>" + 
                  "<ARR_DATE>" + _return_date + "</ARR_DATE>" + 
                  "<SEAT_AMT>" + getPassengerCount() + "</SEAT_AMT>" +
                  "<SEAT_CABIN>" + _cabin + "</SEAT_CABIN>" + 
                  "</Collection>";

      return xml;
   }

   /**
    * 依指定機場，取得航班資訊, 機票資訊
    */
   public String getHMWS19RequestXml() throws Exception
   {
      // Rejects a null id code and the "D" code, ignoring case; only the adult, child and SRC
      // counts are sent, the last under CD_SEAT_AMT.
      if (null == _selected_id_cd)
      {
         throw new Exception("selected_id_cd is null");
      }
      else if (_selected_id_cd.equalsIgnoreCase(ID_CD_D))
      {
         throw new Exception("HMWS19 is not use to search ID_CD D");
      }

      if (null == _cabin)
      {
         throw new Exception("_cabin is null");
      }

      String xml = 
            "<Collection>" +
                  "<CMD>INQ</CMD>" + 
                  "<ID_CD>" + _selected_id_cd + "</ID_CD>" + 
                  "<DEP_DEP_STATION>" + _departure_airport_code + "</DEP_DEP_STATION>" +
                  "<DEP_ARR_STATION>" + _arrival_airport_code + "</DEP_ARR_STATION>" +
                  "<ARR_DEP_STATION>" + _arrival_airport_code + "</ARR_DEP_STATION>" +
                  "<ARR_ARR_STATION>" + _departure_airport_code + "</ARR_ARR_STATION>" +
                  "<DEP_DATE>" + _departure_date + "</DEP_DATE>" + 
                  "<ARR_DATE>" + _return_date + "</ARR_DATE>" +
                  "<AD_SEAT_AMT>" + _adult_count + "</AD_SEAT_AMT>" +
                  "<CH_SEAT_AMT>" + _child_count + "</CH_SEAT_AMT>" +
                  "<CD_SEAT_AMT>" + _src_count + "</CD_SEAT_AMT>" +
                  "<SEAT_CABIN>" + _cabin + "</SEAT_CABIN>" + 
                  "</Collection>";

      return xml;
   }

   /**
    * 會員登入，取得會員機票資訊
    * 
    * @param aFqcardNo
    * @param aPassword
    * @return
    * @throws Exception
    */
   public String getHMWS39RequestXml(String aFqcardNo, String aPassword) throws Exception
   {
      // The selected departure flight must have children. Its RBD is taken from the attribute
      // first and from the child element otherwise, and an empty RBD, card number or password
      // throws. Only the card number and password pass through escapeXml; every other value is
      // inserted as it is.
      if ((null == _selected_departure_flight) || (_selected_departure_flight.getChildSize() == 0))
      {
         throw new Exception(" _selected_departure_flight is null or empty");
      }

      String start_rbd = _selected_departure_flight.getAttribute("RBD", "");

      if (start_rbd == null || start_rbd.trim().length() == 0)
      {
         start_rbd = _selected_departure_flight.getChildValue("RBD", "");

         if (start_rbd == null || start_rbd.trim().length() == 0)
         {
            throw new Exception(" _selected_departure_flight rbd is null or empty");
         }
      }

      if (null == aFqcardNo || aFqcardNo.trim().length() == 0)
      {
         throw new Exception(" aFqcardNo is null or empty");
      }

      if (null == aPassword || aPassword.trim().length() == 0)
      {
         throw new Exception(" aPassword is null or empty");
      }

      String xml = 
            "<Collection>" + 
                  "<CMD>INQ</CMD>" + 
                  "<TRIP_TYPE>" + getTripType() + "</TRIP_TYPE>" +
                  "<FQCARDNO>" + MobileBookingMemberInfo.escapeXml(aFqcardNo) + "</FQCARDNO>" +
                  "<PASSWD>" + MobileBookingMemberInfo.escapeXml(aPassword) + "</PASSWD>" + 
                  "<ID_CD>" + _selected_id_cd + "</ID_CD>" +
                  "<DEP_DEP_STATION>" + _departure_airport_code + "</DEP_DEP_STATION>" +
                  "<DEP_ARR_STATION>" + _arrival_airport_code + "</DEP_ARR_STATION>" +
                  "<ARR_DEP_STATION>" + _arrival_airport_code + "</ARR_DEP_STATION>" +
                  "<ARR_ARR_STATION>" + _departure_airport_code + "</ARR_ARR_STATION>" +
                  "<DEP_DATE>" + _departure_date + "</DEP_DATE >" +
                  "<ARR_DATE>" + _return_date + "</ARR_DATE>" +
                  "<RBD>" + start_rbd + "</RBD>" + 
                  "</Collection>";

      return xml;
   }

   /**
    * 依訂位代號,取得機票資訊
    * 
    * @return
    * @throws Exception
    */
   public String getHMWS40RequestXml() throws Exception
   {
      // Needs a non-blank order number; the request carries nothing else.
      if (null == _order_no || _order_no.trim().length() == 0)
      {
         throw new Exception(" _pnr is null or empty");
      }
      String xml = 
            "<Collection>" + 
                  "   <CMD>INQ</CMD>" + 
                  "   <ORDERNO>" + _order_no + "</ORDERNO>" +
                  " </Collection> ";

      return xml;
   }

   /**
    * 待確認 用來預留機票
    * <p>
    * Request Tag 請參考機票預留 Request Xml 格式 Response Tag 請參考機票預留 Response Xml 格式
    */
   public String getHMWS24RequestXml() throws Exception
   {
      // The RBD is taken only from the departure flight's RBD attribute. A "D" segment uses FLT_NO
      // and FLT_DATE, while other id codes join AIRLINECODE and FLIGHTNUMBER and send
      // DEPARTUREDATE as the flight date.
      if ((null == _selected_departure_flight) || (_selected_departure_flight.getChildSize() == 0))
      {
         throw new Exception(" _selected_departure_flight is null or empty");
      }

      String start_rbd = _selected_departure_flight.getAttribute("RBD", "");

      if (null == start_rbd || start_rbd.trim().length() == 0)
      {
         throw new Exception(" _selected_departure_flight rbd is null or empty");
      }

      String xml = 
            "<Collection>" + 
                  "   <CMD>ADD</CMD>" + 
                  "   <SEATAMT>" + getPassengerCount() + "</SEATAMT>" +
                  "   <CRN>" + _crn + "</CRN>" +
                  "   <SEGMENTLIST> ";

      EmsNode node = _selected_departure_flight;

      if (isDomestic())
      {
         xml += "    <SEGMENT>" +
               "       <FLT_NO>" + node.getChildValue("FLT_NO") + "</FLT_NO>" +
               "       <DEPARTURECITY>" + node.getChildValue("DEPARTURECITY") + "</DEPARTURECITY>" +
               "       <ARRIVALCITY>" + node.getChildValue("ARRIVALCITY") + "</ARRIVALCITY>" +
               "       <FLT_DATE>" + node.getChildValue("FLT_DATE") + "</FLT_DATE>" +
               "       <RBD>" + start_rbd + "</RBD>" + "     </SEGMENT> ";
      }
      else
      {
         xml += "    <SEGMENT>" +
               "       <FLT_NO>" + node.getChildValue("AIRLINECODE") + node.getChildValue("FLIGHTNUMBER") + "</FLT_NO>" +
               "       <DEPARTURECITY>" + node.getChildValue("DEPARTURECITY") + "</DEPARTURECITY>" +
               "       <ARRIVALCITY>" + node.getChildValue("ARRIVALCITY") + "</ARRIVALCITY>" +
               "       <FLT_DATE>" + node.getChildValue("DEPARTUREDATE") + "</FLT_DATE>" +
               "       <RBD>" + start_rbd + "</RBD>" + "     </SEGMENT> ";
      }

      if (getContainsReturn())
      {
         // A round trip also needs a selected return flight with children before its segment is
         // added.
         if ((null == _selected_return_flight) || (_selected_return_flight.getChildSize() == 0))
         {
            throw new Exception(" _selected_departure_flight is null or empty");
         }

         node = _selected_return_flight;
         start_rbd = _selected_return_flight.getAttribute("RBD", "");

         if (null == start_rbd || start_rbd.trim().length() == 0)
         {
            // A return flight without an RBD attribute reuses the departure flight's RBD.
            start_rbd = _selected_departure_flight.getAttribute("RBD", "");
         }

         if (isDomestic())
         {
            xml += "    <SEGMENT>" +
                  "       <FLT_NO>" + node.getChildValue("FLT_NO") + "</FLT_NO>" +
                  "       <DEPARTURECITY>" + node.getChildValue("DEPARTURECITY") + "</DEPARTURECITY>" +
                  "       <ARRIVALCITY>" + node.getChildValue("ARRIVALCITY") + "</ARRIVALCITY>" +
                  "       <FLT_DATE>" + node.getChildValue("FLT_DATE") + "</FLT_DATE>" +
                  "       <RBD>" + start_rbd + "</RBD>" + 
                  "     </SEGMENT> ";
         }
         else
         {
            xml += "    <SEGMENT>" +
                  "       <FLT_NO>" + node.getChildValue("AIRLINECODE") + node.getChildValue("FLIGHTNUMBER") + "</FLT_NO>" +
                  "       <DEPARTURECITY>" + node.getChildValue("DEPARTURECITY") + "</DEPARTURECITY>" +
                  "       <ARRIVALCITY>" + node.getChildValue("ARRIVALCITY") + "</ARRIVALCITY>" +
                  "       <FLT_DATE>" + node.getChildValue("DEPARTUREDATE") + "</FLT_DATE>" +
                  "       <RBD>" + start_rbd + "</RBD>" +
                  "     </SEGMENT> ";
         }
      }

      xml += "  </SEGMENTLIST> </Collection> ";

      return xml;
   }

   /**
    * 機票預留
    * PassengerInput : 乘客,機票資訊(預訂) Request Xml 格式
    * SegmentInput : 航程行程,機票資訊(預訂) Request Xml 格式 SSRNeedInput : SSR 資訊(預訂) Request Xml 格式
    * PriceInfo : 票價 Request Xml 格式 ContactInfo : 連絡人 Request Xml 格式
    * 
    * @throws Exception
    */
   public String getHMWS37RequestXml() throws Exception
   {
      // Sections are written in a fixed order: command, then the id code and pay code for any code
      // other than "D" (which requires a pay code), passengers, segments, SSR list for non-"D"
      // codes, fare breakdowns, contacts. Each passenger's XML comes from its own
      // getHMWS37RequestXml.
      String xml = "<Collection>" + 
            "   <CMD>ADD</CMD> ";
      // 非國內線
      if (isDomestic() == false)
      {
         if (null == _pay_cd)
         {
            throw new Exception("_pay_cd is null");
         }

         xml += "  <IDCD>" + getIDCD() + "</IDCD> " + 
               "  <PAYCD>" + _pay_cd + "</PAYCD>";
      }

      xml += "  <BookData>" + 
            "<PassengerInputList>";

      for (int i = 0; i < getMemberInfosSize(); i++)
      {
         MobileBookingMemberInfo info = getMemberInfo(i);
         xml += info.getHMWS37RequestXml();
      }

      // A departure flight must be selected here, since its RBD attribute is read without a null
      // check; the RBD child element is the fallback, and an empty RBD throws.
      EmsNode node = _selected_departure_flight;

      String rbd = node.getAttribute("RBD", "");

      if (rbd.trim().length() == 0)
      {
         rbd = node.getChildValue("RBD", "");
         if (rbd.trim().length() == 0)
            throw new Exception(" _selected_departure_flight rbd is empty");
      }

      xml += "</PassengerInputList>" + 
            "  <SegmentInputList> ";

      String dep_xml = 
            "      <AirlineCode>" + node.getChildValue("AirlineCode") + "</AirlineCode> " + 
                  "      <FlightNumber>" + node.getChildValue("FlightNumber") + "</FlightNumber> " + 
                  "      <DepartureCity>" + node.getChildValue("DepartureAirport") + "</DepartureCity> " + 
                  "      <DepartureDateTime>" + node.getChildValue("DepartureDateTime") + "</DepartureDateTime> " + 
                  "      <ArrivalCity>" + node.getChildValue("ArrivalAirport") + "</ArrivalCity> " + 
                  "      <BookStatus>NN</BookStatus> " + 
                  "      <RBD>" + rbd + "</RBD>";

      String arr_xml = "";
      if (getContainsReturn())
      {
         if ((null == _selected_return_flight) || (_selected_return_flight.getChildSize() == 0))
         {
            throw new Exception(" _selected_departure_flight is empty");
         }

         node = _selected_return_flight;
         rbd = _selected_return_flight.getAttribute("RBD", "");
         if (rbd.trim().length() == 0)
         {
            rbd = node.getChildValue("RBD", "");
            if (rbd.trim().length() == 0)
               throw new Exception(" _selected_return_flight rbd is empty");
         }

         arr_xml = arr_xml + "      <AirlineCode>" + node.getChildValue("AirlineCode") + "</AirlineCode> " + 
               "      <FlightNumber>" + node.getChildValue("FlightNumber") + "</FlightNumber>" + 
               "      <DepartureCity>" + node.getChildValue("DepartureAirport") + "</DepartureCity>" + 
               "      <DepartureDateTime>" + node.getChildValue("DepartureDateTime") + "</DepartureDateTime> " + 
               "      <ArrivalCity>" + node.getChildValue("ArrivalAirport") + "</ArrivalCity>" + 
               "      <BookStatus>NN</BookStatus>" + 
               "      <RBD>" + rbd + "</RBD>";
      }

      // The departure segment is always written; the return segment is added only when a round
      // trip built arr_xml.
      xml += "<SegmentInput>"
            + dep_xml
            + "</SegmentInput>";

      if (arr_xml.length() != 0)
      {
         xml += "<SegmentInput>"
               + arr_xml
               + "</SegmentInput>";
      }

      xml += "  </SegmentInputList> ";

      if (isDomestic() == false)
      {
         xml += "  <SSRNeedInputList>";
         for (int i = 0, l = getMemberInfosSize(); i < l; i++)
         {
            MobileBookingMemberInfo info = getMemberInfo(i);

            // An SSR entry is added per passenger and per segment only when that segment's code is
            // non-blank. PassengerNo is the 1-based list position, segment 1 is the departure and
            // segment 2 the return.
            if (info.getSsrCode(0).trim().length() != 0)
            {
               xml += 
                     "    <SSRNeedInput>" + 
                           "      <PassengerNo>" + (i + 1) + "</PassengerNo> " + 
                           "      <SegmentNo>" + 1 + "</SegmentNo>" + 
                           "      <SSRCode>" + info.getSsrCode(0) + "</SSRCode>" + 
                           "      <SSRRemark></SSRRemark>" + 
                           "      <BookStatus>NN</BookStatus>" +
                           "    </SSRNeedInput>";
            }

            if (getContainsReturn() && info.getSsrCode(1).trim().length() != 0)
            {
               xml += 
                     "    <SSRNeedInput>" +
                           "      <PassengerNo>" + (i + 1) + "</PassengerNo> " +
                           "      <SegmentNo>" + 2 + "</SegmentNo>" + 
                           "      <SSRCode>" + info.getSsrCode(1) + "</SSRCode>" + 
                           "      <SSRRemark></SSRRemark>" + 
                           "      <BookStatus>NN</BookStatus>" + 
                           "    </SSRNeedInput>";
            }
         }

         xml += "  </SSRNeedInputList> ";
      }

      // Fare breakdowns are gathered per passenger: for "D" from the target departure and return
      // fares set by adjustMemberInfo, otherwise from the single price info, each via its
      // PTC_FareBreakdown node.
      EmsNode price_info = new EmsNode("PriceInfo");
      EmsNode ptc_fare_breakdowns = new EmsNode("PTC_FareBreakdowns");
      price_info.addChild(ptc_fare_breakdowns);

      for (int i = 0, l = getMemberInfosSize(); i < l; i++)
      {
         MobileBookingMemberInfo member_info = getMemberInfo(i);

         if (isDomestic())
         {
            if (member_info.getTargetDepartureInfo() != null)
            {
               // 去程
               EmsNode ptc_fare_breakdown = member_info.getTargetDepartureInfo().getNode().searchNodeByName("PTC_FareBreakdown");
               ptc_fare_breakdowns.addChild(ptc_fare_breakdown);
            }

            if (member_info.getTargetReturnInfo() != null)
            {
               // 回程
               EmsNode ptc_fare_breakdown = member_info.getTargetReturnInfo().getNode().searchNodeByName("PTC_FareBreakdown");
               ptc_fare_breakdowns.addChild(ptc_fare_breakdown);
            }
         }
         else
         {

            if (member_info.getPriceInfo() != null)
            {
               EmsNode ptc_fare_breakdown = member_info.getPriceInfo().getNode().searchNodeByName("PTC_FareBreakdown");
               ptc_fare_breakdowns.addChild(ptc_fare_breakdown);
            }
         }
      }

      xml += price_info.toString(false);

      EmsNode contact_info_list = new EmsNode("ContactInfoList");

      EmsNode contactInfo = new EmsNode("ContactInfo");

      contact_info_list.addChild(contactInfo);

      // For "D" the contact name and phones are sent blank and only the first contact's email is
      // filled. For other id codes both contacts are written in full, so both must be set first.
      if (isDomestic())
      {
         contactInfo.addChild("ContactName", "");
         contactInfo.addChild("ContactMobilePhone", "");
         contactInfo.addChild("ContactPhone", "");
      }
      else
      {
         contactInfo.addChild("ContactName", getContactInfo().getContact());
         contactInfo.addChild("ContactMobilePhone", mobilePhoneFormat(getContactInfo()));
         contactInfo.addChild("ContactPhone", telFormat(getContactInfo()));
      }

      contactInfo.addChild("Email", _contact_info.getEmail());

      if (isDomestic() == false)
      {
         contactInfo = new EmsNode("ContactInfo");

         contact_info_list.addChild(contactInfo);

         contactInfo.addChild("ContactName", _contact_info2.getContact());
         contactInfo.addChild("ContactMobilePhone", mobilePhoneFormat(_contact_info2));
         contactInfo.addChild("ContactPhone", telFormat(getContactInfo2()));
         contactInfo.addChild("Email", _contact_info2.getEmail());
      }

      xml += contact_info_list.toString(false);

      xml += "</BookData></Collection>";

      StringBuilder sb = new StringBuilder(xml);

      // log the request in chunks of 3000 characters
      if (sb.length() > 3000)
      {
         DebugLogger.println(TAG, "sb.length = " + sb.length());
         int N = sb.length() / 3000;

         for (int i = 0; i <= N; i++)
         {
            int max = 3000 * (i+1);
            if (max >= sb.length())
            {
               DebugLogger.println(TAG, "chunk " + i + " of " + N + ":" + sb.substring(3000 * i));
            }
            else
            {
               DebugLogger.println(TAG, "chunk " + i + " of " + N + ":" + sb.substring(3000 * i, 3000 * (i + 1)));
            }
         }
      }
      else
      {
         DebugLogger.println(TAG, sb.toString());
      }

      return xml;
   }

   /**
    * 依訂位代號 訂單成立(待確認)
    * <p>
    * Request Tag 請參考機票預留 Request Xml 格式 Response Tag 請參考機票預留 Response Xml 格式
    * 
    * @throws Exception
    */
   public String getHMWS17RequestXml() throws Exception
   {
      // Needs a pay code, a departure RBD attribute and, for a round trip, a selected return
      // flight with a non-empty RBD attribute. Unlike getHMWS37RequestXml, the RBD child element
      // is never used as a fallback here.
      if (null == _pay_cd)
      {
         throw new Exception("_pay_cd is null");
      }

      String xml = 
            "<Collection>" + 
                  "   <CMD>ADD</CMD>" + 
                  "   <TRIP_TYPE>" + getTripType() + "</TRIP_TYPE>" + 
                  "   <PAYCD>" + _pay_cd + "</PAYCD>" +
                  "  <CRN>" + _crn + "</CRN>" +
                  "   <PASSENGERLIST>";

      for (int i = 0; i < getMemberInfosSize(); i++)
      {
         MobileBookingMemberInfo info = getMemberInfo(i);
         xml += info.getHMWS17RequestXml();
      }

      EmsNode node = _selected_departure_flight;

      String start_rbd = node.getAttribute("RBD", "");

      if (start_rbd.trim().length() == 0)
      {
         throw new Exception(" _selected_departure_flight rbd is empty");
      }

      xml += "</PASSENGERLIST>" +
            "  <SEGMENTLIST> ";

      String dep_xml = "      <FLT_NO>" + node.getChildValue("FLT_NO") + "</FLT_NO>" +
            "       <DEPARTURECITY>" + node.getChildValue("DEPARTURECITY") + "</DEPARTURECITY>" +
            "       <ARRIVALCITY>" + node.getChildValue("ARRIVALCITY") + "</ARRIVALCITY>" +
            "       <FLT_DATE>" + node.getChildValue("FLT_DATE") + "</FLT_DATE>" +
            "       <RBD>" + node.getAttribute("RBD", "") + "</RBD>";

      String arr_xml = "";
      if (getContainsReturn())
      {
         if ((null == _selected_return_flight) || (_selected_return_flight.getChildSize() == 0))
         {
            throw new Exception(" _selected_departure_flight is empty");
         }

         node = _selected_return_flight;
         start_rbd = _selected_return_flight.getAttribute("RBD", "");

         if (start_rbd.trim().length() == 0)
            throw new Exception(" _selected_return_flight rbd is null or empty");

         arr_xml = arr_xml + "      <FLT_NO>" + node.getChildValue("FLT_NO") + "</FLT_NO>" +
               "       <DEPARTURECITY>" + node.getChildValue("DEPARTURECITY") + "</DEPARTURECITY>" +
               "      <ARRIVALCITY>" + node.getChildValue("ARRIVALCITY") + "</ARRIVALCITY>" +
               "      <FLT_DATE>" + node.getChildValue("FLT_DATE") + "</FLT_DATE>" +
               "      <RBD>" + start_rbd + "</RBD>";
      }

      xml += "<SEGMENT>" + dep_xml + "</SEGMENT>";
      if (arr_xml.length() != 0)
         xml += "<SEGMENT>" + arr_xml + "</SEGMENT>";

      xml += "  </SEGMENTLIST>" +
            "   <SSRNEEDINPUTLIST>";

      // Every passenger gets an SSR entry for each segment even when the code is blank, and each
      // entry embeds that segment's XML. SERIALNO repeats the passenger number.
      for (int i = 0; i < getMemberInfosSize(); i++)
      {
         MobileBookingMemberInfo info = getMemberInfo(i);

         xml += "    <SSRNEEDINPUT>" +
               "      <PASSENGERNO>" + (i + 1) + "</PASSENGERNO> " +
               "      <SERIALNO>" + (i + 1) + "</SERIALNO>" +
               "      <SSRCODE>" + info.getSsrCode(0) + "</SSRCODE>" +
               "      <SSRREMARK></SSRREMARK>" +
               "      <SEGMENTINPUT>" +
               dep_xml
               + "      </SEGMENTINPUT>" +
               "    </SSRNEEDINPUT>";

         if (getContainsReturn())
         {
            xml += "    <SSRNEEDINPUT>" +
                  "      <PASSENGERNO>" + (i + 1) + "</PASSENGERNO> " +
                  "      <SERIALNO>" + (i + 1) + "</SERIALNO>" +
                  "      <SSRCODE>" + info.getSsrCode(1) + "</SSRCODE>" +
                  "      <SSRREMARK></SSRREMARK>" +
                  "      <SEGMENTINPUT>" +
                  arr_xml
                  + "      </SEGMENTINPUT>" +
                  "    </SSRNEEDINPUT>";
         }
      }

      // Both contact records must be set; the phone field uses telFormat, while the mobile country
      // code and number are sent as separate fields.
      xml += "  </SSRNEEDINPUTLIST>" +
            "   <CREATEINFO>" +
            "     <CONTACT>" + getContactInfo().getContact() + "</CONTACT>" +
            "     <MPHONECNTY>" + getContactInfo().getMobileContury() + "</MPHONECNTY>" +
            "     <MOBILPHONE>" + getContactInfo().getMobilePhone() + "</MOBILPHONE>" +
            "     <PHONE>" + telFormat(getContactInfo()) + "</PHONE>" +
            "     <EMAIL>" + _contact_info.getEmail() + "</EMAIL>" +

            "     <CONTACT_1>" + getContactInfo2().getContact() + "</CONTACT_1>" +
            "     <MPHONECNTY_1>" + getContactInfo2().getMobileContury() + "</MPHONECNTY_1>" +
            "     <MOBILPHONE_1>" + getContactInfo2().getMobilePhone() + "</MOBILPHONE_1>" +
            "     <PHONE_1>" + telFormat(getContactInfo2()) + "</PHONE_1>" +
            "     <EMAIL_1>" + getContactInfo2().getEmail() + "</EMAIL_1>" +
            "   </CREATEINFO>" +
            " </Collection> ";

      return xml;
   }

   /**
    * 取機票資訊
    * 
    * @param aNode
    */
   public void read(EmsNode aNode)
   {
      // Reads a PNR reply: the PNR becomes the order number, and SEGMENTLIST must exist because
      // its size is read without a null check. Segments are appended to _flight_list, and the
      // ticket list and contact node are stored as they are.
      _order_no = aNode.getChildValue("PNR");

      EmsNode flight_list = aNode.getChild("SEGMENTLIST");
      int count = flight_list.getChildSize();

      for (int i = 0; i < count; i++)
      {
         _flight_list.add(flight_list.getChild(i));
      }

      _ticket_list = aNode.getChild("TICKETLIST");

      _contact_info_emsNode = aNode.getChild("CONTACTINFO");
   }

   /**
    * True only when the id code equals "D", ignoring case; the default "" gives false, and a null
    * code throws NullPointerException.
    */
   public boolean isDomestic()
   {
      return _selected_id_cd.equalsIgnoreCase(ID_CD_D);
   }

   public void setSelectedPriceInfo(Hashtable<String, Object> aHashtable)
   {
      _selected_price_info = aHashtable;
   }

   public Hashtable<String, Object> getSelectedPriceInfo()
   {
      return _selected_price_info;
   }

   /**
    * 取出稅費金額加總
    * 
    * @param aNode
    * @return
    * @throws Exception
    */
   public static float getTaxAmount(EmsNode aNode) throws Exception
   {
      // Adds up the TAXAMOUNT values of every child, skipping blank ones: 120, blank and 30.5 give
      // 150.5. A non-numeric amount throws NumberFormatException.
      if (null == aNode)
      {
         throw new Exception("aNode is null");
      }

      float rtn = 0;

      int count = aNode.getChildSize();

      for (int i = 0; i < count; i++)
      {
         EmsNode tax = aNode.getChild(i);

         if (tax.getChildValue("TAXAMOUNT", "").trim().length() != 0)
         {
            float amount = Float.parseFloat(tax.getChildValue("TAXAMOUNT", ""));

            rtn += amount;
         }
      }

      return rtn;
   }

   public void setPayType(String aValue)
   {
      _pay_cd = aValue;
   }

   public void setContactInfo(MobileBookingMemberInfo aObject)
   {
      _contact_info = aObject;
   }

   public void setContactInfo2(MobileBookingMemberInfo aObject)
   {
      _contact_info2 = aObject;
   }

   /**
    * Static and created on first use. new Handler() binds to the calling thread's Looper, so that
    * first call must come from a thread that has one.
    */
   private static Handler _handler = null;

   private static Runnable _runnable = null;

   public static void setHandler(Runnable aRunnable, long aDuration)
   {
      if (null == _handler)
      {
         _handler = new Handler();
      }

      // Only the first runnable stored here is ever posted or removed. A later call with a
      // different non-null runnable only decides between re-posting and cancelling that stored
      // one.
      if (_runnable == null)
      {
         _runnable = aRunnable;
      }

      // A null runnable cancels the pending run. A non-null one cancels and re-posts it,
      // restarting the delay of aDuration milliseconds.
      if (aRunnable == null)
      {
         _handler.removeCallbacks(_runnable);
         DebugLogger.println(TAG, "remove aRunnable");
      }
      else
      {
         // The duration is logged in whole seconds by integer division, so 90500 ms shows as 90s.
         DebugLogger.println(TAG, "setHandler post delay duration: " + aDuration / 1000 + "s");
         _handler.removeCallbacks(_runnable);
         _handler.postDelayed(_runnable, aDuration);
      }
   }

   public String getPayType()
   {
      return _pay_cd;
   }

   /**
    * Built as an EmsNode tree rather than by string concatenation: command, order number, id code
    * and token.
    */
   public String getHMWS38RequestXml()
   {
      EmsNode root = new EmsNode("Collection");
      root.addChild("CMD", "ADD");
      root.addChild("ORDERNO", _order_no);
      root.addChild("IDCD", getIDCD());
      root.addChild("TOKEN", _token);

      return root.toString(false);
   }

   /**
    * The order number is sent under the PNR tag, together with the pay code, token and the shared
    * CRN.
    */
   public String getHMWS18RequestXml()
   {
      EmsNode root = new EmsNode("Collection");
      root.addChild("CMD", "ADD");
      root.addChild("PNR", _order_no);
      root.addChild("PAYCD", _pay_cd);
      root.addChild("TOKEN", _token);
      root.addChild("CRN", _crn);

      return root.toString(false);
   }

   public String getHMWS25RequestXml()
   {
      EmsNode root = new EmsNode("Collection");
      root.addChild("CMD", "ADD");
      root.addChild("CRN", _crn);
      return root.toString(false);
   }

   /**
    * Stores the TOKEN child of the reply, or "" when it is absent.
    */
   public void setToken(EmsNode aEmsNode)
   {
      _token = aEmsNode.getChildValue("TOKEN", "");
   }

   public String getToken()
   {
      return _token;
   }

   /**
    * A null argument falls back to the first passenger record, which throws when the list is
    * empty. The passenger type picks the rule, while the birthday checked is the BIRTHDAY value of
    * the public emsNode field, measured against the return date for a round trip or the departure
    * date otherwise. An unparseable birthday makes getTimeStamp return null, and the following log
    * call throws.
    */
   public boolean verifyBirthday(MobileBookingMemberInfo aInfo)
   {
      if (null == aInfo)
      {
         aInfo = _member_infos.get(0);
      }

      String timestamp_string;

      if (getContainsReturn())
      {
         timestamp_string = getReturnDate();
      }
      else
      {
         timestamp_string = getDepartureDate();
      }

      Calendar birthday = getTimeStamp(emsNode.getChildValue("BIRTHDAY", ""));

      DebugLogger.println(TAG, "timestamp_string " + timestamp_string);

      DebugLogger.println(TAG, birthday.toString());

      DebugLogger.println(TAG, String.valueOf(birthday.getTimeInMillis()));

      // A CNN passenger passes only when the reference date minus 12 years is before the birthday
      // and the birthday is no later than the reference date minus 2 years; someone born exactly
      // 12 years before the reference fails, and one day later passes.
      if (MobileBookingDataInstance.PASSENGER_CNN == aInfo.getType())
      {
         Calendar timestamp = MobileBookingDataInstance.getTimeStamp(timestamp_string);
         timestamp.add(Calendar.YEAR, -12);
         DebugLogger.println(TAG, String.valueOf(timestamp.get(Calendar.YEAR)));
         if (birthday.getTimeInMillis() <= timestamp.getTimeInMillis())
         {
            DebugLogger.println(TAG,  MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_main_err_15));
            return false;
         }
         else
         {
            timestamp = MobileBookingDataInstance.getTimeStamp(timestamp_string);
            timestamp.add(Calendar.YEAR, -2);
            DebugLogger.println(TAG, String.valueOf(timestamp.get(Calendar.YEAR)));
            if (birthday.getTimeInMillis() > timestamp.getTimeInMillis())
            {
               DebugLogger.println(TAG,  MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_main_err_15));
               return false;
            }
         }
      }
      else if (MobileBookingDataInstance.PASSENGER_SRC == aInfo.getType() || MobileBookingDataInstance.PASSENGER_SRR == aInfo.getType())
      {
         Calendar timestamp = MobileBookingDataInstance.getTimeStamp(timestamp_string);
         timestamp.add(Calendar.YEAR, -65);
         // Seniors (SRC, SRR) pass only if born on or before the reference date minus 65 years.
         if (birthday.getTimeInMillis() > timestamp.getTimeInMillis())
         {
            DebugLogger.println(TAG,  MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_main_err_16));
            return false;
         }
      }
      else
      {
         // Every other type fails when born after the reference date minus 12 years; a birthday
         // exactly 12 years earlier passes.
         Calendar timestamp = MobileBookingDataInstance.getTimeStamp(timestamp_string);
         timestamp.add(Calendar.YEAR, -12);
         DebugLogger.println(TAG, String.valueOf(timestamp.get(Calendar.YEAR)));
         DebugLogger.println(TAG, String.valueOf(timestamp.getTimeInMillis()));

         if (birthday.after(timestamp))
         {
            DebugLogger.println(TAG, "must be over than 12");
            DebugLogger.println(TAG, "birthday:" + birthday.toString());
            DebugLogger.println(TAG, "calendar:" + timestamp.toString());
            return false;
         }
      }

      return true;
   }

   public ArrayList<String> getCalendarX()
   {
      return _calendar_x;
   }

   public ArrayList<String> getCalendarY()
   {
      return _calendar_y;
   }

   public static void specialPrice(boolean aValue)
   {
      _sepcial_price = aValue;
   }

   public static boolean specialPrice()
   {
      return _sepcial_price;
   }

   /**
    * True when either endpoint code is KNH or MZG, ignoring case; a null airport code throws.
    */
   public boolean isIsland()
   {

      return _departure_airport_code.equalsIgnoreCase("KNH")
            || _departure_airport_code.equalsIgnoreCase("MZG")
            || _arrival_airport_code.equalsIgnoreCase("KNH")
            || _arrival_airport_code.equalsIgnoreCase("MZG");
   }

   /**
    * True only when every passenger record is a member and every passenger's target fares are
    * free: the departure target price must be the string "0", and the return target must be absent
    * or also "0". The test is a string comparison, so "0.0" does not count. Each record needs a
    * non-null target departure fare. An empty passenger list gives true, since all three counts
    * are 0.
    */
   public boolean isFree()
   {
      int member_count = 0;
      int free_count = 0;
      int size = _member_infos.size();
      for (int i = 0; i < size; i++)
      {
         MobileBookingMemberInfo info = _member_infos.get(i);
         if (info.isMember())
         {
            member_count++;
         }

         if (info.getTargetDepartureInfo().getPrice().equals("0"))
         {
            if (info.getTargetReturnInfo() != null)
            {
               if (info.getTargetReturnInfo().getPrice().equals("0"))
               {
                  free_count++;
               }
            }
            else
            {
               free_count++;
            }
         }
      }

      DebugLogger.println(TAG, "member_count: " + member_count);
      DebugLogger.println(TAG, "free_count: " + free_count);

      return size == member_count
            && size == free_count;
   }

   /**
    * Request with only the INQ command.
    */
   public String getHMWS44RequestXml()
   {
      EmsNode root = new EmsNode("Collection");
      root.addChild("CMD", "INQ");

      return root.toString(false);
   }
}
