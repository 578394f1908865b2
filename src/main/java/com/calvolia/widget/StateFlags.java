/*
 * The flags are static fields, so setBusy called on any instance changes them for all callers, and
 * reset clears both.
 */
package com.calvolia.widget;

/**
 * The toolkit's UI state flags: whether the page shown is busy, and whether input is blocked.
 */
public class StateFlags {
	public static boolean busy;
	public static boolean blocked;

	public void setBusy(boolean busy, boolean blocked) {
		StateFlags.busy = busy;
		StateFlags.blocked = blocked;
	}

	public static void reset() {
		busy = false;
		blocked = false;
	}
}
