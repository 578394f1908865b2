/*
 * Part of the script engine stand-in (see ScriptObject): the Rhino side of script objects, and the
 * conversion of values between Rhino and the engine's object model.
 */
package com.script.engine.core;

import java.util.ArrayList;
import java.util.List;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Wraps a ScriptObject as a Rhino Scriptable so that scripts running on Rhino read and write its
 * members. run enters a Rhino context whose top scope is a Peer of the given global object; names
 * that object's prototype and scope chains do not hold fall through to Rhino's standard objects.
 * The global is kept in a thread-local, and the outer one is put back afterwards, so a nested run
 * sees its own. toJs and toJava convert values each way: numbers become doubles, Rhino arrays and
 * plain objects are copied into new ScriptArray and ScriptObject values, and each ScriptObject
 * keeps a single cached Peer. invoke reaches a native member by building a call stack with the
 * context at 0, the receiver or the value to write at 1, and the arguments from 3, then turns a
 * Java RuntimeException into a script Error.
 */
class Peer implements Scriptable {
	interface Body {
		Object run(Context cx, Scriptable scope);
	}

	private static final ContextFactory FACTORY = new ContextFactory() {
		@Override
		protected void onContextCreated(Context cx) {
			super.onContextCreated(cx);
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
		}
	};

	private static final ThreadLocal<ScriptObject> CONTEXT = new ThreadLocal<>();
	private static ScriptableObject standard;

	final ScriptObject object;
	private Scriptable prototype;
	private Scriptable parent;

	Peer(ScriptObject object, Scriptable prototype, Scriptable parent) {
		this.object = object;
		this.prototype = prototype;
		this.parent = parent;
	}

	/** Runs body in a Rhino context, with a scope whose names are those of context, then the standard ones. */
	static Object run(ScriptObject context, Body body) {
		Context cx = FACTORY.enterContext();
		ScriptObject outer = CONTEXT.get();
		try {
			CONTEXT.set(context);
			return toJava(body.run(cx, new Peer(context, standard(cx), null)));
		} finally {
			CONTEXT.set(outer);
			Context.exit();
		}
	}

	static ScriptObject current() {
		return CONTEXT.get();
	}

