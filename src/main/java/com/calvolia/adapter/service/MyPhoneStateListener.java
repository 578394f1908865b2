/*
 * Listens for signal-strength changes on the given TelephonyManager from construction on, storing
 * the GSM signal strength as text in DeviceInfo and then asking DeviceInfo to update its state.
 */
package com.calvolia.adapter.service;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.DeviceInfo;

public class MyPhoneStateListener extends PhoneStateListener {
	public MyPhoneStateListener(TelephonyManager tManager){
		tManager.listen(this,  PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		DeviceInfo.signalStrength = String.valueOf(signalStrength.getGsmSignalStrength());
		DeviceInfo.updateState("listener");
	}
}
