/*
 * An XMLHttpRequest script object whose prototype is the one passed to its constructor rather than
 * the static functions object.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptObject;

/**
 * The XMLHttpRequest script module, made with the prototype its constructor gives; the first
 * commit gives it no members.
 */
public class XMLHttpRequestObject extends ScriptObject {
	public static final ScriptObject functions = new ScriptObject(OBJECT_PROTOTYPE);

	public XMLHttpRequestObject(ScriptObject prototype) {
		super(prototype);
	}

	@Override
	public String toString() {
		return "[object XMLHttpRequest]";
	}
}
