/*
 * Callback fired once an image holder's image is ready, with the image and a mode.
 */
package com.calvolia.callback;

import com.calvolia.widget.ImageHolder;

/**
 * Hears that an image holder has its image.
 */
public interface ImageListener {
	void onImageLoaded(ImageHolder holder, Object image, int mode);
}
