/*
 * Callback that receives the Calendar of a date the user picked.
 */
package com.zalteno.airlines.ui.component;

import java.util.Calendar;

public interface CalendarChoiceListener {
    void onDateChoiced(Calendar aCalendar);
}
