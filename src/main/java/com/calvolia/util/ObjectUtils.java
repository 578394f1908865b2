/*
 * Static helpers for emptiness and blankness tests, forgiving parsing, null-safe comparison,
 * posting to the main thread, XML parsing and url checks. It also keeps a weakly held set of
 * native views that repaintRegistered invalidates, so a view drops out once nothing else refers to
 * it. The private constructor keeps the class from being instantiated.
 */
package com.calvolia.util;

import android.os.Handler;
import android.os.Looper;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Small helpers over plain values.
 */
public final class ObjectUtils {
	private ObjectUtils() {
	}

	/** True for null, an empty string, array, collection or map. */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		// Other objects are never empty; arrays count by length, so new int[0] is empty and new
		// int[1] is not.
		return value.getClass().isArray() && Array.getLength(value) == 0;
	}

	/** The number in text, or fallback when text is no integer. */
	public static int parseInt(String text, int fallback) {
		try {
			// Trims first, so " 42 " gives 42; null, 3.5 or 99999999999 all throw inside and give
			// fallback.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Runs task later on the main thread. */
	public static void post(Runnable task) {
		// Creates a Handler on each call; the task is queued on the main looper, so it runs after
		// what is already queued, even when called from the main thread.
		new Handler(Looper.getMainLooper()).post(task);
	}

	/** Parses an XML stream into a document (org.w3c.dom), or null when it is no XML. */
	public static Object parseXml(InputStream in) {
		try {
			// Any parse or read failure gives null; the stream is left open for the caller.
			return XmlUtil.builder().parse(in);
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether text is an http or https url. */
	public static boolean isNetUrl(String text) {
		return text != null && (text.startsWith("http://") || text.startsWith("https://"));
	}

	/** The RGB of "#RRGGBB" or "0xRRGGBB". */
	public static int parseColor(String color) {
		// #FF8000 skips one character and 0xFF8000 two, giving 16744448; any other prefix also
		// loses two characters, and bad digits throw NumberFormatException.
		return Integer.parseInt(color.substring(color.startsWith("#") ? 1 : 2), 16);
	}

	/** Where sub is in text, or -1 (also for null). */
	public static int indexOf(String text, String sub) {
		return text == null || sub == null ? -1 : text.indexOf(sub);
	}

	/** The native views that Display.repaint draws again, besides the pages. */
	static final java.util.Set<Object> registered = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	/** Makes view one that Display.repaint draws again. */
	public static void register(Object view) {
		// A view held only by this set can be garbage-collected, because the backing map holds its
		// keys weakly.
		registered.add(view);
	}

	/** Draws the registered native views again. */
	public static void repaintRegistered() {
		// Loops over a snapshot, so views can be registered during the loop; each entry must be an
		// android View or the cast throws, and postInvalidate may be called from any thread.
		for (Object view : registered.toArray()) {
			((android.view.View) view).postInvalidate();
		}
	}

	/** Whether url is one of the runtime's own resources. */
	public static boolean isLocalRes(String url) {
		// Three prefixes count: res:, RES_ROOT and /res, and the last also matches /resources.
		return url != null && (url.startsWith("res:") || url.startsWith(com.calvolia.config.Constants.RES_ROOT) || url.startsWith("/res"));
	}

	/** Whether data, or the file name of its link, is of the type ext (".png" is told by its bytes). */
	public static boolean isFormat(byte[] data, com.calvolia.net.Link link, String ext) {
		// Only .png is told by its content: the first four bytes must be 0x89 P N G, the start of
		// the PNG signature, so data needs at least four bytes.
		boolean png = ".png".equals(ext) && data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		// Otherwise the link's file name decides, ignoring case, so PHOTO.JPG matches .jpg; with
		// no link the answer is false.
		return png || link != null && link.fileName.toLowerCase().endsWith(ext);
	}

	/** Null-safe equality. */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The parts of text between the separators. */
	public static String[] split(String text, String separator) {
		// The separator is quoted, so "." splits on dots only; limit -1 keeps trailing empty
		// parts, e.g. "a,,b," gives a, empty, b, empty.
		return text.split(java.util.regex.Pattern.quote(separator), -1);
	}

	public static boolean fileExists(String path) {
		// Null gives false rather than throwing.
		return path != null && new java.io.File(path).exists();
	}

	/** Equality of texts in any case; null equals only null. */
	public static boolean textEquals(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** True for null or only white space. */
	public static boolean isBlank(String text) {
		// trim also drops tabs and newlines, so " \t" is blank.
		return text == null || text.trim().isEmpty();
	}
}
