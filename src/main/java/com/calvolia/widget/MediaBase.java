/*
 * Base for a page's media: a name set by subclasses and an abstract dispose that frees what they
 * hold.
 */
package com.calvolia.widget;

/**
 * A media object of a page, known by its name.
 */
public abstract class MediaBase {
	protected String name;

	public String getName() {
		return name;
	}

	/** Frees what the media holds. */
	public abstract void dispose();
}
