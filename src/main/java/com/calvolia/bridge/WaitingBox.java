/*
 * Script handle for a waiting dialog. It is created with its parent, and open then shows either a
 * blocking dialog or one wired to a WaitingBoxListener. Scripts can later change the caption, set
 * an oncancel handler or close the dialog. dialog stays null until open runs, so before then a
 * caption change only updates the stored text and close does nothing.
 */
package com.calvolia.bridge;

import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.WaitDialog;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

class WaitingBox extends ScriptObject {

	public static final ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define(
			"oncancel", 50003,-1).define("caption", 50001,-1).define("close", 50005,0);

	protected ScriptFunction handler;
	protected ScriptObject parent;
	protected WaitDialog dialog;
	protected String caption;

	/**
	 * A modal dialog that only has a text label to show waiting.
	 * 
	 * @param parent The parent object
	 */
	public WaitingBox(ScriptObject parent) {
		super(properties);
		this.parent = parent;
	}
	
	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 50001:
			args.set(index, caption);
			break;

		case 50002:
			// The text is kept even with no dialog, so a later read returns it, although open
			// replaces it.
			caption = args.getString(index);
			if (dialog != null) {
				dialog.setText(caption);
			}
			break;

		case 50003:
			args.set(index, handler);
			break;
			
		case 50004:
			handler = (ScriptFunction) args.getObject(index);
			break;

		case 50005:
			if (dialog != null) {
				dialog.close();
			}
			break;

		default:
			super.dispatch(op, args, index, extra);
		}
	}

	void open(String text, String mode) {
		caption = text;
		// A null text is stored as "", so the dialog never receives null.
		if (caption == null) {
			caption = "";
		}
		
		if (ObjectUtils.equals("block", mode)) {
			// Blocking mode sets no WaitingBoxListener; only the other branch installs one.
			dialog = new WaitDialog(1);
			dialog.showBlocking(caption);
		} else {
			dialog = new WaitDialog(1);
			dialog.setListener(new WaitingBoxListener(this));
			dialog.show(caption, true, false);
		}
	}

	@Override
	public String toString() {
		return "[object WaitingBox]";
	}
}
