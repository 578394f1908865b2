/*
 * Closes the clicked alert dialog, detaches its listener and hides it, then reports the
 * acknowledgement by sending the message "alert ok" to the owning alert thread's window.
 */
package com.calvolia.bridge;

import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.Dialog;

class AlertOkListener implements ComponentListener {

	final AlertThread owner;
	final Dialog dialog;

	AlertOkListener(AlertThread alertThread, Dialog dialog) {
		owner = alertThread;
		this.dialog  = dialog;
		
	}

	@Override
	public void componentClick(Component comp, int mask, int x, int y) {
		dialog.close();
		dialog.setListener(null);
		dialog.visible = false;
		owner.window.sendMessage("alert ok");
	}

}
