/*
 * Navigates parsed XML through untyped objects. children lists only the Element children of a
 * node, treating a Document as its root element, and count and getChild work on that list. Text,
 * comments and whitespace between elements are skipped, so indexes count elements only.
 */
package com.calvolia.util;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the elements of a parsed XML file (a document stands for its root element).
 */
public class XmlNodes {
	private static List<Element> children(Object node) {
		// Any other object must be a Node or the cast throws.
		Node n = node instanceof Document ? ((Document) node).getDocumentElement() : (Node) node;
		List<Element> result = new ArrayList<>();
		NodeList list = n.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i) instanceof Element) {
				result.add((Element) list.item(i));
			}
		}
		return result;
	}

	/** The number of child elements. */
	public static int count(Object node) {
		return children(node).size();
	}

	/** The index-th child element. */
	public static Object getChild(Object node, int index) {
		// Scans all the children again on each call; an index out of range throws
		// IndexOutOfBoundsException.
		return children(node).get(index);
	}

	/** The element's name. */
	public static String getType(Object node) {
		return ((Element) node).getTagName();
	}

	/** The attribute's value, or null when the element has none. */
	public static String getAttribute(Object node, String name) {
		Element e = (Element) node;
		// hasAttribute tells a missing attribute, given as null here, from a present one, whatever
		// its value.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public static String getText(Object node) {
		// Joins the text of all descendants, so markup inside the element is flattened into one
		// string.
		return ((Node) node).getTextContent();
	}
}
