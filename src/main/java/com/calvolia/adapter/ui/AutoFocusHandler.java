/*
 * Takes the picture as soon as autofocus ends, whether or not focusing succeeded; no raw image
 * callback is requested.
 */
package com.calvolia.adapter.ui;

import android.hardware.Camera;

/**
 * Takes the picture once the camera has focused.
 */
class AutoFocusHandler implements Camera.AutoFocusCallback {
	private final CameraPreviewView view;

	AutoFocusHandler(CameraPreviewView view) {
		this.view = view;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		camera.takePicture(view.shutterCallback, null, view.pictureCallback);
	}
}
