/*
 * Singleton payment object that holds two script functions, a listener and a callback, each
 * readable and writable by dispatch number. confirm asks the listener to approve a payment type.
 * It returns the value found in slot 1 of the params array after the listener runs, or true when
 * no listener is set.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.bridge.CallDispatch;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

public class PaymentBridge extends ScriptObject {
	private PaymentBridge(){
		super(ScriptObject.OBJECT_PROTOTYPE);
	}
	private static PaymentBridge instance = null;
	public static PaymentBridge getInstance(){
		if(instance == null){
			instance = new PaymentBridge();
		}
		return instance;
	}
	
	@Override
	public void dispatch(int methodNumber, ScriptArray dispatch, int index, int nargs) {
		switch (methodNumber) {
		default:
			super.dispatch(methodNumber,dispatch, index, nargs);  
			return;
		case 500000:
			return;
		case 500001: // read listener
			dispatch.set(index, listener);
			return;
		case 500002: // write listener
			listener = ((ScriptFunction) dispatch.getObject(index));
			return;
		case 500003: // read callback
			dispatch.set(index, callback);
			return;
		case 500004: // write callback, remembering the calling target
			// Captures the host's current target together with the callback. confirm also passes
			// this target to the listener.
			target = CallDispatch.host.processSrc((byte) 42, null, null, this, null);
			callback = ((ScriptFunction) dispatch.getObject(index));
			return;
		}
	}

	protected ScriptFunction callback = null;
	protected ScriptFunction listener = null;
	public Object target = null;
	public boolean confirm(String type){
		ScriptArray params = new ScriptArray();
		if(listener != null){
			params.set(0, target);
			params.set(1, target);
			params.set(2, listener);
			params.set(3, type);
			
			listener.call(params, 1, 1);
			// The answer is read from slot 1 of params after the listener returns.
			return params.getBoolean(1);
		}
		// With no listener set, every payment type is approved.
		return true;
	}
	
	@Override
	public String toString() {
		return "[object Payment]";
	}
}
