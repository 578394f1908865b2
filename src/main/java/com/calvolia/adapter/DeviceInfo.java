package com.calvolia.adapter;

import android.os.Build;
import android.provider.Settings;

/**
 * What the runtime knows of the device.
 */
public class DeviceInfo {
	public static String model = Build.MODEL;
	/** 1 OMAP_SS, 2 OMS1_5, 3 generic, 0 other. */
	public static int modelType;

	/** The device's id (Android id). */
	public static String getId() {
		return Settings.Secure.getString(AppContext.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
