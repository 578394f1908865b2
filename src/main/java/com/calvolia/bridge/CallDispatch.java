package com.calvolia.bridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.script.engine.core.ScriptEngine;

/**
 * The host processor: answers the native modules' source requests and commands for the page that
 * is shown.
 */
public class CallDispatch {
	public static final CallDispatch host = new CallDispatch();

	/** The style sheet files linked to the current page, in link order. */
	final List<String> styleSheets = new ArrayList<>();

	/**
	 * Answers a source request. Code 42 gives the calling script context: the global object of
	 * the script that is running, which later calls back use as this.
	 */
	public Object processSrc(byte code, Object a, Object b, Object requester, Object c) {
		switch (code) {
		case 42:
			return ScriptEngine.current();
		default:
			return null;
		}
	}

	/**
	 * Runs a host command. Style commands: 95 clears the page's style sheets, 96 links the style
	 * sheet file arg (0 when it exists, else -1), 97 resets the page to its own styles, which are
	 * none.
	 */
	public int processCmd(Object target, byte code, Object arg) {
		switch (code) {
		case 95:
		case 97:
			styleSheets.clear();
			return 0;
		case 96:
			String path = DomUtil.resolvePath((String) arg);
			if (path == null || !new File(path).isFile()) {
				return -1;
			}
			styleSheets.add(path);
			return 0;
		default:
			return -1;
		}
	}
}
