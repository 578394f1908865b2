/*
 * Finds images by key. load checks the memory map first, then reads a key under RES_ROOT from the
 * assets and any other key as a file path. Only resources are kept in memory, so a file is read
 * again on each load. decode builds an image from base64 text, and cacheFile maps a url to its
 * file in the cache.
 */
package com.calvolia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import android.util.Base64;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.ui.GraphicsAdapter;
import com.calvolia.config.Constants;
import com.calvolia.net.Link;
import com.calvolia.widget.ImageHolder;

/**
 * Images by url: in memory those decoded from streams and the runtime's resources; on disk, in
 * Constants.CACHE_ROOT, the downloaded ones.
 */
public class ImageCache {
	/**
	 * Keys are urls or paths; entries are never evicted.
	 */
	private static final Map<String, Object> memory = new HashMap<>();

	public static synchronized Object get(String url) {
		return memory.get(url);
	}

	public static synchronized void keep(String url, Object image) {
		memory.put(url, image);
	}

	/**
	 * The image at key: a resource under RES_ROOT (kept in memory), or a file, such as a cached
	 * download; null when there is none.
	 */
	public static Object load(ImageHolder owner, String key, boolean isCacheFile) {
		Object image = get(key);
		if (image != null) {
			return image;
		}
		boolean resource = key.startsWith(Constants.RES_ROOT);
		try (InputStream in = resource ? AppContext.openAsset(key) : new FileInputStream(key)) {
			// A .gif ending, in any case, sets createImage's second argument.
			image = GraphicsAdapter.createImage(in, key.toLowerCase().endsWith(".gif"));
		} catch (Exception e) {
			return null;
		}
		// Files are not kept, so a changed cache file is read afresh next time.
		if (resource && image != null) {
			keep(key, image);
		}
		return image;
	}

	/** The image of base64 data, or null. */
	public static Object decode(String data) {
		try {
			// Bad base64 makes decode throw IllegalArgumentException, which is caught below and
			// gives null.
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			return GraphicsAdapter.createImage(bytes, 0, bytes.length);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The file that keeps the download of url. */
	public static File cacheFile(String url) {
		return new File(Constants.CACHE_ROOT, new Link(url).fileName);
	}
}
