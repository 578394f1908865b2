/*
 * Holds the single message center and its script callback. Results given to listener come back
 * through a CallbackTask to deliver, which calls the callback with the result as its only
 * argument.
 */
package com.calvolia.bridge;

import com.calvolia.api.CallbackListener;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

/**
 * The message center that pushed scripts see as "msc": native results handed to its listener
 * reach its script callback later, on the main thread.
 */
public class MessageCenter extends ScriptObject {
	private static MessageCenter instance;

	public final CallbackListener listener = new CallbackAdapter(this);

	/** The script function that receives the results, called with this center as this. */
	public ScriptFunction callback;

	private MessageCenter() {
		super(OBJECT_PROTOTYPE);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	void deliver(Object result) {
		// Without a callback the result is dropped.
		if (callback != null) {
			ScriptArray args = new ScriptArray();
			args.set(0, this);
			args.set(1, this);
			args.set(2, callback);
			args.set(3, result);
			// With base 1, slot 1 holds this, slot 2 the function and slot 3 (base + 2) the single
			// argument.
			callback.call(args, 1, 1);
		}
	}

	@Override
	public String toString() {
		return "[object msc]";
	}
}
