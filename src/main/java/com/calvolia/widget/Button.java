package com.calvolia.widget;

/**
 * A button of a dialog.
 */
public class Button extends Component {
	private final String text;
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
}
