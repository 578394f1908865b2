/*
 * Bound to the main looper, so bindPreview and configureCamera run on the main thread whichever
 * thread sends the message.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

/**
 * The camera work of a preview view, on the main thread: 0 opens the camera on the surface, 1
 * sets it up for the surface's size (arg1 x arg2).
 */
class MessageHandler extends Handler {
	private final CameraPreviewView view;

	MessageHandler(CameraPreviewView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// What 1 is dropped while no camera is set, and it uses view.holder rather than msg.obj;
		// any other what value is ignored.
		if (msg.what == 0) {
			view.bindPreview((SurfaceHolder) msg.obj);
		} else if (msg.what == 1 && view.camera != null) {
			view.configureCamera(view.holder, 0, msg.arg1, msg.arg2);
		}
	}
}
