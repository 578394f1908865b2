/*
 * Adds a value and an immediate flag to a base link, settable through setters or by direct field
 * access.
 */
package com.calvolia.link;

/**
 * A navigation link; a service link carries a value instead of a url.
 */
public class Link extends BaseLink {
	public String value;
	public boolean immediate;

	public void setValue(String value) {
		this.value = value;
	}

	public void setImmediate(boolean immediate) {
		this.immediate = immediate;
	}
}
