/*
 * A Login script object with no members; every instance shares the static functions prototype, so
 * anything later defined there reaches all of them.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptObject;

/**
 * The Login script module; it has no members.
 */
public class LoginModule extends ScriptObject {
	public static final ScriptObject functions = new ScriptObject(OBJECT_PROTOTYPE);

	public LoginModule() {
		super(functions);
	}

	@Override
	public String toString() {
		return "[object Login]";
	}
}
