/*
 * Closes the box's dialog first; then, only if an oncancel handler is set, calls it with no
 * arguments.
 */
package com.calvolia.bridge;

import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;
import com.script.engine.core.ScriptArray;

/**
 * Cancel of a waiting box: closes it and calls its oncancel handler with its parent as this.
 */
class WaitingBoxListener implements ComponentListener {
	final WaitingBox box;

	WaitingBoxListener(WaitingBox box) {
		this.box = box;
	}

	@Override
	public void componentClick(Component component, int x, int y, int action) {
		box.dialog.close();
		if (box.handler != null) {
			ScriptArray args = new ScriptArray();
			args.set(0, box.parent);
			args.set(1, box.parent);
			args.set(2, box.handler);
			// With base 1 and argc 0, slots 0 and 1 hold the parent as this and slot 2 holds the
			// handler.
			box.handler.call(args, 1, 0);
		}
	}
}
