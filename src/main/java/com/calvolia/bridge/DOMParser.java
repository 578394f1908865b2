/*
 * Script-visible parser whose parseFromString method, id 140001, turns an XML string into an
 * XmlDocumentObject and returns it, or null, to the script. Other ops fall through to
 * ScriptObject.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class DOMParser extends ScriptObject {
	public final static ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define(
			"parseFromString", 140001,1);

	public DOMParser() {
		super(properties);
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		// 140000 is accepted and does nothing.
		case 140000:
			break;
		case 140001:
			// The string is read from slot index+2, where method arguments start, and the result
			// is written back at index.
			XmlDocumentObject doc = DomUtil.parse(new XmlDocumentObject(), args.getString(index+2));

			if (doc != null) {
				args.set(index, doc);
			} else {
				args.set(index, null);
			}
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public String toString() {
		return "[object DOMParser]";
	}
}
