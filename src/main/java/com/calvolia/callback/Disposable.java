/*
 * Implemented by objects whose owner must call dispose to free what they hold.
 */
package com.calvolia.callback;

/**
 * Something that holds resources until it is disposed of.
 */
public interface Disposable {
	void dispose();
}
