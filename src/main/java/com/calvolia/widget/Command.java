/*
 * Pairs a fixed value with a Button that shows its caption. The button starts with the value as
 * its text, setCaption replaces that text, and a click on the button calls click. click closes the
 * page first when this is the toolkit's default command, then hands the button to the listener.
 */
package com.calvolia.widget;

/**
 * A command of a form (shown as a button) or an item of a combo box. Its value is the name it is
 * made with; its caption is what shows. The toolkit's default command is Back: it leaves the page
 * before its listener hears of it.
 */
public class Command {
	private final String value;
	private final Button button;
	private int type;
	private ComponentListener listener;

	public Command(String value) {
		this.value = value;
		button = new Button(value);
		button.setClickListener((c, x, y, action) -> click());
	}

	/** 1: an item of a list. */
	public void setType(int type) {
		this.type = type;
	}

	public void setCaption(String caption) {
		// The caption lives only in the button's text, so getCaption and the shown view agree; a
		// view made later picks it up in createView.
		button.text = caption;
		if (button.view != null) {
			((android.widget.Button) button.view).setText(caption);
		}
	}

	public String getValue() {
		return value;
	}

	public String getCaption() {
		return button.text;
	}

	public ComponentListener getListener() {
		return listener;
	}

	public void setListener(ComponentListener listener) {
		this.listener = listener;
	}

	/** The button that shows the command. */
	public Component getComponent() {
		return button;
	}

	/** Runs the command, as a click on its button does. */
	public void click() {
		if (this == Toolkit.getInstance().defaultCommand) {
			UiManager.closePage();
		}
		// Without a listener, the default command still closes the page.
		if (listener != null) {
			listener.componentClick(button, 0, 0, 0);
		}
	}
}
