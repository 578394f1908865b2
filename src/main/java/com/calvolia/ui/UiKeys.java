/*
 * Holds the English texts of the appearance and connection settings pages and the list of
 * languages they offer.
 */
package com.calvolia.ui;

import java.util.Arrays;
import java.util.List;

import com.calvolia.res.Labels;

/**
 * The texts of the settings pages.
 */
public class UiKeys {
	/**
	 * Captions for font sizes 0 to 2, matching DisplayState's small, medium and large.
	 */
	public static final String FONT_SIZE_ITEM_0 = "Small";
	public static final String FONT_SIZE_ITEM_1 = "Medium";
	public static final String FONT_SIZE_ITEM_2 = "Large";
	public static final String TITLE_KEY = "Appearance";
	public static final String STYLE_LABEL_KEY = "Skin";
	public static final String FONT_SIZE_LABEL_KEY = "Font size";
	public static final String LANGUAGE_LABEL_KEY = "Language";
	/**
	 * Stands for no chosen language and is not part of LANGUAGE_LIST.
	 */
	public static final String DEFAULT_LANGUAGE_CAPTION = "Default";
	public static final String CONFIRM_KEY = "Leave without saving the changes?";
	public static final String CONFIRM_DISCARD_KEY = "Apply the changes?";
	public static final String CONNECTION_TITLE_KEY = "Connection";
	public static final String SAVE_PASSWORD_LABEL_KEY = "Save password";
	public static final String SAVE_COMMAND_CAPTION = "Save";
	public static final String SERVICE_URL_LABEL_KEY = "Server URL";
	public static final String DIAL_TYPE_LABEL_KEY = "Provider";
	public static final String CONNECTION_CONFIRM_KEY = "The connection settings are saved.";
	/** The languages offered. */
	public static final List<String> LANGUAGE_LIST = Arrays.asList(Labels.LANG_EN, Labels.LANG_ZH);

	/**
	 * Returns the shared list itself; Arrays.asList lets set replace an entry, but add and remove
	 * throw.
	 */
	public static List<String> languageList() {
		return LANGUAGE_LIST;
	}
}
