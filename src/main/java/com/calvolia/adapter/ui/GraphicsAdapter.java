/*
 * Sizes, draws and decodes the toolkit's untyped images on a Canvas, checking whether each one is
 * a Bitmap or a GifImage. An unknown object, null, or a GifImage whose movie is null measures 0 by
 * 0 and draws nothing. Every setClip must be followed by a resetClip, because each Canvas save
 * needs its own restore.
 */
package com.calvolia.adapter.ui;

import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.calvolia.widget.GifImage;

/**
 * The toolkit's images (Bitmaps, GifImages) on Android canvases; anchors are Gravity values.
 */
public class GraphicsAdapter {
	public static int getImageWidth(Object image) {
		// instanceof is false for null, so null falls through to 0.
		return image instanceof Bitmap ? ((Bitmap) image).getWidth()
				: image instanceof GifImage && ((GifImage) image).movie != null ? ((GifImage) image).movie.width() : 0;
	}

	public static int getImageHeight(Object image) {
		return image instanceof Bitmap ? ((Bitmap) image).getHeight()
				: image instanceof GifImage && ((GifImage) image).movie != null ? ((GifImage) image).movie.height() : 0;
	}

	/**
	 * Each call builds a new {width, height} array.
	 */
	public static int[] getImageSize(Object image) {
		return new int[] {getImageWidth(image), getImageHeight(image)};
	}

	/** Keeps the canvas state and draws only inside the rectangle, until resetClip. */
	public static void setClip(Object g, int x, int y, int width, int height) {
		((Canvas) g).save();
		((Canvas) g).clipRect(x, y, x + width, y + height);
	}

	public static void resetClip(Object g) {
		((Canvas) g).restore();
	}

	/**
	 * Only a Bitmap honours anchor; a GIF movie always puts its top-left corner at (x, y).
	 */
	public static void drawImage(Object g, Object image, int x, int y, int anchor) {
		if (image instanceof Bitmap) {
			CanvasUtils.drawImageAnchored((Canvas) g, (Bitmap) image, x, y, anchor, CanvasUtils.basePaint);
		} else if (image instanceof GifImage && ((GifImage) image).movie != null) {
			((GifImage) image).movie.draw((Canvas) g, x, y);
		}
	}

	/** The image of a stream (a GifImage for a GIF); null for none. */
	public static Object createImage(InputStream in, boolean gif) {
		if (in == null) {
			return null;
		}
		// The stream is not closed here. A GIF that fails to decode still becomes a GifImage with
		// a null movie, which the methods above treat as 0 by 0.
		return gif ? new GifImage(Movie.decodeStream(in)) : BitmapFactory.decodeStream(in);
	}

	/**
	 * Byte data always goes through BitmapFactory, with no GIF path, and gives null when it cannot
	 * be decoded.
	 */
	public static Object createImage(byte[] data, int offset, int length) {
		return BitmapFactory.decodeByteArray(data, offset, length);
	}
}
