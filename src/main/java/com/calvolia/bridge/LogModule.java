/*
 * Handles the log's own ids in dispatch and passes any other id to the inherited dispatch; the on
 * flag belongs to each instance.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.Logger;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

/**
 * The script log: write logs its argument while the log is turned on; it starts turned off.
 */
class LogModule extends ScriptObject {
	private boolean on;

	LogModule() {
		super(OBJECT_PROTOTYPE);
	}

	@Override
	public void dispatch(int id, ScriptArray args, int base, int argc) {
		switch (id) {
		case 370001:
			if (on) {
				Logger.log("log", args.getString(base + 2));
			}
			break;
		case 370002:
		case 370003:
			// Both ids share this branch: 370002 turns logging on and 370003 turns it off.
			on = id == 370002;
			break;
		case 370004:
			args.set(base, on);
			break;
		default:
			super.dispatch(id, args, base, argc);
		}
	}

	@Override
	public String toString() {
		return "[object Log]";
	}
}
