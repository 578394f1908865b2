package com.calvolia.bridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.calvolia.adapter.AppContext;
import com.calvolia.link.BaseLink;
import com.calvolia.link.RequestLink;
import com.script.engine.core.ScriptEngine;

/**
 * The host processor: answers the native modules' source requests and commands for the page that
 * is shown.
 */
public class CallDispatch {
	public static final CallDispatch host = new CallDispatch();

	/** The window shown now. */
	WebWindowBase window;

	/** The style sheet files linked to the current page, in link order. */
	final List<String> styleSheets = new ArrayList<>();

	/**
	 * Answers a source request. Code 42 gives the calling script context: the global object of
	 * the script that is running, which later calls back use as this. Code 30 gives the url of
	 * the page that the window a shows.
	 */
	public Object processSrc(byte code, Object a, Object b, Object requester, Object c) {
		switch (code) {
		case 30:
			return ((WebWindowBase) a).url;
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

	/**
	 * Follows a link: target "_blank" opens a new window on its page, others show it in the
	 * current window; a reload (reloadMode 1) then marks the "refresh" request done.
	 */
	public void processHref(BaseLink link) {
		if (link.url == null || window == null) {
			return;
		}
		WebWindowBase target = "_blank".equals(link.target) ? window.open(link.url) : window;
		if (target == window) {
			target.load(link.url);
		}
		if (link instanceof RequestLink && ((RequestLink) link).reloadMode == 1) {
			target.post(() -> AppContext.markDone("refresh"));
		}
	}
}
