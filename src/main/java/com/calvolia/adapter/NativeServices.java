/*
 * Holds the analytics switch and closes a running barcode scanner through a runnable posted with
 * ObjectUtils.post.
 */
package com.calvolia.adapter;

import android.app.Activity;

import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.util.ObjectUtils;

/**
 * Switches of the native services.
 */
public class NativeServices {
	/** Whether events are handed to the analytics agent. */
	public static boolean statisticsEnabled;

	/** Closes the barcode scanner if it runs. */
	public static void cancelBarcodeScan() {
		ObjectUtils.post(() -> {
			// The scanner is looked up when the runnable runs, not when cancelBarcodeScan is
			// called.
			Activity scanner = CaptureActivity.getInstance();
			if (scanner != null) {
				((CaptureActivity) scanner).close(scanner);
			}
		});
	}
}
