/*
 * Stand-in for the script engine that the runtime embeds (its object model and native hook), not
 * the engine itself: scripts run on Mozilla Rhino, and Peer joins Rhino to these objects.
 */
package com.script.engine.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A script object: named plain values, native members reached through {@link #dispatch}, and a
 * prototype chain. A member defined with arity -1 is a property, read through its id and written
 * through id + 1 with the value at {@code stack[sp]}; any other arity is a method.
 */
public class ScriptObject {
	/** The root of every prototype chain. */
	public static final ScriptObject OBJECT_PROTOTYPE = new ScriptObject(null);

	static final Object NOT_FOUND = new Object();

	/** Looked up when a name is not found on this object. */
	protected ScriptObject prototype;

	/** Where names that neither this object nor its prototypes know go, as in a script context. */
	protected ScriptObject scopeChain;

	final Map<String, Object> members = new LinkedHashMap<>();

	/** The Rhino view of this object, made on first use. */
	Object peer;

	public ScriptObject(ScriptObject prototype) {
		this.prototype = prototype;
	}

	/** Adds a native member; defining the same name again replaces it. */
	public ScriptObject define(String name, int id, int arity) {
		members.put(name, new Native(id, arity));
		return this;
	}

	/** Sets a plain property. */
	public ScriptObject put(String name, Object value) {
		members.put(name, normalize(value));
		return this;
	}

	/**
	 * The native hook: {@code stack[sp]} holds this object (or the value to write) and receives the
	 * result, {@code stack[sp + 1]} the function, the arguments start at {@code stack[sp + 2]} and
	 * {@code stack[sp - 1]} holds the calling context. Ids this object does not know are ignored.
	 */
	public void dispatch(int id, ScriptArray stack, int sp, int argc) {
	}

	/** Releases what the object holds; nothing here. */
	public void dispose() {
	}

	@Override
	public String toString() {
		return "[object Object]";
	}

	Object lookup(String name) {
		for (ScriptObject o = this; o != null; o = o.prototype) {
			Object v = o.members.get(name);
			if (v != null || o.members.containsKey(name)) {
				return v;
			}
		}
		return NOT_FOUND;
	}

	static Object normalize(Object value) {
		if (value instanceof Integer || value instanceof Long || value instanceof Short
				|| value instanceof Byte || value instanceof Float) {
			return ((Number) value).doubleValue();
		}
		return value;
	}

	static final class Native {
		final int id;
		final int arity;
		Object function;

		Native(int id, int arity) {
			this.id = id;
			this.arity = arity;
		}
	}
}
