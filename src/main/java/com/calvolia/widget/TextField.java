/*
 * Keeps text and editable in fields until the EditText exists, and applies them to it after that;
 * createView copies both in, so values set earlier show once the view is made.
 */
package com.calvolia.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * A one-line text input.
 */
public class TextField extends Component {
	private String text = "";
	private boolean editable = true;

	public void setText(String text) {
		// null is stored as the empty string.
		this.text = text == null ? "" : text;
		if (view != null) {
			((EditText) view).setText(this.text);
		}
	}

	/** The text as typed. */
	public String getText() {
		// Once the view exists, its live contents win over the field, since typing changes only
		// the view.
		return view != null ? ((EditText) view).getText().toString() : text;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (view != null) {
			view.setEnabled(editable);
		}
	}

	@Override
	protected View createView(Context context) {
		EditText field = new EditText(context);
		field.setSingleLine();
		field.setText(text);
		field.setEnabled(editable);
		return field;
	}
}
