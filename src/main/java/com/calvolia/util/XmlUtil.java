/*
 * Builds DOM documents through the standard JAXP factory and reads their root element. builder
 * makes a new factory and builder on every call, so callers share nothing.
 */
package com.calvolia.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;

/**
 * XML documents (org.w3c.dom).
 */
public class XmlUtil {
	static DocumentBuilder builder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is rethrown unchecked, so newDocument declares no
			// checked exception.
			throw new IllegalStateException(e);
		}
	}

	/** A new empty document. */
	public static Object newDocument() {
		return builder().newDocument();
	}

	/** The root element of a document, or null when it has none. */
	public static Object getRoot(Object document) {
		// Any argument that is not a Document, null included, gives null rather than a cast
		// failure.
		return document instanceof Document ? ((Document) document).getDocumentElement() : null;
	}
}
