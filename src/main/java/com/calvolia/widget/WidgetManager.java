/*
 * init creates the node only once; because it is synchronized, two threads calling it together
 * still make only one node.
 */
package com.calvolia.widget;

/**
 * Holds the toolkit's current screen node.
 */
public class WidgetManager {
	public static WidgetNode current;

	public static synchronized void init() {
		if (current == null) {
			current = new WidgetNode();
		}
	}
}
