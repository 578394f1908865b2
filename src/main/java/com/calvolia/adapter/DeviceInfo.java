/*
 * Collects device facts for the runtime. The model and SDK level are read once at class load, the
 * signal strength is filled in by a phone state listener, and updateState writes all three to the
 * debug log with the caller's reason.
 */
package com.calvolia.adapter;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.service.MyPhoneStateListener;

/**
 * What the runtime knows of the device.
 */
public class DeviceInfo {
	public static String model = Build.MODEL;
	/** 1 OMAP_SS, 2 OMS1_5, 3 generic, 0 other. */
	public static int modelType;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	/** The GSM signal strength (ASU 0..31, 99 unknown), once the listener has heard it. */
	public static String signalStrength;

	/** Watches the signal strength; call on the main thread. */
	public static void listen(Context context) {
		// The listener object is not kept here.
		new MyPhoneStateListener((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/** Makes the device state known: the log shows it, naming what changed it. */
	public static void updateState(String source) {
		Logger.debug("device " + model + " sdk " + sdkVersion + " signal " + signalStrength + " (" + source + ")");
	}

	/** The device's id (Android id). */
	public static String getId() {
		// AppContext.context must already be bound. Since Android 8 this value differs per
		// app-signing key and user.
		return Settings.Secure.getString(AppContext.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
