/*
 * Writes script trace messages to the app logger under the tag "trace", with one op per log level.
 * The message is the first argument, at index+2.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.Logger;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class Trace extends ScriptObject {
	public final static ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE);

	public Trace() {
		super(properties);
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		// Ops 400001 to 400005 map, in order, to levels V, D, I, W and E.
		case 400001:
			Logger.log("trace", args.getString(index + 2), "V");
			break;
		case 400002:
			Logger.log("trace", args.getString(index + 2), "D");
			break;
		case 400003:
			Logger.log("trace", args.getString(index + 2), "I");
			break;
		case 400004:
			Logger.log("trace", args.getString(index + 2), "W");
			break;
		case 400005:
			Logger.log("trace", args.getString(index + 2), "E");
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public String toString() {
		return "[object Trace]";
	}
}
