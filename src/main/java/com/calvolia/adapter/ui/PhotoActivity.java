/*
 * onCreate copies the intent extras into fields, sets the CameraPreviewView as the content, runs
 * it on a daemon thread, and repaints it on every orientation change. The static flags are shared
 * with the view and with the camera callbacks, which read path and busy and finish this activity.
 * useDefaultSize and previewStarted are reset on each launch; the other static fields keep their
 * values from earlier launches.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.OrientationEventListener;

/**
 * The camera screen: a preview with a shutter button. Extras: QUALITY (H, M or L), WIDTH and
 * HEIGHT of the picture, JPEG (1..100) and PATH, the file the JPEG goes to; the result carries
 * the file's path as "path".
 */
public class PhotoActivity extends Activity {
	/** 0 while the camera works, -1 when it failed. */
	public static int state;
	/**
	 * True when the WIDTH or the HEIGHT extra is missing.
	 */
	public static boolean useDefaultSize;
	public static boolean previewStarted;
	public static boolean previewPaused;
	public static Camera sharedCamera;
	String pictureQuality;
	String pictureWidth;
	String pictureHeight;
	int jpegQuality;
	String path;
	boolean busy;
	CameraPreviewView overlay;
	Thread repaint;
	OrientationEventListener orientationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictureQuality = getIntent().getStringExtra("QUALITY");
		pictureWidth = getIntent().getStringExtra("WIDTH");
		pictureHeight = getIntent().getStringExtra("HEIGHT");
		// A missing JPEG extra gives 0, which lies outside the 1..100 range.
		jpegQuality = getIntent().getIntExtra("JPEG", 0);
		path = getIntent().getStringExtra("PATH");
		useDefaultSize = pictureWidth == null || pictureHeight == null;
		previewStarted = false;
		overlay = new CameraPreviewView(this, this);
		setContentView(overlay);
		// The overlay is itself the Runnable; as a daemon thread it does not keep the process
		// alive.
		repaint = new Thread(overlay, "camera repaint");
		repaint.setDaemon(true);
		repaint.start();
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				overlay.postInvalidate();
			}
		};
		orientationListener.enable();
	}

	@Override
	protected void onDestroy() {
		// interrupt only signals the repaint thread; it does not wait for the thread to end.
		repaint.interrupt();
		super.onDestroy();
	}
}
