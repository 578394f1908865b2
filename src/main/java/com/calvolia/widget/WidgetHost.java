/*
 * Wraps the host's current window as target. getCurrent makes a new wrapper on each call, so two
 * calls give distinct objects, and it returns null when there is no window.
 */
package com.calvolia.widget;

import com.calvolia.bridge.CallDispatch;

/**
 * The screen shown now and the script object that receives its events.
 */
public class WidgetHost {
	public final Object target;

	private WidgetHost(Object target) {
		this.target = target;
	}

	/** The current screen: the window shown, or null. */
	public static WidgetHost getCurrent() {
		return CallDispatch.host.window == null ? null : new WidgetHost(CallDispatch.host.window);
	}
}
