/*
 * Formats a chosen time as a 24-hour HH:mm string and passes it to the CallbackListener.
 */
package com.calvolia.adapter.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.calvolia.api.CallbackListener;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
	final PickerHost	host;
	final CallbackListener listener;

	TimePickerListener(PickerHost h, CallbackListener l) {
		this.host = h;
		this.listener = l;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
	  // Hour and minute are zero-padded to two digits, so 7 and 5 give 07:05; the listener must
	  // not be null.
	  this.listener.onCallback((hourOfDay>9?hourOfDay:("0"+hourOfDay))
	                         +":"
	                         +(minute >9?minute:("0"+minute)));
	}

}
