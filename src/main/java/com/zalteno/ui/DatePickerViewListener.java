/*
 * Implemented by an activity to receive a confirmed date with a 1-based month.
 */
package com.zalteno.ui;

public interface DatePickerViewListener {

	public void onDatePickerViewConfirmed(int dialogId, int year, int month, int day);
}
