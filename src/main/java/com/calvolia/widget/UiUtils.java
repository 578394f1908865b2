/*
 * Static helpers for deleting a cached file and for a rectangle hit test.
 */
package com.calvolia.widget;

import com.calvolia.util.ImageCache;

/**
 * Geometry helpers of the toolkit.
 */
public class UiUtils {
	/** Forgets the cached download of url. */
	public static void removeCacheRecord(String url) {
		ImageCache.cacheFile(url).delete();
	}

	/** Whether (x, y) is inside bounds {x, y, width, height}. */
	public static boolean contains(int x, int y, int[] bounds) {
		// Bounds are half-open: with {10, 20, 30, 40}, x 39 is inside and x 40 is not.
		return x >= bounds[0] && y >= bounds[1] && x < bounds[0] + bounds[2] && y < bounds[1] + bounds[3];
	}
}
