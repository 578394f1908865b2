package com.calvolia.util;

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
		return value.getClass().isArray() && Array.getLength(value) == 0;
	}
}
