/*
 * Stand-in for a third-party analytics SDK (its agent) that cannot be had from a registry: it
 * writes each event it is given to the log, under the tag "EventAgent", and sends nothing.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public final class EventAgent {
	private EventAgent() {
	}

	private static void record(String what, String eventId, String label, long millis) {
		Log.i("EventAgent", what + " " + eventId + (label == null ? "" : " " + label) + (millis < 0 ? "" : " " + millis));
	}

	public static void event(Context context, String eventId) {
		record("event", eventId, null, -1);
	}

	public static void eventWithLabel(Context context, String eventId, String label) {
		record("event", eventId, label, -1);
	}

	public static void beginEvent(Context context, String eventId) {
		record("begin", eventId, null, -1);
	}

	public static void beginEventWithLabel(Context context, String eventId, String label) {
		record("begin", eventId, label, -1);
	}

	public static void endEvent(Context context, String eventId) {
		record("end", eventId, null, -1);
	}

	public static void endEventWithLabel(Context context, String eventId, String label) {
		record("end", eventId, label, -1);
	}

	public static void eventDuration(Context context, String eventId, long millis) {
		record("duration", eventId, null, millis);
	}

	public static void eventDurationWithLabel(Context context, String eventId, String label, long millis) {
		record("duration", eventId, label, millis);
	}
}
