/*
 * Wraps one Android view per component. getView creates it lazily through the createView hook that
 * subclasses override. Visibility and enabled state are stored in fields and copied into the view
 * once it exists.
 */
package com.calvolia.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A widget shown by an Android view, made once on first show.
 */
public class Component extends Widget {
	public boolean enabled = true;
	protected View view;

	/** The component's view on context, taken out of any earlier parent. */
	public View getView(Context context) {
		if (view == null) {
			view = createView(context);
			// The view starts with the stored visibility, since earlier setVisible calls changed
			// only the field.
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		// Detaching lets the same view go into a new layout, as Page.getView does each time the
		// page is shown again.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	protected View createView(Context context) {
		return new View(context);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (view != null) {
			// GONE rather than INVISIBLE, so a hidden component takes no space.
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (view != null) {
			view.setEnabled(enabled);
		}
	}
}
