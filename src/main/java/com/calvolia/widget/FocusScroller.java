/*
 * Holds a group, an item and an animate flag. start posts one run that marks the item as current
 * in the group, asks the screen to show the whole item view (at once when animate is false) and
 * then requests focus for it.
 */
package com.calvolia.widget;

import android.graphics.Rect;

import com.calvolia.util.ObjectUtils;

/**
 * Brings an item of a group into sight and gives it the focus, scrolling smoothly or at once.
 */
public class FocusScroller {
	private final Pane group;
	private final boolean animate;
	private final CheckBox item;

	public FocusScroller(Pane group, boolean animate, CheckBox item) {
		this.group = group;
		this.animate = animate;
		this.item = item;
	}

	public void start() {
		ObjectUtils.post(() -> {
			group.current = item;
			// An item with no view yet is only marked as current.
			if (item.view != null) {
				item.view.requestRectangleOnScreen(new Rect(0, 0, item.view.getWidth(), item.view.getHeight()), !animate);
				item.view.requestFocus();
			}
		});
	}
}
