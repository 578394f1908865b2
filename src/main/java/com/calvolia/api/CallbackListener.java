/*
 * A single method whose returned Object goes back to the caller.
 */
package com.calvolia.api;

/**
 * Receives the result of a native request.
 */
public interface CallbackListener {
	Object onCallback(Object result);
}
