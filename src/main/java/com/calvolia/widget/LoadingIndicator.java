/*
 * Shows at most one indeterminate progress dialog, always on posted runs. Showing again while one
 * is up does nothing, and with no UiManager context no dialog appears.
 */
package com.calvolia.widget;

import android.app.ProgressDialog;

import com.calvolia.util.ObjectUtils;

/**
 * The loading spinner shown above the page.
 */
public class LoadingIndicator {
	private static ProgressDialog spinner;

	public static void setVisible(boolean visible) {
		ObjectUtils.post(() -> {
			if (visible && spinner == null && UiManager.current().context != null) {
				spinner = ProgressDialog.show(UiManager.current().context, null, "Loading", true);
			} else if (!visible && spinner != null) {
				spinner.dismiss();
				spinner = null;
			}
		});
	}
}
