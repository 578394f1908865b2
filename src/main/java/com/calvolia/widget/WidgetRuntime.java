/*
 * One shared instance with a volatile suspended flag, so a write on one thread is seen by reads on
 * other threads.
 */
package com.calvolia.widget;

/**
 * The runtime's state: suspended while its screen is in the background.
 */
public class WidgetRuntime {
	private static final WidgetRuntime instance = new WidgetRuntime();
	public volatile boolean suspended;

	public static WidgetRuntime getInstance() {
		return instance;
	}
}
