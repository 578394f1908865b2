/*
 * Bridges script objects to a W3C DOM: parsing text or files fills an XmlDocumentObject, wrap
 * builds a fresh script node for a DOM node on each access, and the search helpers walk the root
 * element and then its descendants in document order. resolvePath maps script paths onto the
 * application's folder and is shared with FileSystem and WebWindowBase. Compiled regular
 * expressions are handed out as opaque objects.
 */
package com.calvolia.bridge;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.calvolia.app.AppSettings;
import com.calvolia.regexp.RegExpPattern;
import com.calvolia.storage.PathConfig;
import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers of the script DOM, regular expressions and application paths.
 */
public class DomUtil {
	/** Shows the parsed text in doc; null when it is no XML. */
	public static XmlDocumentObject parse(XmlDocumentObject doc, String text) {
		// The text is encoded as UTF-8 before parsing; null text returns null without touching
		// doc.
		return text == null ? null : read(doc, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * When parseXml gives null, doc is not modified here and null is returned.
	 */
	static XmlDocumentObject read(XmlDocumentObject doc, InputStream in) {
		Object parsed = ObjectUtils.parseXml(in);
		return parsed == null ? null : doc.setDocument(parsed);
	}

	/** Replaces the content of doc with the parsed text; false when it is no XML. */
	public static boolean loadXml(XmlDocumentObject doc, String text) {
		return parse(doc, text) != null;
	}

	/** Replaces the content of doc with the XML file at path. */
	public static boolean load(XmlDocumentObject doc, String path) {
		// Any failure, such as a missing file, yields false; try-with-resources closes the stream
		// either way.
		try (InputStream in = new FileInputStream(resolvePath(path))) {
			return read(doc, in) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public static XmlDocumentObject createDocument() {
		return new XmlDocumentObject();
	}

	/** A new element of doc, not yet in its tree. */
	public static Document createElement(XmlDocumentObject doc, String name) {
		return new Document().initialize(doc.documentElement, null, dom(doc).createElement(name));
	}

	/** A new CDATA section of doc holding text, not yet in its tree. */
	public static CDATASection createCDATASection(XmlDocumentObject doc, String text) {
		CDATASection section = new CDATASection();
		section.handle = dom(doc).createCDATASection("");
		section.data = text;
		// A document without a documentElement still gets an owner: a Document that wraps the DOM
		// document itself.
		section.setDocument(doc.documentElement != null ? doc.documentElement : new Document().initialize(null, null, doc.document));
		return section;
	}

	private static org.w3c.dom.Document dom(XmlDocumentObject doc) {
		return (org.w3c.dom.Document) doc.document;
	}

	/** The script node of a DOM node of document. */
	static Node wrap(org.w3c.dom.Node node, Document document) {
		if (node == null) {
			return null;
		}
		if (node instanceof Element) {
			return new Document().initialize(document, null, node);
		}
		// Anything other than an element or a CDATA section, such as text or a comment, becomes a
		// plain node carrying the data members.
		BaseNode text = node.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE ? new CDATASection() : new BaseNode(Node.DATA_PROTOTYPE);
		text.handle = node;
		// data holds the node value as it was at wrap time.
		text.data = node.getNodeValue();
		text.document = document;
		return text;
	}

	/** The first element, from root down, whose attribute equals value; or null. */
	public static Document findByAttribute(Document root, String attribute, String value) {
		for (Element e : elements(root)) {
			// hasAttribute is checked first because getAttribute gives an empty string for a
			// missing attribute, so a search for "" would otherwise match every element that lacks
			// it.
			if (e.hasAttribute(attribute) && e.getAttribute(attribute).equals(value)) {
				return (Document) wrap(e, root);
			}
		}
		return null;
	}

	/** Adds every element named tag, from root down, to found. */
	public static void collectByTagName(Document root, String tag, ScriptArray found) {
		for (Element e : elements(root)) {
			if (e.getTagName().equals(tag)) {
				// Appends after whatever found already holds, so repeated calls accumulate
				// matches.
				found.set(found.size(), wrap(e, root));
			}
		}
	}

	/** The first element named tag, from root down; or null. */
	public static Document findByTagName(Document root, String tag) {
		ScriptArray found = new ScriptArray();
		collectByTagName(root, tag, found);
		return (Document) found.getObject(0);
	}

	private static java.util.List<Element> elements(Document root) {
		java.util.List<Element> result = new java.util.ArrayList<>();
		// A null root gives an empty list; otherwise the root comes first, then its descendants in
		// document order, e.g. <a><b><c/></b><d/></a> gives a, b, c, d.
		if (root != null) {
			Element e = (Element) root.handle;
			result.add(e);
			NodeList all = e.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				result.add((Element) all.item(i));
			}
		}
		return result;
	}

	/** The key-th child of the node target. */
	public static Object getProperty(Object target, int key) {
		BaseNode node = (BaseNode) target;
		// item gives null for an index outside the child list, so such a key reads as null.
		return wrap(((org.w3c.dom.Node) node.handle).getChildNodes().item(key), node.document);
	}

	/** Puts the node value as the key-th child of the node target, replacing the one there. */
	public static void setProperty(Object target, int key, Object value) {
		if (value instanceof BaseNode) {
			org.w3c.dom.Node parent = (org.w3c.dom.Node) ((BaseNode) target).handle;
			org.w3c.dom.Node old = parent.getChildNodes().item(key);
			org.w3c.dom.Node child = (org.w3c.dom.Node) ((BaseNode) value).handle;
			// With 2 children, key 0 or 1 replaces that child, and key 2 or any larger key
			// appends.
			if (old == null) {
				parent.appendChild(child);
			} else {
				parent.replaceChild(child, old);
			}
		}
	}

	/**
	 * The file path of a script path: absolute paths and http urls stay, "file://" is dropped, and
	 * others are relative to the current application's folder, data/apps/&lt;id&gt;/.
	 */
	public static String resolvePath(String path) {
		if (path == null || path.startsWith("/") || ObjectUtils.isNetUrl(path)) {
			return path;
		}
		if (path.startsWith("file://")) {
			return path.substring(7);
		}
		// E.g. "page.xml" becomes sysParamDir + "data/apps/" + the current appId + "/page.xml".
		return PathConfig.sysParamDir + "data/apps/" + AppSettings.current.appId + "/" + path;
	}

	/**
	 * Gives back a context that CallDispatch code 42 gave. A context is a window's global object,
	 * kept as long as its window: there is nothing to free.
	 */
	public static void releaseContext(Object token) {
	}

	public static Object compileRegExp(String source, String flags) {
		return new RegExpPattern(source, flags);
	}

	/** Whether the compiled expression matches somewhere in text. */
	public static boolean testRegExp(Object compiled, String text) {
		// Anything that compileRegExp did not make tests false. Null text is tested as the string
		// "null", and find accepts a match anywhere in the text.
		return compiled instanceof RegExpPattern && ((RegExpPattern) compiled).pattern.matcher(String.valueOf(text)).find();
	}
}
