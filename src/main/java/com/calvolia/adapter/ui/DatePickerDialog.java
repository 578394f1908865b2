/*
 * Date dialog that hosts a DatePicker inflated from a layout and shows the chosen date, fully
 * formatted, as its title. The language of the title comes from SettingsStore.lastLanguage,
 * falling back to the default locale. The OK button passes the picker's year, month and day to the
 * DateSelectCallback, and Cancel only closes the dialog. Through reflection it looks for a month
 * spinner among the picker's nested child views and replaces its labels with the numbers in
 * monthNames, doing so again after every date change. Year, month and day are saved to and
 * restored from the instance-state bundle.
 */
package com.calvolia.adapter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.calvolia.adapter.AppContext;
import com.calvolia.config.SettingsStore;
import com.calvolia.mscapp.ResIds;
import com.calvolia.res.Labels;
import com.calvolia.util.ObjectUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {
	/**
	 * The callback to be invoked for setButton() DialogInterface.OnClickListener.
	 */
	private final DateSelectCallback callback;

	private final DatePicker datePicker;
	private final Calendar calendar;
	private int year;
	private int month;
	private int day;
	private final DateFormat dateFormat;
	/**
	 * Numeric month labels, indexed from 0 like Calendar.MONTH.
	 */
	private static final String[] monthNames = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
	/**
	 * The month spinner whose displayed values are replaced with numbers.
	 */
	View monthSpinner;

	public DatePickerDialog(Context context, DateSelectCallback callback,
			int year, int month, int day) {
		super(context);
		this.callback = callback;
		this.year = year;
		this.month = month;
		this.day = day;
		// dateFormat must be set before updateTitle below, which formats with it.
		if (ObjectUtils.equals(SettingsStore.lastLanguage , Labels.LANG_ZH)) {
			dateFormat = DateFormat.getDateInstance(DateFormat.FULL, new Locale("zh", "CH")); 
		} else if (ObjectUtils.equals(SettingsStore.lastLanguage,  Labels.LANG_EN)) {
			dateFormat = DateFormat.getDateInstance(DateFormat.FULL, new Locale("en", "US"));
		} else {
			// following locale
			dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		}
		calendar = Calendar.getInstance();
		updateTitle(this.year, this.month, this.day);
		setButton(Labels.BUTTON_OK, this);
		// With a null listener Cancel only dismisses the dialog and the callback is never called.
		setButton2(Labels.BUTTON_CANCEL, (DialogInterface.OnClickListener)null);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResIds.datePickerLayout,
				null);
		setView(view);
		datePicker = (DatePicker) view.findViewById(ResIds.datePicker);
		try {
			if (datePicker != null) {
				datePicker.init(this.year, this.month, this.day, this);
				
				// 获取年月日数字的Spinner
				View pickers = datePicker.getChildAt(0);
				if (pickers instanceof ViewGroup) {
					View pickersGroup = ((ViewGroup) pickers).getChildAt(0);
					
					boolean found = false;
					if (pickersGroup instanceof ViewGroup) {
						
						ViewGroup pickersGroup2 = (ViewGroup)pickersGroup;
						int childCount = pickersGroup2.getChildCount();
						for (int i = 0; i < childCount; i++) {
							monthSpinner = pickersGroup2
									.getChildAt(i);			
							if (null != monthSpinner) {
								String[] displayedValues = (String[]) AppContext.invokeMethod(monthSpinner, "getDisplayedValues", null, null);
								if (displayedValues != null && displayedValues.length > 0) {
									String value = displayedValues[0];
									// A spinner counts as the month spinner when its first
									// displayed label contains this marker character; the first
									// match wins.
									if (ObjectUtils.indexOf(value, "\u6708") != -1) {
										AppContext.invokeMethod(monthSpinner, "setDisplayedValues", new Class[] {String[].class}, new Object[] {monthNames});
										found = true;
										break;
									}
								}
							}
						}
						// Cleared so that onDateChanged does not relabel some other spinner when
						// no month spinner was found.
						if (!found) {
							monthSpinner = null;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * month is 0-based, as in Calendar and DatePicker. The one shared calendar is overwritten on
	 * every call.
	 */
	private void updateTitle(int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		setTitle(dateFormat.format(calendar.getTime()));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null && datePicker != null) {
			// Clearing focus commits a value still being typed into a spinner field before the
			// picker is read.
			datePicker.clearFocus();
			callback.onDateSelected(datePicker, datePicker.getYear(),
					datePicker.getMonth(), datePicker.getDayOfMonth());
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		updateTitle(year, month, day);
		if (monthSpinner != null) {
			AppContext.invokeMethod(monthSpinner, "setDisplayedValues", new Class[] {String[].class}, new Object[] {monthNames});
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The keys match those written in onSaveInstanceState; re-initialising the picker also
		// re-registers this dialog as its listener.
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");
		datePicker.init(year, month, day, this);
		updateTitle(year, month, day);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("year", datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("day", datePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void show() {
		super.show();
	}
}
