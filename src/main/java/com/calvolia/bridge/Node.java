/*
 * Builds the prototype chain of script DOM nodes: every node gets PROTOTYPE's members, and text
 * and CDATA nodes get DATA_PROTOTYPE, which adds data on top of them; each define gives -1 for a
 * property and the argument count for a method.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptObject;

/**
 * A script DOM node.
 */
public class Node extends ScriptObject {
	/** Members of every node: nodeName, childNodes, attributes, getAttribute(name), appendChild(node). */
	public static final ScriptObject PROTOTYPE = new ScriptObject(OBJECT_PROTOTYPE).define("nodeName", 91001, -1)
			.define("childNodes", 91003, -1).define("attributes", 91005, -1).define("getAttribute", 91007, 1)
			.define("appendChild", 91008, 1);

	/** Members of text and CDATA nodes: data. */
	public static final ScriptObject DATA_PROTOTYPE = new ScriptObject(PROTOTYPE).define("data", 91009, -1);

	public Node(ScriptObject prototype) {
		super(prototype);
	}
}