	static Object callScript(Function function, Object self, Object[] args) {
		Scriptable scope = ScriptableObject.getTopLevelScope(function);
		return run(scope instanceof Peer ? ((Peer) scope).object : CONTEXT.get(), (cx, s) -> {
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				values[i] = toJs(args[i]);
			}
			Object me = toJs(self);
			return function.call(cx, scope, me instanceof Scriptable ? (Scriptable) me : scope, values);
		});
	}

	private static synchronized ScriptableObject standard(Context cx) {
		if (standard == null) {
			standard = cx.initSafeStandardObjects();
		}
		return standard;
	}

	static Object toJs(Object value) {
		if (value instanceof ScriptFunction && ((ScriptFunction) value).script != null) {
			return ((ScriptFunction) value).script;
		}
		if (value instanceof ScriptObject) {
			ScriptObject o = (ScriptObject) value;
			synchronized (o) {
				if (o.peer == null) {
					Scriptable std = standard(Context.getCurrentContext());
					String kind = o instanceof ScriptFunction ? "Function" : o instanceof ScriptArray ? "Array" : "Object";
					Scriptable proto = ScriptableObject.getClassPrototype(std, kind);
					o.peer = o instanceof ScriptFunction ? new Constructor(o, proto, std) : new Peer(o, proto, std);
				}
				return o.peer;
			}
		}
		if (value == null || value instanceof String || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return Context.javaToJS(value, standard(Context.getCurrentContext()));
	}

	static Object toJava(Object value) {
		if (value == null || value instanceof Undefined) {
			return null;
		}
		if (value instanceof Peer) {
			return ((Peer) value).object;
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof Number || value instanceof Boolean) {
			return ScriptObject.normalize(value);
		}
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			ScriptArray result = new ScriptArray();
			for (int i = 0; i < array.getLength(); i++) {
				result.set(i, toJava(ScriptableObject.getProperty(array, i)));
			}
			return result;
		}
		if (value instanceof Function) {
			return new ScriptFunction((Function) value);
		}
		if (value instanceof Scriptable) {
			Scriptable s = (Scriptable) value;
			ScriptObject result = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE);
			for (Object id : s.getIds()) {
				result.put(id.toString(), toJava(ScriptableObject.getProperty(s, id.toString())));
			}
			return result;
		}
		return value;
	}

	/** Calls native member id of receiver with the given script arguments. */
	static Object invoke(ScriptObject receiver, int id, Object[] args, Object value) {
		ScriptArray stack = new ScriptArray();
		stack.set(0, CONTEXT.get());
		stack.set(1, value == NOT_SET ? receiver : toJava(value));
		for (int i = 0; i < args.length; i++) {
			stack.set(3 + i, toJava(args[i]));
		}
		try {
			receiver.dispatch(id, stack, 1, args.length);
		} catch (RuntimeException e) {
			throw scriptError(e);
		}
		Object result = stack.getObject(1);
		return result == receiver ? Undefined.instance : toJs(result);
	}

	private static final Object NOT_SET = new Object();

	/** A Java error of a native member as a script error, which the script's try/catch catches. */
	private static RuntimeException scriptError(RuntimeException e) {
		return e instanceof RhinoException ? e : ScriptRuntime.constructError("Error", e.getMessage() != null ? e.getMessage() : e.toString());
	}

	private ScriptObject holder(String name) {
		ScriptObject o = object;
		while (o.lookup(name) == ScriptObject.NOT_FOUND && o.scopeChain != null) {
			o = o.scopeChain;
		}
		return o;
	}

	@Override
	public Object get(String name, Scriptable start) {
		ScriptObject o = holder(name);
		Object v = o.lookup(name);
		if (v == ScriptObject.NOT_FOUND) {
			return NOT_FOUND;
		}
		if (!(v instanceof ScriptObject.Native)) {
			return toJs(v);
		}
		ScriptObject.Native m = (ScriptObject.Native) v;
		if (m.arity < 0) {
			return invoke(o, m.id, new Object[0], NOT_SET);
		}
		synchronized (m) {
			if (m.function == null) {
				m.function = new Method(name, m.id, parent == null ? prototype : parent);
			}
			return m.function;
		}
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		ScriptObject o = holder(name);
		Object v = o.lookup(name);
		if (v instanceof ScriptObject.Native && ((ScriptObject.Native) v).arity < 0) {
			invoke(o, ((ScriptObject.Native) v).id + 1, new Object[0], value);
		} else {
			object.put(name, toJava(value));
		}
	}

	@Override
	public boolean has(String name, Scriptable start) {
		return holder(name).lookup(name) != ScriptObject.NOT_FOUND;
	}

	@Override
	public Object get(int index, Scriptable start) {
		if (object instanceof ScriptArray) {
			ScriptArray a = (ScriptArray) object;
			return index < a.size() ? toJs(a.getObject(index)) : NOT_FOUND;
		}
		return get(String.valueOf(index), start);
	}

	@Override
	public void put(int index, Scriptable start, Object value) {
		if (object instanceof ScriptArray) {
			ScriptArray stack = new ScriptArray();
			stack.set(1, index);
			stack.set(2, toJava(value));
			((ScriptArray) object).setProperty(stack, 1, 2);
		} else {
			put(String.valueOf(index), start, value);
		}
	}

	@Override
	public boolean has(int index, Scriptable start) {
		return object instanceof ScriptArray ? index < ((ScriptArray) object).size() : has(String.valueOf(index), start);
	}

	@Override
	public void delete(String name) {
		object.members.remove(name);
	}

	@Override
	public void delete(int index) {
		if (object instanceof ScriptArray) {
			((ScriptArray) object).set(index, null);
		}
	}

	@Override
	public Object[] getIds() {
		List<Object> ids = new ArrayList<>();
		if (object instanceof ScriptArray) {
			for (int i = 0; i < ((ScriptArray) object).size(); i++) {
				ids.add(i);
			}
		}
		object.members.forEach((k, v) -> {
			if (!(v instanceof ScriptObject.Native)) {
				ids.add(k);
			}
		});
		return ids.toArray();
	}

	@Override
	public Object getDefaultValue(Class<?> hint) {
		if (object instanceof ScriptArray) {
			return ScriptableObject.getDefaultValue(this, hint);
		}
		return hint == Number.class ? (Object) Double.NaN : object.toString();
	}

	@Override
	public String getClassName() {
		return object instanceof ScriptArray ? "Array" : "Object";
	}

	@Override
	public Scriptable getPrototype() {
		return prototype;
	}

	@Override
	public void setPrototype(Scriptable prototype) {
		this.prototype = prototype;
	}

	@Override
	public Scriptable getParentScope() {
		return parent;
	}

	@Override
	public void setParentScope(Scriptable parent) {
		this.parent = parent;
	}

	@Override
	public boolean hasInstance(Scriptable instance) {
		return false;
	}

	/** The Rhino side of a native constructor: {@code new X(...)}, or X(...), builds an object. */
	static final class Constructor extends Peer implements Function {
		Constructor(ScriptObject object, Scriptable prototype, Scriptable parent) {
			super(object, prototype, parent);
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return construct(cx, scope, args);
		}

		@Override
		public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
			ScriptArray stack = new ScriptArray();
			stack.set(0, CONTEXT.get());
			for (int i = 0; i < args.length; i++) {
				stack.set(3 + i, toJava(args[i]));
			}
			try {
				return (Scriptable) toJs(((ScriptFunction) object).construct(stack, 1, args.length));
			} catch (RuntimeException e) {
				throw scriptError(e);
			}
		}
	}

	/** A native method: calls dispatch(id) on the object it is called on. */
	static final class Method extends BaseFunction {
		private final String name;
		private final int id;

		Method(String name, int id, Scriptable scope) {
			super(scope, ScriptableObject.getFunctionPrototype(scope));
			this.name = name;
			this.id = id;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Object receiver = toJava(thisObj);
			return receiver instanceof ScriptObject ? invoke((ScriptObject) receiver, id, args, NOT_SET) : Undefined.instance;
		}

		@Override
		public String getFunctionName() {
			return name;
		}
	}
}
