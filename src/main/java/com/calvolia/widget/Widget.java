/*
 * Holds a node's list links, which Pane sets and clears, and its box as left, top, width and
 * height, with bottom and right derived from these.
 */
package com.calvolia.widget;

/**
 * An element with a place in its pane: a node of the pane's linked list with its geometry.
 */
public class Widget extends Element {
	public Widget next;
	public Widget prev;
	public Widget parent;
	protected boolean visible = true;
	private int left;
	private int top;
	private int itemWidth;
	/**
	 * A new widget counts as 20 high until setItemHeight is called, and Pane.layout adds this
	 * height to its running y.
	 */
	private int itemHeight = 20;
	private int offsetTop;
	private int contentWidth;

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getBottom() {
		// Derived, not stored: top 30 and height 20 give bottom 50, the first row past the widget
		// in the half-open bands that Pane.dragTo tests.
		return top + itemHeight;
	}

	public int getRight() {
		return left + itemWidth;
	}

	public boolean isVisible() {
		return visible;
	}

	/** The absolute y of the widget, set by its pane's layout. */
	public void setOffsetTop(int offsetTop) {
		this.offsetTop = offsetTop;
	}

	public int getOffsetTop() {
		return offsetTop;
	}

	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public void dispose() {
	}
}
