/*
 * A Recorder script object with no members; every instance shares the static functions prototype,
 * so anything later defined there reaches all of them.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptObject;

/**
 * The Recorder script module; it has no members.
 */
public class RecorderModule extends ScriptObject {
	public static final ScriptObject functions = new ScriptObject(OBJECT_PROTOTYPE);

	public RecorderModule() {
		super(functions);
	}

	@Override
	public String toString() {
		return "[object Recorder]";
	}
}
