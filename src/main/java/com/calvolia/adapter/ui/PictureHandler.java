/*
 * Writes the JPEG bytes, sets an OK result only when the write succeeds, then finishes the camera
 * screen in every case.
 */
package com.calvolia.adapter.ui;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.calvolia.adapter.AppContext;

/**
 * Saves the JPEG taken (to the PATH extra, else the image folder) and ends the camera screen with
 * the file's path.
 */
class PictureHandler implements Camera.PictureCallback {
	private final CameraPreviewView view;

	PictureHandler(CameraPreviewView view) {
		this.view = view;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		PhotoActivity activity = view.activity;
		// Without PATH the name is the current time in milliseconds, as in imageDir/<millis>.jpg.
		File file = new File(activity.path != null ? activity.path : AppContext.imageDir + "/" + System.currentTimeMillis() + ".jpg");
		// When saving fails no result is set here, so the activity ends with whatever result it
		// already had.
		if (AppContext.saveFile(data, file.getPath())) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
		}
		// busy is cleared before finish, on both the success and the failure path.
		activity.busy = false;
		activity.finish();
	}
}
