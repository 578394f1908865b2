/*
 * Wraps close so cleanup code needs no try block; a null argument does nothing.
 */
package com.calvolia.util;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IoUtils {
	/** Closes c, if any, and ignores a failure. */
	public static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			// nothing to do
		}
	}
}
