/*
 * Wraps Dialog.showWithButtons for wait messages, passing either no button or only the cancel
 * button.
 */
package com.calvolia.widget;

/**
 * A dialog that shows a wait: its text, and Cancel when the wait can be cancelled.
 */
public class WaitDialog extends Dialog {
	public WaitDialog(int mode) {
		super(mode);
	}

	public void setText(String text) {
		setMessage(text);
	}

	/** Shows text with no button. */
	public void showBlocking(String text) {
		showWithButtons(new Button[0], DEFAULT, text, null, true, (byte) 0);
	}

	/** Shows text, with Cancel (to the dialog's listener) when cancelable. */
	public void show(String text, boolean cancelable, boolean animate) {
		// Apart from the optional cancel button, the arguments match showBlocking, so both show
		// text the same way.
		showWithButtons(cancelable ? new Button[] {(Button) cancelButton()} : new Button[0], DEFAULT, text, null, true, (byte) 0);
	}
}
