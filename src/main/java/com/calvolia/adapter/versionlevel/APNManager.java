/*
 * init registers one callback on the default network, which sets ApnState.apnState to 1 when a
 * network becomes available and to 0 when it is lost. getInstance returns null until init has run.
 */
package com.calvolia.adapter.versionlevel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.calvolia.adapter.data.ApnState;

/**
 * Watches the data network and keeps ApnState up to date.
 */
public class APNManager {
	private static APNManager instance;

	public static APNManager getInstance() {
		return instance;
	}

	public static synchronized void init(Context context) {
		// Later calls return early, so at most one callback is ever registered.
		if (instance != null) {
			return;
		}
		instance = new APNManager();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// registerDefaultNetworkCallback needs API level 24 or later.
		connectivity.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				ApnState.apnState = 1;
			}

			@Override
			public void onLost(Network network) {
				ApnState.apnState = 0;
			}
		});
	}
}
