/*
 * A component whose Android button shows the text given at construction and forwards each click to
 * the one listener set, if any.
 */
package com.calvolia.widget;

import android.content.Context;
import android.view.View;

/**
 * A button; its click goes to its listener.
 */
public class Button extends Component {
	String text;
	ComponentListener listener;

	public Button(String text) {
		this.text = text;
	}

	public void setClickListener(ComponentListener listener) {
		this.listener = listener;
	}

	public String getText() {
		return text;
	}

	@Override
	protected View createView(Context context) {
		android.widget.Button button = new android.widget.Button(context);
		button.setText(text);
		// The listener is read at click time, so a listener set after the view exists still gets
		// clicks. With none set, the click is dropped; position and action are passed as 0.
		button.setOnClickListener(v -> {
			if (listener != null) {
				listener.componentClick(this, 0, 0, 0);
			}
		});
		return button;
	}
}
