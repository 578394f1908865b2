/*
 * Repaints by posting Navigator.refresh, which builds the top page's view again, and then
 * repainting the views registered with ObjectUtils at once.
 */
package com.calvolia.widget;

import com.calvolia.util.ObjectUtils;

/**
 * The display the pages are shown on.
 */
public class Display {
	/** Shows the current page and the registered native views again. */
	public static void repaint() {
		ObjectUtils.post(Navigator::refresh);
		ObjectUtils.repaintRegistered();
	}
}
