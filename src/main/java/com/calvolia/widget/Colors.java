package com.calvolia.widget;

/**
 * The toolkit's colours.
 */
public class Colors {
	/** Lines drawn on a map: blue. */
	public static final int defaultLineColor = 0xFF1E88E5;
}
