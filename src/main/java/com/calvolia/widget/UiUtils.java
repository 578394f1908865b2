package com.calvolia.widget;

/**
 * Geometry helpers of the toolkit.
 */
public class UiUtils {
	/** Whether (x, y) is inside bounds {x, y, width, height}. */
	public static boolean contains(int x, int y, int[] bounds) {
		return x >= bounds[0] && y >= bounds[1] && x < bounds[0] + bounds[2] && y < bounds[1] + bounds[3];
	}
}
