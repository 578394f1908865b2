/*
 * Turns a picked date into a year-month-day string joined by dashes and passes it to the
 * CallbackListener, if one is set.
 */
package com.calvolia.adapter.ui;

import android.widget.DatePicker;

import com.calvolia.api.CallbackListener;

class DatePickerListener implements DateSelectCallback {
	final PickerHost	host;
	final CallbackListener listener;
	
	DatePickerListener(PickerHost h, CallbackListener l) {
		this.host = h;
		this.listener = l;
	}
	
    @Override
    public void onDateSelected(final DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
      if(this.listener !=null )
      { 
        // The 0-based month is shifted up by one, and month and day are zero-padded to two digits:
        // month 0 and day 5 give 01 and 05. The year is not padded.
        this.listener.onCallback(selectedYear+"-"+((selectedMonth+1)>9?(selectedMonth+1):("0"+(selectedMonth+1)))+"-"+(selectedDay>9?selectedDay:("0"+selectedDay)));
      }     
    }

}
