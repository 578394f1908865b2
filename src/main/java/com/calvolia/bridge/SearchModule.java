/*
 * A Search script object with no members that keeps the search widget it was made for; all
 * instances share the static functions prototype.
 */
package com.calvolia.bridge;

import com.calvolia.widget.SearchWidget;
import com.script.engine.core.ScriptObject;

/**
 * The Search script module, over a search widget; it has no members.
 */
public class SearchModule extends ScriptObject {
	public static final ScriptObject functions = new ScriptObject(OBJECT_PROTOTYPE);
	final SearchWidget widget;

	public SearchModule(SearchWidget widget) {
		super(functions);
		this.widget = widget;
	}

	@Override
	public String toString() {
		return "[object Search]";
	}
}
