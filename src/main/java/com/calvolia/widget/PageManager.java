/*
 * Holds two shared tab bars, one vertical and one horizontal, for the whole application. A bar's
 * view is a public field that others set and getView returns, null until then.
 */
package com.calvolia.widget;

import android.view.View;

/**
 * The tab bars of the pages; a tab bar's view is null while no page shows one.
 */
public class PageManager {
	/** A tab bar and the view that shows it. */
	public static class TabBar {
		public View view;

		public View getView() {
			return view;
		}
	}

	private static final TabBar vertical = new TabBar();
	private static final TabBar horizontal = new TabBar();

	public static TabBar getVerticalTabBar() {
		return vertical;
	}

	public static TabBar getHorizontalTabBar() {
		return horizontal;
	}
}
