/*
 * Controls MessageService through Android service intents, using the application context kept in
 * AppContext when none is passed.
 */
package com.calvolia.net;

import android.content.Context;
import android.content.Intent;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.service.MessageService;

/**
 * Starts and stops the push service.
 */
public class NetManager {
	/** Starts the push service, from context or, when null, the application's. */
	public static void startMsgService(Context context) {
		Context c = context != null ? context : AppContext.context;
		c.startService(new Intent(c, MessageService.class));
	}

	public static boolean isStartedService() {
		// Reports MessageService's own static flag rather than asking the system.
		return MessageService.startService;
	}

	public static void stopMsgService() {
		// Always uses AppContext.context, so that must be set first, as the launcher does in
		// onCreate.
		AppContext.context.stopService(new Intent(AppContext.context, MessageService.class));
	}
}
