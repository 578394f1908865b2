/*
 * Thin static wrappers over android.util.Log. Caller-tagged messages go to info, error or a chosen
 * level, while debug and error use the fixed "calvolia" tag; null messages print as "null".
 */
package com.calvolia.adapter;

import android.util.Log;

/**
 * Writes the runtime's messages to Android's log.
 */
public final class Logger {
	private static final String TAG = "calvolia";

	private Logger() {
	}

	public static void log(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	/** Logs at level V, D, I, W or E; any other level logs as I. */
	public static void log(String tag, String message, String level) {
		// "VDIWE" lists Android's levels in priority order from VERBOSE, which is 2. "W" is at
		// index 3, so it maps to 2 + 3 = 5, which is Log.WARN. Lowercase or longer text, such as
		// "warn", gives -1 and logs as INFO.
		int priority = level == null || level.length() != 1 ? -1 : "VDIWE".indexOf(level);
		Log.println(priority < 0 ? Log.INFO : Log.VERBOSE + priority, tag, String.valueOf(message));
	}

	public static void log(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void error(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
