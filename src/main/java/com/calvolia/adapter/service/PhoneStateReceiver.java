/*
 * Reacts to phone broadcasts: while the phone rings it refreshes PhoneStateService.isRunning and,
 * if the service runs, passes the incoming number to listenPhoneNumber to show a caller overlay;
 * when the call state returns to idle it removes that overlay.
 */
package com.calvolia.adapter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;

public class PhoneStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)){
			String phoneNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}else{
			// The call state comes from TelephonyManager rather than the intent; other states,
			// such as off-hook, do nothing.
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				PhoneStateService.isRunning = AppContext.isServiceRunning(context, "com.calvolia.adapter.service.PhoneStateService");
				Logger.debug("PBS PhoneStateReceiver onReceive PhoneStateService.isRunning = " + PhoneStateService.isRunning);
				if(PhoneStateService.isRunning){
					String _phoneNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					PhoneStateService.listenPhoneNumber(context, _phoneNum);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				PhoneStateService.removeView();
				break;
			}
		}
	}
}
