package com.calvolia.adapter.barcode;

import static org.junit.Assert.assertEquals;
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
import com.google.zxing.qrcode.QRCodeWriter;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class BarcodeTest extends ScriptTestBase {

	private ActivityController<CaptureActivity> scanner() {
		Intent start = shadowOf(context).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), start.getComponent().getClassName());
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, start).setup();
		CaptureActivity activity = controller.get();
		activity.surfaceCreated(((SurfaceView) activity.findViewById(ResIds.previewSurface)).getHolder());
		return controller;
	}

	/** An NV21 preview frame of the camera showing a QR code of text. */
	private byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void scannedCodeReachesOnBarcodeMarkedOnce() throws Exception {
		assertEquals("1,2,3,true", run("Barcode.onBarcodeMarked = function (code, text) { marked = code + ':' + text; };"
				+ " Barcode.onBarcodeCanceled = function () { canceled = true; }; Barcode.setManualInput('http://manual');"
				+ " [Barcode.QR, Barcode.EAN13, Barcode.EAN8, Barcode.start(true)].join()"));
		ActivityController<CaptureActivity> controller = scanner();
		assertEquals("http://manual", controller.get().getIntent().getStringExtra("URL"));
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		shadowOf(camera).invokePreviewCallback(frame(camera, "calvolia:42"));
		for (int i = 0; i < 200 && !controller.get().isFinishing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		controller.pause().stop().destroy();
		settle();
		assertEquals("1:calvolia:42", run("marked"));
		assertNull(run("this.canceled"));
	}

	@Test
	public void cancelReachesOnBarcodeCanceled() throws Exception {
		run("Barcode.onBarcodeCanceled = function () { canceled = true; }; Barcode.start(false, 'false')");
		ActivityController<CaptureActivity> controller = scanner();
		assertNull(controller.get().getIntent().getStringExtra("URL"));
		run("Barcode.cancel()");
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		settle();
		assertEquals(true, run("canceled"));
	}
}
