/*
 * Answers true for the confirm call that the dialog thread tracks, then wakes the script thread
 * sleeping in confirm.
 */
package com.calvolia.bridge;

import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.Dialog;

/**
 * OK of window.confirm: answers true and wakes the waiting script.
 */
class ConfirmOkListener implements ComponentListener {
	final DialogThread owner;
	final Dialog dialog;

	ConfirmOkListener(DialogThread owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void componentClick(Component component, int x, int y, int action) {
		dialog.close();
		// The answer is stored before the interrupt, so the woken thread already finds true in its
		// stack slot.
		owner.args.set(owner.index, true);
		owner.caller.interrupt();
	}
}
