/*
 * Keeps the page stack in a list with the last element on top, and shows only the top page.
 * refresh removes the view it added earlier from the activity's content frame and adds a newly
 * built one. show and pop also tell the resources of the page being covered or uncovered. Nothing
 * is drawn unless UiManager's context is an Activity.
 */
package com.calvolia.widget;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.ui.DisplayState;

/**
 * The pages shown, newest on top, above the activity's own content.
 */
public class Navigator {
	static final List<Page> pages = new ArrayList<>();
	private static View shown;

	/** Shows page on top; the page that it covers is told that it is hidden. */
	public static void show(Page page) {
		Page covered = top();
		// Removing first keeps each page in the list only once; showing a page already in the
		// stack moves it to the top.
		pages.remove(page);
		pages.add(page);
		if (covered != null && covered != page) {
			tell(covered.form.content, false);
		}
		refresh();
	}

	/** Tells the resources (images) among pane's items that their page is shown again or hidden. */
	private static void tell(Pane pane, boolean shown) {
		for (Widget w = pane.head; w != null; w = w.next) {
			// A Resource is never descended into; only plain Panes are walked recursively.
			if (w instanceof Resource && shown) {
				((Resource) w).onShow();
			} else if (w instanceof Resource) {
				((Resource) w).onHide((byte) 0);
			} else if (w instanceof Pane) {
				tell((Pane) w, shown);
			}
		}
	}

	/** The Back key: runs the toolkit's Back command when a page is shown; false when none is. */
	public static boolean back() {
		if (pages.isEmpty()) {
			return false;
		}
		// Command.click closes the page before the command's listener runs.
		Toolkit.getInstance().defaultCommand.click();
		return true;
	}

	static Page top() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	static void pop() {
		if (!pages.isEmpty()) {
			pages.remove(pages.size() - 1);
			if (top() != null) {
				tell(top().form.content, true);
			}
			refresh();
		}
	}

	/** Shows the top page again, in the current font size and skin. */
	public static void refresh() {
		if (!(UiManager.current().context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) UiManager.current().context;
		ViewGroup root = activity.findViewById(android.R.id.content);
		if (shown != null) {
			root.removeView(shown);
			shown = null;
		}
		Page page = top();
		if (page != null) {
			// Page.getView builds a new layout each time; the components' views are reused after
			// being detached from the old one.
			shown = page.getView(activity);
			DisplayState.style(shown);
			root.addView(shown);
		}
	}
}
