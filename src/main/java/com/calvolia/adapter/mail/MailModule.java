/*
 * A script object whose prototype is one shared, empty functions object and whose string form
 * names it Mail.
 */
package com.calvolia.adapter.mail;

import com.script.engine.core.ScriptObject;

/**
 * The Mail script module; it has no members.
 */
public class MailModule extends ScriptObject {
	public static final ScriptObject functions = new ScriptObject(OBJECT_PROTOTYPE);

	public MailModule() {
		super(functions);
	}

	@Override
	public String toString() {
		return "[object Mail]";
	}
}
