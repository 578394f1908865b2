/*
 * Wraps one element in a FrameLayout. Only a Component adds a child, whose view is fetched once in
 * the constructor, so any other element leaves the frame empty.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.widget.FrameLayout;

import com.calvolia.widget.Component;
import com.calvolia.widget.Element;

/**
 * The Android view of a page element, placed at the element's layout box.
 */
public class LayoutView extends FrameLayout {
	private final Element element;

	public LayoutView(Context context, Element element) {
		super(context);
		this.element = element;
		if (element instanceof Component) {
			addView(((Component) element).getView(context));
		}
	}

	/**
	 * Returned as Object, so callers cast it back themselves.
	 */
	public Object getElement() {
		return element;
	}
}
