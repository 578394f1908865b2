/*
 * Stand-in for the script engine's compiler and runner (see ScriptObject), handing on to Rhino.
 */
package com.script.engine.core;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;

public final class ScriptEngine {
	private ScriptEngine() {
	}

	/** A new global object, the root of a script context. */
	public static ScriptObject createGlobal() {
		return new ScriptObject(ScriptObject.OBJECT_PROTOTYPE);
	}

	/** The global object of the script running on this thread, or null. */
	public static ScriptObject current() {
		return Peer.current();
	}

	/** Runs source with context as its global object and returns the script's value. */
	public static Object eval(String source, ScriptObject context) throws ScriptException {
		try {
			return Peer.run(context, (cx, scope) -> cx.evaluateString(scope, source, "script", 1, null));
		} catch (RhinoException e) {
			throw new ScriptException(e.getMessage(), e);
		}
	}

	/** Compiles source as the body of a function and makes it the member property of context. */
	public static void bind(String property, String source, ScriptObject context) throws ScriptException {
		try {
			Peer.run(context, (cx, scope) -> {
				Function f = cx.compileFunction(scope, "function(){\n" + source + "\n}", property, 0, null);
				scope.put(property, scope, f);
				return null;
			});
		} catch (RhinoException e) {
			throw new ScriptException(e.getMessage(), e);
		}
	}

	/** Calls the member property of context with context as this; null when it is no function. */
	public static Object call(String property, ScriptObject context) {
		return Peer.run(context, (cx, scope) -> {
			Object f = scope.get(property, scope);
			return f instanceof Function ? ((Function) f).call(cx, scope, scope, new Object[0]) : null;
		});
	}
}
