/*
 * Copies an image to its target path, creating the target's folders and replacing any file already
 * there. It then asks the media scanner to index the new file.
 */
package com.calvolia.adapter.device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import android.media.MediaScannerConnection;

import com.calvolia.adapter.AppContext;

/**
 * Saves images where the gallery shows them.
 */
public class ImageSaver {
	/** Copies the image file src to dst and lets the gallery know; 1 when saved. */
	public static int save(String src, String dst) throws IOException {
		File target = new File(dst);
		// getParentFile is null for a bare file name, so dst must include a folder.
		target.getParentFile().mkdirs();
		Files.copy(new File(src).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The scan runs in the background, so the method returns before the gallery lists the
		// file.
		MediaScannerConnection.scanFile(AppContext.context, new String[] {dst}, null, null);
		return 1;
	}
}
