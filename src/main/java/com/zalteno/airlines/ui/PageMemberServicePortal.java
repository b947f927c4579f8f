package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.logic.PageController;
import com.zalteno.airlines.model.TnaMemberService;
import com.zalteno.airlines.model.TnaMemberServiceMemberInfo;
import com.zalteno.airlines.model.TnaMemberServiceMile;
import com.zalteno.airlines.model.TnaMemberServicePnr;
import com.zalteno.airlines.model.TnaMemberServicePnrFlightData;
import com.zalteno.airlines.model.TnaMemberServicePnrTicketData;
import com.zalteno.airlines.model.TnaMemberServiceTicket;
import com.zalteno.airlines.model.TnaMemberServiceTicketData;
import com.zalteno.airlines.service.MemberServiceServer;
import com.zalteno.airlines.ui.component.FlightTimetableDatePickerDialog;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.StringUtils;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;
import com.zalteno.tna.xmlparser.TnaMemberServiceMemberInfoParser;
import com.zalteno.tna.xmlparser.TnaMemberServiceMileParser;
import com.zalteno.tna.xmlparser.TnaMemberServiceParser;
import com.zalteno.tna.xmlparser.TnaMemberServicePnrParser;
import com.zalteno.tna.xmlparser.TnaMemberServiceTicketParser;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Acts as the click listener for the five bottom-bar buttons and the shared action button. Screen
 * controllers register their own inner views with themselves, so only those six views ever reach
 * this class's onClick.
 */
