/*
 * Keeps the last call state in one static field that every instance shares. onStateChanged writes
 * it and isEnabled reads it, so events pass only while the state is idle.
 */
package com.calvolia.adapter.bridge;

import android.telephony.TelephonyManager;

/**
 * The phone's call state as the runtime keeps it (event 23): while a call is ringing or active,
 * sensor events to scripts wait.
 */
public class TelephonyBridge {
	public static final TelephonyBridge instance = new TelephonyBridge();
	/**
	 * Starts idle, so events flow before any call state is reported.
	 */
	private static int status = TelephonyManager.CALL_STATE_IDLE;

	/** Whether no call is ringing or active. */
	public static boolean isEnabled() {
		return status == TelephonyManager.CALL_STATE_IDLE;
	}

	/** The call state became status (TelephonyManager.CALL_STATE_*), with the number or name of the other party. */
	public void onStateChanged(int status, String name) {
		TelephonyBridge.status = status;
	}
}
