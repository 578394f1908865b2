/*
 * dispatch switches on numeric member ids; it reads arguments from base + 2 and writes each result
 * at base, except the text setter, which reads base itself. Ids it does not know go to Node's
 * dispatch. data is a copy cached in this object, so the text getter returns it rather than
 * reading the DOM node.
 */
package com.calvolia.bridge;

import com.calvolia.util.NodeUtil;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * A script node over a DOM node (handle) of a document.
 */
public class BaseNode extends Node {
	/** The element that owns this node. */
	public Document document;
	/** The org.w3c.dom.Node shown. */
	public Object handle;
	/** The text of a text or CDATA node. */
	public String data;

	public BaseNode(ScriptObject prototype) {
		super(prototype);
	}

	public Node setDocument(Document document) {
		this.document = document;
		return this;
	}

	@Override
	public void dispatch(int id, ScriptArray args, int base, int argc) {
		// The cast runs before the switch, so a handle that is not a DOM node throws
		// ClassCastException for every id, including those passed to super.
		org.w3c.dom.Node node = (org.w3c.dom.Node) handle;
		switch (id) {
		case 91001:
			args.set(base, node.getNodeName());
			break;
		case 91003:
			NodeList children = node.getChildNodes();
			// The child list is rebuilt on every call, and each child is wrapped with this node's
			// document.
			ValueHolder list = new ValueHolder(this);
			for (int i = 0; i < children.getLength(); i++) {
				list.set(i, DomUtil.wrap(children.item(i), document));
			}
			args.set(base, list);
			break;
		case 91005:
			NamedNodeMap attributes = node.getAttributes();
			ScriptArray result = new ScriptArray();
			// getAttributes is null for nodes that are not elements, so those get an empty array.
			for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
				org.w3c.dom.Node a = attributes.item(i);
				result.set(i, new XMLAttribute().initialize(a.getPrefix(), a.getNodeName(), a.getNodeValue()));
			}
			args.set(base, result);
			break;
		case 91007:
			String name = args.getString(base + 2);
			// Element.getAttribute returns "" for a missing attribute; checking hasAttribute first
			// makes a missing one come back as null.
			boolean has = node instanceof Element && ((Element) node).hasAttribute(name);
			args.set(base, has ? ((Element) node).getAttribute(name) : null);
			break;
		case 91008:
			Object child = args.getObject(base + 2);
			// When the argument is not a BaseNode, the result slot at base is left untouched.
			if (child instanceof BaseNode) {
				NodeUtil.attach(node, ((BaseNode) child).handle);
				args.set(base, child);
			}
			break;
		case 91009:
			// Only the setter below ever assigns data, so a node whose text was never set here
			// reads null.
			args.set(base, data);
			break;
		case 91010:
			// Unlike the other ids, the new value is read from base itself, not from base + 2.
			data = args.getString(base);
			NodeUtil.setText(node, data);
			break;
		default:
			super.dispatch(id, args, base, argc);
		}
	}
}
