/*
 * Window object given to scripts. It behaves exactly like WebWindowBase, with its own prototype
 * table chained onto the shared windowTable.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.bridge.WebWindowBase;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class WebWindowBridge extends WebWindowBase{
	public static final ScriptObject methodTable;
	static {
		methodTable = new ScriptObject(windowTable);
	}
	
	public WebWindowBridge(ScriptObject s, Object token, Object wCtx) {
		super(s, token, wCtx);
		// Replaces the prototype set by the superclass constructor with this class's table, whose
		// own prototype is windowTable.
		prototype = methodTable;
	}
	
	@Override
	public void dispatch(int methodNumber, ScriptArray params, int rt, int paramCount) {
		super.dispatch(methodNumber, params, rt, paramCount);
	}

	@Override
	public String toString(){
		return "[object WebWindow]";
	}
	
	
}
