/*
 * Requests a repaint only when screen is the top of Navigator's stack; any other screen is left as
 * it is.
 */
package com.calvolia.widget;

/**
 * Brings a screen's views up to date with its widgets.
 */
public class ScreenUpdater {
	public static void update(Screen screen) {
		if (screen == Navigator.top()) {
			Display.repaint();
		}
	}
}
