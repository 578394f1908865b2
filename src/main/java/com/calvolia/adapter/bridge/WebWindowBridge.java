package com.calvolia.adapter.bridge;

import com.calvolia.bridge.WebWindowBase;
import com.script.engine.core.CallFrame;
import com.script.engine.core.ScriptObject;

public class WebWindowBridge extends WebWindowBase{
	public static final ScriptObject methodTable;
	static {
		methodTable = new ScriptObject(windowTable);
	}
	
	public WebWindowBridge(ScriptObject s, Object token, Object wCtx) {
		super(s, token, wCtx);
		table = methodTable;
	}
	
	@Override
	public void invoke(int methodNumber, CallFrame params, int rt, int paramCount) {
		super.invoke(methodNumber, params, rt, paramCount);
	}

	@Override
	public String toString(){
		return "[object WebWindow]";
	}
	
	
}
