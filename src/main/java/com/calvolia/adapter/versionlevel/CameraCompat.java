/*
 * Thin pass-throughs to Camera.Parameters; a quality set here takes effect only after the
 * parameters are applied to the camera.
 */
package com.calvolia.adapter.versionlevel;

import java.util.List;

import android.hardware.Camera;

/**
 * Camera settings across platform versions.
 */
public class CameraCompat {
	public static List<Camera.Size> listPictureSizes(Camera.Parameters p) {
		return p.getSupportedPictureSizes();
	}

	public static void setJpegQuality(Camera.Parameters p, int quality) {
		p.setJpegQuality(quality);
	}
}
