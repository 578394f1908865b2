package com.calvolia.startup;

/**
 * Whether the runtime runs embedded as another launcher's start-up part; this program runs as its
 * own launcher.
 */
public class StartupMode {
	static boolean active;

	public static boolean isActive() {
		return active;
	}
}
