/*
 * Lets the user pick a departure date and, for round trips, a return date on a CalendarSelector
 * limited to the coming year. The choice is held in two Calendar fields. Each tap goes through
 * pushCalendar, which either completes or restarts the range and then redraws the selector and the
 * date labels. Pressing confirm reports the dates as yyyy-MM-dd strings to the registered
 * OnSelectListener and closes the page. The round-trip flag of the shared booking data decides how
 * many dates are kept and shown.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.ui.component.CalendarChoiceListener;
import com.zalteno.airlines.ui.component.CalendarSelector;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PageBookingSelectDate extends PageBooking {
  
  /**
   * The callback is invoked directly, so setOnSelectListener must have been called before confirm
   * is pressed.
   */
  private View.OnClickListener _forward_listener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {

      MobileBookingDataInstance data = getDataInstance();
      if (data.getContainsReturn()) {
        _callback.onSelect(getStringFromCalendar(_departure_date),
            getStringFromCalendar(_return_date));
      }
      else {
        // For a one-way booking the return argument is null; for a round trip with no return
        // chosen it is the empty string.
        _callback.onSelect(getStringFromCalendar(_departure_date), null);
      }
      
      MisPageContainer.instance().closeCurrentPage(true);
    }
  };
  
  public interface OnSelectListener {
    void onSelect(String aDepartureDate, String aReturnDate);
  }

  /**
   * The two Calendars hold the current selection, and null means that end has not been chosen.
   */
  private OnSelectListener _callback = null;
  private Calendar _return_date = null;
  private Calendar _departure_date = null;

  /**
   * _formatter defines the exchange format for dates read from and written to the booking data.
   */
  private SimpleDateFormat _year_formatter = new SimpleDateFormat("yyyy");
  private SimpleDateFormat _month_day_formatter = new SimpleDateFormat("MM/dd");
  private SimpleDateFormat _formatter = new SimpleDateFormat("yyyy-MM-dd");

  private TextView _text_start_date = null;
  private TextView _text_start_year = null;
  private TextView _text_totalday = null;
  private TextView _text_end_date = null;
  private TextView _text_end_year = null;
  private LinearLayout _str_date_linear = null;
  private LinearLayout _end_date_linear = null;
  private LinearLayout _total_day_linear = null;
  private CalendarSelector _calendar = null;

  public PageBookingSelectDate(int aViewId, int aPageType) {
    super(aViewId, aPageType);
  }

  @Override
  public void onInitPage() {

  }

  @Override
  public void onPageBack() {

    super.onPageBack();

  }

  @Override
  public void onPageOpened() {
    super.onPageOpened();

    try {
      // 標題
      setTitle(getI18nResourceString(R.string.select_date));
      // Views are bound before initialCalendarSelector because its refreshView writes into these
      // labels.
      _text_start_date = (TextView) getActivity().findViewById(R.id.Start_Date);
      _text_start_year = (TextView) getActivity().findViewById(R.id.Start_Year);
      _text_totalday = (TextView) getActivity().findViewById(R.id.Total_Day);
      _text_end_date = (TextView) getActivity().findViewById(R.id.End_Date);
      _text_end_year = (TextView) getActivity().findViewById(R.id.End_Year);
      _str_date_linear = (LinearLayout) getActivity().findViewById(R.id.start_date_linearlayout);
      _end_date_linear = (LinearLayout) getActivity().findViewById(R.id.end_date_linearlayout);
      _total_day_linear = (LinearLayout) getActivity().findViewById(R.id.total_day_linearlayout);
      
      // The return-date and total-days rows are shown only for round trips.
      if (getDataInstance().getContainsReturn()) {
        _str_date_linear.setVisibility(View.VISIBLE);
        _end_date_linear.setVisibility(View.VISIBLE);
        _total_day_linear.setVisibility(View.VISIBLE);
      }
      else {
        _str_date_linear.setVisibility(View.VISIBLE);
        _end_date_linear.setVisibility(View.GONE);
        _total_day_linear.setVisibility(View.GONE);
      }

      initialCalendarSelector();

      Button forwardButton = (Button) getActivity().findViewById(R.id.comfirm);
      forwardButton.setText(getI18nResourceString(R.string.done));
      forwardButton.setOnClickListener(_forward_listener);

    } catch (Throwable aThrowable) {

      aThrowable.printStackTrace();
    }
  }

  /**
   * Applies one tapped date to the selection, then redraws.
   */
  private void pushCalendar(Calendar aCalendar) {
    MobileBookingDataInstance data = getDataInstance();
  
    if (data.getContainsReturn()) {
      // exactly one end of the range is set: complete the range with the chosen date
      if ((_departure_date == null || _return_date == null)
          && (_departure_date != null || _return_date != null)) {
        Calendar date = (_departure_date == null) ? _return_date : _departure_date;
        // Example: holding 10 Mar and tapping 5 Mar gives departure 5 Mar and return 10 Mar;
        // tapping 12 Mar instead gives departure 10 Mar and return 12 Mar; tapping the same day
        // makes both ends that day.
        if (date.after(aCalendar)) {
          _departure_date = aCalendar;
          _return_date = date;
        }
        else {
          _departure_date = date;
          _return_date = aCalendar;
        }
      }
      else {
        // When both ends or neither are set, the tap starts a new range with only a departure.
        _departure_date = aCalendar;
        _return_date = null;
      }
    }
    else {
      _departure_date = aCalendar;
      _return_date = null; 
    }
    
    refreshView();
  }

  /**
   * Binds the calendar, limits it to the range from now until one year ahead, loads the stored
   * dates and starts listening for taps.
   */
  private void initialCalendarSelector() {
    
    _calendar = (CalendarSelector) getActivity().findViewById(R.id.calendar);
    Calendar min_date = Calendar.getInstance();
    Calendar max_date = Calendar.getInstance();
    max_date.add(Calendar.YEAR, 1);

    _calendar.setMinimumAvailableDate(min_date);
    _calendar.setMaximumAvailableDate(max_date);

    MobileBookingDataInstance data = getDataInstance();
    if (data.getContainsReturn()) {
      _departure_date = getCalendarFromString(data.getDepartureDate());
      _return_date = getCalendarFromString(data.getReturnDate());
    } 
    else {
      _departure_date = getCalendarFromString(data.getDepartureDate());
      _return_date = null;
    }

    // An empty or unparsable stored departure falls back to the current moment, so a departure is
    // always set after this point.
    if (_departure_date == null) {
      _departure_date = Calendar.getInstance();
    }

    _calendar.setCalendarChoiceListener(new CalendarChoiceListener() {

      @Override
      public void onDateChoiced(Calendar aDate) {
        pushCalendar(aDate);
      }
    });

    _calendar.setCalendar(_departure_date);

    refreshView();
  }

  private void refreshDepartureDate() {
    // "- -" shows an unchosen date, and the year label is blanked.
    if (_departure_date == null) {
      _text_start_date.setText("- -");
      _text_start_year.setText("");
    } 
    else {
      _text_start_date.setText(_month_day_formatter.format(_departure_date.getTime()));
      _text_start_year.setText(_year_formatter.format(_departure_date.getTime()));
    }
  }

  private void refreshReturnDate() {
    if (_return_date == null) {
      _text_end_date.setText("- -");
      _text_end_year.setText("");
    } 
    else {
      _text_end_date.setText(_month_day_formatter.format(_return_date.getTime()));
      _text_end_year.setText(_year_formatter.format(_return_date.getTime()));
    }
  }

  private void refreshTotal() {
    if (_departure_date == null || _return_date == null) {
      _text_totalday.setText("- - ");
    } 
    else {
      // The millisecond gap becomes seconds, and adding half a day before dividing by 86400 rounds
      // to the nearest whole day. Example: 10 Mar 09:00 to 13 Mar 08:00 is 255600 s; adding 43200
      // gives 298800, and dividing by 86400 gives 3.
      long day = (_return_date.getTimeInMillis() - _departure_date.getTimeInMillis()) / 1000;
      day = (day + (60 * 60 * 12)) / (60 * 60 * 24);
      _text_totalday.setText(String.format("%d %s", day, getI18nResourceString(R.string.day_count)));
    }
  }

  private void refreshView() {

    // The selector is given the range ends first, and a null return is passed as is; the labels
    // are redrawn after.
    _calendar.setMaximumSelectedDate(_return_date);
    _calendar.setMinimumSelectedDate(_departure_date);
    _calendar.refresh();
    
    MobileBookingDataInstance data = getDataInstance();
    if (data.getContainsReturn()) {
      refreshDepartureDate();
      refreshReturnDate();
      refreshTotal();
    } 
    else {
      refreshDepartureDate();
    }
  }

  /**
   * Text written by these setters is replaced on the next refreshView.
   */
  public void setStartText(String year, String date) {

    _text_start_year.setText(year);
    _text_start_date.setText(date);
  }

  public void setEndText(String year, String date) {
    _text_end_year.setText(year);
    _text_end_date.setText(date);
  }

  public void setTotalText(String text) {

    _text_totalday.setText(text);
  }

  private Calendar getCalendarFromString(String aDateString)
  {
    Calendar calender = null;
    
    // A null or empty string yields null without any parsing.
    if (aDateString == null || aDateString.length() == 0) {
      return calender;
    }
    
    try {

      calender = Calendar.getInstance();
      Date d = _formatter.parse(aDateString);
      calender.setTime(d);
    } catch (Exception e) {

      // Text that does not match yyyy-MM-dd also yields null, and the exception is printed.
      calender = null;
      e.printStackTrace();
    }

    return calender;
  }

  public String getStringFromCalendar(Calendar aCalendar) {
    // The inverse of getCalendarFromString, except that a null calendar becomes "" rather than
    // null.
    return (aCalendar == null) ? ("") : (_formatter.format(aCalendar.getTime()));
  }

  public void setOnSelectListener(OnSelectListener aCallback) {
    _callback = aCallback;
  }

}
