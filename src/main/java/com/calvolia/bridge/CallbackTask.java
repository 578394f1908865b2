/*
 * Wraps one deferred result so that running the task hands it to the message center's deliver,
 * which calls the script callback.
 */
package com.calvolia.bridge;

/**
 * Delivers a deferred result to the message center's script callback.
 */
class CallbackTask implements Runnable {
	private final CallbackAdapter adapter;
	private final Object result;

	CallbackTask(CallbackAdapter adapter, Object result) {
		this.adapter = adapter;
		this.result = result;
	}

	@Override
	public void run() {
		adapter.owner.deliver(result);
	}
}
