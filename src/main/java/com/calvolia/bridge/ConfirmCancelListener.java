/*
 * Answers false for the confirm call that the dialog thread tracks, then wakes the script thread
 * sleeping in confirm.
 */
package com.calvolia.bridge;

import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.Dialog;

/**
 * Cancel of window.confirm: answers false and wakes the waiting script.
 */
class ConfirmCancelListener implements ComponentListener {
	final DialogThread owner;
	final Dialog dialog;

	ConfirmCancelListener(DialogThread owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void componentClick(Component component, int x, int y, int action) {
		dialog.close();
		// The answer is stored before the interrupt, so the woken thread already finds false in
		// its stack slot.
		owner.args.set(owner.index, false);
		owner.caller.interrupt();
	}
}
