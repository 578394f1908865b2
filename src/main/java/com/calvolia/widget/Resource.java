/*
 * Gives a page resource an ImageView and empty show, hide and event hooks. onCallback forwards a
 * native result to setSource, and getView puts getImage into the view only when that value is a
 * Bitmap.
 */
package com.calvolia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.calvolia.api.CallbackListener;

/**
 * A resource of a page, such as an image: told when its page shows and hides, and shown by an
 * image view. A native answer handed to it sets its source.
 */
public class Resource extends Component implements CallbackListener {
	public void onShow() {
	}

	public void onHide(byte direction) {
	}

	/** An event of its screen e; whether it was used. */
	public boolean handleEvent(boolean notify, Screen e) {
		return false;
	}

	/** Takes a new source (data, size or image); null. */
	public Object setSource(Object source) {
		return null;
	}

	@Override
	public Object onCallback(Object result) {
		return setSource(result);
	}

	public Object getImage() {
		return null;
	}

	@Override
	protected View createView(Context context) {
		return new ImageView(context);
	}

	/** The image view, showing the image held now. */
	@Override
	public View getView(Context context) {
		ImageView view = (ImageView) super.getView(context);
		// getImage is called twice here, so it must return the same object both times; any value
		// that is not a Bitmap, null included, clears the view's image.
		view.setImageBitmap(getImage() instanceof Bitmap ? (Bitmap) getImage() : null);
		return view;
	}
}
