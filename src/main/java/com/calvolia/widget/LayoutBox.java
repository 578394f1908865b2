/*
 * Holds an element's rectangle, fixed at construction and read only through the getters, beside
 * the tab bar flag and position, which stay public and writable.
 */
package com.calvolia.widget;

/**
 * Where an element is laid out on the screen, and whether its page has a tab bar (position 0 or 1
 * vertical, 2 or 3 horizontal).
 */
public class LayoutBox {
	public boolean hasTabBar;
	public int tabBarPosition;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public LayoutBox(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
