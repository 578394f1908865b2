/*
 * Stand-in for the script engine's function type (see ScriptObject): a native constructor, or a
 * function written in script (a Rhino function).
 */
package com.script.engine.core;

import org.mozilla.javascript.Function;

public class ScriptFunction extends ScriptObject {
	private final ScriptScope factory;
	private final int typeId;
	private final ScriptObject instancePrototype;
	private final int index;
	final Function script;

	/**
	 * A native constructor: {@code new} asks factory for the object of typeId, then calls its
	 * dispatch(index) with the arguments. Members defined on the function dispatch on the function.
	 */
	public ScriptFunction(ScriptScope factory, int typeId, ScriptObject prototype, int index, int parCount) {
		super(OBJECT_PROTOTYPE);
		this.factory = factory;
		this.typeId = typeId;
		this.instancePrototype = prototype;
		this.index = index;
		this.script = null;
	}

	ScriptFunction(Function script) {
		super(OBJECT_PROTOTYPE);
		this.factory = null;
		this.typeId = 0;
		this.instancePrototype = OBJECT_PROTOTYPE;
		this.index = 0;
		this.script = script;
	}

	/**
	 * Calls the function with {@code stack[sp]} as this and the arguments from
	 * {@code stack[sp + 2]}; the result is left in {@code stack[sp]}.
	 */
	public void call(ScriptArray stack, int sp, int argc) {
		if (script == null) {
			stack.set(sp, construct(stack, sp, argc));
			return;
		}
		Object[] args = new Object[argc];
		for (int i = 0; i < argc; i++) {
			args[i] = stack.getObject(sp + 2 + i);
		}
		stack.set(sp, Peer.callScript(script, stack.getObject(sp), args));
	}

	ScriptObject construct(ScriptArray stack, int sp, int argc) {
		ScriptObject object = factory == null ? null : factory.newInstance(typeId, instancePrototype);
		if (object == null) {
			object = new ScriptObject(instancePrototype);
		}
		stack.set(sp, object);
		object.dispatch(index, stack, sp, argc);
		return object;
	}

	@Override
	public String toString() {
		return script == null ? "function () { [native code] }" : script.toString();
	}
}
