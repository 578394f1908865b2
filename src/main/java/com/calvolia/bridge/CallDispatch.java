/*
 * A single host holds the shown window and the list of linked style sheets. processSrc and
 * processCmd switch on byte codes, and unknown codes give null or -1. processHref either loads a
 * page in place or opens a new window. Events are delivered either at once or through the window's
 * queue (ObjectUtils.post when no window is shown); events 6, 8, 9 and 17 are handled here and all
 * others go to EventDispatcher.
 */
package com.calvolia.bridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.net.Uri;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.bridge.EventDispatcher;
import com.calvolia.app.AppSettings;
import com.calvolia.config.Constants;
import com.calvolia.link.BaseLink;
import com.calvolia.link.RequestLink;
import com.calvolia.util.ImageCache;
import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptEngine;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

/**
 * The host processor: answers the native modules' source requests and commands for the page that
 * is shown.
 */
public class CallDispatch {
	/**
	 * The static methods all reach the shown window through this instance.
	 */
	public static final CallDispatch host = new CallDispatch();

	/** The window shown now. */
	public WebWindowBase window;

	/** The style sheet files linked to the current page, in link order. */
	final List<String> styleSheets = new ArrayList<>();

	/**
	 * Answers a source request. Code 42 gives the calling script context: the global object of
	 * the script that is running (else the window shown), which later calls back use as this. Code 30 gives the url of
	 * the page that the window a shows.
	 */
	public Object processSrc(byte code, Object a, Object b, Object requester, Object c) {
		switch (code) {
		case 30:
			// a must be a WebWindowBase, or the cast throws ClassCastException.
			return ((WebWindowBase) a).url;
		case 82: // the image cache folder
			return Constants.CACHE_ROOT;
		case 83: // the cached download of the image url a, or null
			File cached = ImageCache.cacheFile((String) a);
			// The cache path is always computed, but it is returned only when a regular file
			// exists there.
			return cached.isFile() ? cached.getPath() : null;
		case 52: // a new contact
			return AppContext.newContact();
		case 53: // store contact a
			// The result is returned as text through String.valueOf.
			return String.valueOf(AppContext.saveContact(a));
		case 54: // whether a contact named a is stored
			// Any non-null query result, empty or not, counts as found.
			return String.valueOf(AppContext.queryContacts(new String[] {"name"}, new String[] {(String) a}, null) != null);
		case 55: // stored contacts: {fields, values, text}, {fields, values}, {fields, text}, {fields}, {text} or null
			// A null a becomes an empty array, so fields, values and text all come out null.
			Object[] q = a == null ? new Object[0] : (Object[]) a;
			String[] fields = q.length > 0 && q[0] instanceof String[] ? (String[]) q[0] : null;
			String[] values = q.length > 1 && q[1] instanceof String[] ? (String[]) q[1] : null;
			// Worked example: {String[]{"name"}, "x"} gives fields {"name"}, values null (q[1] is
			// not a String[]) and text "x"; {"x"} gives only text.
			Object text = q.length > 0 && q[q.length - 1] instanceof String ? q[q.length - 1] : null;
			return AppContext.queryContacts(fields, values, (String) text);
		case 57: // {contact, field, index}: the field's value
			Object[] f = (Object[]) a;
			// a must be an array of at least three items holding a String and an Integer, or a
			// cast or index exception is thrown.
			return AppContext.getContactField(f[0], (String) f[1], (Integer) f[2]);
		case 42:
			return ScriptEngine.current() != null ? ScriptEngine.current() : window;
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
		case 67: // {contact, field, value, index}: sets the field's value
			Object[] f = (Object[]) arg;
			return AppContext.setContactField(f[0], (String) f[1], (String) f[2], (Integer) f[3]);
		case 34: // check for an update: the update page (arg, a url) opens
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
			// Activity.
			AppContext.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) arg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return 0;
		case 35: // install the package file arg (or arg[0])
			// A String[] argument uses only its first element.
			String file = DomUtil.resolvePath(arg instanceof String[] ? ((String[]) arg)[0] : (String) arg);
			AppContext.context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file)),
					"application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return 0;
		case 95:
		// 95 and 97 have the same effect: both empty the list.
		case 97:
			styleSheets.clear();
			return 0;
		case 96:
			String path = DomUtil.resolvePath((String) arg);
			// A path that does not resolve, or is not a regular file, leaves the list unchanged;
			// linking the same file twice adds it twice.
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
		// Uses whichever window is shown at call time; with none, nothing happens.
		processHref(link, window);
	}

	/** Follows a link in the window from, as processHref(link) does in the current window. */
	public void processHref(BaseLink link, WebWindowBase from) {
		if (link.url == null || from == null) {
			return;
		}
		// Only the same-window case calls load below; for "_blank" the url reaches the new window
		// through open.
		WebWindowBase target = "_blank".equals(link.target) ? from.open(link.url) : from;
		if (target == from) {
			target.load(link.url);
		}
		if (link instanceof RequestLink && ((RequestLink) link).reloadMode == 1) {
			// The refresh mark is queued on the target window rather than run at once.
			target.post(() -> AppContext.markDone("refresh"));
		}
	}

	/** Request 1: the current application's id, as a number (-1 when it is none). */
	public static int request(int type, int arg, Object a, Object b) {
		// parseInt falls back to -1, so a null or non-numeric appId gives -1, while "12" gives 12;
		// any type other than 1 also gives -1.
		return type == 1 ? ObjectUtils.parseInt(AppSettings.current.appId, -1) : -1;
	}

	/**
	 * Runs a pushed script in the current application's context: mode 1 a message's (its
	 * application and msc), 2 an update's, else the window's own. Its value, or null when it fails.
	 */
	public static Object invoke(String script, int mode) {
		// Modes other than 1 and 2, 0 included, run against the shown window itself.
		ScriptObject context = mode == 1 ? new ServerMessageObject(host.window)
				: mode == 2 ? new UpdateObject(UpdateObject.properties) : host.window;
		return ModuleRegistry.invoke(script, context);
	}

	/** Delivers event ev of source to target now, on this thread. */
	public static Object dispatchEvent(Object target, Object source, int ev, Object params) {
		return dispatch(target, source, ev, params, false);
	}

	/** Delivers event ev of source to target later, on the window's thread. */
	public static void postEvent(Object target, Object source, int ev, Object params) {
		dispatch(target, source, ev, params, true);
	}

	public static Object dispatch(Object target, Object source, int ev, Object params, boolean later) {
		if (!later) {
			// Only this path returns deliver's result; the posted path always returns null, since
			// nothing waits for the task.
			return deliver(target, source, ev, params);
		}
		Runnable task = () -> deliver(target, source, ev, params);
		if (host.window != null) {
			host.window.post(task);
		} else {
			// Used when no window is shown.
			ObjectUtils.post(task);
		}
		return null;
	}

	private static Object deliver(Object target, Object source, int ev, Object params) {
		// Events 6, 8 and 9 cast source to one fixed type, so a source of another type throws
		// ClassCastException.
		switch (ev) {
		case 6:
			((GpsModule) source).notifyCallback();
			return null;
		case 8:
			((AudioObject) source).deliver(params);
			return null;
		case 9:
			((CallManager) source).fireStateChange();
			return null;
		case 17: // a touched map point {longitude, latitude}, for the map's script function
			if (source instanceof ScriptFunction) {
				ScriptArray args = new ScriptArray();
				// Slots 0 and 1 both hold the target, slot 2 the function, and slots 3 and 4 the
				// longitude and latitude strings; params must be a String[] of at least two.
				args.set(0, target);
				args.set(1, target);
				args.set(2, source);
				args.set(3, ((String[]) params)[0]);
				args.set(4, ((String[]) params)[1]);
				((ScriptFunction) source).call(args, 1, 2);
			}
			return null;
		default:
			// EventDispatcher's result is returned to a caller that delivers at once.
			return EventDispatcher.dispatch(target, source, ev, params);
		}
	}
}
