/*
 * Drives one barcode scan between the main thread and a decode thread. The main-thread handler
 * starts the preview, then keeps exactly one frame request and one autofocus cycle going. Frames
 * are decoded with ZXing on the decode thread, which posts success or failure back here. Success
 * stops the scan and hands the result to the activity; failure requests another frame.
 * quitSynchronously ends the whole cycle.
 */
package com.calvolia.adapter.barcode.decoding;

import java.util.Collections;
import java.util.Vector;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.adapter.barcode.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Runs a scan: preview frames go to a decode thread; a frame with a code ends the scan through
 * CaptureActivity.handleDecode, a frame without one asks for the next.
 */
public class CaptureActivityHandler extends Handler {
	private final CaptureActivity activity;
	/**
	 * Decoding runs off the main thread so the UI stays responsive.
	 */
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decoder;
	/**
	 * The reader is used only on the decode thread.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Once false, every queued or late message is ignored.
	 */
	private boolean running = true;

	public CaptureActivityHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
		// Bound to the main looper, so handleMessage and handleDecode run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		// The GBK hint is set before any frame is decoded.
		if (activity.isGBKDecode()) {
			reader.setHints(Collections.singletonMap(DecodeHintType.CHARACTER_SET, "GBK"));
		}
		// The thread must be started before getLooper, or the decoder has no looper.
		decodeThread.start();
		decoder = new Handler(decodeThread.getLooper(), this::decode);
		// The preview must start first, because frame and focus requests do nothing unless it is
		// running.
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decoder, CaptureActivity.DECODE);
		CameraManager.get().requestAutoFocus(this, CaptureActivity.AUTO_FOCUS);
	}

	private boolean decode(Message message) {
		Result result = null;
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
					CameraManager.get().buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2)));
			// decodeWithState reuses the hints already set instead of resetting them.
			result = reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// The reader is reset after every frame, whether or not it held a code.
			reader.reset();
		}
		if (result != null) {
			// Posted from the decode thread to this main-thread handler.
			obtainMessage(CaptureActivity.DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			sendEmptyMessage(CaptureActivity.DECODE_FAILED);
		}
		return true;
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
		case CaptureActivity.AUTO_FOCUS:
			CameraManager.get().requestAutoFocus(this, CaptureActivity.AUTO_FOCUS);
			break;
		case CaptureActivity.DECODE_SUCCEEDED:
			// The flag is cleared before handleDecode, so a result arriving later is ignored.
			running = false;
			activity.handleDecode((Result) message.obj, null);
			break;
		case CaptureActivity.DECODE_FAILED:
			// A new frame is requested only after a failure, so at most one frame is ever in
			// flight.
			CameraManager.get().requestPreviewFrame(decoder, CaptureActivity.DECODE);
			break;
		default:
			break;
		}
	}

	/** Stops the scan and waits for the decode thread to end. */
	public void quitSynchronously() {
		// The order matters: the flag blocks new work, stopping the preview clears any pending
		// frame callback, and the thread is told to quit.
		running = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// The wait is capped at 500 ms, so the decode thread may still be finishing a frame.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
		}
		// Messages already queued on this handler are dropped.
		removeMessages(CaptureActivity.DECODE_SUCCEEDED);
		removeMessages(CaptureActivity.DECODE_FAILED);
		removeMessages(CaptureActivity.AUTO_FOCUS);
	}
}
