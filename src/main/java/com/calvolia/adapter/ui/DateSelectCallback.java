/*
 * Implementers get the picker widget together with the chosen year, month and day.
 */
package com.calvolia.adapter.ui;

import android.widget.DatePicker;

/**
 * Hears the date chosen in a DatePickerDialog (month from 0).
 */
public interface DateSelectCallback {
	void onDateSelected(DatePicker view, int year, int month, int day);
}
