/*
 * Records the index of a clicked choice-dialog item in the static ChoiceState.selectedIndex.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;

class DialogChoiceListener implements DialogInterface.OnClickListener {

	final PickerHost	host;

	DialogChoiceListener(PickerHost h) {
		this.host = h;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A single static slot is shared by every dialog, so the most recent click wins.
		ChoiceState.selectedIndex = which;
	}
}
