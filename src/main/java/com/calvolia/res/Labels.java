/*
 * Fixed captions; the two language names make up UiKeys.LANGUAGE_LIST, in this order.
 */
package com.calvolia.res;

/**
 * Captions: the languages the settings offer, and buttons.
 */
public class Labels {
	public static final String LANG_EN = "English";
	public static final String LANG_ZH = "中文";
	public static final String BUTTON_OK = "OK";
	public static final String BUTTON_CANCEL = "Cancel";
}
