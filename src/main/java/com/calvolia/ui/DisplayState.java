/*
 * Keeps the look of pages in static fields and applies it. style walks a view tree, giving groups
 * the background colour and texts the text colour and size. apply asks Navigator to redraw the
 * pages.
 */
package com.calvolia.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * How pages look: the font size (0 small, 1 medium, 2 large) and the skin's colours.
 */
public class DisplayState {
	public static int fontSize = 1;
	public static int background = Color.WHITE;
	public static int textColor = Color.BLACK;
	/**
	 * Sizes in sp for each font size: 0 gives 14, 1 gives 18 and 2 gives 22.
	 */
	private static final float[] SIZES = {14, 18, 22};

	/** Shows the pages in the current state. */
	public static void apply() {
		com.calvolia.widget.Navigator.refresh();
	}

	/** The text size of the font size, in sp. */
	public static float textSize() {
		// A font size out of range is clamped, so -1 reads as 14 and 5 as 22.
		return SIZES[Math.max(0, Math.min(2, fontSize))];
	}

	/** Gives view, and the texts inside it, the current colours and font size. */
	public static void style(View view) {
		// TextView subclasses such as Button count as texts and get no background; views that are
		// neither are left untouched.
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize());
			((TextView) view).setTextColor(textColor);
		} else if (view instanceof ViewGroup) {
			view.setBackgroundColor(background);
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				style(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
