/*
 * Shows a message with up to three buttons as an AlertDialog built later through ObjectUtils.post,
 * so show returns before the box appears. Each show takes a snapshot of the OK, Cancel and dialog
 * listeners and clears the fields, so the listeners must be set again before every show. While
 * shown, the dialog is registered as WidgetManager's current dialog, and close clears that only if
 * it is still this one. One AlertDialog is kept, and opening again dismisses the previous one
 * first.
 */
package com.calvolia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.calvolia.util.ObjectUtils;

/**
 * A modal message box shown as an Android AlertDialog, from any thread. A button click goes to the
 * button's own listener, else to the OK or Cancel listener, else to the dialog's listener: those
 * that were set for the message shown, before it was shown.
 */
public class Dialog extends ModalWidget {
	/** The placement of show, showMessage and showWithButtons. */
	public static final int DEFAULT = 0;
	/** The style of show that asks OK or Cancel; the others show OK only. */
	public static final byte CONFIRM = 2;

	public boolean visible;
	public boolean blocking;
	/** The view or context that the dialog shows on; null: the UiManager's. */
	public Object parent;
	private final Button ok = new Button("OK");
	private final Button cancel = new Button("Cancel");
	private ComponentListener okListener;
	private ComponentListener cancelListener;
	private ComponentListener listener;
	private String message;
	private AlertDialog shown;

	public Dialog(int mode) {
		super(mode);
	}

	public void setOkListener(ComponentListener listener) {
		okListener = listener;
	}

	public void setCancelListener(ComponentListener listener) {
		cancelListener = listener;
	}

	public void setListener(ComponentListener listener) {
		this.listener = listener;
	}

	public Component okButton() {
		return ok;
	}

	public Component cancelButton() {
		return cancel;
	}

	public boolean needsParent() {
		return parent == null;
	}

	/** Shows text with OK and Cancel for style 2, else with OK. */
	public void show(int placement, String text, byte style) {
		// ok is always the first button, and so the positive one; cancel follows as the negative
		// button only for CONFIRM.
		showWithButtons(style == CONFIRM ? new Button[] {ok, cancel} : new Button[] {ok}, placement, text, null, true, style);
	}

	public void showMessage(int placement, String text, byte style) {
		show(placement, text, style);
	}

	/** Shows text with the given buttons (at most three). */
	public void showWithButtons(Button[] buttons, int placement, String text, String layout, boolean modal, byte style) {
		message = text;
		visible = true;
		WidgetManager.init();
		WidgetManager.current.dialog = this;
		// The order matters: click reads index 0 for OK, 1 for Cancel and 2 for the fallback.
		ComponentListener[] listeners = {okListener, cancelListener, listener};
		// Cleared after copying, so a listener set after this call applies to the next show, not
		// to this one.
		okListener = cancelListener = listener = null;
		ObjectUtils.post(() -> open(buttons, listeners));
	}

	private void open(Button[] buttons, ComponentListener[] listeners) {
		// The context comes from a View parent, a Context parent, or else UiManager's current
		// context.
		Context context = parent instanceof View ? ((View) parent).getContext()
				: parent instanceof Context ? (Context) parent : UiManager.current().context;
		// Not cancelable, so the box closes through a button or close, not through Back or a touch
		// outside it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
		// Buttons after the third are ignored: index 0 becomes positive, 1 negative and 2 neutral.
		for (int i = 0; i < buttons.length && i < 3; i++) {
			Button button = buttons[i];
			// Each Android button captures its own toolkit Button, so click knows which one was
			// pressed.
			DialogInterface.OnClickListener click = (d, w) -> click(button, listeners);
			if (i == 0) {
				builder.setPositiveButton(button.getText(), click);
			} else if (i == 1) {
				builder.setNegativeButton(button.getText(), click);
			} else {
				builder.setNeutralButton(button.getText(), click);
			}
		}
		if (shown != null) {
			shown.dismiss();
		}
		shown = builder.show();
	}

	private void click(Button button, ComponentListener[] listeners) {
		// Priority goes to the button's own listener, then to the OK or Cancel snapshot when it is
		// that button and the listener was set, then to the dialog listener. A third button with
		// no listener of its own goes straight to the dialog listener.
		ComponentListener l = button.listener != null ? button.listener
				: button == ok && listeners[0] != null ? listeners[0]
				: button == cancel && listeners[1] != null ? listeners[1] : listeners[2];
		if (l != null) {
			l.componentClick(button, 0, 0, 0);
		}
	}

	public void setMessage(String text) {
		// The field changes at once, so an open still pending shows the new text; a box already
		// shown is updated on the posted run.
		message = text;
		ObjectUtils.post(() -> {
			if (shown != null) {
				shown.setMessage(text);
			}
		});
	}

	@Override
	public void close() {
		visible = false;
		if (WidgetManager.current != null && WidgetManager.current.dialog == this) {
			WidgetManager.current.dialog = null;
		}
		// visible and the registration change at once; the AlertDialog itself is dismissed on the
		// posted run.
		ObjectUtils.post(() -> {
			if (shown != null) {
				shown.dismiss();
				shown = null;
			}
		});
	}

	public void dismiss() {
		close();
	}
}
