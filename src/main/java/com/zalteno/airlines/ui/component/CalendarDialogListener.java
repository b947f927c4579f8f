/*
 * Callback receiving a boolean flag plus year, month and day numbers.
 */
package com.zalteno.airlines.ui.component;

public interface CalendarDialogListener {
    void onCalendarDialogDismissWithSelectedDate(boolean bResult, int nYear, int nMonth, int nDay);
}
