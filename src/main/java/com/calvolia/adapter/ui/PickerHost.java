/*
 * Each method builds, shows and returns a native dialog, so the caller can dismiss it. Every
 * dialog gets a KeyDismissListener bound to this host. Date and time results reach the
 * CallbackListener through their picker listeners, while a choice dialog passes the listener only
 * to its cancel button.
 */
package com.calvolia.adapter.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.calvolia.api.CallbackListener;
import com.calvolia.res.Labels;

/**
 * Opens the native pickers: a date answers "yyyy-MM-dd", a time "HH:mm", a choice sets
 * ChoiceState.selectedIndex; cancelling a choice answers null.
 */
public class PickerHost {
	public DatePickerDialog pickDate(Context context, CallbackListener listener, int year, int month, int day) {
		// With android.app.DatePickerDialog not imported, this DatePickerDialog is the one from
		// this package.
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerListener(this, listener), year, month, day);
		dialog.setOnKeyListener(new KeyDismissListener(this));
		dialog.show();
		return dialog;
	}

	public TimePickerDialog pickTime(Context context, CallbackListener listener, int hour, int minute) {
		// The final true selects a 24-hour view, matching the "HH:mm" answer.
		TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerListener(this, listener), hour, minute, true);
		dialog.setOnKeyListener(new KeyDismissListener(this));
		dialog.show();
		return dialog;
	}

	public AlertDialog choose(Context context, CallbackListener listener, String[] items, int checked) {
		// Tapping an item goes through DialogChoiceListener, which never receives the listener.
		return new AlertDialog.Builder(context).setSingleChoiceItems(items, checked, new DialogChoiceListener(this))
				.setNegativeButton(Labels.BUTTON_CANCEL, new DialogCancelListener(this, listener))
				.setOnKeyListener(new KeyDismissListener(this)).show();
	}
}
