/*
 * Finishes the given activity 300000 ms (five minutes) after the last onActivity call, using a
 * single runnable on the main looper; shutdown cancels it for good.
 */
package com.calvolia.adapter.barcode.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without activity. After shutdown it does nothing.
 */
public class InactivityTimer {
	private static final long TIMEOUT = 5 * 60 * 1000L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable close;
	private boolean shut;

	public InactivityTimer(Activity activity) {
		// One Runnable instance is kept so removeCallbacks can find and cancel it.
		close = activity::finish;
		onActivity();
	}

	public synchronized void onActivity() {
		// Each call restarts the countdown. After shutdown it only cancels.
		handler.removeCallbacks(close);
		if (!shut) {
			handler.postDelayed(close, TIMEOUT);
		}
	}

	public synchronized void shutdown() {
		shut = true;
		handler.removeCallbacks(close);
	}
}
