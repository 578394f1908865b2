/*
 * A TextView label that stores its text so that a view made later shows it; localize ignores the
 * context and shows the key itself.
 */
package com.calvolia.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A text label; its keys are the readable texts themselves.
 */
public class LocalizedLabel extends Component {
	private String text = "";

	/** Shows the text of key, in the language of context. */
	public void localize(Object context, String key) {
		setText(key);
	}

	public void setText(String text) {
		// Kept even when no view exists; createView applies it.
		this.text = text;
		if (view != null) {
			((TextView) view).setText(text);
		}
	}

	public String getText() {
		return text;
	}

	@Override
	protected View createView(Context context) {
		TextView label = new TextView(context);
		label.setText(text);
		return label;
	}
}
