/*
 * Attribute node that stores a name, a prefix and a value. Scripts can read the name and value and
 * overwrite the value, while initialize sets all three and returns this for chaining.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

class XMLAttribute extends Node {

	public static final ScriptObject properties = new ScriptObject(Node.PROTOTYPE).define("name",
			93001,-1).define("value", 93003,-1);

	protected String name;
	/**
	 * Stored by initialize but not reachable through dispatch.
	 */
	protected String prefix;
	protected String value;

	public XMLAttribute() {
		super(properties);
	}

	public XMLAttribute initialize(String prefix, String name, String value) {
		this.prefix = prefix;
		this.name = name;
		this.value = value;
		return this;
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 93001:
			args.set(index, this.name);
			break;
		case 93003:
			args.set(index, this.value);
			break;
		case 93004:
			// Only the value is writable; no op changes the name.
			this.value = args.getString(index);
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public String toString() {
		return "[object XMLAttribute]";
	}

}
