/*
 * Decodes an image through GraphicsAdapter, asking for GIF decoding when the url ends in ".gif" in
 * any case, e.g. "a/B.GIF". A decoded image with a url is cached under that url.
 */
package com.calvolia.widget;

import java.io.InputStream;

import com.calvolia.adapter.ui.GraphicsAdapter;
import com.calvolia.util.ImageCache;

/**
 * Decodes images from streams; each is kept in the image cache under its url.
 */
public class ImageLoader {
	public static Object load(InputStream in, String url, int mode) {
		Object image = GraphicsAdapter.createImage(in, url != null && url.toLowerCase().endsWith(".gif"));
		if (image != null && url != null) {
			ImageCache.keep(url, image);
		}
		return image;
	}
}