public class PageMemberServicePortal extends MisAndroidPage
implements View.OnClickListener
{
   /**
    * Log tag used by the login controller's click logging.
    */
   private final static String TAG = "PageMemberServicePortal";
   /**
    * Title bar label, looked up in onPageOpened; every screen switch rewrites its text.
    */
   private
   TextView _title_label = null;
   /**
    * Container holding exactly one screen at a time: each switch calls removeAllViews before
    * adding the new layout.
    */
   private ViewGroup _body       = null;

   /**
    * Bottom navigation buttons, looked up and wired in onPageOpened and routed by the page-level
    * onClick.
    */
   private ImageButton _more;
   private ImageButton _timetable;
   private ImageButton _flight_status;
   private ImageButton _my_travel;
   private ImageButton _member_service;

   /**
    * Shared title-bar button whose role changes per screen: "log out" on the menu, "search" on the
    * PNR and ticket forms, hidden elsewhere. Its clicks are forwarded to whichever controller is
    * current.
    */
   private Button      _action_button = null;

   /**
    * Parsed login reply. It is assigned before the login request is sent and set back to null on a
    * login error, on log out and when backing out of the login screen. Member info, mileage and
    * the card-based PNR and ticket requests read the card number from it, so they need a
    * successful login first.
    */
   private TnaMemberService _data = null;

   /**
    * Controller for the menu screen. It must be built only after switchToPageMenu has added the
    * menu layout, because it finds its four buttons through the activity.
    */
   private class PageMenuController extends PageController {

      private Button _member_info = null;
      private Button _mile        = null;
      private Button _pnr         = null;
      private Button _ticket      = null;

      PageMenuController(Context aContext) {
         super(aContext);

         _member_info = (Button) getActivity().findViewById(R.id.member_info);
         _mile        = (Button) getActivity().findViewById(R.id.mile);
         _pnr         = (Button) getActivity().findViewById(R.id.pnr);
         _ticket      = (Button) getActivity().findViewById(R.id.ticket);

         _member_info.setOnClickListener(this);
         _mile.setOnClickListener(this);
         _pnr.setOnClickListener(this);
         _ticket.setOnClickListener(this);

         // switchToPageMenu hides the action button just before it builds this controller, so this
         // line is what leaves it visible as the log out button.
         _action_button.setVisibility(View.VISIBLE);
         _action_button.setText(getI18nResourceString(R.string.command_log_out));
      }

      @Override
      public void onClick(View aView) {
         // The action button arrives here through the page's onClick forwarding; the menu buttons
         // arrive directly because they are registered to this controller.
         if(aView == _action_button) {
            // false skips the "logged out" notification dialog.
            doLogOut(false);
         } else
         if(aView == _member_info) {
            doQueryMemberInfo();
         } else
         if(aView == _mile) {
            doQueryMile();
         } else
         if(aView == _pnr) {
            // A null argument opens the empty query form rather than a result screen; the same
            // holds for the ticket call below.
            switchToPagePnr(null);
         } else
         if(aView == _ticket) {
            switchToPageTicket(null);
         }
      }
      
      public void switchToPage() {
         
      }  
   }

   /**
    * Controller for the login screen: its constructor builds the form, and a login click sends the
    * credentials and opens the menu on success.
    */
   private class PageLoginController extends PageController implements CompoundButton.OnCheckedChangeListener {
      
      private RadioButton _cardno = null;
      private RadioButton _pinno  = null;

      private EditText    _account = null;
      private EditText    _passwd  = null;

      PageLoginController(Context aContext) {
         super(aContext);
         // Inflating the layout here must come before any field lookup, since bindView finds views
         // through the activity.
         switchToPage();
      }

      @Override
      public void onClick(View aView) {
         DebugLogger.println(TAG, "aView.getId(): " + aView.getId());
         if(aView.getId() == R.id.login_button) {
            // The server is a singleton shared by every query on this page, and finishedCallback
            // is a static field, so only the most recently installed callback is run.
            final MemberServiceServer server =  MemberServiceServer.instance();

            // Dismissing the loading dialog runs this runnable, which cancels the request in
            // flight.
            LoadingDialog.showDialog(getActivity(), new Runnable() {
               @Override
               public void run() {
                  server.cancel();
               }
            });

            // Installed before doQuery so the reply finds it. It touches views, so it hands its
            // work to runOnUiThread.
            MemberServiceServer.finishedCallback =
            new Runnable() {
               @Override
               public void run() {
                  Runnable run_in_ui_thread = new Runnable() {
                     @Override
                     public void run() {
                        DebugLogger.println("member_service", "finishedCallback");
                        // By now the parser has filled _data. Any msg other than "ok" (case
                        // ignored) shows rmk as an error and drops _data, so the page still counts
                        // as logged out.
                        if(_data.getMsg().equalsIgnoreCase("ok") == false) {
                           new DialogNotification(_data.getRmk(), MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
                           LoadingDialog.hideDialog();
                           _data = null;
                        } else {
                           // On success the menu is built before the loading dialog is hidden.
                           switchToPageMenu();
                           LoadingDialog.hideDialog();
                        }
                     }
                  };

                  getActivity().runOnUiThread(run_in_ui_thread);
               }
            };

            // _data is non-null from here on while the request runs; only the reply handling
            // decides whether it stays set.
            _data = new TnaMemberService();
            TnaMemberServiceParser  parser = new TnaMemberServiceParser();
            parser.setData(_data);

            try {
               Hashtable<String,String> params = new Hashtable<String, String>();

               // The request is built from the radio button and text fields at click time, and the
               // plain XML string is what goes into the xmlData parameter.
               String xml_data = getRequestString();
               String encoded = URLEncoder.encode(xml_data, "UTF-8");
               params.put("xmlData", xml_data);

               DebugLogger.println("member_service", "start login");
               server.doQuery(params, parser);

            } catch(Throwable aThrowable) {
               // Any failure while building or sending is only printed; no error is shown to the
               // user.
               aThrowable.printStackTrace();
            }
         } else
         if(aView.getId() == R.id.sign_up_button) {
            // Sign-up and forgotten-password open separate pages instead of swapping screens
            // inside this one.
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_NOTICE, false);
         } else
         if(aView.getId() == R.id.forget_password_button) {
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_FORGET_PASSWORD, false);
         }
      }

      /**
       * Required by the listener interface; changing the radio selection changes nothing until
       * getRequestString reads isChecked.
       */
      @Override
      public void onCheckedChanged(CompoundButton aCompoundButton, boolean b) {
      }

      /**
       * Builds the login screen: a full-size layout with 50 dp top padding replaces the body, the
       * shared action button is hidden because the form has its own login button, and the form's
       * three buttons are wired to this controller.
       */
      public void switchToPage() {
         _title_label.setText(getI18nResourceString(R.string.member_service_title));

         LinearLayout view = (LinearLayout)
            getActivity().getLayoutInflater().inflate (R.layout.app_member_service_login_new, null);

         ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT);

         view.setLayoutParams(param);

         // getPixel converts 50 dp to pixels for the current screen; at density 2.0 that is 100
         // px.
         view.setPadding(0,getPixel(50),0,0);

         _body.removeAllViews();
         _body.addView(view);
         _action_button.setVisibility(View.GONE);

         Button login = (Button) view.findViewById(R.id.login_button);
         login.setOnClickListener(this);

         Button sign_up = (Button) view.findViewById(R.id.sign_up_button);
         sign_up.setOnClickListener(this);

         Button forget_password = (Button) view.findViewById(R.id.forget_password_button);
         forget_password.setOnClickListener(this);

         bindView();
      }
      /**
       * Looks up the form fields through the activity, which works only because switchToPage has
       * already added the layout to the body. The radio buttons are null-checked, but the contact
       * view is used directly.
       */
      private void bindView() {
         _cardno  = (RadioButton) getActivity().findViewById(R.id.cardno);
         _pinno   = (RadioButton) getActivity().findViewById(R.id.pinno);

         _account = (EditText) getActivity().findViewById(R.id.account);
         _passwd  = (EditText) getActivity().findViewById(R.id.passwd);

         if(_cardno != null) {
            _cardno.setOnCheckedChangeListener(this);
         }

         if(_pinno != null) {
            _pinno.setOnCheckedChangeListener(this);
         }

         View contact_phone_number = getActivity().findViewById(R.id.contact_phone_number);

         contact_phone_number.setOnClickListener(
            new View.OnClickListener() {
               @Override
               public void onClick(View aView) {
                  // Builds a "tel:" URI from the contact number string resource; ACTION_CALL asks
                  // the system to place the call rather than only open the dialer.
                  String uri = "tel:" + getActivity().getString(R.string.member_service_contact_phone);
                  Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                  getActivity().startActivity(intent);
               }
            }
         );
      }

      /**
       * FUNCTION is CARDNO when the card radio is checked and PID otherwise. The account text goes
       * into FQCARDNO or PIDNO to match, and the other element is empty. For example, with the
       * card radio checked and account text A1<2, FQCARDNO holds A1&lt;2 and PIDNO is empty.
       */
      public String getRequestString() {
         String request_string = "";
         request_string = "<Collection> " +
                          "<CMD>INQ</CMD>" +
                          "<LANGUAGE>" + Util.getTNALanguageCode() + "</LANGUAGE>" +
                          "<FUNCTION>" + (_cardno.isChecked()?"CARDNO":"PID") + "</FUNCTION>" +
                          "<FQCARDNO>" + escapeXmlText(_cardno.isChecked()?_account.getText():"")    + "</FQCARDNO>" +
                          "<PIDNO>" + escapeXmlText(_cardno.isChecked()?"":_account.getText())     + "</PIDNO>" +
                          "<PASSWD>" + escapeXmlText(_passwd.getText())     + "</PASSWD>" +
                          "</Collection> ";
         return request_string;
      }
   }

   /**
    * Controller for the member info screen. It only supplies the request XML; its onClick ignores
    * clicks because the action button is hidden on that screen.
    */
   private class PageMemberInfoController extends PageController {
      protected PageMemberInfoController(Context aContext) {
         super(aContext);
      }

      public void onClick(View aView) {
      }

      /**
       * Reads the card number from _data, so this must only run after a successful login.
       */
      public String getRequestString() {
         String request_string = "";
         request_string = "<Collection> " +
                          "<CMD>INQ</CMD>" +
                          "<LANGUAGE>" + Util.getTNALanguageCode() + "</LANGUAGE>" +
                          "<FQCARDNO>" + _data.getFqcardno() + "</FQCARDNO>" +
                          "</Collection> ";
         return request_string;
      }

      public void switchToPage() {
         
      }  
   }

   /**
    * Controller for the mileage screen, with the same shape as the member info controller.
    */
   private class PageMileController extends PageController {
      protected PageMileController(Context aContext) {
         super(aContext);
      }

      public void onClick(View aView) {
      }

      /**
       * Sends the same request as member info; the two differ only in which parser reads the
       * reply.
       */
      public String getRequestString() {
         String request_string = "";
         request_string = "<Collection> " +
                          "<CMD>INQ</CMD>" +
                          "<LANGUAGE>" + Util.getTNALanguageCode() + "</LANGUAGE>" +
                          "<FQCARDNO>" + _data.getFqcardno() + "</FQCARDNO>" +
                          "</Collection> ";
         return request_string;
      }

      public void switchToPage() {
         
      }  
   }

   /**
    * Controller for the PNR query form. It tracks the selected query mode, opens a date picker on
    * the flight date field, and submits the search from the action button.
    */
   private class PagePnrController extends PageController {
      /**
       * Query mode sent as FUNCTION: "FLIGHTNO" or "PNR", switched by the two tab buttons.
       */
      private String _function = null;

      private ViewGroup      _by_flight = null;
      private ViewGroup      _by_pnr    = null;

      private Button         _query_by_flight = null;
      private Button         _query_by_pnr    = null;

      private TextView       _pnr = null;
      private TextView       _flightdate = null;
      private TextView       _flightnumber = null;

      private TextView       _lastname = null;
      private TextView       _firstname = null;

      /**
       * Must be built after switchToPagePnr(null) has added the form, since every field is found
       * through the activity.
       */
      PagePnrController(Context aContext) {
         super(aContext);

         _function = "FLIGHTNO";

         _query_by_flight = (Button) getActivity().findViewById(R.id.query_by_flight);
         _query_by_pnr    = (Button) getActivity().findViewById(R.id.query_by_pnr);

         _by_flight = (ViewGroup) getActivity().findViewById(R.id.by_flight);
         _by_pnr = (ViewGroup) getActivity().findViewById(R.id.by_pnr);

         _pnr          = (TextView) getActivity().findViewById(R.id.pnr);

         // The PNR field is forced to upper case and capped at 6 characters.
         _pnr.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});

         _flightdate   = (TextView) getActivity().findViewById(R.id.flightdate);
         _flightnumber = (TextView) getActivity().findViewById(R.id.flightnumber);

         // The name fields are looked up even in logged-in mode, where they are only set to GONE,
         // so they still exist and the lookups succeed.
         _lastname = (TextView) getActivity().findViewById(R.id.lastname);
         _firstname = (TextView) getActivity().findViewById(R.id.firstname);

         _lastname.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

         _firstname.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

         // Fills the date field with today's date as year-MM-dd. The calendar month is 0-based, so
         // index 2 becomes 3 and prints as 03; day 5 prints as 05.
         if(_flightdate != null) {
            _flightdate.setClickable(true);
            _flightdate.setOnClickListener(this);
            Calendar calendar = Calendar.getInstance();
            int year            = calendar.get(Calendar.YEAR);
            int month           = calendar.get(Calendar.MONTH) + 1;
            int date            = calendar.get(Calendar.DAY_OF_MONTH);

            // A "00" pattern pads month and day to two digits.
            DecimalFormat df           = (DecimalFormat) NumberFormat.getInstance();
            df.applyPattern("00");
            String date_str = year + "-" + df.format(month) + "-" + df.format(date);
            _flightdate.setText(date_str);

            // On ACTION_DOWN the current field text is split on "-" into year, month and day, so
            // the field must always hold that three-part format; the month is turned back to
            // 0-based for the picker. Returning true consumes the touch, which is why the click
            // branch for this field does nothing.
            _flightdate.setOnTouchListener(
               new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                     boolean condition = false;
                     if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        String[] date_token = _flightdate.getText().toString().split("-");

                        int year  = Integer.parseInt(date_token[0]);
                        int month = Integer.parseInt(date_token[1])-1;
                        int day   = Integer.parseInt(date_token[2]);

                        DatePickerDialog.OnDateSetListener latter_date_listener =
                        new DatePickerDialog.OnDateSetListener() {
                           @Override
                           public void onDateSet(DatePicker aDatePicker, int aYear, int aMonth, int aDay) {
                              DecimalFormat df           = (DecimalFormat) NumberFormat.getInstance();
                              df.applyPattern("00");
                              String date_str = aYear + "-" + df.format(aMonth+1) + "-" + df.format(aDay);
                              _flightdate.setText(date_str);
                           }
                        };

                        FlightTimetableDatePickerDialog date_picker_dialog =
                        new FlightTimetableDatePickerDialog(getActivity(),
                                                            latter_date_listener,
                                                            year, month, day);

                        // Besides the initial date from the field, the dialog receives yesterday's
                        // year, 0-based month and day through its setters.
                        Calendar minus = Calendar.getInstance();
                        minus.add(Calendar.DATE, -1);

                        date_picker_dialog.setYear(minus.get(Calendar.YEAR));
                        date_picker_dialog.setMonth(minus.get(Calendar.MONTH));
                        date_picker_dialog.setDay(minus.get(Calendar.DATE));

                        date_picker_dialog.show();

                        condition = true;
                     }

                     return condition;
                  }
               }
            );
         }

         // Each view is wired only if the layout contains it.
         if(_query_by_flight != null) {
            _query_by_flight.setOnClickListener(this);
         }

         if(_query_by_pnr != null) {
            _query_by_pnr.setOnClickListener(this);
         }

         if(_by_flight    != null) {
            _by_flight.setOnClickListener(this);
         }

         if(_by_pnr       != null) {
            _by_pnr.setOnClickListener(this);
         }
      }

      /**
       * The tab buttons switch the visible input group and the FUNCTION value; the action button,
       * forwarded by the page, submits the search.
       */
      public void onClick(View aView) {
         if(_query_by_flight == aView) {
            // Flight mode: show the date and number inputs, hide the PNR input, and highlight the
            // flight tab in blue with white text.
            _by_flight.setVisibility(View.VISIBLE);
            _by_pnr.setVisibility(View.GONE);

            _function = "FLIGHTNO";
            _query_by_flight.setBackgroundResource(R.drawable.my_upbutton_blue);
            _query_by_flight.setTextColor(Color.WHITE);

            _query_by_pnr.setBackgroundResource(R.drawable.my_upbutton_w);
            _query_by_pnr.setTextColor(Color.BLACK);
         } else
         if(_flightdate == aView) {

         } else
         if(_query_by_pnr == aView) {
            // PNR mode mirrors the flight branch, with the highlight moved to the PNR tab.
            _by_flight.setVisibility(View.GONE);
            _by_pnr.setVisibility(View.VISIBLE);

            _function = "PNR";
            _query_by_flight.setBackgroundResource(R.drawable.my_upbutton_w);
            _query_by_flight.setTextColor(Color.BLACK);

            _query_by_pnr.setBackgroundResource(R.drawable.my_upbutton_blue);
            _query_by_pnr.setTextColor(Color.WHITE);
         } else
         if(_action_button == aView) {
            // A new model and parser are made for each search. They are final so the callback can
            // read the reply, which is passed to the result screen rather than kept in _data.
            final TnaMemberServicePnr       data = new TnaMemberServicePnr();
            final TnaMemberServicePnrParser parser = new TnaMemberServicePnrParser();
            final MemberServiceServer server =  MemberServiceServer.instance();
            parser.setData(data);

            MemberServiceServer.finishedCallback =
            new Runnable() {
               @Override
               public void run() {
                  Runnable run_in_ui_thread = new Runnable() {
                     @Override
                     public void run() {
                        DebugLogger.println("member_service", "finishedCallback");
                        // An error reply hides the loading dialog first and then shows rmk,
                        // leaving the form in place for another try.
                        if(data.getMsg().equalsIgnoreCase("ok") == false) {
                           LoadingDialog.hideDialog();
                           new DialogNotification(data.getRmk(), MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
                        } else {
                           switchToPagePnr(data);
                           LoadingDialog.hideDialog();
                        }
                     }
                  };

                  getActivity().runOnUiThread(run_in_ui_thread);
               }
            };

            LoadingDialog.showDialog(getActivity(), new Runnable() {
               @Override
               public void run() {
                  server.cancel();
               }
            });

            try {
               Hashtable<String,String> params = new Hashtable<String, String>();
               String msg = getRequestString();
               // A null request means validation failed and an alert is already showing, so only
               // the loading dialog needs closing.
               if(msg == null) {
                  LoadingDialog.hideDialog();
               } else {
                  String encoded = URLEncoder.encode(msg, "UTF-8");

                  params.put("xmlData", msg);
                  DebugLogger.println("member_service", "start pnr");
                  DebugLogger.println("member_service", msg);

                  // In direct mode (show_target 1) the shared server is pointed at a different
                  // service address before the query is sent.
                  if(1 == show_target) {
                     MemberServiceServer.setUrl("http://members.example:8080/app/HM/HMWS41.asmx");
                  }

                  server.doQuery(params, parser);
               }
            } catch(Throwable aThrowable) {
               aThrowable.printStackTrace();
            }
         }
      }

      /**
       * Returns the request XML, or null after showing an alert when a direct-mode name check
       * fails.
       */
      public String getRequestString() {
         String request_string = "";
         // Direct mode has no login, so both name fields are required; each blank field (after
         // trimming) adds its own message line.
         if(1 == show_target) {
            StringBuilder sb = new StringBuilder();
            String lastname = _lastname.getText().toString();
            String firstname = _firstname.getText().toString();
            if(lastname.trim().length() == 0) {
                  sb.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_34 ));
            }

            if(firstname.trim().length() == 0) {
                  sb.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_35 ));
            }

            // The first pass sets eng_mix if any character of the combined name passes
            // StringUtils.isAlpha.
            String fullname = lastname + firstname;
            boolean eng_mix = false;
            int l = fullname.length();
            for( int i = 0 ; i < l ; i ++ ) {
                  char c = fullname.charAt( i );
                  if( StringUtils.isAlpha( c )){
                     eng_mix = true;
                  }
            }

            // The second pass adds err_33 at most once. With eng_mix set, any character that
            // isAlpha rejects fails; without it, any character that isChinese rejects fails. So
            // the name must be all isAlpha characters, or contain none of them and be all
            // isChinese characters.
            for( int i = 0 ; i < l ; i ++ ) {
                  char c = fullname.charAt( i );
                  if( !eng_mix || !StringUtils.isAlpha( c )) {
                     if( eng_mix && StringUtils.isChinese( c )) {
                        sb.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_33 ));
                        break;
                     }
                     else if( !StringUtils.isChinese( c )) {
                        sb.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_33 ));
                        break;
                     }
                  }
            }

            // All collected messages are shown together in one alert whose OK button only closes
            // it, and null tells onClick not to query.
            if( sb.length() != 0 ) {
               new AlertDialog.Builder(getActivity())
                     .setMessage(sb.toString() )
                     .setPositiveButton(getActivity().getString( R.string.command_ok),
                           new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                              }
                           }).show();
               return null;
            }

            // Direct mode sends the names plus all of PNR, flight date and flight number whatever
            // the mode; FUNCTION tells the server which of them to use.
            request_string = "<Collection>" +
                             "<CMD>INQ</CMD>" +
                             "<LANGUAGE>" + Util.getTNALanguageCode() + "</LANGUAGE>" +
                             "<LASTNAME>" + escapeXmlText(_lastname.getText())     + "</LASTNAME>" +
                             "<FIRSTNAME>" + escapeXmlText(_firstname.getText())     + "</FIRSTNAME>" +
                             "<FUNCTION>" + _function       + "</FUNCTION>" +
                             "<PNR>" +  escapeXmlText(_pnr.getText()) + "</PNR>" +
                             "<FLIGHTDATE>" +  escapeXmlText(_flightdate.getText()) + "</FLIGHTDATE>" +
                             "<FLIGHTNUMBER>" +  escapeXmlText(_flightnumber.getText()) + "</FLIGHTNUMBER>" +
                             "</Collection>";
         } else {
            // Logged-in mode sends the card number from _data in place of the names.
            request_string = "<Collection>" +
                             "<CMD>INQ</CMD>" +
                             "<LANGUAGE>" + Util.getTNALanguageCode() + "</LANGUAGE>" +
                             "<FUNCTION>" + _function       + "</FUNCTION>" +
                             "<FQCARDNO>" + _data.getFqcardno() + "</FQCARDNO>" +
                             "<PNR>" +  escapeXmlText(_pnr.getText()) + "</PNR>" +
                             "<FLIGHTDATE>" +  escapeXmlText(_flightdate.getText()) + "</FLIGHTDATE>" +
                             "<FLIGHTNUMBER>" +  escapeXmlText(_flightnumber.getText()) + "</FLIGHTNUMBER>" +
                             "</Collection>";
         }
         return request_string;
      }
      
      public void switchToPage() {
         
      }  

   }

   /**
    * Controller for the ticket query form. It registers no views of its own, so the only click
    * that reaches its onClick is the forwarded action button.
    */
   private class PageTicketController extends PageController {

      private EditText _lastname = null;
      private EditText _firstname = null;
      private TextView _ticketnumber = null;

      /**
       * Must be built after switchToPageTicket(null) has added the form; the name fields exist,
       * and may only be hidden, in both modes.
       */
      PageTicketController(Context aContext) {
         super(aContext);
         _ticketnumber = (TextView) getActivity().findViewById(R.id.ticketnumber);

         _lastname = (EditText) getActivity().findViewById(R.id.lastname);
         _firstname = (EditText) getActivity().findViewById(R.id.firstname);

         _lastname.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
         _firstname.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
      }

      public void onClick(View aView) {
         // Runs the same request cycle as the PNR search: new model and parser, callback
         // installed, cancellable loading dialog, then doQuery.
         final TnaMemberServiceTicket data = new TnaMemberServiceTicket();
         final TnaMemberServiceTicketParser  parser = new TnaMemberServiceTicketParser();
         final MemberServiceServer server =  MemberServiceServer.instance();
         parser.setData(data);

         MemberServiceServer.finishedCallback =
         new Runnable() {
            @Override
            public void run() {
               Runnable run_in_ui_thread = new Runnable() {
                  @Override
                  public void run() {
                     DebugLogger.println("member_service", "finishedCallback");
                     // An error reply keeps the form and shows rmk; success replaces the form with
                     // the ticket result screen.
                     if(data.getMsg().equalsIgnoreCase("ok") == false) {
                        LoadingDialog.hideDialog();
                        new DialogNotification(data.getRmk(), MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
                     } else {
                        switchToPageTicket(data);
                        LoadingDialog.hideDialog();
                     }
                  }
               };

               getActivity().runOnUiThread(run_in_ui_thread);
            }
         };

         LoadingDialog.showDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
               server.cancel();
            }
         });
         try {
            Hashtable<String,String> params = new Hashtable<String, String>();

            String msg = getRequestString();
            // Null means the name check failed and its alert is already up.
            if(msg == null) {
               LoadingDialog.hideDialog();
            } else {
               String encoded = URLEncoder.encode(msg, "UTF-8");
               params.put("xmlData", msg);
               DebugLogger.println("member_service", "start ticket");
               DebugLogger.println("member_service", msg);
               // In direct mode (show_target 2) the shared server is pointed at a different
               // service address before the query.
               if(2 == show_target) {
                  MemberServiceServer.setUrl("http://members.example:8080/app/HM/HMWS42.asmx");
               }

               server.doQuery(params, parser);
            }
         } catch(Throwable aThrowable) {
            aThrowable.printStackTrace();
         }

      }

      /**
       * The request starts with the common CMD and LANGUAGE header, then adds either the names or
       * the card number along with the ticket number, and is closed at the end; it returns null if
       * validation fails.
       */
      public String getRequestString() {
         String request_string = "<Collection>" +
                                 "<CMD>INQ</CMD>" +
                                 "<LANGUAGE>" + Util.getTNALanguageCode() + "</LANGUAGE>";
         if(2 == show_target) {

            // Same name rules as the PNR form: both names non-blank, and the combined name all
            // isAlpha characters or else all isChinese characters.
            StringBuilder sb = new StringBuilder();
            String lastname = _lastname.getText().toString();
            String firstname = _firstname.getText().toString();
            if(lastname.trim().length() == 0) {
               sb.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_34 ));
            }

            if(firstname.trim().length() == 0) {
               sb.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_35 ));
            }

            String fullname = lastname + firstname;
            boolean eng_mix = false;
            int l = fullname.length();
            for( int i = 0 ; i < l ; i ++ ) {
               char c = fullname.charAt( i );
               if( StringUtils.isAlpha( c )){
                  eng_mix = true;
               }
            }

            for( int i = 0 ; i < l ; i ++ ) {
               char c = fullname.charAt( i );
               if( !eng_mix || !StringUtils.isAlpha( c )) {
                  if( eng_mix && StringUtils.isChinese( c )) {
                     sb.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_33 ));
                     break;
                  }
                  else if( !StringUtils.isChinese( c )) {
                     sb.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_33 ));
                     break;
                  }
               }
            }

            if( sb.length() != 0 ) {
               new AlertDialog.Builder(getActivity())
                     .setMessage(sb.toString() )
                     .setPositiveButton(getActivity().getString( R.string.command_ok),
                           new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                              }
                           }).show();
               return null;
            }

            // The names sent are the same strings that were checked above, escaped for XML.
            request_string = request_string +
                             "<LASTNAME>" + escapeXmlText(lastname) + "</LASTNAME>" +
                             "<FIRSTNAME>" + escapeXmlText(firstname) + "</FIRSTNAME>" +
                             "<TICKETNUMBER>" + escapeXmlText(_ticketnumber.getText()) + "</TICKETNUMBER>";
         } else {
            // Logged-in mode takes the card number from _data, so this path requires a completed
            // login.
            request_string = request_string +
                             "<FQCARDNO>" + _data.getFqcardno() + "</FQCARDNO>" +
                             "<TICKETNUMBER>" + escapeXmlText(_ticketnumber.getText()) + "</TICKETNUMBER>";
         }
         request_string = request_string + "</Collection>";
         return request_string;
      }
      
      public void switchToPage() {
         
      }  
   }

   /**
    * The view id and page type are passed unchanged to MisAndroidPage.
    */
   public PageMemberServicePortal(int aViewID, int aPageType) {
      super(aViewID, aPageType);
   }

   /**
    * Controller of the screen now shown. The page's onClick forwards to it, and onPageBack uses
    * its type to decide where back goes.
    */
   PageController _controller = null;

   public void onInitPage() {

   }

   /**
    * Back has three outcomes. From login it drops _data and closes the page. From the menu, or
    * from any screen in direct mode, it runs the default back and resets show_target to 0. From
    * any other screen it returns to the menu; for example, on the mileage result with show_target
    * 0, back shows the menu.
    */
   public void onPageBack() {
      LoadingDialog.hideDialog();

      if(_controller instanceof PageLoginController) {
         _data = null;
         MisPageContainer.instance().closeCurrentPage(false);
      } else
      if(_controller instanceof PageMenuController || show_target != 0) {
         super.onPageBack();
         show_target = 0;
      } else {
         switchToPageMenu();
      }

   }

   /**
    * Looks up the shared views, wires the bottom bar and action button to this page, picks the
    * first screen, shows the unread badge, and finally jumps to a direct-mode form if one was
    * requested.
    */
   @Override
   public void onPageOpened() {
      try {
         _more    = (ImageButton) getActivity().findViewById(R.id.bottom_button_more);
         _timetable    = (ImageButton) getActivity().findViewById(R.id.bottom_button_timetable);
         _flight_status = (ImageButton) getActivity().findViewById(R.id.bottom_button_flight_status);
         _member_service = (ImageButton) getActivity().findViewById(R.id.bottom_button_mobile_check_in);
         _my_travel       = (ImageButton) getActivity().findViewById(R.id.bottom_button_promotion);

         _more.setOnClickListener(this);
         _timetable.setOnClickListener(this);
         _flight_status.setOnClickListener(this);
         _member_service.setOnClickListener(this);
         _my_travel.setOnClickListener(this);

         _title_label = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
         _title_label.setText(getI18nResourceString(R.string.member_service_title));

         _action_button = (Button) getActivity().findViewById(R.id.comfirm);
         _action_button.setText(getI18nResourceString(R.string.page_login_title));

         _body = (ViewGroup) getActivity().findViewById(R.id.body);

         _action_button.setOnClickListener(this);

         // The menu is shown only when a login reply exists and show_target is non-zero; otherwise
         // a fresh login screen is built. A non-zero show_target then replaces either screen with
         // the requested form below.
         if(_data == null || show_target == 0) {
            _controller = new PageLoginController(getActivity());
         } else {
            switchToPageMenu();
         }


         adjustUIView();

         showNotificationBadge();

         // show_target stays non-zero here, so the form keeps its name fields and getRequestString
         // takes the direct-mode path.
         if(show_target != 0) {
            switch(show_target) {
               case 1:
                  switchToPagePnr(null);
                  break;
               case 2:
                  switchToPageTicket(null);
                  break;
            }
         }
      }  catch(Throwable aThrowable) {
         // Any failure during setup is printed and the page stays in whatever state it reached.
         aThrowable.printStackTrace();
      }
   }

   /**
    * Queries member info with the card number from _data and shows the member info screen on
    * success, or rmk on failure.
    */
   private void doQueryMemberInfo() {

      final TnaMemberServiceMemberInfo data = new TnaMemberServiceMemberInfo();
      final TnaMemberServiceMemberInfoParser  parser = new TnaMemberServiceMemberInfoParser();
      final MemberServiceServer server =  MemberServiceServer.instance();
      parser.setData(data);

      MemberServiceServer.finishedCallback =
      new Runnable() {
         @Override
         public void run() {
            Runnable run_in_ui_thread = new Runnable() {
               @Override
               public void run() {
                  DebugLogger.println("member_service", "finishedCallback");
                  if(data.getMsg().equalsIgnoreCase("ok") == false) {
                     LoadingDialog.hideDialog();
                     new DialogNotification(data.getRmk(), MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
                  } else {
                     switchToPageMemberInfo(data);
                     LoadingDialog.hideDialog();
                  }
               }
            };

            getActivity().runOnUiThread(run_in_ui_thread);
         }
      };

      LoadingDialog.showDialog(getActivity(), new Runnable() {
         @Override
         public void run() {
            server.cancel();
         }
      });

      try {
         Hashtable<String,String> params = new Hashtable<String, String>();

         // This controller only builds the XML; the controller for the shown screen is created by
         // switchToPageMemberInfo once the reply is "ok".
         PageMemberInfoController controller = new PageMemberInfoController(getActivity());

         String xml_data = controller.getRequestString();
         String encoded = URLEncoder.encode(xml_data, "UTF-8");
         params.put("xmlData", xml_data);

         DebugLogger.println("member_service", "start member info");
         server.doQuery(params, parser);

      } catch(Throwable aThrowable) {
         aThrowable.printStackTrace();

      }
   }

   /**
    * Queries the mileage record with the card number from _data and shows the mileage screen on
    * success, following the same cycle as member info.
    */
   private void doQueryMile() {

      final TnaMemberServiceMile data = new TnaMemberServiceMile();
      final TnaMemberServiceMileParser  parser = new TnaMemberServiceMileParser();
      final MemberServiceServer server =  MemberServiceServer.instance();
      parser.setData(data);

      MemberServiceServer.finishedCallback =
      new Runnable() {
         @Override
         public void run() {
            Runnable run_in_ui_thread = new Runnable() {
               @Override
               public void run() {
                  DebugLogger.println("member_service", "finishedCallback");
                  if(data.getMsg().equalsIgnoreCase("ok") == false) {
                     LoadingDialog.hideDialog();
                     new DialogNotification(data.getRmk(), MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
                  } else {
                     switchToPageMile(data);
                     LoadingDialog.hideDialog();
                  }
               }
            };

            getActivity().runOnUiThread(run_in_ui_thread);
         }
      };

      LoadingDialog.showDialog(getActivity(), new Runnable() {
         @Override
         public void run() {
            server.cancel();
         }
      });

      try {
         Hashtable<String,String> params = new Hashtable<String, String>();

         // A throwaway controller that builds the request; switchToPageMile installs the one used
         // while the result is shown.
         PageMileController controller = new PageMileController(getActivity());

         String xml_data = controller.getRequestString();
         String encoded = URLEncoder.encode(xml_data, "UTF-8");
         params.put("xmlData", xml_data);

         DebugLogger.println("member_service", "start mile");
         server.doQuery(params, parser);

      } catch(Throwable aThrowable) {
         aThrowable.printStackTrace();

      }
   }

   /**
    * Shows the badge with the unread count from FlightSubscriberTable only when it is above zero;
    * this method never hides it.
    */
   private void showNotificationBadge() {
      int unread_count = FlightSubscriberTable.unreadCount();

      if(unread_count > 0) {
         TextView unread_count_badge = (TextView) getActivity().findViewById(R.id.notification_badge);
         unread_count_badge.setText(String.valueOf(unread_count));
         unread_count_badge.setVisibility(View.VISIBLE);
      }
   }

   private void adjustUIView() {
   }

   public void onRefreshPage() {

   }

   public void onRestorePage() {

   }

   /**
    * Timetable and flight status first check the network and show NetworkErrorDialog when offline.
    * Flight status, my travel and member service close this page before opening the target. Member
    * service also resets show_target, so the reopened portal starts at login. Any other click,
    * which can only be the action button, goes to the current controller.
    */
   @Override
   public void onClick(View aView) {
      if(aView == _timetable) {
         if(NetworkUtil.checkInternetConnection(getActivity()) == false) {
            new NetworkErrorDialog();
         } else {
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
         }
      } else
      if(aView == _flight_status) {
         if(NetworkUtil.checkInternetConnection(getActivity()) == false) {
            new NetworkErrorDialog();
         } else {
            MisPageContainer.instance().closeCurrentPage(false);
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
         }
      } else
      if(aView == _my_travel) {
         MisPageContainer.instance().closeCurrentPage(false);
         MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
      } else
      if(aView == _member_service) {
         MisPageContainer.instance().closeCurrentPage(false);
         show_target = 0;
         MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
      } else
      if(aView == _more) {
         MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
      } else {
         _controller.onClick(aView);
      }
   }

   /**
    * Drops the login reply, hides the action button, optionally shows an info dialog, and installs
    * a new login controller. Its constructor already builds the login screen, so the explicit
    * switchToPage call builds and binds it a second time.
    */
   public void doLogOut(boolean isPopDialog) {
      clearAllStatus();

      _action_button.setVisibility(View.GONE);

      if(isPopDialog) {
         new DialogNotification(
               getI18nResourceString(R.string.command_log_out),
               MisDialog.INFO,
               0);
      }
      _controller = new PageLoginController(getActivity());
      _controller.switchToPage();
   }

   /**
    * Clearing _data is all that counts as logged-out state on this page.
    */
   public void clearAllStatus() {
      _data = null;
   }
   /**
    * Shows the menu: the body is replaced, the action button is hidden, 80 dp of top padding is
    * added, and then the menu controller is built, which looks up the new buttons and makes the
    * action button "log out" again.
    */
   private void switchToPageMenu() {

      _title_label.setText(getI18nResourceString(R.string.member_service_title));

      LinearLayout view = ( LinearLayout)
         getActivity().getLayoutInflater().inflate(R.layout.app_member_service_menu, null);

      _body.removeAllViews();

      _body.addView(view);
      _action_button.setVisibility(View.GONE);

      view.setPadding(0,getPixel(80),0,0);

      _controller = new PageMenuController(getActivity());
   }
   
   /**
    * Fills the member info screen from the parsed reply; the description line is a formatted
    * string with the member name as its argument.
    */
   private void switchToPageMemberInfo(TnaMemberServiceMemberInfo aData) {
      _title_label.setText(R.string.member_service_member_info);

      ViewGroup member_info = (ViewGroup) 
         getActivity().getLayoutInflater().inflate(R.layout.app_member_service_member_info, null);

      ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            ViewGroup.LayoutParams.MATCH_PARENT); 

      member_info.setLayoutParams(param);

      _body.removeAllViews();
      _body.addView(member_info);
      _action_button.setVisibility(View.GONE);

      member_info.setPadding(0,getPixel(60),0,0);
      
      TextView description = (TextView) member_info.findViewById(R.id.description);
      description.setText(getI18nResourceString(R.string.member_service_member_info_description,
                          aData.getFqmembernm()));

      TextView fqjointdt = (TextView) member_info.findViewById(R.id.fqjointdt);
      fqjointdt.setText(aData.getFqjoindt());

      TextView fqeffmonth = (TextView) member_info.findViewById(R.id.fqeffmonth);
      fqeffmonth.setText(aData.getFqeffmonth());

      TextView fqmembernm = (TextView) member_info.findViewById(R.id.fqmembernm);
      fqmembernm.setText(aData.getFqcardno());

      TextView fqmembernm2 = (TextView) member_info.findViewById(R.id.fqmembernm2);
      fqmembernm2.setText(aData.getFqcardno());

      TextView fqclassnm = (TextView) member_info.findViewById(R.id.fqclassnm);
      fqclassnm.setText(aData.getFqclassnm());

      // getPhotoId is used directly as a drawable resource id for the photo container's
      // background.
      ViewGroup photo = (ViewGroup) member_info.findViewById(R.id.fqmember_photo);
      photo.setBackgroundResource(aData.getPhotoId());

      // Installing this controller makes back return to the menu and ignores action-button clicks
      // while the screen is shown.
      _controller = new PageMemberInfoController(getActivity());
   }

   /**
    * Fills the mileage screen. The text view with id flightdate gets the card number, the one with
    * id flightnumber gets the date and flight number on two lines, and effmile gets the effective
    * mileage.
    */
   private void switchToPageMile(TnaMemberServiceMile aData) {
      _title_label.setText(getI18nResourceString(R.string.member_service_mile));

      ViewGroup mile = (ViewGroup)
         getActivity().getLayoutInflater().inflate(R.layout.app_member_service_mile, null);

      ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

      mile.setLayoutParams(param);

      _body.removeAllViews();

      mile.setPadding(0,getPixel(60),0,0);

      TextView flightdate = (TextView) mile.findViewById(R.id.flightdate);
      flightdate.setText(aData.getFqcardno());

      TextView flightnumber = (TextView) mile.findViewById(R.id.flightnumber);
      flightnumber.setText(aData.getFlightdate() + "\n" + aData.getFlightnumber());

      TextView effmile = (TextView) mile.findViewById(R.id.effmile);
      effmile.setText(aData.getEffmile());

      // Here the layout is added after its fields are filled; the other screens add it first,
      // which makes no difference because the lookups go through the inflated view.
      _body.addView(mile);
      _action_button.setVisibility(View.GONE);

      _controller = new PageMileController(getActivity());
   }

   /**
    * A null argument builds the empty search form; a reply builds the result screen with flights
    * and passengers.
    */
   public void switchToPagePnr(TnaMemberServicePnr aData) {
      _title_label.setText(getI18nResourceString(R.string.member_service_pnr));

      if(aData == null) {

         View pnr =
            getActivity().getLayoutInflater().inflate(R.layout.app_member_service_pnr, null);

         // Logged-in searches use the card number instead of names, so the name inputs and their
         // labels are hidden; they stay in the layout, where PagePnrController still finds them.
         if(show_target == 0) {
            pnr.findViewById(R.id.lastname).setVisibility(View.GONE);
            pnr.findViewById(R.id.lastname_label).setVisibility(View.GONE);
            pnr.findViewById(R.id.firstname).setVisibility(View.GONE);
            pnr.findViewById(R.id.firstname_label).setVisibility(View.GONE);
         }

         pnr.setPadding(0,getPixel(50),0,0);

         ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT
         );

         pnr.setLayoutParams(param);
         _body.removeAllViews();
         _body.addView(pnr);

         // The action button becomes "search", and its clicks reach PagePnrController through the
         // page's forwarding.
         _action_button.setText(getI18nResourceString(R.string.search));
         _action_button.setVisibility(View.VISIBLE);

         _controller = new PagePnrController(getActivity());
      } else {
         View result =
            getActivity().getLayoutInflater().inflate(R.layout.app_member_service_pnr_result, null);

         ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT);

         result.setLayoutParams(param);

         _body.removeAllViews();
         _body.addView(result);
         // The result screen has no action, so the button is hidden until the next form or menu
         // brings it back.
         _action_button.setVisibility(View.GONE);

         result.setPadding(0,getPixel(60),0,0);

         // Each contact field is shown through a formatted string resource with the reply value as
         // its argument.
         TextView pnr = (TextView) result.findViewById(R.id.pnr);
         pnr.setText(aData.getPnr());

         TextView contact = (TextView) result.findViewById(R.id.contact);
         contact.setText(getI18nResourceString(R.string.member_service_pnr_contact, aData.getContact()));

         TextView phone = (TextView) result.findViewById(R.id.phone);
         phone.setText(getI18nResourceString(R.string.member_service_pnr_phone, aData.getPhone()));

         TextView mobilephone = (TextView) result.findViewById(R.id.mobilephone);
         mobilephone.setText(getI18nResourceString(R.string.member_service_pnr_mobilephone, aData.getMobilephone()));

         TextView email = (TextView) result.findViewById(R.id.email);
         email.setText(getI18nResourceString(R.string.member_service_pnr_email, aData.getEmail()));

         // Adds one row per flight, with a separator after every row except the last; three
         // flights give row, line, row, line, row, and a single flight gets no line.
         ViewGroup flight_list = (ViewGroup) result.findViewById(R.id.flight_list);
         flight_list.removeAllViews();
         int flight_data_size = aData.getFlightDatatSize();
         for (int i = 0 ; i < flight_data_size ; i ++) {
            TnaMemberServicePnrFlightData flight_data = aData.getFlightData(i);

            View flight =
               getActivity().getLayoutInflater().inflate(R.layout.app_member_service_pnr_result_flight_data, null); 
            flight_list.addView(flight);
            if(1 != flight_data_size && i != flight_data_size - 1) {
               addLine(flight_list);
            }

            TextView flightnumber = (TextView) flight.findViewById(R.id.flightnumber);
            flightnumber.setText(getI18nResourceString(R.string.member_service_pnr_flight_flightnumber,
                                                       flight_data.getFlightnumber()));
            TextView status = (TextView) flight.findViewById(R.id.status);
            status.setText(getI18nResourceString(R.string.member_service_pnr_flight_status,
                                                 flight_data.getStatus()));

            TextView departure = (TextView) flight.findViewById(R.id.departure);
            // Departure and arrival each show the city on the first line and date plus time on the
            // second.
            departure.setText(flight_data.getDeparturecity()  + "\n"+ 
                              flight_data.getDepflightdate()  + " " + 
                              flight_data.getDeparturetime());

            TextView arrival = (TextView) flight.findViewById(R.id.arrival);
            arrival.setText(flight_data.getArrivalcity()    + "\n"+ 
                            flight_data.getArvflightdate()  + " " + 
                            flight_data.getArrivaltime());

         }

         ViewGroup ticket_list = (ViewGroup) result.findViewById(R.id.ticket_list);
         ticket_list.removeAllViews();
         int ticket_data_size = aData.getTicketDataSize();

         // one entry per passenger: "<order>_<paxname>_<ticket numbers joined by newline>"
         TreeMap<String,String> ticket_data_table = new TreeMap<String, String>();
         // counter counts distinct passenger names and gives each the position where it first
         // appeared. The TreeMap is keyed by name and iterates alphabetically, so that position is
         // stored as the value's prefix. For tickets (B,t1), (A,t2), (B,t3) the map becomes A to
         // "1_A_t2" and B to "0_B_t1\nt3", and counter ends at 2.
         int counter = 0;
         for(int i = 0 ; i < ticket_data_size ; i ++) {
            TnaMemberServicePnrTicketData ticket_data = aData.getTicketData(i);

            // A missing key marks a new passenger; a repeat appends its ticket number on a new
            // line to the existing entry.
            if(ticket_data_table.get(ticket_data.getPaxname()) == null) {
               ticket_data_table.put(
                     ticket_data.getPaxname(), counter++ + "_" + ticket_data.getPaxname() + "_" + ticket_data.getTicketnumber()
               );
            } else {
               ticket_data_table.put(
                     ticket_data.getPaxname(), ticket_data_table.get(ticket_data.getPaxname()) + "\n" + ticket_data.getTicketnumber()
               );
            }
         }

         DebugLogger.println("PageMemberServicePortal", "table: " + ticket_data_table);

         // One slot per distinct passenger; each prefix value is handed out once, so every slot is
         // filled exactly once.
         String[] ticket_data_array = new String[counter];

         Collection<String> tickets = ticket_data_table.values();

         Iterator<String> ite = tickets.iterator();

         // restore the original passenger order
         while(ite.hasNext()) {
            String s = String.valueOf(ite.next());
            // The number before the first underscore is the passenger's first-seen position, used
            // as the array index.
            int index = Integer.parseInt(s.split("_")[0]);
            ticket_data_array[index] = s;
         }

         DebugLogger.println("PageMemberServicePortal", "array: " + Arrays.toString(ticket_data_array));

         // From here the loop counts passengers rather than raw ticket records.
         ticket_data_size = ticket_data_array.length;

         for(int i = 0 ; i < ticket_data_size ; i ++) {
            View ticket =
               getActivity().getLayoutInflater().inflate(R.layout.app_member_service_pnr_result_ticket_data, null); 
            ticket_list.addView(ticket);
            // Separators go between passenger rows, following the same rule as the flight rows.
            if(1 != ticket_data_size && i != ticket_data_size - 1) {
               addLine(ticket_list);
            }

            // Splitting "0_B_t1\nt3" on underscores gives ["0", "B", "t1\nt3"], so the name view
            // shows B and the ticket view lists both tickets on separate lines.
            String[] value = ticket_data_array[i].split("_");
            TextView paxname = (TextView) ticket.findViewById(R.id.paxname);
            paxname.setText(value[1]);
            TextView ticketnumber = (TextView) ticket.findViewById(R.id.ticketnumber);
            ticketnumber.setText(value[2]);
         }
      }
   }

   /**
    * Appends a full-width separator image whose height of 2 is in pixels, because LayoutParams
    * sizes are not scaled from dp.
    */
   private void addLine(ViewGroup aViewGroup) {
      ImageView line = new ImageView(getActivity());
      line.setBackgroundResource(R.drawable.vip_line2);
      ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            2);

      line.setLayoutParams(param);
      aViewGroup.addView(line);

   }

   /**
    * A null argument builds the empty ticket search form; a reply builds the ticket result with
    * one row per flight coupon.
    */
   private void switchToPageTicket(TnaMemberServiceTicket aData) {
      _title_label.setText(getI18nResourceString(R.string.member_service_ticket));

      if(aData == null) {

         View ticket =
            getActivity().getLayoutInflater().inflate(R.layout.app_member_service_ticket, null);

         // In logged-in mode the name inputs and labels are hidden, because the request sends the
         // card number instead.
         if(show_target == 0) {
            ticket.findViewById(R.id.lastname).setVisibility(View.GONE);
            ticket.findViewById(R.id.lastname_label).setVisibility(View.GONE);
            ticket.findViewById(R.id.firstname).setVisibility(View.GONE);
            ticket.findViewById(R.id.firstname_label).setVisibility(View.GONE);
         }

         ticket.setPadding(0,getPixel(50),0,0);

         ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT
         );

         ticket.setLayoutParams(param);
         _body.removeAllViews();
         _body.addView(ticket);

         // The action button becomes "search" and is forwarded to PageTicketController, whose
         // onClick submits without checking which view was clicked.
         _action_button.setText(getI18nResourceString(R.string.search));
         _action_button.setVisibility(View.VISIBLE);

         _controller = new PageTicketController(getActivity());
      } else {
         View result =
            getActivity().getLayoutInflater().inflate(R.layout.app_member_service_ticket_result, null);

         ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
         );

         result.setLayoutParams(param);

         _body.removeAllViews();
         _body.addView(result);
         _action_button.setVisibility(View.GONE);

         result.setPadding(0,getPixel(60),0,0);

         // The header fields are formatted string resources filled with the passenger name, ticket
         // number, PNR and passport id from the reply.
         TextView paxname = (TextView) result.findViewById(R.id.paxname);
         paxname.setText(getI18nResourceString(R.string.member_service_ticket_paxname, aData.getPaxname()));

         TextView ticketnumber = (TextView) result.findViewById(R.id.ticketnumber);
         ticketnumber.setText(getI18nResourceString(R.string.member_service_ticket_ticketnumber, aData.getTicketnumber()));

         TextView pnr = (TextView) result.findViewById(R.id.pnr);
         pnr.setText(getI18nResourceString(R.string.member_service_ticket_pnr, aData.getPnr()));

         TextView passportid = (TextView) result.findViewById(R.id.passportid);
         passportid.setText(getI18nResourceString(R.string.member_service_ticket_passportid, aData.getPassportid()));


         ViewGroup flight_list = (ViewGroup) result.findViewById(R.id.flight_list);
         flight_list.removeAllViews();
         int data_size = aData.getDataSize();
         // One row per flight in the reply, separated like the PNR flight list; arrival shows only
         // the city, while departure adds date and time.
         for (int i = 0 ; i < data_size ; i ++) {
            TnaMemberServiceTicketData flight_data = aData.getData(i);

            View flight =
               getActivity().getLayoutInflater().inflate(R.layout.app_member_service_ticket_result_flight_data, null);
            flight_list.addView(flight);
            if(1 != data_size && i != data_size - 1) {
               addLine(flight_list);
            }

            TextView flightnumber = (TextView) flight.findViewById(R.id.flightnumber);
            flightnumber.setText(getI18nResourceString(R.string.member_service_ticket_flightnumber,
                                                       flight_data.getFlightnumber()));
            TextView status = (TextView) flight.findViewById(R.id.status);
            status.setText(getI18nResourceString(R.string.member_service_ticket_status,
                                                 flight_data.getStatus()));

            TextView departure = (TextView) flight.findViewById(R.id.departure);
            departure.setText(flight_data.getDeparturecity()  + "\n"+ 
                              flight_data.getFlightdate()  + " " + 
                              flight_data.getDeparturetime());
                    

            TextView arrival = (TextView) flight.findViewById(R.id.arrival);
            arrival.setText(flight_data.getArrivalcity());

            TextView bagallow = (TextView) flight.findViewById(R.id.bagallow);
            bagallow.setText(getI18nResourceString(R.string.member_service_ticket_bagallow,
                                                   flight_data.getBagallow()));
            TextView cpnstatus = (TextView) flight.findViewById(R.id.cpnstatus);
            cpnstatus.setText(getI18nResourceString(R.string.member_service_ticket_cpnstatus,
                                                    flight_data.getCpnstatus()));

            TextView nvb = (TextView) flight.findViewById(R.id.nvb);
            nvb.setText(getI18nResourceString(R.string.member_service_ticket_nvb,
                        flight_data.getNvb()));

            TextView nva = (TextView) flight.findViewById(R.id.nva);
            nva.setText(getI18nResourceString(R.string.member_service_ticket_nva,
                                              flight_data.getNva()));
         }
      }
   }

   /**
    * Replaces the five XML special characters with entities and copies every other character as
    * is. String.valueOf turns a null argument into the text "null". For example, Tom & "Jerry"
    * becomes Tom &amp; &quot;Jerry&quot;.
    */
   private static String escapeXmlText(CharSequence aText) {
      String text = String.valueOf(aText);
      StringBuilder sb = new StringBuilder(text.length());
      for(int i = 0 ; i < text.length() ; i ++) {
         char c = text.charAt(i);
         switch(c) {
            case '&':  sb.append("&amp;");  break;
            case '<':  sb.append("&lt;");   break;
            case '>':  sb.append("&gt;");   break;
            case '"':  sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default:   sb.append(c);        break;
         }
      }
      return sb.toString();
   }

   /**
    * Converts dp to pixels with the display metrics and drops the fraction by the int cast; 60 dp
    * at density 1.5 gives 90.
    */
   public int getPixel(float aDIP) {
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDIP,
                                             getActivity().getResources().getDisplayMetrics());
   }

   /**
    * Static, so one value is shared by every instance of this page. 0 is the normal login flow, 1
    * opens the PNR form and 2 the ticket form in direct mode on the next onPageOpened. It is reset
    * by back in direct mode and by the bottom member service button.
    */
   private static int show_target = 0;
   /**
    * Only sets the flag and changes no screen; the form appears the next time onPageOpened runs.
    */
   public void switchToPagePnr() {
      show_target = 1;
   }

   /**
    * Like the PNR variant, this only sets the flag, which onPageOpened reads to open the ticket
    * form with name fields.
    */
   public void switchToPageTicket() {
      show_target = 2;
   }
}
