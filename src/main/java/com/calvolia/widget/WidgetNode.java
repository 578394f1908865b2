/*
 * Holds a single untyped dialog reference as shared screen state.
 */
package com.calvolia.widget;

/**
 * The screen state of the toolkit: the modal widget shown now.
 */
public class WidgetNode {
	public Object dialog;
}
