/*
 * A static flag that the launcher sets and clears; isActive only reads the public field, which
 * code can also set directly.
 */
package com.calvolia.startup;

/**
 * Whether the launcher runs: a tapped push message then goes to its window; else the tap starts
 * the launcher. The launcher sets it when it is created and clears it when it is destroyed.
 */
public class StartupMode {
	public static boolean active;

	public static boolean isActive() {
		return active;
	}
}
