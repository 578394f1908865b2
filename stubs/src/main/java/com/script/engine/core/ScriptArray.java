/*
 * Stand-in for the script engine's array and call stack (see ScriptObject).
 */
package com.script.engine.core;

import java.util.ArrayList;
import java.util.List;
import org.mozilla.javascript.ScriptRuntime;

/**
 * A script array, also used as the stack of a native call. Numbers are kept as Double.
 */
public class ScriptArray extends ScriptObject {
	/** Native ids of the {@code length} property (read, write). */
	public static final int ID_LENGTH = 56;
	public static final int ID_LENGTH_SET = 57;

	static final ScriptObject ARRAY_PROTOTYPE = new ScriptObject(OBJECT_PROTOTYPE).define("length", ID_LENGTH, -1);

	private final List<Object> slots = new ArrayList<>();

	public ScriptArray() {
		super(ARRAY_PROTOTYPE);
	}

	public void set(int index, Object value) {
		while (slots.size() <= index) {
			slots.add(null);
		}
		slots.set(index, normalize(value));
	}

	public void set(int index, double value) {
		set(index, (Object) value);
	}

	public void set(int index, boolean value) {
		set(index, (Object) value);
	}

	public Object getObject(int index) {
		return index >= 0 && index < slots.size() ? slots.get(index) : null;
	}

	/** The value as a string, or null when it is absent or undefined. */
	public String getString(int index) {
		Object v = getObject(index);
		if (v instanceof Double) {
			return ScriptRuntime.numberToString((Double) v, 10);
		}
		return v == null ? null : v.toString();
	}

	/** The value as a number, NaN when it is not one. */
	public double getDouble(int index) {
		Object v = getObject(index);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		return v instanceof String ? ScriptRuntime.toNumber((String) v) : Double.NaN;
	}

	public int getInt(int index) {
		return (int) getDouble(index);
	}

	public boolean getBoolean(int index) {
		Object v = getObject(index);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			return d == d && d != 0;
		}
		return v instanceof String ? !((String) v).isEmpty() : v != null;
	}

	public boolean isNumber(int index) {
		return getObject(index) instanceof Number;
	}

	public int size() {
		return slots.size();
	}

	/** Copies the first elements, as strings, into dest. */
	public void copyInto(String[] dest) {
		for (int i = 0; i < dest.length && i < slots.size(); i++) {
			dest[i] = getString(i);
		}
	}

	/** Script {@code this[key] = value}: the key is at {@code stack[keyIndex]}, the value at {@code stack[valueIndex]}. */
	public void setProperty(ScriptArray stack, int keyIndex, int valueIndex) {
		if (stack.isNumber(keyIndex)) {
			set(stack.getInt(keyIndex), stack.getObject(valueIndex));
		} else {
			put(stack.getString(keyIndex), stack.getObject(valueIndex));
		}
	}

	@Override
	public void dispatch(int id, ScriptArray stack, int sp, int argc) {
		switch (id) {
		case ID_LENGTH:
			stack.set(sp, slots.size());
			break;
		case ID_LENGTH_SET:
			int length = stack.getInt(sp);
			while (slots.size() > length) {
				slots.remove(slots.size() - 1);
			}
			if (length > 0) {
				set(length - 1, getObject(length - 1));
			}
			break;
		default:
			super.dispatch(id, stack, sp, argc);
		}
	}
}
