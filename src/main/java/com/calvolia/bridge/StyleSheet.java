/*
 * Exposes three style commands to scripts, each passed to the host as a command code. Only
 * linkStyle takes an argument and returns a result.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class StyleSheet extends ScriptObject {
	public final static ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define(
			"clearStyle", 510001,2).define("linkStyle",510002,1).define("resetStyle",510003,2);

	public StyleSheet() {
		super(properties);
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 510001:
			CallDispatch.host.processCmd(null, (byte)95, null);
			break;
		case 510002:
			// The argument at index+2 goes to the host unchanged. A host result of 0 reports true,
			// and any other value reports false.
			int result = CallDispatch.host.processCmd(null, (byte)96, args.getString(index + 2));
			if (result == 0)
				args.set(index, true);
			else
				args.set(index, false);
			break;
		case 510003:
			CallDispatch.host.processCmd(null, (byte)97, null);
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public String toString() {
		return "[object StyleSheet]";
	}
}
