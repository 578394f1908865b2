/*
 * Edits DOM nodes passed in as untyped objects, casting them to org.w3c.dom.Node and skipping the
 * change when a needed node is null.
 */
package com.calvolia.util;

import org.w3c.dom.Node;

/**
 * Changes to DOM nodes.
 */
public class NodeUtil {
	/** Appends child to parent when both are given; returns child. */
	public static Object attach(Object parent, Object child) {
		if (parent != null && child != null) {
			((Node) parent).appendChild((Node) child);
		}
		return child;
	}

	public static void setText(Object node, String text) {
		if (node != null) {
			((Node) node).setTextContent(text);
		}
	}
}
