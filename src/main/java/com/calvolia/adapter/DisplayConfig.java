/*
 * Converts the runtime's current text size from sp to pixels using the device's display metrics;
 * with a size of 16 and a scaled density of 2, that is 32 px.
 */
package com.calvolia.adapter;

import android.util.TypedValue;

import com.calvolia.ui.DisplayState;

/**
 * Sizes on the display.
 */
public class DisplayConfig {
	/** The text size of the current font size, in pixels. */
	public static float textSize() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DisplayState.textSize(), AppContext.context.getResources().getDisplayMetrics());
	}
}
