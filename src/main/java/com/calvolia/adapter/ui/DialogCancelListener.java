/*
 * Handles a Cancel click by cancelling the dialog and reporting null to the listener, so null
 * means the user cancelled.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;

import com.calvolia.api.CallbackListener;

class DialogCancelListener implements DialogInterface.OnClickListener {

	final PickerHost	host;
	final CallbackListener listener;

	DialogCancelListener(PickerHost h, CallbackListener l) {
		this.host = h;
		this.listener = l;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The listener is not null-checked here, so it must be set.
		this.listener.onCallback(null);
	}
}
