/*
 * Handles a click on any dialog button by calling DialogEvents.onErrorConfirmed, whichever button
 * was pressed.
 */
package com.calvolia.adapter.map;

import android.content.DialogInterface;

import com.calvolia.adapter.event.DialogEvents;

class ErrorDialogListener implements DialogInterface.OnClickListener {

	final MapFragment controller;

	ErrorDialogListener(MapFragment controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogEvents.onErrorConfirmed();
	}

}
