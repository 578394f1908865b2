/*
 * Builds a RegExpPattern from a source, and renders a source the way a script prints it.
 */
package com.calvolia.regexp;

/**
 * Regular expression helpers.
 */
public class REUtil {
	/** Compiles source with no flags. */
	public static Object compile(String source) {
		return new RegExpPattern(source, "");
	}

	/** The source as a script shows it between slashes: "(?:)" when empty, slashes escaped. */
	public static String toSource(String source) {
		if (source == null || source.isEmpty()) {
			return "(?:)";
		}
		// Each slash without a backslash before it gains one, so a/b becomes a\/b, while a\/b
		// stays as it is.
		return source.replaceAll("(?<!\\\\)/", "\\\\/");
	}
}
