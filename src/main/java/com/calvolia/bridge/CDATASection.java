/*
 * Node type for CDATA content that, when attached to a document, copies its data text into its
 * native handle.
 */
package com.calvolia.bridge;

import com.calvolia.util.NodeUtil;

class CDATASection extends BaseNode {
	public CDATASection() {
		super(Node.DATA_PROTOTYPE);
	}

	@Override
	public Node setDocument(Document doc) {
		// The document is recorded before the handle is touched, and this is returned so calls can
		// be chained.
		this.document = doc;
		NodeUtil.attach(doc.handle, null);
		NodeUtil.setText(handle, data);
		return this;
	}

	@Override
	public String toString() {
		return "[object CDATASection]";
	}
}
