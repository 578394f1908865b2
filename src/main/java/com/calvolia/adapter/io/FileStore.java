/*
 * Deletes a file and reports a failure as an IOException; a path that does not exist counts as
 * already deleted.
 */
package com.calvolia.adapter.io;

import java.io.File;
import java.io.IOException;

/**
 * Files of the device.
 */
public class FileStore {
	/** Deletes the file at path; a file that stays is an error. */
	public static void delete(String path) throws IOException {
		File file = new File(path);
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}
}
