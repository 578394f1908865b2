package com.calvolia.widget;

import android.content.Context;

/**
 * The toolkit's screen: the activity it shows on and its shared dialogs.
 */
public class UiManager {
	private static final UiManager instance = new UiManager();

	/** The activity that pages and dialogs show on. */
	public Context context;
	public final Dialog alertDialog = new Dialog(1);
	public final Dialog controlDialog = new Dialog(1);
	public final Dialog toolbar = new Dialog(1);

	public static UiManager current() {
		return instance;
	}
}
