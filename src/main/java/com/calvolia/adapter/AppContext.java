package com.calvolia.adapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.calvolia.api.CallbackListener;
import com.calvolia.util.ObjectUtils;
import com.calvolia.util.XmlNodes;

/**
 * The runtime's view of the Android application.
 */
public class AppContext {
	/** The application's context, bound at start. */
	public static Context context;

	private static final Map<String, List<CallbackListener>> listeners = new HashMap<>();

	/** Calls listener once, when the host marks the named request done. */
	public static synchronized void addListener(String request, CallbackListener listener) {
		listeners.computeIfAbsent(request, k -> new ArrayList<>()).add(listener);
	}

	/** Marks the named host request done: its listeners are called and forgotten. */
	public static void markDone(String request) {
		List<CallbackListener> waiting;
		synchronized (AppContext.class) {
			waiting = listeners.remove(request);
		}
		for (int i = 0; waiting != null && i < waiting.size(); i++) {
			waiting.get(i).onCallback(request);
		}
	}

	/** The text of {@code <string name="key">} in the asset data/config/control.xml, or null. */
	public static String getConfigValue(Context context, String key) {
		try (InputStream in = context.getAssets().open("data/config/control.xml")) {
			Object doc = ObjectUtils.parseXml(in);
			for (int i = 0; doc != null && i < XmlNodes.count(doc); i++) {
				Object node = XmlNodes.getChild(doc, i);
				if ("string".equals(XmlNodes.getType(node)) && key.equals(XmlNodes.getAttribute(node, "name"))) {
					return XmlNodes.getText(node).trim();
				}
			}
		} catch (Exception e) {
			Logger.log("E", "open data/config/control.xml error");
		}
		return null;
	}

	/** A new object of the named class, made with the constructor of the given types; null when that fails. */
	public static Object newInstance(String className, Class<?>[] types, Object[] args) {
		try {
			return Class.forName(className).getConstructor(types).newInstance(args);
		} catch (Exception e) {
			Logger.log("library", e);
			return null;
		}
	}

	/** Calls the public method of target; null types mean no arguments; null when the call fails. */
	public static Object invokeMethod(Object target, String method, Class<?>[] types, Object[] args) {
		try {
			return target.getClass().getMethod(method, types == null ? new Class<?>[0] : types).invoke(target, args);
		} catch (Exception e) {
			Logger.log("library", e);
			return null;
		}
	}

	/** The library's id of a script function id: the same number. */
	public static int mapFunctionId(int id) {
		return id;
	}
}
