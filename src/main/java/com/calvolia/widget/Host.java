package com.calvolia.widget;

/**
 * The toolkit's host: the screen shown now.
 */
public class Host {
	/** The page shown, or null. */
	public static Object getCurrent() {
		return Navigator.top();
	}
}
