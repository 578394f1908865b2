/*
 * Drives the barcode scanner from script. Barcode.start launches CaptureActivity, which scanner
 * builds from the started intent and hands a surface so the camera opens. Frames go in through the
 * camera shadow, and finished waits for the activity to end by itself, then tears it down and
 * settles. The tests check that decoded text and format reach onBarcodeMarked, that each cancel
 * path reaches onBarcodeCanceled exactly once, and that the input button opens the manual page
 * without a cancel.
 */
package com.calvolia.adapter.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import com.calvolia.ScriptTestBase;
import com.calvolia.adapter.barcode.camera.CameraManager;
import com.calvolia.mscapp.ResIds;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.bridge.DomUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class BarcodeTest extends ScriptTestBase {

	private ActivityController<CaptureActivity> scanner() {
		Intent start = shadowOf(context).getNextStartedActivity();
		// The test asserts that the script started CaptureActivity, then builds the activity with
		// that same intent so its extras reach it.
		assertEquals(CaptureActivity.class.getName(), start.getComponent().getClassName());
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, start).setup();
		CaptureActivity activity = controller.get();
		// The test calls surfaceCreated itself, passing the preview surface's holder, so the work
		// done on surface creation runs here.
		activity.surfaceCreated(((SurfaceView) activity.findViewById(ResIds.previewSurface)).getHolder());
		return controller;
	}

	/** The camera that the scan screen opened. */
	private Camera camera() throws Exception {
		// Reads CameraManager's private camera field by reflection, so renaming that field breaks
		// these tests.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(CameraManager.get());
	}

	/** An NV21 preview frame of the camera: white, with the code of text in its middle unless format is null. */
	private byte[] frame(Camera camera, BarcodeFormat format, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane,
		// hence width * height * 3 / 2 bytes, 460800 for 640x480; only the luminance plane is
		// filled white.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		if (format != null) {
			// The code is drawn at half the frame's width and height and offset by a quarter of
			// each, so it sits in the centre; its dark modules become luminance 0.
			BitMatrix code = new MultiFormatWriter().encode(text, format, size.width / 2, size.height / 2);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// The index is row * width + column in the luminance plane: with 640x480,
						// module (0, 0) lands at row 120 and column 160, index 120 * 640 + 160 =
						// 76960.
						nv21[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
					}
				}
			}
		}
		return nv21;
	}

	/** Waits until the scan screen finishes by itself, then closes it. */
	private void finished(ActivityController<CaptureActivity> controller) throws Exception {
		// Polls up to 200 times at 10 ms each, about two seconds, draining the main looper so work
		// posted to it is handled.
		for (int i = 0; i < 200 && !controller.get().isFinishing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(controller.get().isFinishing());
		// The activity is then taken through the rest of its lifecycle and the window settled, so
		// the script callbacks have run before the caller asserts.
		controller.pause().stop().destroy();
		settle();
	}

	@Test
	public void scannedCodesReachOnBarcodeMarkedWithTheirFormat() throws Exception {
		// Checks that the format constants seen by script are 1, 2 and 3, which the expected
		// marked strings below use as their prefix.
		assertEquals("1,2,3", run("Barcode.onBarcodeMarked = function (code, text) { marked = code + ':' + text; };"
				+ " Barcode.onBarcodeCanceled = function () { canceled = true; };"
				+ " [Barcode.QR, Barcode.EAN13, Barcode.EAN8].join()"));
		BarcodeFormat[] formats = { BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.QR_CODE };
		// Reading the GBK bytes as ISO-8859-1 characters makes the encoder write those bytes
		// unchanged; the last expected entry requires them to come back as 中文.
		String gbk = new String("中文".getBytes("GBK"), StandardCharsets.ISO_8859_1); // GBK bytes, no ECI mark
		String[] texts = { "calvolia:42", "5901234123457", "96385074", gbk };
		String[] marked = { "1:calvolia:42", "2:5901234123457", "3:96385074", "1:中文" };
		for (int i = 0; i < formats.length; i++) {
			run("Barcode.start(true)");
			ActivityController<CaptureActivity> controller = scanner();
			Camera camera = camera();
			// an empty frame decodes nothing and the scan asks for the next one
			shadowOf(camera).invokePreviewCallback(frame(camera, null, null));
			// Half a second of drained looper with no finish shows that the empty frame did not
			// end the scan.
			for (int wait = 0; wait < 50; wait++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			assertFalse(controller.get().isFinishing());
			shadowOf(camera).invokePreviewCallback(frame(camera, formats[i], texts[i]));
			finished(controller);
			assertEquals(marked[i], run("marked"));
		}
		// Only successful scans ran here, so onBarcodeCanceled never set canceled on the global
		// object.
		assertNull(run("this.canceled"));
	}

	@Test
	public void cancelButtonAndCancelReachOnBarcodeCanceledOnce() throws Exception {
		// The second start argument is 'false' here, and the assert below checks that no URL extra
		// reached the activity.
		run("cancels = 0; Barcode.onBarcodeCanceled = function () { cancels++; }; Barcode.start(false, 'false')");
		ActivityController<CaptureActivity> controller = scanner();
		assertNull(controller.get().getIntent().getStringExtra("URL"));
		run("Barcode.cancel()");
		finished(controller);
		// Script numbers come back as Double, hence 1.0.
		assertEquals(1.0, run("cancels"));
		run("Barcode.start(false)");
		controller = scanner();
		// The on-screen cancel button is the second path; a count of 2 shows that each path calls
		// the handler exactly once.
		controller.get().findViewById(ResIds.cancelButton).performClick();
		finished(controller);
		assertEquals(2.0, run("cancels"));
	}

	@Test
	public void inputButtonLeavesWithoutCancelAndOpensTheManualLink() throws Exception {
		File page = new File(DomUtil.resolvePath("manual.js"));
		// The manual page writes its location to the trace log tag, which the test reads back from
		// ShadowLog.
		Files.write(page.toPath(), "Trace.inf('manual page ' + location.href)".getBytes(StandardCharsets.UTF_8));
		run("cancels = 0; Barcode.onBarcodeCanceled = function () { cancels++; }; Barcode.setManualInput('manual.js');"
				+ " Barcode.start(true)");
		ActivityController<CaptureActivity> controller = scanner();
		controller.get().findViewById(ResIds.inputButton).performClick();
		finished(controller);
		assertEquals(0.0, run("cancels"));
		// Evaluates on CallDispatch.host.window rather than this.window, waiting up to five
		// seconds, before the trace log is read.
		CallDispatch.host.window.evaluate("0").get(5, TimeUnit.SECONDS); // after what the new window was given to run
		// There must be exactly one trace line, with location.href equal to the relative name
		// passed to setManualInput.
		assertEquals(1, ShadowLog.getLogsForTag("trace").size());
		assertEquals("manual page manual.js", ShadowLog.getLogsForTag("trace").get(0).msg);
	}
}
