/*
 * Any camera error, whatever its code, sets PhotoActivity.state to -1 and finishes the preview
 * view's activity.
 */
package com.calvolia.adapter.ui;

import android.hardware.Camera;

/**
 * A camera error ends the camera screen.
 */
class CameraErrorHandler implements Camera.ErrorCallback {
	private final CameraPreviewView view;

	CameraErrorHandler(CameraPreviewView view) {
		this.view = view;
	}

	@Override
	public void onError(int error, Camera camera) {
		PhotoActivity.state = -1;
		view.activity.finish();
	}
}
