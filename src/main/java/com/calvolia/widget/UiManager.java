/*
 * One shared instance holds the activity context and three dialogs, while the static helpers look
 * up a page's elements and push or pop pages through Navigator.
 */
package com.calvolia.widget;

import android.content.Context;

/**
 * The toolkit's screen: the activity it shows on and its shared dialogs.
 */
public class UiManager {
	private static final UiManager instance = new UiManager();

	/** The activity that pages and dialogs show on. */
	public Context context;
	public final Dialog alertDialog = new Dialog(1);
	public final Dialog controlDialog = new Dialog(1);
	public final Dialog toolbar = new Dialog(1);

	public static UiManager current() {
		return instance;
	}

	/** The element or command with exactly this id on page, or null. */
	public static Object find(Object page, String id) {
		// page must be a Page, or the cast throws; the lookup uses the exact key.
		return ((Page) page).elements.get(id);
	}

	/** Leaves the page shown. */
	public static void closePage() {
		Navigator.pop();
	}

	/** back: leaves page if it is shown; else shows page again. */
	public static void showPage(Page page, boolean back, boolean animate) {
		// With back true, page is popped only when it is the top; otherwise the call does nothing.
		if (!back) {
			Navigator.show(page);
		} else if (Navigator.top() == page) {
			closePage();
		}
	}
}
