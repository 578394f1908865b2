/*
 * Runs a camera preview for barcode scanning and reports the outcome to the static BarcodeModule
 * callback. onCreate reads the intent extras and sizes the layout, and onResume opens the camera
 * once the preview surface exists, either directly or through surfaceCreated, creating a
 * CaptureActivityHandler. onPause tears that down again through dispose. A decoded barcode arrives
 * in handleDecode, which dispatches "onBarcodeMarked" and finishes. If the activity is destroyed
 * without a result, onDestroy dispatches "onBarcodeCanceled". The static instance field, checked
 * and cleared under returnLock, makes handleDecode and close act only while it is still set.
 */
package com.calvolia.adapter.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;
import com.calvolia.adapter.barcode.camera.CameraManager;
import com.calvolia.adapter.barcode.decoding.CaptureActivityHandler;
import com.calvolia.adapter.barcode.decoding.InactivityTimer;
import com.calvolia.adapter.barcode.view.ViewfinderView;
import com.calvolia.adapter.bridge.BarcodeModule;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.config.SettingsStore;
import com.calvolia.link.BaseLink;
import com.calvolia.link.Link;
import com.calvolia.link.LinkFactory;
import com.calvolia.mscapp.ResIds;
import com.calvolia.util.ObjectUtils;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * Opens the camera for barcode scanning and draws a viewfinder over the
 * preview to help the user place the barcode.
 * 
 * @see ViewfinderView
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Percentage of the screen width given to the scan hint image; with a screenWidth of 1080 the
	 * image becomes 1080*15/100 = 162 pixels wide.
	 */
	public static final int textAreaHeightRate = 15;    //扫描提示图宽度占屏幕宽度的百分比
	public static final int AUTO_FOCUS = 0;
	public static final int QUIT = 7;
	public static final int RESTART_PREVIEW = 8;
	public static final int RETURN_SCAN_RESULT = 9;
	public static final int ENCODE_FAILED = 4;
	public static final int ENCODE_SUCCEEDED = 5;
	public static final int LAUNCH_PRODUCT_QUERY = 6;
	public static final int DECODE = 1;
	public static final int DECODE_FAILED = 2;
	public static final int DECODE_SUCCEEDED = 3;

	/**
	 * Receives the dispatched results; onDestroy sets it to null, so it has to be set through
	 * setCallBack again before a later scan can report anything.
	 */
	public static BarcodeModule back;
	/**
	 * Set in onCreate and cleared by handleDecode, close or onDestroy; a null value tells
	 * handleDecode and close that a result or a close has already been handled.
	 */
	private static Activity instance;
	private CaptureActivityHandler handler;
	/**
	 * Serializes handleDecode, close and onDestroy so the result or cancel dispatch and the
	 * clearing of back and instance cannot interleave.
	 */
	Object returnLock = new Object();
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	/**
	 * True once a barcode was delivered or manual input was chosen; onDestroy then skips the
	 * cancel dispatch.
	 */
	private boolean decodeSuccess;
	private boolean mGBK = true;

	private String manualUrl;
	/**
	 * Set by the input button and consumed once in onStop to open the manual-input link.
	 */
	private boolean gotoInput;

	/**
	 * Static and overwritten on every onCreate, so it reflects the most recently created scan
	 * screen.
	 */
	public static int screenWidth = 0;  // 屏幕宽度
	public static int screenHeight = 0;

  	public ImageButton btn_scan = null;
	public ImageButton btn_cancel = null;
	public ImageButton btn_input = null;

	private ImageView scanInfo;


	public static BarcodeModule getCallBack() {
		return back;
	}

	public static void setCallBack(BarcodeModule back) {
		CaptureActivity.back = back;
	}

	public static Activity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		instance = this;
		Intent intent = getIntent();
		// A non-empty URL extra makes the bottom bar with the input button visible.
		manualUrl = intent.getStringExtra("URL");
		boolean hidetitle = intent.getBooleanExtra("HIDE_TITLE", false);
		mGBK = intent.getBooleanExtra("GBK_DECODE", true);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		setContentView(ResIds.captureLayout);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		
		btn_scan = (ImageButton) findViewById(ResIds.scanButton);
		btn_cancel = (ImageButton) findViewById(ResIds.cancelButton);
		btn_input = (ImageButton) findViewById(ResIds.inputButton);
		
		// 初始化 CameraManager
		CameraManager.init(this.getApplication());
		viewfinderView = (ViewfinderView) findViewById(ResIds.viewfinderView);
        viewfinderView.initArea();
		
		scanInfo = (ImageView) findViewById(ResIds.scanInfoImage);
		ViewGroup.LayoutParams params;
    	params = scanInfo.getLayoutParams();
    	params.width = screenWidth*textAreaHeightRate/100;    // 宽等于屏幕宽度的textAreaHeightRate
    	scanInfo.setLayoutParams(params);
		if (hidetitle)
			scanInfo.setVisibility(View.INVISIBLE);

		// 控制输入二维码的按钮
		if (manualUrl != null && !manualUrl.equals("")) {
			LinearLayout line_bottom = (LinearLayout) findViewById(ResIds.bottomBar);
			line_bottom.setVisibility(View.VISIBLE);
		}

		// Starting without a surface makes onResume register for surfaceCreated instead of opening
		// the camera at once.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	/**
	 * Handler scan result
	 * 
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		synchronized (returnLock) {
			
			// A second decode, or one arriving after close, finds instance null and returns, so
			// the result is dispatched at most once.
			if (instance == null)
				return;
			
			Logger.log("BARCODE", "BARCODE handleDecode");
			
			instance = null;
			decodeSuccess = true;
			inactivityTimer.onActivity();
			// instanceof is also false when back is null, so nothing is dispatched without a
			// registered callback.
			if (back instanceof BarcodeModule) {
				back.dispatch("onBarcodeMarked", rawResult.getBarcodeFormat().toString(), rawResult.getText());
			}
			// decodeSuccess is already true, so the onDestroy that follows finish does not also
			// report a cancel.
			finish();
		}
	}
	
	public void onClickEvent(View v) {
		int clicked = v.getId();
		// Finishing here leaves decodeSuccess false, so onDestroy dispatches "onBarcodeCanceled".
		if (ResIds.cancelButton == clicked) {  //click to cancel
			btn_scan.setBackgroundResource(ResIds.scanButtonBg);
			if (btn_input.getVisibility() != View.GONE)
				btn_input.setBackgroundResource(ResIds.inputButtonBg);
			btn_cancel.setBackgroundResource(ResIds.cancelButtonPressedBg);
			finish();
		} else if (ResIds.inputButton == clicked) {  //click to input
			// Releases the camera before finishing; the gotoInput flag then makes onStop open the
			// manual-input link.
			this.dispose();
			btn_scan.setBackgroundResource(ResIds.scanButtonBg);
			btn_cancel.setBackgroundResource(ResIds.cancelButtonBg);
			btn_input.setBackgroundResource(ResIds.inputButtonPressedBg);
			gotoInput = true;
			decodeSuccess = true;
			finish();
		}
		
	}

	@Override
	protected void onPause() {
		Logger.log("BARCODE", "BARCODE onPause");
		// The camera is released on every pause; onResume opens it again, either directly or
		// through surfaceCreated.
		dispose();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Logger.log("BARCODE", "BARCODE onDestroy");
		synchronized (returnLock) {
			if (!decodeSuccess && back instanceof BarcodeModule) {
				back.dispatch("onBarcodeCanceled", null, null);
			}
			back = null;
			instance = null;
			super.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		Logger.log("BARCODE", "BARCODE onResume");
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(ResIds.previewSurface);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
	}

	@Override
	public void onStop() {
		Logger.log("BARCODE", "BARCODE onStop");
		super.onStop();
		// gotoInput is cleared first, so the link opens only once even if onStop runs again.
		if (gotoInput) {
			gotoInput = false;
			BaseLink link;
			// A blank URL yields a value link for the configured service; otherwise the URL itself
			// is opened with target "_blank".
			if (ObjectUtils.isBlank(manualUrl)) {
				Link valueLink = LinkFactory.createForService(SettingsStore.serviceName);
				link = valueLink;
				valueLink.setValue(manualUrl);
			} else {
				link = LinkFactory.create(manualUrl, SettingsStore.serviceName);
				link.setTarget("_blank");
			}
			CallDispatch.host.processHref(link);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.log("BARCODE", "BARCODE surfaceChanged");

	}

	public void surfaceCreated(SurfaceHolder holder) {
		Logger.log("BARCODE", "BARCODE surfaceCreated");
		// Opens the camera only once per surface lifetime; hasSurface then lets a later onResume
		// open it directly.
		if (!hasSurface) {
			initCamera(holder);
			hasSurface = true;
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.log("BARCODE", "BARCODE surfaceDestroyed");
		// Cleared so that the next onResume registers the callback again and waits for a new
		// surface.
		hasSurface = false;

	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening fails, the method returns without creating a handler, so no decoding runs.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException re) {
			return;
		}
		// Created only once; dispose sets it back to null so the next initCamera builds a fresh
		// handler.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}
	
	/**
	 * Stops the decode handler, closes the camera driver, shuts down the inactivity timer and
	 * releases the app context. Both onPause and the input button call it, so it can run twice.
	 */
	public void dispose() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		inactivityTimer.shutdown();
		
		// 释放Context
		AppContext.release();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 判断返回的结果是否按GBK解码
	 */
	public boolean isGBKDecode() {
		return mGBK;
	}

	/**
	 * Finishes the given object only if it is an Activity and this scan has not already finished
	 * or reported; clearing instance makes a later handleDecode return without dispatching.
	 */
	public void close(Object obj) {
		synchronized (returnLock) {
			if (instance != null && obj instanceof Activity) {
				Logger.log("BARCODE", "BARCODE close");
				instance = null;
				((Activity) obj).finish();
			}
		}
	}

}
