/*
 * Returns a view's width and height and tolerates null; an unlaid view also reports 0.
 */
package com.calvolia.adapter.ui;

import android.view.View;

/**
 * The size of a tab bar's view; 0 without one.
 */
public class TabBarMetrics {
	public static int tabBarWidth(View bar) {
		return bar == null ? 0 : bar.getWidth();
	}

	public static int tabBarHeight(View bar) {
		return bar == null ? 0 : bar.getHeight();
	}
}
