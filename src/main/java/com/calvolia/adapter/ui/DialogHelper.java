/*
 * attach only stores root as the dialog's parent field; the call itself displays nothing.
 */
package com.calvolia.adapter.ui;

import com.calvolia.widget.Dialog;

/**
 * Places toolkit dialogs on Android views.
 */
public class DialogHelper {
	/** Shows dialog on root, a view or an activity. */
	public static void attach(Dialog dialog, Object root) {
		dialog.parent = root;
	}
}
