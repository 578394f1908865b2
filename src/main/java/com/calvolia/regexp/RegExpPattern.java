/*
 * Maps JavaScript-style flags onto java.util.regex options at construction; g has no Java option
 * and is only reported through isGlobal.
 */
package com.calvolia.regexp;

import java.util.regex.Pattern;

/**
 * A compiled regular expression with JavaScript flags: g (global), i (ignore case), m (multiline).
 */
public class RegExpPattern {
	public final Pattern pattern;
	private final String flags;

	public RegExpPattern(String source, String flags) {
		// Null flags act as no flags.
		this.flags = flags == null ? "" : flags;
		// i turns on Unicode-aware case folding, and m makes ^ and $ match at line breaks; a flag
		// counts wherever it stands, so gim and mig are the same.
		int options = (isIgnoreCase() ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
				| (isMultiline() ? Pattern.MULTILINE : 0);
		// A null source compiles as an empty pattern; bad syntax throws PatternSyntaxException.
		this.pattern = Pattern.compile(source == null ? "" : source, options);
	}

	public boolean isGlobal() {
		return flags.indexOf('g') >= 0;
	}

	public boolean isIgnoreCase() {
		return flags.indexOf('i') >= 0;
	}

	public boolean isMultiline() {
		return flags.indexOf('m') >= 0;
	}
}
