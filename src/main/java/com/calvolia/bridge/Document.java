/*
 * Wraps a DOM element handle as a script element; initialize keeps document and handle, does not
 * store parent, and returns this so that creation chains, as in DomUtil.wrap.
 */
package com.calvolia.bridge;

/**
 * A script element of an XML document (also the document's root, documentElement).
 */
public class Document extends BaseNode {
	public Document() {
		super(PROTOTYPE);
	}

	/** Shows the DOM element handle of document; the DOM itself knows the parent. */
	public Document initialize(Document document, Document parent, Object handle) {
		this.document = document;
		this.handle = handle;
		return this;
	}

	@Override
	public String toString() {
		return "[object Element]";
	}
}
