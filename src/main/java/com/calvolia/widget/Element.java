package com.calvolia.widget;

/**
 * A node of a page definition.
 */
public class Element {
	/** The id that UiManager.find looks the element up by. */
	public String id;

	/** Where the element is laid out on the screen, once it is. */
	public LayoutBox layoutBox;

	/** Called by the page loader for each child defined inside this element. */
	public void addChild(Object form, Element child) {
	}
}
