/*
 * Reports the device language from Locale.getDefault, read on every call, through one shared
 * instance.
 */
package com.calvolia.widget;

import java.util.Locale;

/**
 * The environment the toolkit runs in: the device's language.
 */
public class Environment {
	private static final Environment instance = new Environment();

	public static Environment current() {
		return instance;
	}

	/** The default locale. */
	public Object getDefault() {
		return Locale.getDefault();
	}

	/** The name of the default language. */
	public String getName() {
		// Named in the default display locale; with a French default, for example, this is
		// "français".
		return Locale.getDefault().getDisplayLanguage();
	}
}
