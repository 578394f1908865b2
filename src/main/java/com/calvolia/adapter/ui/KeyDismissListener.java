/*
 * On the back key, closes the current widget node's modal dialog when it is a ModalWidget in mode
 * 1, and then clears the reference.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.calvolia.widget.ModalWidget;
import com.calvolia.widget.WidgetManager;
import com.calvolia.widget.WidgetNode;

class KeyDismissListener implements DialogInterface.OnKeyListener {
	final PickerHost host;

	KeyDismissListener(PickerHost h) {
		this.host = h;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// onKey is called for both key down and key up; the first call closes the dialog, and the
		// second then finds it null.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WidgetManager.init();
			if (WidgetManager.current != null) {
				WidgetManager.init();
				WidgetNode aNode = WidgetManager.current;
				if (aNode.dialog != null
						&& (aNode.dialog instanceof ModalWidget)
						&& (((ModalWidget) aNode.dialog).mode == 1)) {
					((ModalWidget) aNode.dialog).close();
					aNode.dialog = null;
				}
			}
		}
		// Returning false lets the dialog's own back-key handling still run.
		return false;
	}
}
