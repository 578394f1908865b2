/*
 * Writes one info line under the "media" tag for each media event, joining the action, detail and
 * callback id with spaces.
 */
package com.calvolia.adapter;

import com.calvolia.api.CallbackListener;

/**
 * Reports the media events of a request (its callback id) to the log.
 */
public class EventReporter {
	public static void report(CallbackListener listener, String action, String detail, Object callbackId) {
		Logger.log("media", action + " " + detail + " " + callbackId);
	}
}
