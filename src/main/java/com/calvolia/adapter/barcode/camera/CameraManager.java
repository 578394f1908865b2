/*
 * Owns the single camera used by the barcode scan. A caller calls init, then openDriver with the
 * surface, then startPreview; while the preview runs, it asks for one frame or one autofocus at a
 * time and gets each back as a Handler message. getFramingRect gives the central search area that
 * the decoder crops to and the viewfinder outlines. closeDriver stops the preview and frees the
 * camera.
 */
package com.calvolia.adapter.barcode.camera;

import java.io.IOException;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The camera of the barcode scanner: its preview on the capture surface, the preview frames that
 * are decoded, and the framing rectangle (the middle of the preview) that is searched.
 */
public class CameraManager {
	/**
	 * Created by init; get returns null until init has run.
	 */
	private static CameraManager instance;
	private Camera camera;
	private boolean previewing;

	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return instance;
	}

	/** Opens the camera and shows its preview on holder's surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second open keeps the camera already held.
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// The preview is stopped before release so the previewing flag stays correct for the
			// next open.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		// The previewing flag makes repeated start and stop calls do nothing.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the one-shot callback means no frame is delivered after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** Sends the next preview frame (data, width, height) to handler as message what. */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			// A one-shot callback delivers exactly one frame, so each further frame needs a new
			// request.
			camera.setOneShotPreviewCallback((data, c) -> {
				Camera.Size size = c.getParameters().getPreviewSize();
				// The message carries the width in arg1, the height in arg2 and the frame bytes in
				// obj, and is handled on the handler's own thread.
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			});
		}
	}

	/** Focuses the camera, then sends message what to handler. */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			// The focus result is ignored. The message follows 1500 ms after focusing ends, so
			// focus repeats for as long as the receiver asks again.
			camera.autoFocus((success, c) -> handler.sendEmptyMessageDelayed(what, 1500));
		}
	}

	/** The part of a width x height frame that is searched: its middle, three quarters wide and high. */
	public Rect getFramingRect(int width, int height) {
		int w = width * 3 / 4;
		int h = height * 3 / 4;
		// For a 640x480 frame, w is 480 and h is 360, which gives Rect(80, 60, 560, 420).
		return new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
	}

	/** The framing rectangle of an NV21 frame, as the luminance that ZXing decodes. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect(width, height);
		// Only the luminance plane, the first width*height bytes of the frame, is read. The last
		// argument false means the frame is not mirrored.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
