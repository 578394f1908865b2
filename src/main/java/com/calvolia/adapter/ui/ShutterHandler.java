/*
 * postInvalidate lets the redraw be requested from whatever thread delivers the shutter callback.
 */
package com.calvolia.adapter.ui;

import android.hardware.Camera;

/**
 * At the shutter the button shows released again.
 */
class ShutterHandler implements Camera.ShutterCallback {
	private final CameraPreviewView view;

	ShutterHandler(CameraPreviewView view) {
		this.view = view;
	}

	@Override
	public void onShutter() {
		view.pressed = false;
		view.postInvalidate();
	}
}
