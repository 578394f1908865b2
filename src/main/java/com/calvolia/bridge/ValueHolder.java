package com.calvolia.bridge;

import com.script.engine.core.ScriptArray;

/**
 * A script array that forwards property reads and writes to a target object.
 */
public class ValueHolder extends ScriptArray {
	
	/**
	 * Constructor.
	 * 
	 * @param target The target owner
	 */
	public ValueHolder(Object target) {
		this.target = target;
	}
	
	/**
	 * Target owner for this object
	 */
	public Object target = null;

	/**
	 * Override dispatch(int, ScriptArray, int, int), process property getter.
	 * 
	 * @see com.script.engine.core.ScriptArray#dispatch(int, com.script.engine.core.ScriptArray, int, int)
	 */
	@Override
	public void dispatch(int op, ScriptArray args, int index, int length) {	
		switch(op){
			case 57:
				// The target sees the key first. The superclass then performs the normal read, and
				// DomUtil's return value is not used here.
				int key = args.getInt(index);
				DomUtil.getProperty(target, key);
			break;
		}
		
		super.dispatch(op, args, index, length);
	}

	/**
	 * Override setProperty(ScriptArray, int, int), process property setter.
	 * 
	 * @see com.script.engine.core.ScriptArray#setProperty(com.script.engine.core.ScriptArray, int, int)
	 */
	@Override
	public void setProperty(ScriptArray args, int index, int op) {
		// The array stores the value first. Only numeric keys are also forwarded to the target,
		// and the third parameter is the slot holding the value.
		super.setProperty(args, index, op);

		if (args.isNumber(index)) {
			int key = args.getInt(index);
			DomUtil.setProperty(target, key, args.getObject(op));
		}
	}
}
